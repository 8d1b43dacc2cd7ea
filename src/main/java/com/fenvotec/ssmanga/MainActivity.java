package com.fenvotec.ssmanga;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.sites.mangaenglish;

/**
 * The launcher: a plain list of the four screens. Starting it seeds the sites table and starts the
 * downloader, so that queued chapters download.
 */
public class MainActivity extends ListActivity {
	private static final Class<?>[] SCREENS = {OnFavoriteActivity.class, OnFindActivity.class,
			OnLoadingActivity.class, OnDiskActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.screen_favorite), getString(R.string.screen_find),
				getString(R.string.screen_loading), getString(R.string.screen_disk)}));
		new mangaenglish(this).initSiteTable();
		startService(new Intent(this, DownloaderService.class));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
