/*
 * Shows the share message with one button that hands the subject, text, optional id and filter
 * list on to ShareDialog and then closes itself. getShareApps is the query ShareDialog uses to
 * find the apps that accept plain-text sends.
 */
package com.miverel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity{
    String mTitle;
    String mMessage;
    String mFileId;
    TextView mTextViewTitle;
    TextView mTextViewMessage;
    Button mButtonOk;
    /**
     * Comma-separated label fragments that ShareDialog uses to choose which targets to show; a
     * "filtrate" extra replaces this value.
     */
    String mFiltrate  = "微博,信息,短信";
private boolean show = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.util_show_dialog);

        mTitle=getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        mMessage=getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mFileId =getIntent().getStringExtra(Intent.EXTRA_UID);
        if(getIntent().getStringExtra("filtrate")!=null)
            mFiltrate =getIntent().getStringExtra("filtrate");

        mTextViewTitle= (TextView)findViewById(R.id.alertTitle);
        mTextViewMessage=(TextView)findViewById(R.id.message);
        mButtonOk=(Button)findViewById(R.id.button3);

        mTextViewMessage.setText(mMessage);
        mButtonOk.setText("立即推荐");
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    share();

            }
        });
    }

    /**
     * Forwards the extras received here, and finishes so that going back does not return to this
     * dialog.
     */
    private void  share(){
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.putExtra("filtrate",mFiltrate); //过滤
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mMessage);
        if(mFileId!=null)
            intent.putExtra(Intent.EXTRA_UID,mFileId);
        intent.setClass(ShareActivity.this, ShareDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the PackageManager's list of activities that take ACTION_SEND of text/plain in the
     * default category; it replaces the empty list created first.
     */
    public static  List<ResolveInfo> getShareApps(Context context){
        List<ResolveInfo> mApps=new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND,null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

}
