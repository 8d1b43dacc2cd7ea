/*
 * Picks which manga source site handles a feed chapter, using a per-site table of speed and ticket
 * counts in the content provider. refresh and refresh_force walk the sites that have tickets,
 * lowest speed value first. For each one, getManga sets the shared manga field and the call is
 * handed to it. calc_ticket tops tickets up when no site has any or when an attempt fails.
 * DownloadManga reads the entry's stored site and link, and resets and re-resolves them when they
 * are unusable. The class also keeps favourite feeds, their Parse push channels and the chapter
 * folders on external storage.
 */
package com.fenvotec.ssmanga.sites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.parse.ParseInstallation;
import com.fenvotec.ssmanga.Strings;
import com.fenvotec.ssmanga.provider.FeedData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class mangaenglish {
	private Context context;
	/**
	 * Ends with a separator, so the folder helpers below can append feed and chapter names
	 * directly.
	 */
	public static final String FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ ".ssmanga" + File.separator;
	/**
	 * These codes are stored in the site columns of the site table and of entries; SITE_EMPTY
	 * marks an entry that has no source assigned.
	 */
	public static final int SITE_EMPTY=0;
	public static final int SITE_MANGASKY=1;
	public static final int SITE_MANGAREADER=2;
	public static final int SITE_MANGAHERE=3;
	public static final int SITE_TENMANGA=4;
	public static final int SITE_MANGAEDEN=5;
	public static final int SITE_KISSMANGA=6;
	public static final int SITE_GODMANGA=7;
	public static final int SITE_MANGAANIMEA=8;
	public static final int SITE_MANGABLE=9;
	public static final int SITE_MANGAPARK=10;
	public static final int SITE_WOOTMANGA=11;
	public static final String LINK_EMPTY="";

	public mangaenglish (Context c) {
		context=c;
	}

	/**
	 * First clamps negative stored tickets to zero. Then adds tickets by speed band and caps them,
	 * so lower speed values earn more. Example: speed 20000 and ticket 9 falls in the 15000–30000
	 * band, becomes 15 and is capped at 12. Rows are updated by their site column, not by _id.
	 */
	private void calc_ticket() {
		Cursor cursor = context.getContentResolver().query(
				FeedData.SiteColumns.CONTENT_URI, 
				new String[] {"_id", //0 
						          "site", //1
											"speed", //2
                      "ticket"
											},//3 
				null, 
				null, 
				"speed");

		int id;
		int site;
		int speed;
		int ticket;
		int maxticket=1;
		while(cursor.moveToNext()) {
			id=cursor.getInt(0);
			site=cursor.getInt(1);
			speed=cursor.getInt(2);
			ticket =cursor.getInt(3);

			if(ticket<0) ticket=0;

			// In the Strings.D branch, each call adds one ticket, capped at 2 below speed 10000
			// and at 1 otherwise.
			if (Strings.D) {
				if (speed<10000) 
					maxticket=2;
				else 
					maxticket=1;
				ticket++;
				if (ticket>maxticket) ticket=maxticket;
			} 
			else {
			  // speed < 15000
				if (speed<15000) {
					maxticket=20;
					ticket+=10;
					if (ticket>maxticket) ticket=maxticket;
				} 
				// 15000 <= speed < 30000
				else if (speed<30000) {
					maxticket=12;
					ticket+=6;
					if (ticket>maxticket) ticket=maxticket;
				} 
				// 30000 <= speed < 60000
				else if (speed<60000) {
					maxticket=6;
					ticket+=3;
					if (ticket>maxticket) ticket=maxticket;
				}
				// speed >= 60000
				else {
					maxticket=2;
					ticket++;
					if (ticket>maxticket) ticket=maxticket;
				}
			}

			ContentValues values = new ContentValues();

			values.put("ticket", ticket);

			context.getContentResolver().update(FeedData.SiteColumns.CONTENT_URI, values,
  				"site=?",
					new String[] {Integer.toString(site)});
			values.clear();
		}
		cursor.close();
	}

	/**
	 * Reads every site row in speed order into locals and releases the cursor.
	 */
	private void show_ticket() {
		Cursor cursor = context.getContentResolver().query(
				FeedData.SiteColumns.CONTENT_URI, 
				new String[] {"_id", //0 
						          "site", //1
											"speed", //2
                      "ticket"
											},//3 
				null, 
				null, 
				"speed");

		int id;
		int site;
		int speed;
		int ticket;

		while(cursor.moveToNext()) {
			id=cursor.getInt(0);
			site=cursor.getInt(1);
			speed=cursor.getInt(2);
			ticket =cursor.getInt(3);
		}
		cursor.close();
	}

	/**
	 * Shared handler state: each getManga call replaces it, and searchSite, refresh,
	 * refresh_force, DownloadManga and DownloadNextPage all act on whatever it currently holds.
	 */
	private manga manga=null;
	private void getManga (int site) {
		// Only SITE_MANGAANIMEA maps to a handler; every other code, SITE_EMPTY included, leaves
		// manga null, so callers skip that site.
		switch(site) {
			case SITE_MANGAANIMEA: 	
						manga = new mangaanimea(context); 
						break;
			default:	
						manga = null;
						break;
		}
	}

	public void searchDone() {
		ContentValues values = new ContentValues();
		values.put("done", 1);
		// With no selection, every search row is marked done.
		context.getContentResolver().update(FeedData.SearchColumns.CONTENT_URI, values, null, null);
		values.clear();
	}

	/**
	 * Always returns true, whether or not a handler exists for the site; the search runs only when
	 * getManga finds one.
	 */
	public boolean searchSite(int site, String name) {
		if (Strings.D) {
			Cursor cursor = context.getContentResolver().query(
					FeedData.SiteColumns.CONTENT_URI, 
					new String[] {"_id", //0 
						            "speed", //1
								        "ticket"
								        }, //2
					"site=?",
					new String[] {Integer.toString(site)},
			    null);

			int id;
			int speed;
			int ticket;

			while(cursor.moveToNext()) {
				id=cursor.getInt(0);
				speed=cursor.getInt(1);
				ticket =cursor.getInt(2);

			}
			cursor.close();
		}

		getManga(site);
		if(manga!=null) {
			manga.search(name);
		}
		return true;
	}

	public List<String> get_channels() {
		List<String> channels = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) 
				channels.add(cursor.getString(cursor.getColumnIndex("name")).replaceAll("[^A-Za-z]+", ""));
			cursor.close();
		}
		// Add a random initial channel, Shard0000 to Shard0255
		Random r = new Random();
		// nextInt(256) gives 0 to 255; the four-digit format pads it, so 7 becomes "Shard0007".
		int rr = r.nextInt(256);
		DecimalFormat df = new DecimalFormat("0000");
		channels.add("Shard" + df.format(rr));
		return channels;
	}

	/**
	 * Returns the _id of the first feed row with this exact name, or -1 when there is none or the
	 * query returns null.
	 */
	public long get_feedid(String name) {
		Cursor cursor = context.getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, null, 
				"name=?", 
				new String[] {name},
				null);
		long ret=-1;
		if(cursor!=null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret=cursor.getLong(cursor.getColumnIndex("_id"));
		}
		if(cursor!=null)
			cursor.close();
		return ret;
  }

	public void refresh_start (String feedId) {
		ContentValues values = new ContentValues();
		values.put("type", 1);
		// A null feed id sets type on every feed row.
		context.getContentResolver().update((feedId==null?FeedData.FeedColumns.CONTENT_URI:FeedData.FeedColumns.CONTENT_URI(feedId)), values, null, null);
		values.clear();
	}

	public void refresh_end (String feedId) {
		ContentValues values = new ContentValues();
		values.put("type", 0);
		context.getContentResolver().update((feedId==null?FeedData.FeedColumns.CONTENT_URI:FeedData.FeedColumns.CONTENT_URI(feedId)), values, null, null);
		values.clear();
	}

	public boolean refresh_need(String feedId) {
		Cursor cursor = context.getContentResolver().query( 
				FeedData.FeedColumns.CONTENT_URI(feedId),
				new String[] {"lastupdate", 
						          "error"
				             },
				null, 
				null, 
				null);

		boolean ret=false;

		if(cursor!=null) {
			if(cursor.getCount() > 0) {
   			cursor.moveToFirst(); 
				long now = System.currentTimeMillis();
				long lastupdate = cursor.getLong(cursor.getColumnIndex("lastupdate"));
        String error = cursor.getString(cursor.getColumnIndex("error"));
				// Stale means a non-null error, or more than 200000 ms since lastupdate. Example:
				// lastupdate 1000000 and now 1200001 gives true. A missing row or null cursor
				// gives false.
				if (error!=null || now > (lastupdate+200000)) ret=true;
			}
    	cursor.close();
    }
		return ret;
	}

	public boolean refresh (String feedId, String chapter) {
		return refresh(feedId, chapter, 0);
	}

	/**
	 * Tries sites with tickets in ascending speed order until two successes are counted. ret
	 * accumulates with |=, so after the first success the next supported site also counts, and the
	 * loop ends there.
	 */
	private boolean refresh (String feedId, String chapter, int retry) {
		Cursor cursor = context.getContentResolver().query( 
				FeedData.SiteColumns.CONTENT_URI, 
				new String[] {"_id", //0 
						          "site", //1
											"speed", //2
                      "ticket"
				             },
				"ticket>0", 
				null, 
			  "speed");

		int id;
		int site;
		int speed;
		int ticket;
		boolean ret=false;
		int retry_site=2;
		int count_site=0;

		// With no ticketed site, tickets are recalculated and the query is run again; if that is
		// still empty, the loop below does nothing.
		if(cursor.getCount() <= 0) 
		{ // No site was found. Try to update by calculating ticket now.
  		calc_ticket();
			cursor.close();
			cursor = context.getContentResolver().query( 
					FeedData.SiteColumns.CONTENT_URI, 
					new String[] {"_id", //0 
						            "site", //1
							        	"speed", //2
							        	"ticket"
				             											},
					"ticket>0", 
					null, 
					"speed");
		}

		while(cursor.moveToNext() && count_site<retry_site) {
			id=cursor.getInt(0);
			site=cursor.getInt(1);
			speed=cursor.getInt(2);
			ticket =cursor.getInt(3);
			
			getManga(site);
			if(manga==null || !manga.support(feedId, chapter)) continue;
			ret |= manga.refresh(feedId, chapter);
			if(ret==true) count_site++;
		}

		cursor.close();
		// Fewer than two successes tops tickets up. A total failure tops them up again and
		// recurses, giving at most three passes (retry 0, 1, 2).
		if(count_site<retry_site) calc_ticket();
		if(ret==false && retry<2) {
			calc_ticket();
			return refresh(feedId, chapter, retry+1);
		}
		return ret;
	}

	public boolean refresh_force (String feedId, String chapter, String link) {
		return refresh_force(feedId, chapter, link, 0);
	}

	/**
	 * Unlike refresh, this stops at the first handler that returns true, and the retry scheme is
	 * the same three passes.
	 */
	private boolean refresh_force (String feedId, String chapter, String link, int retry) {
		Cursor cursor = context.getContentResolver().query( 
				FeedData.SiteColumns.CONTENT_URI, 
				new String[] {"_id", //0 
						          "site", //1
											"speed", //2
                      "ticket"
				             },
				"ticket>0", 
				null, 
			  "speed");
		
		int id;
		int site;
		int speed;
		int ticket;
		boolean ret=false;

		if(cursor.getCount() <= 0) 
		{ // No site was found. Try to update by calculating ticket now.
  		calc_ticket();
			cursor.close();
			cursor = context.getContentResolver().query( 
					FeedData.SiteColumns.CONTENT_URI, 
					new String[] {"_id", //0 
						            "site", //1
							        	"speed", //2
							        	"ticket"
				             											},
					"ticket>0", 
					null, 
					"speed");
		}

		while(cursor.moveToNext() && ret==false) {
			id=cursor.getInt(0);
			site=cursor.getInt(1);
			speed=cursor.getInt(2);
			ticket =cursor.getInt(3);
			
			getManga(site);
			if(manga==null || !manga.support(feedId, chapter)) continue;
			ret = manga.refresh_force(feedId, chapter, link);
		}

		cursor.close();
		if(ret==false && retry<2) {
			calc_ticket();
			return refresh_force(feedId, chapter, link, retry+1);
		}
		return ret;
	}

	public void DownloadManga (String feedId, String chapter, String link) {
		DownloadManga(feedId, chapter, link, 0);
	}
		
	private void DownloadManga (String feedId, String chapter, String link, int retry) {
		if (Strings.D) show_ticket();
		Cursor cursor = context.getContentResolver().query( 
				FeedData.EntryColumns.CONTENT_URI(feedId),
				new String[] {"site",
					            "link" }, //1
				"title=?", 
				new String []{chapter}, 
				null);

		// The cursor is moved before the count check; an empty result falls to the else branch,
		// which assigns SITE_EMPTY and an empty link.
		cursor.moveToFirst();
		int site;
		String feedlink;
		int ticket=0;

		if(cursor.getCount()>0) {
			site=cursor.getInt(0);
			feedlink=cursor.getString(1);
		} else {
			site=SITE_EMPTY;
			feedlink="";
 		}
	  cursor.close();

		// Looks up the current tickets of the entry's site; a missing site row leaves ticket at 0,
		// which counts as unusable below.
		cursor = context.getContentResolver().query( 
				FeedData.SiteColumns.CONTENT_URI, 
				new String[] {"ticket"}, //1
				"site=?", 
				new String[] {Integer.toString(site)},
		    null);

		cursor.moveToFirst();
		if(cursor.getCount() > 0) {
		  ticket=cursor.getInt(0);
		} 
	 	cursor.close();
	
		// Unusable means no site, no link, or a site out of tickets. The entry is reset to
		// SITE_EMPTY, its chapter folder deleted, and refresh_force asked to assign a new site
		// before the check repeats. Retries 0 to 2 reset; at retry 3 the method returns without
		// downloading.
		if (site==SITE_EMPTY || feedlink==null || feedlink.equals("") || ticket<=0) {
			if(retry>=3) return;
		  ContentValues values = new ContentValues();
			values.put("site", SITE_EMPTY);
			values.put("link", mangaenglish.LINK_EMPTY);
			context.getContentResolver().update(FeedData.EntryColumns.CONTENT_URI(feedId), values,
				"title=?",
				new String []{chapter});
			values.clear();
      String folder=getChapterFolder(feedId, chapter);
			deleteDirectory(new File(folder));
      refresh_force (feedId, chapter, link);
			DownloadManga(feedId, chapter, link, retry+1);
			return;
		}
		
		// Here getManga also sets the handler that later DownloadNextPage calls use.
		getManga(site);
		if(manga==null) return;
		manga.DownloadManga(feedId, chapter, link);
	}

	/**
	 * Relies on the handler left by the last getManga call; with none it returns true.
	 */
	public boolean DownloadNextPage (String feedId, String chapter, String link) {
		if(manga!=null) return manga.DownloadNextPage(feedId, chapter, link);
		else return true;
	}

	/**
	 * Copies a search row's per-site columns (indices 4 to 14) into a new feed row, then pushes
	 * the current channel list to the Parse installation in the background.
	 */
	public void addIntoFavorite(long searchid) {
		Cursor cursor = context.getContentResolver().query( 
				FeedData.SearchColumns.CONTENT_URI, 
				new String[] {"name", //0 
						          "hit", //1
											"chapternum", //2
											"photo", //3
											"mangasky", //4
											"mangareader", //5
											"mangahere", //6
											"tenmanga", //7
											"mangaeden", //8
											"kissmanga", //9
											"godmanga", //10
											"mangaanimea", //11
											"mangable", //12
											"mangapark", //13
											"wootmanga"
				             },
				"_id=?", 
				new String []{Long.toString(searchid)}, 
			  null);
	
		if (cursor!=null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String name=cursor.getString(0); //NAME

				Cursor cursor2 = context.getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, null, 
					"name=?", 
					new String[] {name},
					null);

				// A feed with the same name already exists, so nothing is inserted.
				if(cursor2!=null && cursor2.getCount() > 0) {
				}
				else {
					String mangasky=cursor.getString(4); //MANGASKY
					String mangareader=cursor.getString(5); //MANGAREADER
					String mangahere=cursor.getString(6); //MANGAHERE
					String tenmanga=cursor.getString(7); //TENMANGA
					String mangaeden=cursor.getString(8); //MANGAEDEN
					String kissmanga=cursor.getString(9); //KISSMANGA
					String godmanga=cursor.getString(10); //GODMANGA
					String mangaanimea=cursor.getString(11); //MANGAANIMEA
					String mangable=cursor.getString(12); //MANGABLE
					String mangapark=cursor.getString(13); //MANGAPARK
					String wootmanga=cursor.getString(14); //WOOTMANGA

					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("abstract", name);
					values.put("type", 0);
					values.put("total", 0);
					values.put("mangasky", mangasky);
					values.put("mangareader", mangareader);
					values.put("mangahere", mangahere);
					values.put("tenmanga", tenmanga);
					values.put("mangaeden", mangaeden);
					values.put("kissmanga", kissmanga);
					values.put("godmanga", godmanga);
					values.put("mangaanimea", mangaanimea);
					values.put("mangable", mangable);
					values.put("mangapark", mangapark);
					values.put("wootmanga", wootmanga);
					context.getContentResolver().insert(FeedData.FeedColumns.CONTENT_URI, values);	
					values.clear();
				}
				if(cursor2!=null) cursor2.close();
			}
			cursor.close();
		}

		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Runs even when the search row was missing, so the channel list is always re-sent.
		installation.put("channels", get_channels());	
		installation.saveInBackground();

	}

	/**
	 * Clears the download flag, then deletes the feed's entries and the feed itself. Only after
	 * that are the channels rebuilt, so the removed feed's name is gone from them.
	 */
	public void removeFromFavorite(long feedid) {
		ContentValues values = new ContentValues();
		values.put("download", "0");
		context.getContentResolver().update(FeedData.EntryColumns.CONTENT_URI, values,
				"feedid=?", 
				new String[] {Long.toString(feedid)});	
		values.clear();
		context.getContentResolver().delete(FeedData.EntryColumns.CONTENT_URI, 
				"feedid=?", 
				new String[] {Long.toString(feedid)});	
		context.getContentResolver().delete(FeedData.FeedColumns.CONTENT_URI, 
				"_id=?", 
				new String[] {Long.toString(feedid)});	

		// Update the channels
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("channels", get_channels());	
		installation.saveInBackground();
	}

	/**
	 * The three arrays are parallel and share indexes; SITE_MANGAREADER and SITE_EMPTY are not
	 * seeded.
	 */
	public static final int [] INIT_SITE = new int[] {SITE_MANGASKY, SITE_MANGAHERE, SITE_TENMANGA, SITE_MANGAEDEN, SITE_KISSMANGA, SITE_GODMANGA, SITE_MANGAANIMEA, SITE_MANGABLE, SITE_MANGAPARK, SITE_WOOTMANGA};
	public static final int [] INIT_SPEED=new int[] {20000, 25000, 18000, 18000, 20000, 20000, 25000, 25000, 20000, 20000};
	public static final int [] INIT_TICKET=new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * Inserts a row only for seeded sites that have none, so repeated calls leave existing speeds
	 * and tickets untouched.
	 */
	public void initSiteTable() {
		for(int index=0; index<INIT_SPEED.length; index++) {
			Cursor cursor = context.getContentResolver().query(
					FeedData.SiteColumns.CONTENT_URI, 
					null,
					"site=?", 
					new String [] {Integer.toString(INIT_SITE[index])},
					null);
			if (cursor.moveToFirst()) { }
			else {
				ContentValues values = new ContentValues();
				values.put("site", INIT_SITE[index]);
				values.put("speed", INIT_SPEED[index]);
				values.put("ticket", INIT_TICKET[index]);
				context.getContentResolver().insert(FeedData.SiteColumns.CONTENT_URI, values);
				values.clear();
			}
			cursor.close();
		}
	}

	/**
	 * Deletes children depth-first and ignores their results. Returns only whether the top
	 * directory itself was deleted. If listFiles gives null, it returns true without deleting
	 * anything.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null==files) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (directory.delete());
	}

	public static String getChapterFolder (String feed, String chapter) {
		// Example: feed "12" and chapter "5" give FOLDER + "12" + separator + "5".
		return FOLDER + feed + File.separator + chapter;
	}

	public static String getMangaFolder (String feed) {
		return FOLDER + feed;
	}

	public static String getTrashFolder (String feed) {
		return FOLDER + ".trash" + File.separator + feed;
	}

	public static String getTrashFolder (String feed, String chapter) {
		return FOLDER + ".trash" + File.separator + feed + File.separator + chapter;
	}

	public static void moveToTrash (String feed) {
		File folder = new File(getMangaFolder(feed));
		File newfolder = new File(getTrashFolder(feed));
		// Creates the trash path before renaming into it; the boolean result of renameTo is
		// ignored.
		newfolder.mkdirs();
		folder.renameTo(newfolder);
	}

	public static void moveToTrash (String feed, String chapter) {
		File folder = new File(getChapterFolder(feed, chapter));
		File newfolder = new File(getTrashFolder(feed, chapter));
		// Same steps as the feed version, applied to a single chapter folder and its trash
		// counterpart.
		newfolder.mkdirs();
		folder.renameTo(newfolder);
	}

}
