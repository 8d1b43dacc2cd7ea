/*
 * Refreshes the chapter lists of one feed, or of every feed, when started with a feedid extra.
 * onHandleIntent passes the id to refreshFeedsStatic, which queries the feed rows and holds wake
 * and Wi-Fi locks for the whole pass. For each row it asks mangaenglish whether a refresh is due,
 * has mangaanimea refetch the chapter list if so, marks the refresh done, and notifies entry and
 * feed observers. A missing extra does nothing.
 */
package com.fenvotec.ssmanga.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.fenvotec.ssmanga.provider.FeedData;
import com.fenvotec.ssmanga.sites.mangaanimea;
import com.fenvotec.ssmanga.sites.mangaenglish;

import java.net.HttpURLConnection;

public class FetcherService extends IntentService {
    /**
     * These are static and separate from DownloaderService's lock fields; getLock fills them, and
     * removeLock releases and clears them.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;

    public FetcherService() {
        super(FetcherService.class.getSimpleName());
        HttpURLConnection.setFollowRedirects(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String feedId = intent.getStringExtra("feedid");
        if (feedId != null)
            refreshFeedsStatic(this, feedId );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private static int refreshFeedsStatic(Context context, String feedsId)
    {
                // An empty id selects the feed-wide URI. For example, "" queries all rows of
                // FeedColumns.CONTENT_URI, while "12" queries CONTENT_URI("12").
                Cursor cursor = context.getContentResolver().query(feedsId.equals("") ? FeedData.FeedColumns.CONTENT_URI : FeedData.FeedColumns.CONTENT_URI(feedsId), null, null, null, null);
                int idPos = cursor.getColumnIndex("_id");
                int namePos = cursor.getColumnIndex("name");
                getLock(context);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(idPos);
                    String name = cursor.getString(namePos);
                    mangaenglish english = new mangaenglish(context);
                    mangaanimea animea = new mangaanimea(context);
                    // refresh_end runs whether or not refresh_need let the chapter list be
                    // refetched.
                    if (english.refresh_need(id))
                        animea.refreshChapterList(id, name);
                    english.refresh_end(id);
                    // Notifying per row lets observers update as each feed finishes, not only
                    // after the whole pass.
                    context.getContentResolver().notifyChange(FeedData.EntryColumns.CONTENT_URI, null);
                    context.getContentResolver().notifyChange(FeedData.FeedColumns.CONTENT_URI, null);
                }
         cursor.close();
        removeLock(context);
        // The result is always 0, and onHandleIntent ignores it.
        return 0;
    }
    private static void getLock(Context context) {//WakeLock和WifiLock
        if (wakeLock == null) {
            PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");// 这里使用PARTIAL_WAKE_LOCK保持CPU运转，屏幕和键盘灯有可能是关闭的。
            if (!wakeLock.isHeld())
                wakeLock.acquire();// 锁定
        }
        if (wifiLock == null) {
            WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            if (!wifiLock.isHeld())
                wifiLock.acquire();
        }


    }

    private static void removeLock(Context context) {//WakeLock和WifiLock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    @Override

    public IBinder onBind(Intent intent) {
        return null;
    }
}
