/*
 * Shows the current book's bookmarks as a five-row list, one row per numbered slot: tapping a row
 * opens its bookmark, and the row's button deletes it. getData() narrows all bookmarks to the open
 * book through getThisBookBookmarks() and puts each one in the slot named by its text's first
 * digit. It stores the encoded strings in items and the split title, page and index maps in mData,
 * which the adapter renders. Row clicks and the delete button both decode a position in the
 * filtered list from these strings, so mData and items must be rebuilt after every change.
 */
package com.miverel.reader.fbreader.fbreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.resources.ZLResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookmarksActivity extends Activity{
	private MyAdapter adapter;  
	private ListView listView;
	private List<Map<String, Object>> mData;  
	/**
	 * Each entry is either a placeholder label or "slot number + text + \r + list index", as built
	 * by getData(). Until onCreate calls getData(), only placeholders are here.
	 */
	public String[] items = new String[] { 
		"1.空", 
		"2.空",
		"3.空",
		"4.空",
		"5.空"
		};
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	super.onCreate(savedInstanceState);  
	setTitle(ZLResource.resource("senskyreaderother").getResource("mymark").getValue());
	setContentView(R.layout.reader_listdialog);
	// The shared list-dialog layout has three buttons. Only the middle one is kept, as a cancel
	// button that closes the activity.
	Button btn1 = (Button)findViewById(R.id.button1);
	btn1.setVisibility(View.INVISIBLE);
	Button btn2 = (Button)findViewById(R.id.button2);
	Button btn3 = (Button)findViewById(R.id.button3);
	btn3.setVisibility(View.INVISIBLE);
	btn2.setText(ZLResource.resource("senskyreaderother").getResource("cancel").getValue());
	btn2.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			finish();
		}
		});
	// mData must be filled before the adapter is attached, because getCount() reads its size.
	mData = getData();
	listView = (ListView) findViewById(R.id.listviewx);
	 adapter = new MyAdapter(this);
	 
	 listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new ItemClickListener());
	} 
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the bookmark whose list index the row carries after "\r" is opened; an empty
			// slot carries none.
			List<Bookmark> bookmarks = getThisBookBookmarks();
			for(Bookmark bookmark:bookmarks){
				// Like the row button, this relies on getThisBookBookmarks() keeping the order of
				// the last getData() call.
				if(items[position].endsWith("\r" + bookmarks.indexOf(bookmark))){
					gotoBookmark(bookmark);
				}
			}
		}
	}
 
	/**
	 * Keeps the order of Bookmark.bookmarks() and returns only entries whose book id equals the
	 * open model's book. With no model open the list is empty, so every slot shows as empty.
	 */
	private List<Bookmark> getThisBookBookmarks(){
		ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
		List<Bookmark> AllBooksBookmarks =Bookmark.bookmarks();
		List<Bookmark> myThisBookBookmarks = new LinkedList<Bookmark>();
		long bookId;
		if(readerapp.Model!=null){
			bookId = readerapp.Model.Book.getId();
			for(Bookmark bookmark : AllBooksBookmarks){
				if(bookmark.getBookId()==bookId){
					myThisBookBookmarks.add(bookmark);
				}
			}
		}
		return myThisBookBookmarks;
	}
	
	
	private List<Map<String, Object>> getData() {  
	     List<Bookmark> bookmarks = getThisBookBookmarks();
	     String[] items_temp = new String[] { 
	     		"1.空", 
	    		"2.空",
	    		"3.空",
	    		"4.空",
	    		"5.空"
	    		};
	     // The first character of a bookmark's text is its slot number
	     for(int i=0;i<bookmarks.size();i++){
	    	 Bookmark bookmark = bookmarks.get(i);
	    	 String txt= bookmark.getText();
	    	 try{
	    		 // Example: a bookmark at list position 3 with text "2Chapter\t15" lands in slot 2
	    		 // as "3Chapter\t15\r3", so the label number is the digit plus one. A later
	    		 // bookmark with the same digit overwrites an earlier one in that slot.
	    		 items_temp[Integer.parseInt(txt.substring(0, 1))]= (Integer.parseInt(txt.substring(0, 1))+1)+bookmark.getText().substring(1)+"\r"+i;
	    	 }catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
	    		 // A first character other than a digit 0 to 4 leaves that slot showing as empty.
	    		 e.printStackTrace();
	    	 }
	    	 
	     }
	     List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	  // items is replaced together with the list, so click handlers decode the same strings mData
	  // was built from.
	  items = items_temp;
	  for (int i = 0; i < items.length; i++) {  
	        Map<String, Object> map = new HashMap<String, Object>();  
	        // Only entries containing a tab are split; for the example above this gives title
	        // "3Chapter", info "15" and index "3". Placeholders and bookmark text without a tab
	        // get page "0" and index "-1".
	        if(items[i].indexOf("\t")!=-1){
	        	map.put("title", items[i].substring(0,items[i].indexOf("\t")));
	        	map.put("info",items[i].substring(items[i].indexOf("\t")+1,items[i].indexOf("\r")));
	        	map.put("index", items[i].substring(items[i].indexOf("\r")+1));
	        }else{
	        	map.put("title", items[i]);
	        	map.put("info","0");
	        	map.put("index", "-1");
	        }
	        
	        list.add(map); 
		
	  }
	  return list;  
	}  
	/**
	 * Holds a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
        public TextView title;
        public TextView info;
        public Button viewBtn;
}
	
	/**
	 * Renders mData by position. getItem and getItemId return no data, so the handlers read mData
	 * directly.
	 */
	public class MyAdapter extends BaseAdapter {
      private LayoutInflater mInflater;
      public MyAdapter(Context context) {
              this.mInflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
              return mData.size();
      }

      @Override
      public Object getItem(int position) {
              return null;
      }

      @Override
      public long getItemId(int position) {
              return 0;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
    	  ViewHolder holder = null;
    	  // A null convertView means a new row to inflate; otherwise the recycled row's holder is
    	  // reused.
    	  if (convertView == null) {
	                 
    		  holder = new ViewHolder();  
                  
             convertView = mInflater.inflate(R.layout.reader_listdialog_item, null);
             holder.title = (TextView)convertView.findViewById(R.id.title);
             holder.info = (TextView)convertView.findViewById(R.id.info);
             holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);
             convertView.setTag(holder);
    	  }else {
              
    		 holder = (ViewHolder)convertView.getTag();
    	  }
          holder.title.setText((String)mData.get(position).get("title"));
          holder.info.setText((String)mData.get(position).get("info")+"页");
          // Keeping the button unfocusable lets the row itself still receive item clicks.
          holder.viewBtn.setFocusable(false);
          holder.viewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int index= Integer.parseInt((String)mData.get(position).get("index"));
				// An index of -1 marks an empty slot, so the button does nothing there.
				if(index>=0){
					
					Bookmark bookmark = getThisBookBookmarks().get(index);
					delBookmark(bookmark);
					
					// Rebuilding after the delete refreshes both mData and items, so the remaining
					// rows' indexes match the shortened list before the adapter redraws.
					mData = getData();
					
					showItem("");
					adapter.notifyDataSetChanged();
				}
			}
          	  
          });
          
          return convertView; 

      }

	}
	private void showItem(String s) {
		
	}
	private void delBookmark(int index) {
		
	}
	private void delBookmark(Bookmark bookmark) {
		if (bookmark != null) {
			bookmark.delete();
			
			Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("dook").getValue(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * If the bookmark belongs to the book already open, the activity closes and the app jumps
	 * within that book. Otherwise the book is loaded by id and opened at the bookmark. If no book
	 * has that id, a toast reports it and this activity stays open.
	 */
	private void gotoBookmark(Bookmark bookmark) {
		bookmark.onOpen();
		ReaderApp readerapp=(ReaderApp) ReaderApp.Instance();
		long bookId = bookmark.getBookId();
		if ((readerapp.Model != null) && (readerapp.Model.Book.getId() == bookId)) {
			finish();
			readerapp.gotoBookmark(bookmark);
		} else {
			final Book book = Book.getById(bookId);
			if (book != null) {
				finish();
				readerapp.openBook(book, bookmark);
			} else {
				Toast.makeText(Reader.Instance, ZLResource.resource("errorMessage").getResource("cannotOpenBook").getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
