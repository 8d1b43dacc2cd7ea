/*
 * Turns pause and continue requests into updates of the download column of entry rows through the
 * content resolver. onHandleIntent reads the string extras pause, feedid and title and picks one
 * of four static helpers. A pause value of "1" writes "2" to rows of the downloading URI. Any
 * other non-null value writes "3" to rows of the paused URI. Observers of the entries URI are then
 * notified; an intent with no pause extra is ignored and announces nothing.
 */
package com.fenvotec.ssmanga.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvotec.ssmanga.provider.FeedData;

import java.net.HttpURLConnection;

public class ControllerService extends IntentService {

    public ControllerService() {
        // IntentService runs onHandleIntent on one worker thread, one intent at a time.
        // setFollowRedirects is static, so it changes redirect handling for every
        // HttpURLConnection in the process, not just this service.
        super(ControllerService.class.getSimpleName());
        HttpURLConnection.setFollowRedirects(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent.getStringExtra("pause") != null) {
            if (intent.getStringExtra("pause").equals("1")) {
                // The title filter is used only when feedid is also present. For example, pause
                // "1" with a null feedid and title "Ch 5" falls to the two-argument call and
                // updates every row under the base downloading URI.
                if (intent.getStringExtra("feedid") != null && intent.getStringExtra("title") != null)
                    pauseDownload(this, intent.getStringExtra("feedid"), intent.getStringExtra("title"));
                else
                    pauseDownload(this, intent.getStringExtra("feedid"));
            } else {
                if (intent.getStringExtra("feedid") != null && intent.getStringExtra("title") != null)
                    continueDownload(this, intent.getStringExtra("feedid"), intent.getStringExtra("title"));
                else
                    continueDownload(this, intent.getStringExtra("feedid"));
            }
            // This runs after either branch, so observers of the entries URI reload whatever the
            // update changed.
            this.getContentResolver()
                    .notifyChange(FeedData.EntryColumns.CONTENT_URI, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private static void pauseDownload(Context context, String feedId) {
        ContentValues values = new ContentValues();
        values.put("download", "2");
        // With no selection, every row the chosen URI matches is updated; a null feedId picks the
        // URI without an id.
        context.getContentResolver().update(feedId == null ? FeedData.EntryColumns.DOWNLOADING_CONTENT_URI : FeedData.EntryColumns.DOWNLOADING_CONTENT_URI(feedId), values, null, null);
    }

    private static void pauseDownload(Context context, String feedId, String title) {
        ContentValues values = new ContentValues();
        values.put("download", "2");
        context.getContentResolver().update(feedId == null ? FeedData.EntryColumns.DOWNLOADING_CONTENT_URI : FeedData.EntryColumns.DOWNLOADING_CONTENT_URI(feedId), values, "title=?", new String[]{title});
    }

    private static void continueDownload(Context context, String feedId) {
        ContentValues values = new ContentValues();
        values.put("download", "3");
        context.getContentResolver().update(feedId == null ? FeedData.EntryColumns.PAUSED_CONTENT_URI : FeedData.EntryColumns.PAUSED_CONTENT_URI(feedId), values, null, null);
    }

    private static void continueDownload(Context context, String feedId, String title) {
        ContentValues values = new ContentValues();
        values.put("download", "3");
        context.getContentResolver().update(feedId == null ? FeedData.EntryColumns.PAUSED_CONTENT_URI : FeedData.EntryColumns.PAUSED_CONTENT_URI(feedId), values, "title=?", new String[]{title});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
