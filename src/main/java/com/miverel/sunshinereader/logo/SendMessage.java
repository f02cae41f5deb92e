/*
 * Shows a titleless dialog where the user types a message; an empty text only shows a toast.
 * Otherwise the text and the user name go out as a type-14 request through the activity intent
 * built by ToolsTH, started for a result with request code 0. When that activity answers with
 * result code 1, its "data" bytes are decoded as UTF-8 JSON, the "msg" field is toasted and the
 * dialog closes; cancel closes it directly.
 */
package com.miverel.sunshinereader.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.user.Userinfor;
import com.miverel.util.ToolsTH;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage extends Activity
{
	private Button sendButton;
	private Button cancelButton;
	private EditText contentEdit;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.main_message_dialog);
                
        sendButton = (Button)findViewById(R.id.button1);
        cancelButton = (Button)findViewById(R.id.button2);
        contentEdit = (EditText)findViewById(R.id.et01);
        
        sendButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				
				String contentStr = contentEdit.getText().toString();
				if (contentStr == null || contentStr.length() < 1) 
				{					
					Toast.makeText(SendMessage.this, R.string.main_send_null, Toast.LENGTH_SHORT).show();
					return;
				}
								
				//14赠送SMS，content\nickname
                Intent intent = ToolsTH.getIntentToServer(SendMessage.this,
                        ToolsTH.getPostByte("14", "content", contentStr, "nickname", Userinfor.getUSER()));
				startActivityForResult(intent, 0);
			}
		});
                
        cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				finish();
			}
		});
        
    }
    
    /**
     * A message whose arg1 is -1 yields null; any other message must carry a byte array in obj,
     * which is decoded as UTF-8.
     */
    public static String getReturnString(Context context,Message msg){
		String returnTemp = null;
		if(msg.arg1 == -1){
			return returnTemp;
		}
		byte returnByte[] = (byte[])msg.obj;
		returnTemp = getReturnByte(context, returnByte);
		return returnTemp;
	}
	/**
	 * Returns null when decoding throws, which includes a null array.
	 */
	public static String getReturnByte(Context context,byte[] returnByte){
		String returnTemp = null; 
		try{
		     returnTemp = new String(returnByte,"UTF-8");
		}catch(Exception ex){
			return returnTemp;
		}
		
		if(returnTemp == null){
			return returnTemp;
		}
		return returnTemp;
	}
    
    /**
     * Result codes other than 1 leave the dialog open. A reply that is not JSON or lacks msg shows
     * no toast, yet the dialog still closes.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent idata) {
        if(resultCode == 1){
        	String returnStr = getReturnByte(SendMessage.this,idata.getExtras()
					.getByteArray("data"));
			if(returnStr == null){
				return;
			}
        	
			switch (requestCode) {
				case 0:
				{
					try
					{
						JSONObject jsonobject = new JSONObject(returnStr);
						String msg = jsonobject.getString("msg");
						Toast.makeText(SendMessage.this,  msg , Toast.LENGTH_SHORT).show();
						
					} catch (JSONException e){						
						
					}
					this.finish();
					
					break;
				}
					
			}
        }
    }
}
