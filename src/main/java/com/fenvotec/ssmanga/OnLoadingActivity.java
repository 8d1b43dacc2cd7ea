/*
 * Lists chapters that are being downloaded and lets the user pause, resume or cancel them one at a
 * time or all together. Row states use the same codes as the entry list: 3 downloading, 2 paused,
 * 0 not downloaded. Single-row changes update the entry by _ID under EntryColumns.CONTENT_URI,
 * call notifyChange, and then start DownloaderService so it can see the new state. The pause and
 * continue options do not touch rows; they send a CONTROL broadcast with a "pause" extra of "1" or
 * "0".
 */
package com.fenvotec.ssmanga;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.util.PermisionUtils;

/**
 * Every provider write runs on a new thread, and each write is followed by a notifyChange on
 * EntryColumns.CONTENT_URI.
 */
public class OnLoadingActivity extends ListActivity {
	/**
	 * Options and context items share one id range starting at Menu.FIRST, so a single switch
	 * handles all six.
	 */
	private static final int MENU_PAUSE = Menu.FIRST;
	private static final int MENU_CONTINUE = Menu.FIRST + 1;
	private static final int CONTEXTMENU_PAUSE = Menu.FIRST + 2;
	private static final int CONTEXTMENU_CONTINUE = Menu.FIRST + 3;
	private static final int CONTEXTMENU_CANCEL = Menu.FIRST + 4;
	private static final int CONTEXTMENU_CANCELALL= Menu.FIRST + 5;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.feed);
		setListAdapter(new CartoonDownloadingAdapter(this));
		
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				// Context items are added only when the pressed row has a text1 view.
				TextView textView = (TextView)((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.text1) ;
				if(textView != null) 
				{
					menu.setHeaderTitle(textView.getText());
					menu.add(Menu.NONE, CONTEXTMENU_PAUSE, Menu.NONE, R.string.menu_pause);
					menu.add(Menu.NONE, CONTEXTMENU_CONTINUE, Menu.NONE, R.string.menu_continue);
					menu.add(Menu.NONE, CONTEXTMENU_CANCEL, Menu.NONE, R.string.menu_cancel);
					menu.add(Menu.NONE, CONTEXTMENU_CANCELALL, Menu.NONE, R.string.menu_cancelall);
				}
				
			}
	    	
	    });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, final long id) 
	{
		// Unlike the feed list, rows are found by an _ID selection on the global entries uri.
		Cursor c = getContentResolver().query(EntryColumns.CONTENT_URI, new String[] {"download"}, 
				  BaseColumns._ID + "=?", 
				  new String[] {Long.toString(id)}, null);
	   // The result of moveToFirst is not checked, so the clicked id is expected to still exist.
	   c.moveToFirst();
	   final int download = c.getInt(0);
	   c.close();
	   
	   PermisionUtils.verifyStoragePermissions(this);  
	   // A tap moves 3 to 2 and 2 to 3; rows in any other state are ignored.
	   if(download == 3)//down loading 
	   {
		   new Thread(){public void run(){
		        	
		    	   ContentValues values = new ContentValues();
       			values.put("download", "2");
       			getContentResolver().update(EntryColumns.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] {Long.toString(id)});
       			
       			getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
        			
	   				// getBaseContext is used because inside the anonymous Thread, this is the
	   				// thread and not a Context.
	   				getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
        		}
        	}.start();
		   
	   }
	   else if(download == 2) //pause
	   {
		   new Thread() { public void run() {
       
    	         ContentValues values = new ContentValues();
    	         values.put("download", "3");         
    	         getContentResolver().update(EntryColumns.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] {Long.toString(id)});

    	         getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
		   
		   
			 getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
		   }}.start();
	   }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No onPrepareOptionsMenu is overridden, so both items show even when the list is empty.
		menu.add(Menu.NONE, MENU_PAUSE, Menu.NONE, R.string.menu_pause).setIcon(R.drawable.pause_48);
		menu.add(Menu.NONE, MENU_CONTINUE, Menu.NONE, R.string.menu_continue).setIcon(R.drawable.continue_48);
		
		return true;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PermisionUtils.verifyStoragePermissions(this);  
		switch(item.getItemId()) 
		{
			case MENU_PAUSE: {
			new Thread(){public void run(){
				// Pause only sends the broadcast; it writes no rows and does not start the
				// service.
				sendBroadcast(new Intent("com.fenvotec.ssmanga.CONTROL").putExtra("pause", "1"));
				
			   getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
			}}.start();
			break;
			
			}
			case MENU_CONTINUE: {
				
				new Thread(){public void run(){	
					

					// The service is started before the "0" broadcast, so the service is running
					// when the continue request is sent.
					getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
					sendBroadcast(new Intent("com.fenvotec.ssmanga.CONTROL").putExtra("pause", "0"));
					 getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
				}}.start();
				break;
				
			}
			
			case CONTEXTMENU_PAUSE: {	
					// The id is read from the menu info on the UI thread and captured before the
					// thread starts.
					final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
					new Thread() { public void run() {
			       
		    	         ContentValues values = new ContentValues();
		    	         values.put("download", "2");         
		    	         getContentResolver().update(EntryColumns.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] {Long.toString(id)});

		    	         getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
				   
				   
					 getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
				   }}.start();
				break;
					
			}
			
			case CONTEXTMENU_CONTINUE: {	
				final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
				new Thread() { public void run() {
		       
	    	         ContentValues values = new ContentValues();
	    	         values.put("download", "3");         
	    	         getContentResolver().update(EntryColumns.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] {Long.toString(id)});

	    	         getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
			   
			   
				 getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
			   }}.start();
			   break;

				}
		
			case CONTEXTMENU_CANCEL: {	
				final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
				new Thread() { public void run() {
		       
	    	         ContentValues values = new ContentValues();
	    	         // Cancel sets the row to 0 and does not delete any files already written.
	    	         values.put("download", "0");
	    	         getContentResolver().update(EntryColumns.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] {Long.toString(id)});

	    	         getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
			   
			   
				 getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
			   }}.start();
			   break;

				}
			
			case CONTEXTMENU_CANCELALL: {	
				
				new Thread() { public void run() {
		       
	    	         ContentValues values = new ContentValues();
	    	         values.put("download", "0");
	    	         // No selection, so every row the provider serves under PAUSED_CONTENT_URI is
	    	         // set to 0, while the notify still goes to the general entries uri.
	    	         getContentResolver().update(EntryColumns.PAUSED_CONTENT_URI, values, null, null);

	    	         getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);
			   
			   
				 getBaseContext().startService(new Intent(getBaseContext(), DownloaderService.class));
			   }}.start();
			   break;

				}
		
		}
		
		// Returns true for every item, known or not, without calling super.
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case PermisionUtils.REQUEST_EXTERNAL_STORAGE:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
			}
		}
	}
	
}
