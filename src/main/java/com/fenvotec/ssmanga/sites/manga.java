package com.fenvotec.ssmanga.sites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenvotec.ssmanga.Base64b;
import com.fenvotec.ssmanga.provider.FeedData;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One manga site. A subclass sets the site's number, its column in the feeds and search tables and
 * its URLs, and reads the site's answers; this class stores what they give.
 */
public abstract class manga {
	protected int MangaSite;
	protected String MangaColumn;
	protected String SiteUrl;
	protected String SearchUrl;
	protected Context context;

	/** The chapter list that analyzeList reads. */
	protected int NumChapter = 0;
	protected String[] ChapterList = null;

	/** The page list that getMangaNum reads, and the next page to save. */
	protected int NumIndex = 0;
	protected int NumLink = 0;
	protected String[] MangaNumLink = null;

	protected abstract String[] getSearchList(String str);
	protected abstract String getSearchName(String str);
	protected abstract String getSearchCnum(String str);
	protected abstract String getSearchPhoto(String str);
	protected abstract String getSearchLink(String str);
	protected abstract String getSite(String s);
	protected abstract boolean analyzeList(String title, String link, String link2);
	protected abstract boolean getMangaNum(String link);
	protected abstract String getPageUrl(String page);
	protected abstract String[] getList(String title, String link, String htmlSource);
	protected abstract String getChapter(String s);
	protected abstract String getLink(String s);

	/** Stores each result of the site's search as a search row, none once the search is cancelled. */
	public void search(String keyword) {
		String[] list = getSearchList(keyword);
		if (list == null) return;
		// Index 0 of the list is always null.
		for (int i = 1; i < list.length && !Thread.currentThread().isInterrupted(); i++) {
			ContentValues values = new ContentValues();
			values.put("name", getSearchName(list[i]));
			values.put("chapternum", getSearchCnum(list[i]));
			values.put("photo", getSearchPhoto(list[i]));
			values.put(MangaColumn, getSearchLink(list[i]));
			values.put("hit", 1);
			values.put("done", 0);
			context.getContentResolver().insert(FeedData.SearchColumns.CONTENT_URI, values);
		}
	}

	/** The column of the first row at the URI that the selection picks, or null. */
	private String firstValue(Uri uri, String column, String selection, String... args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection, args, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	private String feedValue(String feedId, String column) {
		return firstValue(FeedData.FeedColumns.CONTENT_URI(feedId), column, null);
	}

	private String chapterLink(String feedId, String chapter) {
		return firstValue(FeedData.EntryColumns.CONTENT_URI(feedId), "link", "title=?", chapter);
	}

	/**
	 * Fetches the feed's chapter list from this site and stores the chapters not yet stored, so
	 * that stored chapters keep their state. The feed gets its update time and chapter count, or
	 * an error text when the list can't be had.
	 */
	public void refreshChapterList(String feedId, String name) {
		String link = feedValue(feedId, MangaColumn);
		ContentValues feed = new ContentValues();
		long now = System.currentTimeMillis();
		if (link == null || link.equals("") || !analyzeList(name, link, link)) {
			feed.put("error", "The chapter list can't be had");
			context.getContentResolver().update(FeedData.FeedColumns.CONTENT_URI(feedId), feed, null, null);
			return;
		}

		Set<String> stored = new HashSet<String>();
		Cursor cursor = context.getContentResolver().query(FeedData.EntryColumns.CONTENT_URI(feedId),
				new String[] {"title"}, null, null, null);
		while (cursor.moveToNext()) stored.add(cursor.getString(0));
		cursor.close();

		for (int i = 0; i < NumChapter; i++) {
			if (stored.contains(ChapterList[i])) continue;
			ContentValues entry = new ContentValues();
			entry.put("title", ChapterList[i]);
			entry.put("site", MangaSite);
			entry.put("link", link + "/" + Uri.encode(ChapterList[i]));
			entry.put("download", 0);
			entry.put("date", now);
			entry.put("cnum", i);
			context.getContentResolver().insert(FeedData.EntryColumns.CONTENT_URI(feedId), entry);
		}
		feed.put("lastupdate", now);
		feed.putNull("error");
		feed.put("total", NumChapter);
		feed.put("cmax", NumChapter);
		context.getContentResolver().update(FeedData.FeedColumns.CONTENT_URI(feedId), feed, null, null);
	}

	/** The feed has a link on this site. */
	public boolean support(String feedId, String chapter) {
		String link = feedValue(feedId, MangaColumn);
		return link != null && !link.equals("");
	}

	/** Refreshes the feed from this site: true when the chapter then has a link. */
	public boolean refresh(String feedId, String chapter) {
		refreshChapterList(feedId, feedValue(feedId, "name"));
		String link = chapterLink(feedId, chapter);
		return link != null && !link.equals("");
	}

	public boolean refresh_force(String feedId, String chapter, String link) {
		return refresh(feedId, chapter);
	}

	/** Sets the chapter's rate and, unless it is null, its download state. */
	private void setState(String feedId, String chapter, Integer download, int rate) {
		ContentValues values = new ContentValues();
		if (download != null) values.put("download", download);
		values.put("rate", rate);
		context.getContentResolver().update(FeedData.EntryColumns.CONTENT_URI(feedId), values,
				"title=?", new String[] {chapter});
	}

	/**
	 * Reads the chapter's page list. When none can be had the chapter goes back to not downloaded,
	 * and DownloadNextPage then returns false at once.
	 */
	public void DownloadManga(String feedId, String name, String chapter) {
		NumLink = 0;
		String link = chapterLink(feedId, chapter);
		if (link == null || link.equals("") || !getMangaNum(link) || NumLink <= 0) {
			NumLink = 0;
			setState(feedId, chapter, 0, 0);
		}
	}

	/**
	 * Saves the next page into the chapter folder and returns true; once every page is saved it
	 * marks the chapter downloaded and returns false. A page that can't be saved puts the chapter
	 * back to not downloaded.
	 */
	public boolean DownloadNextPage(String feedId, String name, String chapter) {
		if (NumLink <= 0) return false;
		if (NumIndex >= NumLink) {
			setState(feedId, chapter, 1, 100);
			return false;
		}
		String url = getPageUrl(MangaNumLink[NumIndex]);
		String extension = url.substring(url.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		// The viewer drops the first character of the decoded name and orders the pages by the
		// zero-padded number that follows it.
		String page = String.format(Locale.US, "p%04d", NumIndex + 1);
		File folder = new File(mangaenglish.getChapterFolder(name, chapter));
		folder.mkdirs();
		File file = new File(folder, Base64b.encode(page.getBytes()) + "." + extension);
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
			FileOutputStream out = new FileOutputStream(file);
			out.write(response.body().bytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			NumLink = 0;
			setState(feedId, chapter, 0, 0);
			return false;
		}
		NumIndex++;
		setState(feedId, chapter, null, NumIndex * 100 / NumLink);
		return true;
	}
}
