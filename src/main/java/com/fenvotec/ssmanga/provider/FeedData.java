/*
 * Builds the provider's content URIs from one authority and describes its four tables as parallel
 * arrays of column names and SQL types. The feeds and search tables each hold the same eleven site
 * text columns, in the same order, placed between their own fixed columns by withSites.
 */
package com.fenvotec.ssmanga.provider;

import android.net.Uri;

import java.util.Collections;

/**
 * Column lists and URIs of FeedDataContentProvider. COLUMNS and TYPES are parallel arrays for the
 * provider's createTable, with _id first as the primary key.
 */
public class FeedData {
	public static final String CONTENT = "content://";
	public static final String AUTHORITY = "com.fenvotec.ssmanga.provider.FeedData";

	/**
	 * With AUTOINCREMENT, SQLite does not reuse the id of a deleted row for a new row.
	 */
	private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_INT = "INT";

	/** One text column a site, holding the manga's link on that site. */
	private static final String[] SITE_COLUMNS = new String[] {"mangasky", "mangareader", "mangahere",
			"tenmanga", "mangaeden", "kissmanga", "godmanga", "mangaanimea", "mangable", "mangapark", "wootmanga"};

	/**
	 * This must be declared after SITE_COLUMNS, because static fields initialise in textual order.
	 * It keeps one TEXT type for each site column, so the COLUMNS and TYPES arrays built with
	 * withSites stay the same length.
	 */
	private static final String[] SITE_TYPES =
			Collections.nCopies(SITE_COLUMNS.length, TYPE_TEXT).toArray(new String[0]);

	/** head, then one entry a site, then tail. */
	private static String[] withSites(String[] head, String[] sites, String... tail) {
		// For example, feeds gives 8 head + 11 site + 0 tail = 19 entries, and search gives 5 + 11
		// + 1 = 17.
		String[] all = new String[head.length + sites.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(sites, 0, all, head.length, sites.length);
		System.arraycopy(tail, 0, all, head.length + sites.length, tail.length);
		return all;
	}

	public static class FeedColumns {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/feeds");

		/**
		 * The id is appended as given, so feed 7 gives the feeds URI followed by /7.
		 */
		public static final Uri CONTENT_URI(String feedId) {
			return Uri.parse(CONTENT + AUTHORITY + "/feeds/" + feedId);
		}

		public static final Uri CONTENT_URI(long feedId) {
			return CONTENT_URI(Long.toString(feedId));
		}

		/**
		 * These head entries pair by index with TYPES: _id with the primary key, type, total and
		 * cmax with INT, and lastupdate with DATETIME. A new column must go at the same index in
		 * both arrays.
		 */
		public static final String[] COLUMNS = withSites(new String[] {"_id", "name", "abstract", "type",
				"total", "lastupdate", "error", "cmax"}, SITE_COLUMNS);

		public static final String[] TYPES = withSites(new String[] {TYPE_PRIMARY_KEY, TYPE_TEXT, TYPE_TEXT,
				TYPE_INT, TYPE_INT, "DATETIME", TYPE_TEXT, TYPE_INT}, SITE_TYPES);
	}

	public static class EntryColumns {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/entries");
		public static final Uri DOWNLOAD_CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/downloads");
		public static final Uri DOWNLOADING_CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/downloading");
		public static final Uri PAUSED_CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/paused");

		/**
		 * Each per-feed URI nests under that feed's URI and differs only in its last segment. For
		 * example, feed 7 gives .../feeds/7/entries.
		 */
		public static Uri CONTENT_URI(String feedId) {
			return Uri.parse(CONTENT + AUTHORITY + "/feeds/" + feedId + "/entries");
		}

		public static Uri DOWNLOAD_CONTENT_URI(String feedId) {
			return Uri.parse(CONTENT + AUTHORITY + "/feeds/" + feedId + "/downloads");
		}

		public static Uri DOWNLOADING_CONTENT_URI(String feedId) {
			return Uri.parse(CONTENT + AUTHORITY + "/feeds/" + feedId + "/downloading");
		}

		public static Uri PAUSED_CONTENT_URI(String feedId) {
			return Uri.parse(CONTENT + AUTHORITY + "/feeds/" + feedId + "/paused");
		}

		/**
		 * There are twelve names for twelve types. download holds the chapter's state number, from
		 * 0 to 3, and cnum holds the chapter's index in the site's list.
		 */
		public static final String[] COLUMNS = new String[] {"_id", "feedid", "title", "date", "readdate",
				"startdate", "rate", "site", "download", "link", "bookmark", "cnum"};

		public static final String[] TYPES = new String[] {TYPE_PRIMARY_KEY, TYPE_INT, TYPE_TEXT, "DATETIME",
				"DATETIME", "DATETIME", TYPE_INT, TYPE_INT, TYPE_INT, TYPE_TEXT, TYPE_INT, TYPE_INT};
	}

	public static class SiteColumns {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/sites");

		public static final String[] COLUMNS = new String[] {"_id", "site", "speed", "ticket"};

		public static final String[] TYPES = new String[] {TYPE_PRIMARY_KEY, TYPE_INT, TYPE_INT, TYPE_INT};
	}

	public static class SearchColumns {
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/search");

		/**
		 * done comes after the site columns as the tail, and its INT type is passed as the tail of
		 * TYPES to keep the pairing.
		 */
		public static final String[] COLUMNS = withSites(new String[] {"_id", "name", "hit", "chapternum",
				"photo"}, SITE_COLUMNS, "done");

		public static final String[] TYPES = withSites(new String[] {TYPE_PRIMARY_KEY, TYPE_TEXT, TYPE_INT,
				TYPE_TEXT, TYPE_TEXT}, SITE_TYPES, TYPE_INT);
	}
}
