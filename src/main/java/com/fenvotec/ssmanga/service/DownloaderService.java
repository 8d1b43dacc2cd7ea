/*
 * Runs a background polling loop that downloads queued chapters one at a time. onCreate starts one
 * worker thread. Every second the worker queries the downloading entries ordered by startdate,
 * takes the first row's feedid and title, and looks up that feed's _id and name. It then drives a
 * mangaanimea downloader page by page, re-checking between pages that the chapter is still
 * downloading, and notifies entry and feed observers at most about once a second. The static wake
 * and Wi-Fi locks are held while there is work, and released when nothing is queued, on interrupt,
 * or in onDestroy.
 */
package com.fenvotec.ssmanga.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.fenvotec.ssmanga.provider.FeedData;
import com.fenvotec.ssmanga.sites.mangaanimea;

public class DownloaderService extends Service {
    /**
     * This is written in onCreate and cleared in onDestroy on the main thread; interrupting it is
     * how the worker loop is told to stop.
     */
    private volatile Thread thread = null;
    /**
     * These are static, so every instance of this service shares them; null means not created or
     * already released. They are separate from FetcherService's fields of the same names.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    workerRun();
                }
            });
            thread.start();//线程开始执行
        }
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            thread.interrupt(); //执行外部对线程的中断指令
            thread = null;
        }
        removeLock();
    }
    private void workerRun() {//处理数据库中正在下载的章节
        // Thread.interrupted() clears the flag when it reads it, so each check that returns true
        // must end the loop or return. SystemClock.sleep does not throw on interrupt and leaves it
        // pending for this check.
        while (!Thread.interrupted()) {

            SystemClock.sleep(1000);
            // Each pass handles only the first row, the one with the earliest startdate; the next
            // row is picked up on a later pass.
            Cursor cursor = getContentResolver().query(FeedData.EntryColumns.DOWNLOADING_CONTENT_URI, new String[]{"feedid", "title"},null, null, "startdate");//查找到下载的文章
            if (cursor.getCount() > 0) {
                getLock();
                cursor.moveToFirst();
                int colFeedId = cursor.getColumnIndex("feedid");
                int colChapter = cursor.getColumnIndex("title");
                String feedid = cursor.getString(colFeedId);
                String chapter = cursor.getString(colChapter);//章节号
                cursor.close();
                Cursor cursor2 = getContentResolver().query(FeedData.FeedColumns.CONTENT_URI(feedid), null, null, null, null);//查找到下载的文章的漫画名//查找到下载的文章的漫画id
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    int colid = cursor2.getColumnIndex("_id");//漫画id
                    int colName = cursor2.getColumnIndex("name");
                    String id = cursor2.getString(colid);
                    String name = cursor2.getString(colName);//漫画name
                    cursor2.close();
                    if (Thread.interrupted()) {//系统中断
                        // onDestroy may have released the locks before getLock took them again.
                        removeLock();
                        return;
                    } else {
                        mangaanimea downloader = new mangaanimea(DownloaderService.this);
                        downloader.DownloadManga(id, name, chapter);
                        long lastUpdateTime = System.currentTimeMillis();//上次更新的时间
                        while (downloader.DownloadNextPage(id, name, chapter)) {
                            if (Thread.interrupted()) {
                                removeLock();
                                return;
                            }//系统中断
                            // Throttles notifications. If pages finish 0.4 s, 0.9 s and 1.3 s
                            // after the last notice, only the 1.3 s page notifies, and it resets
                            // the timer.
                            if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                                getBaseContext().getContentResolver().notifyChange(FeedData.EntryColumns.CONTENT_URI, null);
                                getBaseContext().getContentResolver().notifyChange(FeedData.FeedColumns.CONTENT_URI, null);
                                lastUpdateTime = System.currentTimeMillis();
                            }
                            // This check is per chapter. The loop keeps going while this chapter
                            // is still downloading, and stops once it is paused or cancelled.
                            Cursor cursor3 = getContentResolver().query(FeedData.EntryColumns.DOWNLOADING_CONTENT_URI(id), null, "title=?", new String[]{chapter}, null);//查找到下载的文章
                            if (cursor3.getCount() > 0) {
                                //继续下载
                                cursor3.close();
                            }
                            else{
                                //下载暂停
                                cursor3.close();
                                break;
                            }
                        }

                        // Also reached when a pause breaks the loop or DownloadNextPage returns
                        // false, so the final state is announced.
                        getBaseContext().getContentResolver().notifyChange(FeedData.EntryColumns.CONTENT_URI, null);
                        getBaseContext().getContentResolver().notifyChange(FeedData.FeedColumns.CONTENT_URI, null);
                    }
                } else {
                    //漫画在数据库中不存在
                    cursor2.close();
                }

            }
            else {
                cursor.close();

                // Nothing is queued, so the locks are dropped until a later pass finds work.
                removeLock();
            }

        }
        removeLock();
    }

    /**
     * Each lock is created and acquired only while its field is null, so repeated calls during one
     * download do nothing.
     */
    private void getLock() {//WakeLock和WifiLock
        if (wakeLock == null) {
            PowerManager pMgr = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");// 这里使用PARTIAL_WAKE_LOCK保持CPU运转，屏幕和键盘灯有可能是关闭的。
            if (!wakeLock.isHeld())
                wakeLock.acquire();// 锁定
        }
        if (wifiLock == null) {
            WifiManager wMgr = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            if (!wifiLock.isHeld())
                wifiLock.acquire();
        }


    }

    /**
     * Clearing the fields lets the next getLock create and acquire new locks.
     */
    private void removeLock() {//WakeLock和WifiLock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }
}
