/*
 * Shows the image files of one directory as the pages of a reader, one page at a time, with swipe,
 * tap, pinch, zoom-button and volume-key navigation. onStart rebuilds the page list from the
 * "path" extra, sorted by decoded file names, and shows the first page. When the row at the
 * intent's Uri holds a bookmark above zero, onStart also offers to jump back to that page. Every
 * page change goes through setImage, which decodes the file on a worker thread under bmLock and
 * posts the bitmap back to the view. Touches bring up the arrows, page counter and zoom buttons,
 * and a runnable on mHandler hides them two seconds after the last touch; onDestroy writes the
 * current index back as the bookmark.
 */
package com.fenvotec.ssmanga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class OnViewActivity extends AdActivity implements View.OnClickListener
{

    /**
     * Only read in this class, so every setImage call made here also shows the on-screen controls.
     */
    private boolean mShowControls = true;

    /**
     * Content Uri from the intent whose "bookmark" column holds the zero-based index of the page
     * last left.
     */
    private Uri mSavedUri;
    private String mMangaDir;

    private ImageViewTouch mImageView;
    /**
     * Zero-based index into mAllImages; the counter shows it plus one.
     */
    private int mCurrentPosition = 0;
    /**
     * Written by the decode thread and read later by the runnable it posts to the image view.
     */
    private Bitmap bm = null;
    private Integer bmLock = 0;
    /**
     * The latest decode worker, interrupted when a newer page is requested.
     */
    private Thread decodeThread = null;
    private View mNextImageView;
    private View mPrevImageView;
    private View mIndexTextView;
    /**
     * These six alpha fades are reused; each gets a 500 ms duration just before it is started.
     */
    private final Animation mHideNextImageViewAnimation = new AlphaAnimation(1F, 0F);
    private final Animation mHidePrevImageViewAnimation = new AlphaAnimation(1F, 0F);
    private final Animation mHideIndexTextViewAnimation = new AlphaAnimation(1F, 0F);
    private final Animation mShowNextImageViewAnimation = new AlphaAnimation(0F, 1F);
    private final Animation mShowPrevImageViewAnimation = new AlphaAnimation(0F, 1F);
    private final Animation mShowIndexTextViewAnimation = new AlphaAnimation(0F, 1F);
    /**
     * Paths of the pages in sorted order, filled in onStart and emptied in onStop.
     */
    private List<String> mAllImages = new ArrayList<String>();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private ZoomButtonsController mZoomButtonsController;

    /**
     * Horizontal thresholds for a page-turning fling, in pixels and in pixels per second.
     */
    private static final int FLING_MIN_DISTANCE = 120;
    private static final int FLING_MIN_VELOCITY = 150;

    /**
     * The hide runnable is queued here; removing it before each post keeps at most one pending.
     */
    private final GetterHandler mHandler = new GetterHandler();

    /**
     * Heap limit in megabytes; it stays 24 until onCreate measures it, and at 24 or below large
     * files are decoded at half size.
     */
    private static long maxMemory = 24;

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Panning only applies when zoomed in; at scale 1 the page fits and scrolls are
            // ignored. The distances are negated because GestureDetector reports the previous
            // position minus the current one.
            if (mImageView.getScale() > 1F)
            {
                mImageView.postTranslateCenter(-distanceX, -distanceY);
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            showOnScreenControls();
            scheduleDismissOnScreenControls();

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Double tap toggles between fit (scale 1) and 2x centred on the tapped point.
            if (mImageView.getScale() > 1F)
                mImageView.zoomTo(1F);
            else
                mImageView.zoomToPoint(2F, e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Flinging turns pages only when the setting is on (default off) and the page is at
            // exactly scale 1, so a pan on a zoomed page never turns it. A left drag from x=400 to
            // x=250 (150 px, over 120) at 800 px/s goes to the next page; the mirror drag goes
            // back.
            if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.settings_fling_enabled), false))
            {
                if (mImageView.getScale() == 1f)
                    if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                        moveNextOrPrevious(1);
                    else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                        moveNextOrPrevious(-1);
            }
            return true;
        }

    }

    private final Runnable mDismissOnScreenControlRunner = new Runnable()
    {

        @Override
        public void run() {
            hideOnScreenControls();
        }
    };

    /**
     * Keeps pinch zoom at or above 1 and snaps anything below 1.15 back to 1, so a small pinch
     * settles at fit.
     */
    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Worked examples: 1.1 × 1.02 = 1.122 snaps to 1, and 1.5 × 1.1 = 1.65 is kept.
            float scale = Math.max(1F, mImageView.getScale() * detector.getScaleFactor());
            if (scale < 1.15F) scale = 1F;
            mImageView.zoomTo(scale, detector.getFocusX(), detector.getFocusY());

            return true;
        }
    }

    /**
     * Fades each arrow in or out according to whether a neighbouring page exists, starting an
     * animation only when visibility actually changes. GONE here and INVISIBLE in
     * hideOnScreenControls both count as not visible, so the next show fades back in.
     */
    private void updateNextPrevControls() {
        boolean prev = mCurrentPosition > 0;
        boolean next = mCurrentPosition < mAllImages.size() - 1;
        boolean isPrevVisible = mPrevImageView.getVisibility() == View.VISIBLE;
        boolean isNextVisible = mNextImageView.getVisibility() == View.VISIBLE;
        boolean isIndexVisible = mIndexTextView.getVisibility() == View.VISIBLE;

        if (prev && !isPrevVisible) {
            mShowPrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mShowPrevImageViewAnimation);
            mPrevImageView.setVisibility(View.VISIBLE);
        } else if (!prev && isPrevVisible) {
            mHidePrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mHidePrevImageViewAnimation);
            mPrevImageView.setVisibility(View.GONE);
        }

        if (next && !isNextVisible) {
            mShowNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mShowNextImageViewAnimation);
            mNextImageView.setVisibility(View.VISIBLE);
        } else if (!next && isNextVisible) {
            mHideNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mHideNextImageViewAnimation);
            mNextImageView.setVisibility(View.GONE);
        }

        // The counter has no neighbour condition and is always shown.
        if (!isIndexVisible) {
            mShowIndexTextViewAnimation.setDuration(500);
            mIndexTextView.startAnimation(mShowIndexTextViewAnimation);
            mIndexTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades out whichever controls are visible and hides the zoom buttons without animation.
     */
    private void hideOnScreenControls() {
        if (mNextImageView.getVisibility() == View.VISIBLE)
        {
            mHideNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mHideNextImageViewAnimation);
            mNextImageView.setVisibility(View.INVISIBLE);
        }
        if (mPrevImageView.getVisibility() == View.VISIBLE)
        {
            mHidePrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mHidePrevImageViewAnimation);
            mPrevImageView.setVisibility(View.INVISIBLE);
        }
        if (mIndexTextView.getVisibility() == View.VISIBLE)
        {
            mHideIndexTextViewAnimation.setDuration(500);
            mIndexTextView.startAnimation(mHideIndexTextViewAnimation);
            mIndexTextView.setVisibility(View.INVISIBLE);
        }

        mZoomButtonsController.setVisible(false);
    }

    private void showOnScreenControls() {
        updateNextPrevControls();
        updateZoomButtonsEnabled();
    }

    /**
     * Runs for every touch anywhere, before any view handles it, so each touch shows the controls
     * and restarts the two-second timer; the event is still passed on.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        showOnScreenControls();
        scheduleDismissOnScreenControls();
        return super.dispatchTouchEvent(ev);
    }

    private void updateZoomButtonsEnabled() {
        float scale = mImageView.getScale();
        // Zoom in is enabled below mMaxZoom and zoom out above 1; the call also makes the buttons
        // visible.
        mZoomButtonsController.setZoomInEnabled(scale < mImageView.mMaxZoom);
        mZoomButtonsController.setZoomOutEnabled(scale > 1);
        mZoomButtonsController.setVisible(true);
    }

    protected void onDestroy()
    {
        if (mZoomButtonsController != null)
            mZoomButtonsController.setVisible(false);

        // The bookmark is only written for index 1 and up, so leaving on the first page keeps the
        // stored value.
        if (mCurrentPosition > 0)
        {
            ContentValues values = new ContentValues();
            values.put("bookmark", mCurrentPosition);
            getContentResolver().update(mSavedUri, values, null, null);
            values.clear();
        }

        super.onDestroy();

    }

    /**
     * Remove then post, so repeated touches push the hide back: it runs 2000 ms after the last
     * one.
     */
    private void scheduleDismissOnScreenControls() {
        mHandler.removeCallbacks(mDismissOnScreenControlRunner);
        mHandler.postDelayed(mDismissOnScreenControlRunner, 2000);
    }

    private void setupOnScreenControls(View rootView, View zoomControl) {
        mNextImageView = rootView.findViewById(R.id.next_image);
        mPrevImageView = rootView.findViewById(R.id.prev_image);
        mIndexTextView=rootView.findViewById(R.id.index_total);

        mNextImageView.setOnClickListener(this);
        mPrevImageView.setOnClickListener(this);
        mIndexTextView.setOnClickListener(this);

        // The zoom controller is anchored to zoomControl, which onCreate passes as the image view.
        setupZoomButtonController(zoomControl);
        setupOnTouchListeners(rootView);
    }

    private void setupZoomButtonController(View rootView) {
        mZoomButtonsController = new ZoomButtonsController(rootView);
        // Auto-dismiss is off because hiding is driven by mDismissOnScreenControlRunner together
        // with the other controls.
        mZoomButtonsController.setAutoDismissed(false);
        mZoomButtonsController.setZoomSpeed(100L);

        mZoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {

            public void onZoom(boolean zoomIn) {
                if (zoomIn)
                    mImageView.zoomIn();
                else
                    mImageView.zoomOut();
                updateZoomButtonsEnabled();
            }

            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    updateZoomButtonsEnabled();
                }
            }
        });
    }

    private void setupOnTouchListeners(View rootView) {
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(this, new MyScaleListener());

        // Returns false so the arrows and counter still receive their clicks; it only restarts the
        // hide timer.
        final View.OnTouchListener buttonListener = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                scheduleDismissOnScreenControls();
                return false;
            }
        };

        // Consumes every touch on the root view and feeds it to both the tap/scroll detector and
        // the pinch detector.
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                buttonListener.onTouch(view, motionEvent);
                mGestureDetector.onTouchEvent(motionEvent);
                mScaleDetector.onTouchEvent(motionEvent);
                return true;
            }
        };

        mNextImageView.setOnTouchListener(buttonListener);
        mPrevImageView.setOnTouchListener(buttonListener);
        mIndexTextView.setOnTouchListener(buttonListener);
        rootView.setOnTouchListener(onTouchListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up goes forward and volume down back; returning true keeps the keys from changing
        // the volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                moveNextOrPrevious(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                moveNextOrPrevious(-1);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the new index, cancels any pending decode and starts a fresh one; the counter text
     * changes at once, before the bitmap arrives.
     */
    void setImage(int position, boolean showControls) {
        mCurrentPosition = position;
        if(decodeThread!=null)
            decodeThread.interrupt();
        // The page's file is taken here, on the UI thread, as onStop may clear the list while
        // the decode waits.
        final String page = mAllImages.get(mCurrentPosition);
        decodeThread=new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (bmLock) {
                    // A decode that was interrupted before it took the lock is dropped, so quick
                    // page turns only decode the newest request.
                    if (!Thread.interrupted()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither=false;
                        options.inPurgeable = true;
                        options.inSampleSize = 1;
                        // 2097152/4 is 524288 bytes. On a heap of 24 MB or less, files larger than
                        // that decode with inSampleSize 2, which halves width and height and
                        // leaves a quarter of the pixels.
                        if(maxMemory<=24 && (new File(page).length()>2097152/4))
                            options.inSampleSize=2;

                        bm = BitmapFactory.decodeFile(page, options);
                        // The view is only touched on the UI thread, so the result is posted; the
                        // runnable reads bm when it runs.
                        mImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageBitmapResetBase(bm, true);
                            }
                        });
                    }
                }
            }
        });
        decodeThread.start();

        ((TextView) mIndexTextView).setText((mCurrentPosition + 1) + "/" + mAllImages.size());

        if (showControls) {
            showOnScreenControls();
            scheduleDismissOnScreenControls();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        // The no-title feature has to be requested before setContentView, and the views are looked
        // up only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.image);

        mAdLayout=(LinearLayout)findViewById(R.id.googlead);
        mImageView = (ImageViewTouch) findViewById(R.id.image);

        mMangaDir = getIntent().getStringExtra("path");

        mSavedUri = getIntent().getData();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupOnScreenControls(findViewById(R.id.rootLayout), mImageView);

        // The orientation setting is stored as a string: 1 gives portrait, 2 gives landscape, and
        // any other number follows the sensor.
        switch(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(getString(R.string.settings_orientation_selected), "0"))){
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
        // Bytes to megabytes: a 16 MB heap gives 16, which enables downsampling, and 64 disables
        // it.
        maxMemory= Runtime.getRuntime().maxMemory()/1048576L;
    }


    /**
     * Orders files by their names passed through Base64b.decode, turned into a String, minus the
     * first character.
     */
    Comparator<? super File> filecomparator = new Comparator<File>(){
        public int compare(File file1, File file2)
        {
            String f1=file1.getName();
            String d1=new String(Base64b.decode(f1)).substring(1);
            String f2=file2.getName();
            String d2=new String(Base64b.decode(f2)).substring(1);
            return d1.compareTo(d2);
        }};

    /**
     * Silently leaves the list as it is when the directory is missing or cannot be listed.
     */
    private void buildImageListFromUri(String path)
    {
        File dir=new File(path);
        if(!dir.exists())
            return;
        File[] files=dir.listFiles();
        if(files==null)
            return;
        // Sorting covers every entry, directories included, before the filter below.
        Arrays.sort(files, filecomparator);
        for(int i=0;i<files.length;i++){
            String filename=files[i].getName();
            // Takes the text after the last dot, lowercased, so "p1.JPG" gives "jpg"; a name
            // without a dot yields the whole name.
            String mime=filename.substring(filename.lastIndexOf(".")+1, filename.length()).toLowerCase();
            if(files[i].isFile()){
                if( (mime.equals("jpg")) ||
                        (mime.equals("png")) ||
                        (mime.equals("jpeg")) ||
                        (mime.equals("bmp")) ){
                    mAllImages.add(files[i].getPath());
                }
            }else{
                continue;
            }
        }
    }

    /**
     * Appends to mAllImages and resets the index to 0; onStop clears the list, so repeated starts
     * do not duplicate pages. Returns false for a null path or when no image was found.
     */
    private boolean init(String path) {
        if(path == null)
            return false;

        buildImageListFromUri(path);

        if(mAllImages.size() <= 0)
            return false;

        if(mAllImages.get(0) == null)
            return false;

        mCurrentPosition = 0;

        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (!init(mMangaDir)) {
            //Finish if no image
            finish();
            return;
        }

        int imageCount = mAllImages.size();

        if (imageCount == 0)
        {
            finish();
            return;
        }

        if (imageCount <= mCurrentPosition) {
            mCurrentPosition = imageCount - 1;
        }

        // With init resetting the index, each start opens the first page, and the bookmark dialog
        // below offers the saved one.
        setImage(mCurrentPosition, mShowControls);

        // Reads the bookmark stored for this Uri; with no cursor there is nothing to offer.
        Cursor data = getContentResolver().query(mSavedUri, new String[]{"bookmark"}, null, null, null);

        if(data != null){
            data.moveToFirst();
        }else{
            return;
        }

        int lastpage = data.getInt(0);

        data.close();

        // True when the stored index is 1 or more, for example a bookmark of 4 offers page 5.
        if (lastpage+1 > 1)
        {
            // Built afresh each time, as OK blanks the field of the one shown before.
            removeDialog(10);
            showDialog(10);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Emptied so the next onStart rebuilds the list from scratch rather than appending to it.
        mAllImages.clear();
        hideOnScreenControls();
        mImageView.clear();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_image:
                moveNextOrPrevious(1);
                break;
            case R.id.prev_image:
                moveNextOrPrevious(-1);
                break;
            // Tapping the counter opens the jump-to-page dialog.
            case R.id.index_total:
                showDialog(0);
                break;
        }
    }

    /**
     * Steps that would leave the list are ignored, for example step 1 on the last page does
     * nothing.
     */
    private void moveNextOrPrevious(int step) {
        int next = mCurrentPosition + step;
        if(next<0 || next>=mAllImages.size())
            return;
        setImage(next, mShowControls);
        showOnScreenControls();
    }

    private void moveToPage(int page) {
        // page is one-based; 5 opens index 4.
        int next = page - 1;
        if(next<0 || next>=mAllImages.size())
            return;
        setImage(next, mShowControls);
        showOnScreenControls();
    }
    /**
     * Both dialogs pre-fill the field with the stored bookmark plus one, the page number as shown,
     * and OK jumps there through moveToPage. showDialog builds dialog 0 on its first request and
     * reuses it afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                Cursor data = getContentResolver().query(mSavedUri, new String[] { "bookmark" }, null, null, null);

                data.moveToFirst();
                final int lastpagenum = data.getInt(0) + 1;
                data.close();

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.jump, null);

                ((EditText) textEntryView.findViewById(R.id.page_num)).setText("" + lastpagenum);

                return new AlertDialog.Builder(this).setTitle(R.string.goto_page).setIcon(android.R.drawable.ic_dialog_alert).setView(textEntryView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText pageNum = (EditText) textEntryView.findViewById(R.id.page_num);
                                String strPage = pageNum.getText().toString();
                                pageNum.setText("");
                                try {
                                    // Non-numeric input is caught here and the dialog closes
                                    // without moving.
                                    moveToPage(Integer.valueOf(strPage));
                                }
                                catch (NumberFormatException e) {}
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
            case 10:
                data = getContentResolver().query(mSavedUri,  new String[] { "bookmark" }, null, null, null);

                data.moveToFirst();
                final int lastmanganum = data.getInt(0) + 1;
                data.close();

                LayoutInflater newfactory = LayoutInflater.from(this);
                final View newtextEntryView = newfactory.inflate(R.layout.jump, null);

                ((EditText) newtextEntryView.findViewById(R.id.page_num)).setText("" + lastmanganum);

                return new AlertDialog.Builder(this).setTitle(R.string.goto_lastpage).setIcon(android.R.drawable.ic_dialog_alert).setView(newtextEntryView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText pageNum = (EditText) newtextEntryView.findViewById(R.id.page_num);

                                String mangaPage = pageNum.getText().toString();
                                pageNum.setText("");

                                try {
                                    moveToPage(Integer.valueOf(mangaPage));
                                }
                                catch (NumberFormatException e) {}
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancelling the resume offer moves to the first page on API level 14
                            // and above; below that it does nothing.
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    if (Build.VERSION.SDK_INT >= 14)
                                    {
                                        moveToPage(1);
                                    }
                                }
                                catch (NumberFormatException e) {}
                            }
                        }).create();
            // Any other dialog id yields null.
            default:
                break;
        }

        return null;

    }

}
