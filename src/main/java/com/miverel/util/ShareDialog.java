/*
 * Lists the apps that can receive a plain-text send, keeps those whose label matches a
 * comma-separated filter, and sends the message to the app the user picks. onCreate reads the
 * extras, queries apps through ShareActivity.getShareApps, tests each label with ishow and fills
 * ShareListDataAdapter. The adapter draws the rows and also handles the click that builds the
 * targeted send intent. If no app passes the filter, the list is hidden and a fallback text is
 * shown.
 */
package com.miverel.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Activity {
    String mTitle;
    String mMessage;
    String mFileId;
    /**
     * A non-null "filtrate" extra replaces this default outright rather than adding to it.
     */
    private String mFiltrate  = "微博,信息,短信";   //过滤的数据


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.util_share_dialog);
        mTitle=getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        mMessage=getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mFileId=getIntent().getStringExtra(Intent.EXTRA_UID);
        if(getIntent().getStringExtra("filtrate")!=null) {
            mFiltrate = getIntent().getStringExtra("filtrate");
        }
        TextView tv=(TextView)findViewById(R.id.alertTitle);

        // Without a subject extra, the title falls back to the localized "shareTitle" resource.
        if(mTitle==null) {
            tv= (TextView)findViewById(R.id.alertTitle);
            tv.setText( ZLResource.resource("public").getResource("shareTitle").getValue());
        }else
            ((TextView)findViewById(R.id.alertTitle)).setText(mTitle);
        ListView list = (ListView)findViewById(R.id.list);

        Button btncancel=(Button)findViewById(R.id.button3);
        btncancel.setText(ZLResource.resource("public").getResource("cancel").getValue());
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        List<ResolveInfo> mApps=new ArrayList<ResolveInfo>();
        ShareListDataAdapter listdata=new ShareListDataAdapter();

        mApps= ShareActivity.getShareApps(ZLAndroidApplication.Instance());
        PackageManager pManager = ZLAndroidApplication.Instance().getPackageManager();
        for(int i=0;i<mApps.size();i++){
            ResolveInfo mResolveInfo = mApps.get(i);
            // Labels are loaded through the application's PackageManager, and only matching apps
            // are added; each add notifies the adapter before it is attached to the list.
            if( ishow(mResolveInfo.loadLabel(pManager).toString(),mFiltrate))
                listdata.add(mResolveInfo);
        }

        list.setAdapter(listdata);
        list.setOnItemClickListener(listdata);
        // With nothing to show, the list is removed from layout and the view with id text takes
        // its place.
        if(listdata.getCount()==0){
            list.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.text)).setVisibility(View.VISIBLE);
        }


    }

    /**
     * True when any comma-separated term of filtrate occurs in label as a substring, and false for
     * a null label or filter; with filtrate "Mail,Chat", the label "Quick Chat" matches on the
     * second term.
     */
    private boolean ishow(String label, String filtrate) {
        boolean is = false;
        if (label == null || filtrate == null)
            return is;
        String[] fils = filtrate.split(",");
        if (fils != null) {
            for (int i=0; i<fils.length;i++){
                String fil = fils[i];
                if (label.indexOf(fil)!=-1)
                    return true;
            }
        }
        return is;
    }

    /**
     * Serves as both the list's data source and its click listener, so the clicked position
     * indexes straight into listData.
     */
    class ShareListDataAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        List<ResolveInfo> listData;
        ShareListDataAdapter(){
            listData=new ArrayList<ResolveInfo>();
        }
        ShareListDataAdapter(List<ResolveInfo> list){
            listData=list;
        }
        public  void  add(ResolveInfo resolveInfo){
            listData.add(resolveInfo);

            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return listData.size();
        }
        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View itemView;
            // Recycled rows are rebound in place, and the icon and label are reloaded from the
            // PackageManager on every bind.
            if (convertView != null){
                itemView=convertView;
            }else
                itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.public_list_item, viewGroup, false);

            ResolveInfo mResolveInfo = listData.get(position);

            TextView textView = (TextView)itemView.findViewById(R.id.item_text);
            ImageView imageView=(ImageView)itemView.findViewById(R.id.item_icon);
            imageView.setImageDrawable(mResolveInfo.loadIcon(ZLAndroidApplication.Instance().getPackageManager()));

            textView.setText(mResolveInfo.loadLabel(ZLAndroidApplication.Instance().getPackageManager()).toString());
            return itemView;
        }
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            try {
                // The send is pinned to the chosen app's package, carries a fixed subject instead
                // of the one received, and adds the id only when present; if startActivity throws,
                // for example ActivityNotFoundException, the error is printed and finish is
                // skipped, so the dialog stays open.
                ResolveInfo mResolveInfo = listData.get(pos);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
                shareIntent.setPackage(mResolveInfo.activityInfo.packageName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
                if(mFileId!=null)
                    shareIntent.putExtra(Intent.EXTRA_UID,mFileId);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
