/*
 * Reacts to storage removed, unmounted or eject broadcasts by starting the showDia activity from
 * the running Reader.Instance; when no instance exists the broadcast is ignored. Each matching
 * branch starts one activity and returns.
 */
package com.miverel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;

public class SDCardListener extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		 if(Reader.Instance==null)return;
		if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)){
				if(Reader.Instance!=null){
					Intent in=new Intent();
					in.setClass(Reader.Instance, showDia.class);
					Reader.Instance.startActivity(in);
					return;
				}
		}
		if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			if(Reader.Instance!=null){
				Intent in=new Intent();
				in.setClass(Reader.Instance, showDia.class);
				Reader.Instance.startActivity(in);
				return;
		}
		}
		if(intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
			if(Reader.Instance!=null){
				Intent in=new Intent();
				in.setClass(Reader.Instance, showDia.class);
				Reader.Instance.startActivity(in);
				return;
		}
		}
	}
	
	/**
	 * Shows a long toast, finishes Reader.Instance and ends the process; it needs Reader.Instance
	 * to be non-null.
	 */
	private void nofun(){
		Toast.makeText(Reader.Instance, "SDCARD不可用，程序将退出！", Toast.LENGTH_LONG).show();
		Reader.Instance.finish();
		System.exit(0);
	}
}
