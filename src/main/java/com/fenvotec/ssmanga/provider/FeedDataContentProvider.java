/*
 * Serves a SQLite database of manga feeds, their chapter entries, sites and search rows to the
 * rest of the app through ContentProvider URIs. A static UriMatcher turns each path pattern into
 * an integer code. query, update and delete switch on that code to pick a table and build a WHERE
 * clause from path segments (feed id, entry id) and a download-state filter (1, 2 or 3), then AND
 * it with the caller's own selection. insert accepts only collection URIs and returns the URI with
 * the new row id appended. onCreate opens one writable database through DatabaseHelper, which
 * creates or migrates the schema, and every later call uses that shared connection.
 */
package com.fenvotec.ssmanga.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fenvotec.ssmanga.sites.mangaenglish;

import java.io.File;

/**
 * Every CRUD method reads the database field assigned in onCreate, which Android runs before it
 * routes any call to the provider.
 */
public class FeedDataContentProvider extends ContentProvider {

	private static final String TABLE_FEEDS = "feeds";
	private static final String TABLE_ENTRIES = "entries";
	private static final String TABLE_SITES = "sites";
	private static final String TABLE_SEARCH = "search";
	private static final String DATABASE_NAME = "manga.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 * Each new step belongs in onUpgrade under a matching if (oldVersion < N) block, and onCreate
	 * plus the FeedData column arrays must describe the same final schema.
	 */
	private static final int DATABASE_VERSION = 8;
	/**
	 * ALTER_TABLE and ADD are joined with a table, column and type, for example "ALTER TABLE " +
	 * "entries" + " ADD " + "bookmark" + " INT". The spaces inside the constants keep the SQL
	 * words apart.
	 */
	private static final String ALTER_TABLE = "ALTER TABLE ";
	private static final String ADD = " ADD ";

	/**
	 * Codes returned by URI_MATCHER must be unique and differ from UriMatcher.NO_MATCH (-1). Each
	 * collection code is followed by the code for one row of that collection, except URI_SEARCH,
	 * which has no single-row form.
	 */
	private static final int URI_FEEDS = 1;
	private static final int URI_FEED = 2;
	private static final int URI_ENTRIES = 3;
	private static final int URI_ENTRY = 4;
	private static final int URI_ALLENTRIES = 5;
	private static final int URI_ALLENTRIES_ENTRY = 6;
	/**
	 * The handlers turn the state words in a path into filters on the download column: "downloads"
	 * becomes download=1, "paused" becomes download=2 and "downloading" becomes download=3.
	 */
	private static final int URI_ALLDOWNLOADS = 7;
	private static final int URI_ALLDOWNLOADS_ENTRY = 8;
	private static final int URI_ALLDOWNLOADING = 9;
	private static final int URI_ALLDOWNLOADING_ENTRY = 10;
	private static final int URI_ALLPAUSED = 11;
	private static final int URI_ALLPAUSED_ENTRY = 12;
	/**
	 * Per-feed variants have the form feeds/<feedid>/<state>[/<id>], so the feed id is path
	 * segment 1 and the row id is segment 3.
	 */
	private static final int URI_DOWNLOADS = 13;
	private static final int URI_DOWNLOADS_ENTRY = 14;
	private static final int URI_DOWNLOADING = 15;
	private static final int URI_DOWNLOADING_ENTRY = 16;
	private static final int URI_PAUSED = 17;
	private static final int URI_PAUSED_ENTRY = 18;
	private static final int URI_SITES = 19;
	private static final int URI_SITE = 20;
	private static final int URI_SEARCH = 21;

	/**
	 * "#" in a pattern matches only a numeric segment, so the values the handlers read with
	 * getPathSegments().get(1) or get(3) are digit strings. A URI under any other authority
	 * matches nothing.
	 */
	private static UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS, URI_FEEDS);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS + "/#",
				URI_FEED);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS + "/#/"
				+ TABLE_ENTRIES, URI_ENTRIES);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS + "/#/"
				+ TABLE_ENTRIES + "/#", URI_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_ENTRIES,
				URI_ALLENTRIES);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_ENTRIES + "/#",
				URI_ALLENTRIES_ENTRY);
		// Top-level state URIs such as downloads/7 split into [downloads, 7], so their entry id is
		// read from segment 1, not segment 3.
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "downloads",
				URI_ALLDOWNLOADS);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "downloads/#",
				URI_ALLDOWNLOADS_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "downloading",
				URI_ALLDOWNLOADING);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "downloading/#",
				URI_ALLDOWNLOADING_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "paused", URI_ALLPAUSED);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", "paused/#",
				URI_ALLPAUSED_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/downloads",
				URI_DOWNLOADS);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/downloads/#",
				URI_DOWNLOADS_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/downloading",
				URI_DOWNLOADING);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/downloading/#",
				URI_DOWNLOADING_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/paused", URI_PAUSED);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_FEEDS+"/#/paused/#",
				URI_PAUSED_ENTRY);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_SITES, URI_SITES);
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_SITES+"/#", URI_SITE);
		// Search rows can only be reached as a whole table. Callers narrow them with a selection,
		// because no search/# pattern exists.
		URI_MATCHER.addURI("com.fenvotec.ssmanga.provider.FeedData", TABLE_SEARCH, URI_SEARCH);
	}

	/**
	 * Assigned once in onCreate and shared by every query, insert, update, delete and bulkInsert
	 * transaction.
	 */
	private SQLiteDatabase database;

	/**
	 * SQLiteOpenHelper calls onCreate when the database file is new, and onUpgrade when the stored
	 * version is lower than the version passed in.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, int version) {
			// Passing null as the cursor factory makes queries return the default SQLite cursors.
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// New installs get their schema from the parallel COLUMNS and TYPES arrays in
			// FeedData. The feedid and download indexes back the filters this provider's URI
			// handlers build.
			db.execSQL(createTable(TABLE_FEEDS, FeedData.FeedColumns.COLUMNS,
					FeedData.FeedColumns.TYPES));
			db.execSQL(createTable(TABLE_ENTRIES, FeedData.EntryColumns.COLUMNS,
					FeedData.EntryColumns.TYPES));
			db.execSQL(createTable(TABLE_SITES, FeedData.SiteColumns.COLUMNS,
					FeedData.SiteColumns.TYPES));
			db.execSQL(createTable(TABLE_SEARCH, FeedData.SearchColumns.COLUMNS,
					FeedData.SearchColumns.TYPES));
			db.execSQL("CREATE INDEX type_index ON " + TABLE_FEEDS + " (type)");
			db.execSQL("CREATE INDEX feedid_index ON " + TABLE_ENTRIES + " (feedid)");
			db.execSQL("CREATE INDEX title_index ON " + TABLE_ENTRIES + " (title)");
			db.execSQL("CREATE INDEX date_index ON " + TABLE_ENTRIES + " (date)");
			db.execSQL("CREATE INDEX readdate_index ON " + TABLE_ENTRIES + " (readdate)");
			db.execSQL("CREATE INDEX startdate_index ON " + TABLE_ENTRIES + " (startdate)");
			db.execSQL("CREATE INDEX rate_index ON " + TABLE_ENTRIES + " (rate)");
			db.execSQL("CREATE INDEX site_index ON " + TABLE_ENTRIES + " (site)");
			db.execSQL("CREATE INDEX download_index ON " + TABLE_ENTRIES + " (download)");
			db.execSQL("CREATE INDEX hit_index ON " + TABLE_SEARCH + " (hit)");
			db.execSQL("CREATE INDEX name_index ON " + TABLE_SEARCH + " (name)");
			db.execSQL("CREATE INDEX chapternum_index ON " + TABLE_SEARCH + " (chapternum)");
			db.execSQL("CREATE INDEX done_index ON " + TABLE_SEARCH + " (done)");
		}

		/**
		 * Builds one CREATE TABLE statement by pairing columns[i] with columnsTypes[i]. For
		 * example, table "t" with columns {a, b} and types {TEXT, INT} gives "CREATE TABLE t (a
		 * TEXT, b INT);".
		 */
		private String createTable(String tableName, String[] columns,
				String[] columnsTypes) {
			// Rejects null arguments, empty arrays and arrays of different lengths, so a bad
			// column definition fails here instead of producing broken SQL.
			if (tableName == null || columns == null || columnsTypes == null
					|| columnsTypes.length != columns.length
					|| columnsTypes.length == 0) {
				throw new IllegalArgumentException("Invalid parameters for creating table " + tableName);
			}

			StringBuilder creation = new StringBuilder("CREATE TABLE ");
			creation.append(tableName);
			creation.append(" (");
			final int length = columns.length;
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					creation.append(", ");
				}
				creation.append(columns[i]);
				creation.append(' ');
				creation.append(columnsTypes[i]);
			}
			// Only the entries table gets UNIQUE(feedid, title) ON CONFLICT REPLACE. Inserting a
			// second entry with the same feed and title deletes the old row and stores the new
			// one, so columns left out of the new values fall back to their defaults rather than
			// keeping the old data.
			if(tableName.equals(TABLE_ENTRIES)) {
				creation.append(", ");
				creation.append("UNIQUE(");
				creation.append("feedid");
				creation.append(", ");
				creation.append("title");
				creation.append(')');
				creation.append(" ON CONFLICT REPLACE");
			}
			creation.append(");");

			return creation.toString();
		}
		
		/**
		 * Steps run in ascending order, each guarded by oldVersion < N, so they accumulate. A
		 * database at version 6 runs only the <7 and <8 blocks, while one at version 3 runs every
		 * block from <4 to <8.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases older than version 3 are rebuilt from the current arrays, and all their
			// feed, entry and site rows are discarded.
			if ( oldVersion < 3 ) {
				db.execSQL("DROP TABLE " +  TABLE_FEEDS);
				db.execSQL("DROP TABLE " + TABLE_ENTRIES);
				db.execSQL("DROP TABLE " + TABLE_SITES);
				db.execSQL(createTable(TABLE_FEEDS, FeedData.FeedColumns.COLUMNS,
						FeedData.FeedColumns.TYPES));
				db.execSQL(createTable(TABLE_ENTRIES, FeedData.EntryColumns.COLUMNS,
						FeedData.EntryColumns.TYPES));
				db.execSQL(createTable(TABLE_SITES, FeedData.SiteColumns.COLUMNS,
						FeedData.SiteColumns.TYPES));
				db.execSQL(createTable(TABLE_SEARCH, FeedData.SearchColumns.COLUMNS,
						FeedData.SearchColumns.TYPES));
				db.execSQL("CREATE INDEX type_index ON " + TABLE_FEEDS + " (type)");
				db.execSQL("CREATE INDEX feedid_index ON " + TABLE_ENTRIES + " (feedid)");
				db.execSQL("CREATE INDEX title_index ON " + TABLE_ENTRIES + " (title)");
				db.execSQL("CREATE INDEX date_index ON " + TABLE_ENTRIES + " (date)");
				db.execSQL("CREATE INDEX readdate_index ON " + TABLE_ENTRIES + " (readdate)");
				db.execSQL("CREATE INDEX startdate_index ON " + TABLE_ENTRIES + " (startdate)");
				db.execSQL("CREATE INDEX rate_index ON " + TABLE_ENTRIES + " (rate)");
				db.execSQL("CREATE INDEX site_index ON " + TABLE_ENTRIES + " (site)");
				db.execSQL("CREATE INDEX download_index ON " + TABLE_ENTRIES + " (download)");
				db.execSQL("CREATE INDEX cnum_index ON " + TABLE_ENTRIES + " (cnum)");
				db.execSQL("CREATE INDEX hit_index ON " + TABLE_SEARCH + " (hit)");
				db.execSQL("CREATE INDEX name_index ON " + TABLE_SEARCH + " (name)");
				db.execSQL("CREATE INDEX chapternum_index ON " + TABLE_SEARCH + " (chapternum)");
				db.execSQL("CREATE INDEX done_index ON " + TABLE_SEARCH + " (done)");
				// The tables now have every later version's columns, so the steps below are
				// skipped.
				return;
			}
			// Upgrading from version 3 recreates the search table empty, with its indexes.
			if ( oldVersion < 4 ) {
				db.execSQL("DROP TABLE " + TABLE_SEARCH);
				db.execSQL(createTable(TABLE_SEARCH, FeedData.SearchColumns.COLUMNS,
						FeedData.SearchColumns.TYPES));
				db.execSQL("CREATE INDEX hit_index ON " + TABLE_SEARCH + " (hit)");
				db.execSQL("CREATE INDEX name_index ON " + TABLE_SEARCH + " (name)");
				db.execSQL("CREATE INDEX chapternum_index ON " + TABLE_SEARCH + " (chapternum)");
				db.execSQL("CREATE INDEX done_index ON " + TABLE_SEARCH + " (done)");
			}
			if ( oldVersion < 5 ) {
				// Existing entries get NULL in the new bookmark column.
				db.execSQL(ALTER_TABLE + TABLE_ENTRIES + ADD + "bookmark" + " INT");
			}
			// Upgrading from version 4 or 5 empties both the search and sites tables and rebuilds
			// them from the current arrays.
			if ( oldVersion < 6 ) {
				db.execSQL("DROP TABLE " + TABLE_SEARCH);
				db.execSQL(createTable(TABLE_SEARCH, FeedData.SearchColumns.COLUMNS,
						FeedData.SearchColumns.TYPES));
				db.execSQL("CREATE INDEX hit_index ON " + TABLE_SEARCH + " (hit)");
				db.execSQL("CREATE INDEX name_index ON " + TABLE_SEARCH + " (name)");
				db.execSQL("CREATE INDEX chapternum_index ON " + TABLE_SEARCH + " (chapternum)");
				db.execSQL("CREATE INDEX done_index ON " + TABLE_SEARCH + " (done)");
				db.execSQL("DROP TABLE " + TABLE_SITES);
				db.execSQL(createTable(TABLE_SITES, FeedData.SiteColumns.COLUMNS,
						FeedData.SiteColumns.TYPES));
				// clear the stored site column for every feed
				ContentValues vfeed = new ContentValues();
				vfeed.putNull("mangareader");
				db.update(TABLE_FEEDS, vfeed, null, null);
				vfeed.clear();
			}
			// Besides rebuilding search and sites again, five TEXT columns are added to feeds, and
			// existing feeds hold NULL in each of them.
			if ( oldVersion < 7 ) {
				db.execSQL("DROP TABLE " + TABLE_SEARCH);
				db.execSQL(createTable(TABLE_SEARCH, FeedData.SearchColumns.COLUMNS,
						FeedData.SearchColumns.TYPES));
				db.execSQL("CREATE INDEX hit_index ON " + TABLE_SEARCH + " (hit)");
				db.execSQL("CREATE INDEX name_index ON " + TABLE_SEARCH + " (name)");
				db.execSQL("CREATE INDEX chapternum_index ON " + TABLE_SEARCH + " (chapternum)");
				db.execSQL("CREATE INDEX done_index ON " + TABLE_SEARCH + " (done)");
				db.execSQL("DROP TABLE " + TABLE_SITES);
				db.execSQL(createTable(TABLE_SITES, FeedData.SiteColumns.COLUMNS,
						FeedData.SiteColumns.TYPES));
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "godmanga" + " TEXT");
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "mangaanimea" + " TEXT");
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "mangable" + " TEXT");
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "mangapark" + " TEXT");
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "wootmanga" + " TEXT");
			}
			// Adds cmax to feeds and cnum to entries. Existing rows get NULL in both.
			if ( oldVersion < 8 ) {
				db.execSQL(ALTER_TABLE + TABLE_FEEDS + ADD + "cmax" + " INT");
				db.execSQL(ALTER_TABLE + TABLE_ENTRIES + ADD + "cnum" + " INT");
			}
		}

		/**
		 * Declared synchronized, so two threads calling this on the same helper open or upgrade
		 * the database one at a time.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String table = null;
		final int match = URI_MATCHER.match(uri);
		StringBuilder requestWhere = new StringBuilder();

		switch (match) {
		case URI_ALLENTRIES:
			table = TABLE_ENTRIES;
			break;
		case URI_ALLENTRIES_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			// In entries/<id> the row id is segment 1.
			requestWhere.append(uri.getPathSegments().get(1));

			break;
		case URI_FEEDS:
			table = TABLE_FEEDS;
			break;
		case URI_FEED:
			table = TABLE_FEEDS;
			// Stored in a final local so the anonymous thread below can read it.
			final String feedId = uri.getPathSegments().get(1);
			//delete children
			new Thread() {
				@Override
				public void run() {
					// The count from this nested delete is discarded.
					delete(FeedData.EntryColumns.CONTENT_URI(feedId), null, null);
				}
			}.start();

			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(feedId);
			break;
		case URI_ENTRIES:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		// These four per-feed single-entry forms filter only on feedid (segment 1) and _id
		// (segment 3). The state word in the path adds no download condition, so feeds/5/paused/12
		// removes entry 12 of feed 5 whatever its download value.
		case URI_ENTRY:
		case URI_DOWNLOADS_ENTRY:
		case URI_DOWNLOADING_ENTRY:
		case URI_PAUSED_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(3));
			break;
		// Top-level single-entry forms check both state and id, so paused/12 removes nothing when
		// entry 12's download value is not 2.
		case URI_ALLPAUSED_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=2");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_ALLDOWNLOADING_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=3");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_ALLDOWNLOADING:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=3");
			break;
		case URI_ALLPAUSED:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=2");
			break;
		case URI_ALLDOWNLOADS:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=1");
			break;
		case URI_ALLDOWNLOADS_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=1");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_DOWNLOADS:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=1");
			break;
		case URI_DOWNLOADING:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=3");
			break;
		case URI_PAUSED:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=2");
			break;
		case URI_SITES:
			table = TABLE_SITES;
			break;
		case URI_SITE:
			table = TABLE_SITES;
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_SEARCH:
			table = TABLE_SEARCH;
			break;
		}

		// The caller's where is joined with AND, and whereArgs bind only to "?" placeholders in
		// that part, because the URI-derived values are written into the SQL directly.
		if (!TextUtils.isEmpty(where)) {
			if (requestWhere.length() > 0) {
				requestWhere.append(" AND ");
			}
			requestWhere.append(where);
		}

		// If both filters are empty, for example URI_SITES with no where, the string passed is
		// empty and SQLiteDatabase deletes every row of the table.
		return database.delete(table, requestWhere.toString(), whereArgs);
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case URI_ENTRY:
		case URI_ALLENTRIES_ENTRY:
		case URI_DOWNLOADS_ENTRY:
		case URI_PAUSED_ENTRY:
		case URI_ALLDOWNLOADS_ENTRY:	
		case URI_DOWNLOADING_ENTRY:
		case URI_ALLDOWNLOADING_ENTRY:
		case URI_ALLPAUSED_ENTRY:
			return "com.fenvotec.ssmanga.android.cursor.item/ssmanga.feeddata.entry";
		case URI_FEED:
			return "com.fenvotec.ssmanga.android.cursor.item/ssmanga.feeddata.feed";
		case URI_SITE:
			return "com.fenvotec.ssmanga.android.cursor.item/ssmanga.feeddata.site";
		case URI_SEARCH:
			return "com.fenvotec.ssmanga.android.cursor.dir/ssmanga.feeddata.search";
		case URI_ALLPAUSED:
		case URI_PAUSED:
		case URI_ALLDOWNLOADING:
		case URI_DOWNLOADING:
		case URI_ALLDOWNLOADS:
		case URI_DOWNLOADS:
		case URI_ALLENTRIES:
		case URI_ENTRIES:
			return "com.fenvotec.ssmanga.android.cursor.dir/ssmanga.feeddata.entry";
		case URI_FEEDS:
			return "com.fenvotec.ssmanga.android.cursor.dir/ssmanga.feeddata.feed";
		case URI_SITES:
			return "com.fenvotec.ssmanga.android.cursor.dir/ssmanga.feeddata.site";
		}

		// A URI with no case above falls through to this exception.
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = -1;
		Uri resultUri = null;
		switch (URI_MATCHER.match(uri)) {
		case URI_FEEDS:
			rowId = database.insert(TABLE_FEEDS, null, values);
			if (rowId > -1) {
				resultUri = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case URI_ENTRIES:
			// The feed id from the path is written into the caller's ContentValues, replacing any
			// feedid already there. Combined with the UNIQUE(feedid, title) rule, an entry whose
			// title already exists in that feed replaces the old row.
			values.put("feedid", uri.getPathSegments()
					.get(1));
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, and then this
			// method returns null.
			rowId = database.insert(TABLE_ENTRIES, null, values);
			if (rowId > -1) {
				resultUri = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case URI_SITES:
			rowId = database.insert(TABLE_SITES, null, values);
			if (rowId > -1) {
				resultUri = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case URI_SEARCH:
			rowId = database.insert(TABLE_SEARCH, null, values);
			if (rowId > -1) {
				resultUri = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal insert");
		}

		if (rowId > -1) {
			return resultUri;
		}
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		database.beginTransaction();
		for (int i = 0; i < values.length; i++) {
			insert(uri, values[i]);
		}
		database.setTransactionSuccessful();
		database.endTransaction();

		return values.length;
	}

	@Override
	public boolean onCreate() {
		try {
			// mkdir creates only the last path component and returns false, without throwing, when
			// the folder already exists. Its result is ignored.
			new File(mangaenglish.FOLDER).mkdir();
		} catch (Exception unused) {
		}
		// Opening the writable database here is what triggers DatabaseHelper.onCreate or
		// onUpgrade, so schema work happens when the provider starts.
		database = new DatabaseHelper(getContext(), DATABASE_NAME,
				DATABASE_VERSION).getWritableDatabase();
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		String table = null;
		StringBuilder where = new StringBuilder();
		switch (URI_MATCHER.match(uri)) {
		case URI_FEEDS:
			table = TABLE_FEEDS;
			break;
		case URI_FEED:
			table = TABLE_FEEDS;
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_ENTRIES:
			table = TABLE_ENTRIES;
			where.append("feedid");
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_ENTRY:
		case URI_DOWNLOADS_ENTRY:
		case URI_DOWNLOADING_ENTRY:
		case URI_PAUSED_ENTRY:
			table = TABLE_ENTRIES;
			where.append("feedid");
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			where.append(" AND ");
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(3));
			break;
		case URI_ALLENTRIES:
			table = TABLE_ENTRIES;
			break;
		case URI_ALLENTRIES_ENTRY:
			table = TABLE_ENTRIES;
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_DOWNLOADS:
			table = TABLE_ENTRIES;
			where.append("feedid");
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			where.append(" AND ");
			where.append("download");
			where.append("=1");
			break;
		case URI_ALLDOWNLOADS:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=1");
			break;
		case URI_ALLDOWNLOADS_ENTRY:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=1");
			where.append(" AND ");
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_DOWNLOADING:
			table = TABLE_ENTRIES;
			where.append("feedid");
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			where.append(" AND ");
			where.append("download");
			where.append("=3");
			break;
		case URI_ALLDOWNLOADING:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=3");
			break;
		case URI_ALLDOWNLOADING_ENTRY:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=3");
			where.append(" AND ");
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;

		case URI_PAUSED:
			table = TABLE_ENTRIES;
			where.append("feedid");
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			where.append(" AND ");
			where.append("download");
			where.append("=2");
			break;
		case URI_ALLPAUSED:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=2");
			break;
		case URI_ALLPAUSED_ENTRY:
			table = TABLE_ENTRIES;
			where.append("download");
			where.append("=2");
			where.append(" AND ");
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_SITE:
			table = TABLE_SITES;
			where.append(BaseColumns._ID);
			where.append('=');
			where.append(uri.getPathSegments().get(1));
			break;
		case URI_SITES:
			table = TABLE_SITES;
			break;
		case URI_SEARCH:
			table = TABLE_SEARCH;
			break;
		}

		// The URI filter is appended only when non-empty, so URI_FEEDS, URI_ALLENTRIES, URI_SITES
		// and URI_SEARCH return every row that matches the caller's selection alone.
		queryBuilder.setTables(table);
		if(where.length() > 0) {
			queryBuilder.appendWhere(where);
		}
		return queryBuilder.query(database, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		String table = null;
		final int match = URI_MATCHER.match(uri);
		StringBuilder requestWhere = new StringBuilder();

		switch (match) {
		case URI_FEEDS:
			table = TABLE_FEEDS;
			break;
		case URI_FEED:
			table = TABLE_FEEDS;
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_ENTRIES:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		// As in delete, these per-feed single-entry forms ignore the state word and match on
		// feedid and _id alone.
		case URI_DOWNLOADS_ENTRY:
		case URI_DOWNLOADING_ENTRY:
		case URI_PAUSED_ENTRY:
		case URI_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(3));
			break;
		case URI_ALLENTRIES:
			table = TABLE_ENTRIES;
			break;
		case URI_ALLENTRIES_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_DOWNLOADING:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=3");
			break;
		case URI_DOWNLOADS:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=1");
			break;
		case URI_ALLDOWNLOADING:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=3");
			break;
		case URI_ALLDOWNLOADING_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=3");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_ALLDOWNLOADS_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=1");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_ALLDOWNLOADS:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=1");
			break;
		case URI_PAUSED:
			table = TABLE_ENTRIES;
			requestWhere.append("feedid");
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			requestWhere.append(" AND ");
			requestWhere.append("download");
			requestWhere.append("=2");
			break;
		case URI_ALLPAUSED:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=2");
			break;
		case URI_ALLPAUSED_ENTRY:
			table = TABLE_ENTRIES;
			requestWhere.append("download");
			requestWhere.append("=2");
			requestWhere.append(" AND ");
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_SITES:
			table = TABLE_SITES;
			break;
		case URI_SITE:
			table = TABLE_SITES;
			requestWhere.append(BaseColumns._ID);
			requestWhere.append('=');
			requestWhere.append(uri.getPathSegments().get(1));
			break;
		case URI_SEARCH:
			table = TABLE_SEARCH;
			break;
		}

		// As in delete, the caller's where follows the URI filter with AND. An empty combined
		// filter makes SQLiteDatabase update every row in the table.
		if (!TextUtils.isEmpty(where)) {
			if (requestWhere.length() > 0) {
				requestWhere.append(" AND ");
				requestWhere.append(where);
			} else {
				requestWhere.append(where);
			}
		}

		count = database.update(table, values, requestWhere.toString(),
				whereArgs);

		return count;
	}
}
