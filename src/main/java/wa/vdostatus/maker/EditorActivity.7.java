package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.imagesticker.StickerEditListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.ImageItem;
import wa.vdostatus.maker.services.CreateVideoService;
import wa.vdostatus.maker.stickers.Sticker;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.stickers.StickerGroup;
import wa.vdostatus.maker.stickers.TextStickerItem;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * Hosts the sticker canvas, waveform and markers, and receives their callbacks through the
 * implemented listeners. In onActivityResult, requests 1 and 2 lead to cropping with 98, 3 adds a
 * text sticker, 4 edits the current one, 6 adds a default one, and 101 applies a chosen song.
 */
public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener, StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * These lists are static, so they are shared across instances and outlive this activity. Both
     * grow by one entry for every text sticker added.
     */
    public static ArrayList<TextStickerItem> stickerItems = new ArrayList<TextStickerItem>();
    public static ArrayList<StickerGroup> stickerList = new ArrayList<StickerGroup>();
    protected BrushDrawView brushView;
    private MediaPlayer mediaPlayer;
    private ProgressDialog downloadDialog2;
    private ProgressDialog loadingDialogAlt;
    private AppState stickerManager;
    private StatusInfo musicData;
    private String tempPath;
    private Uri mUri;

    private String mode;
    private Uri imageUri;
    private File mediaFile;

    private Bitmap cachedBitmap;
    private boolean isPlaying;
    private Bitmap baseBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean isSaving;
    private int startPosition;
    private int currentTab;
    private int endX;
    private int defaultDuration;
    private List<ImageItem> animationItems;

    private StickerView stickerView;

    private ImageView previewImage;

    private ImageView animationView;

    private RelativeLayout bottomPanel;


    private WaveformView waveformView;
    private TextView songNameText;
    private ImageView backButton;
    private ImageView applyButton;
    private LinearLayout bottomContainer;
    private FrameLayout bottomOverlay;

    public FrameLayout fragmentContainer;
    private RecyclerView effectList;
    private RecyclerView colorList;
    private RecyclerView backgroundList;
    private RecyclerView stickerList2;
    private int lastEndFrame;
    private int scrollOffset;
    private int dragStartPosition;
    private boolean scrolling;
    private String defaultBottomWallpaper;
    private EmojiAdapter emojiAdapter;
    private RecyclerView brushRecycler;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int gridSize;
    private List<Boolean> categoryThreeEnabled = new ArrayList<>();
    private List<Boolean> categoryOneEnabled = new ArrayList<>();
    private int waveformOffset;
    private int frameOffset;
    private int iconIndex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode != 3) {
                        if (requestCode != 4) {
                            if (requestCode != 6) {
                                if (requestCode != 98) {
                                    if (requestCode == 101) {
                                        // A null title hides the container and shows a placeholder
                                        // text, but musicSelected is still set and playback still
                                        // starts.
                                        if (stickerManager.getMusic().title != null) {
                                            fragmentContainer.setVisibility(View.VISIBLE);
                                            // Only these four extensions are appended. Any other
                                            // path leaves the previous song name text in place.
                                            if (stickerManager.getMusic().path.endsWith(".mp3")) {
                                                songNameText.setText(stickerManager.getMusic().title + ".mp3");
                                            } else if (stickerManager.getMusic().path.endsWith(".wav")) {
                                                songNameText.setText(stickerManager.getMusic().title + ".wav");
                                            } else if (stickerManager.getMusic().path.endsWith(".amr")) {
                                                songNameText.setText(stickerManager.getMusic().title + ".amr");
                                            } else if (stickerManager.getMusic().path.endsWith(".aac")) {
                                                songNameText.setText(stickerManager.getMusic().title + ".aac");
                                            }
                                        } else {
                                            fragmentContainer.setVisibility(View.GONE);
                                            songNameText.setText(R.string.the_description_of_the_song_is_not_available);
                                        }
                                        AppState.musicSelected = true;
                                        backgroundList.setVisibility(View.GONE);
                                        colorList.setVisibility(View.GONE);
                                        brushRecycler.setVisibility(View.GONE);
                                        bottomPanel.setVisibility(View.GONE);
                                        stickerList2.setVisibility(View.GONE);
                                        effectList.setVisibility(View.GONE);
                                        startMusicPlayback();
                                    }
                                } else {
                                    // A non-null cropUri means the image came from a picked Uri
                                    // (request 2). Null means it comes from mediaFile (request 1),
                                    // which must be set then or this branch throws.
                                    Uri imgUri = AppUtils.cropUri;
                                    if (imgUri != null) {
                                        imageUri = imgUri;
                                        try {
                                            baseBitmap = BitmapUtils.decodeUri(getApplicationContext(), imageUri, currentTab);
                                            bitmapWidth = baseBitmap.getWidth();
                                            bitmapHeight = baseBitmap.getHeight();
                                            // Scaling to the bitmap's own size leaves its
                                            // dimensions unchanged. The copy below produces a
                                            // mutable ARGB_8888 bitmap, and baseBitmap and
                                            // cachedBitmap then refer to that same copy.
                                            baseBitmap = Bitmap.createScaledBitmap(baseBitmap, bitmapWidth, bitmapHeight, false);
                                            cachedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            baseBitmap = cachedBitmap;
                                            previewImage.setImageBitmap(null);
                                            previewImage.setImageBitmap(cachedBitmap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.e("mFileivTemp", "" + mediaFile.getAbsolutePath());
                                        DisplayMetrics displaymetrics = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                        // currentTab and endX are overwritten with the screen
                                        // height and width and passed as decode bounds, height
                                        // first. The Uri branch above reads currentTab with
                                        // whatever value it held before.
                                        currentTab = displaymetrics.heightPixels;
                                        endX = displaymetrics.widthPixels;
                                        baseBitmap = BitmapUtils.decodeSampledFile(mediaFile, currentTab, endX);
                                        baseBitmap = BitmapUtils.applyExifRotation(mediaFile, baseBitmap);
                                        bitmapWidth = baseBitmap.getWidth();
                                        bitmapHeight = baseBitmap.getHeight();
                                        baseBitmap = Bitmap.createScaledBitmap(baseBitmap, bitmapWidth, bitmapHeight, false);
                                        cachedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        baseBitmap = cachedBitmap;
                                        previewImage.setImageBitmap(cachedBitmap);
                                    }
                                }
                            } else {
                                stickerView.setLocked(false);
                                stickerView.setEditable(true);
                                // Request 6 adds a text sticker with a fixed default style, not
                                // the values from EditTextActivity.
                                TextStickerItem txtSticker = new TextStickerItem(this);
                                txtSticker.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                                txtSticker.setText(AppUtils.selectedQuote);
                                txtSticker.setTextColor(getResources().getColor(R.color.white));
                                txtSticker.setTypeface(Typeface.DEFAULT);
                                // 255 is fully opaque.
                                txtSticker.setAlpha(255);
                                txtSticker.setTextSize(50);
                                txtSticker.setShadowOffsetX(0);
                                txtSticker.setShadowOffsetY(0);
                                txtSticker.setShadowRadius(1);
                                // Shadow color 0 is fully transparent, so the default sticker
                                // shows no visible shadow despite radius 1.
                                txtSticker.setShadowColor(0);
                                txtSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                                txtSticker.updateLayout();
                                stickerItems.add(txtSticker);
                                stickerView.addSticker(txtSticker);
                                StickerGroup stickerGroup = new StickerGroup();
                                stickerGroup.setView(stickerView);
                                stickerGroup.setActive(Boolean.TRUE);
                                // Each new text sticker adds one entry to stickerItems and one
                                // StickerGroup referring to the same stickerView.
                                stickerList.add(stickerGroup);

                                Log.e("TextStickerList==>", "" + stickerItems.size());
                            }
                        } else {
                            List<Sticker> stickers = StickerView.stickers;
                            if (stickers.size() != 0) {
                                // indexOf returns -1 when the current sticker is not in the shared
                                // list, and then nothing is edited.
                                int currIndex = stickers.indexOf(stickerView.selectedSticker);
                                if (currIndex >= 0) {
                                    // Only text stickers take the values from EditTextActivity.
                                    // Other sticker types are left unchanged.
                                    if (stickers.get(currIndex) != null && stickers.get(currIndex) instanceof TextStickerItem) {
                                        Log.e("Fonts Flag Done=1", "1");
                                        TextStickerItem txtStickerItem = (TextStickerItem) stickers.get(currIndex);
                                        txtStickerItem.setText(EditTextActivity.textInput.getText().toString());
                                        txtStickerItem.setTextColor(EditTextActivity.textColor);
                                        txtStickerItem.setTypeface(EditTextActivity.typeface);
                                        txtStickerItem.setAlpha(EditTextActivity.textAlpha);
                                        if (EditTextActivity.gradientToggle.isChecked()) {
                                            // Box height is line height times line count. For
                                            // example, 3 lines of 60 px give 180 px.
                                            txtStickerItem.setTextBoxHeight(EditTextActivity.textInput.getLineHeight() * EditTextActivity.textInput.getLineCount());
                                            txtStickerItem.setMultiLine(true);
                                            txtStickerItem.setGradientEndColor(EditTextActivity.gradientColor);
                                            txtStickerItem.resetLayout();
                                        } else {
                                            txtStickerItem.setMultiLine(false);
                                            txtStickerItem.resetLayout();
                                        }
                                        txtStickerItem.setTextSize(EditTextActivity.textSize);
                                        txtStickerItem.setShadowOffsetX(EditTextActivity.shadowDx);
                                        txtStickerItem.setShadowOffsetY(EditTextActivity.shadowDy);
                                        txtStickerItem.setShadowColor(EditTextActivity.shadowColor);
                                        txtStickerItem.setShadowRadius(EditTextActivity.shadowRadius);
                                        txtStickerItem.setAlignment(Layout.Alignment.ALIGN_CENTER);
                                        txtStickerItem.updateLayout();

                                        stickerView.replaceSticker(stickers.get(currIndex));
                                        stickerView.invalidate();
                                    }
                                    stickerView.invalidate();
                                }
                            }
                            // Set on every return from request 4, whether or not a sticker
                            // changed, and also when a result is cancelled below.
                            StickerView.skipNextUpdate = true;
                            stickerView.invalidate();
                        }
                    } else {
                        addTextSticker();
                        applyButton.setVisibility(View.GONE);
                    }
                } else {
                    imageUri = intent.getData();
                    // Kept so the crop result (request 98) reloads this same image after
                    // CropActivity returns.
                    AppUtils.cropUri = imageUri;
                    Intent intent2 = new Intent(getApplicationContext(), CropActivity.class);
                    intent2.putExtra("isFromMain2", true);
                    startActivityForResultWithTransition(intent2, 98);
                }
            } else {
                // Clearing cropUri makes the crop result (request 98) take the mediaFile branch
                // instead of reusing an older picked Uri.
                AppUtils.cropUri = null;
                Intent intent3 = new Intent(this, CropActivity.class);
                intent3.putExtra("isFromMain2", true);
                startActivityForResultWithTransition(intent3, 98);
            }
        } else if (resultCode == 0) {
            StickerView.skipNextUpdate = true;
            stickerView.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getBaseActivity();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_editor_);
        readIntentFlags();
        findViews();
        setupClickListeners();
        loadSoundData();
        loadAd();
        releaseAndExit();
        initFields();
        setupViews();
        scheduleUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null or empty mode counts as not "record", so the menu is inflated. Record mode shows
        // no items.
        if (TextUtils.isEmpty(mode) || !mode.equals("record")) {
            getMenuInflater().inflate(R.menu.menu_selection, menu);
            menu.removeItem(R.id.menu_clear);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // 128 is FLAG_KEEP_SCREEN_ON. onPause, onStop and onDestroy all clear it, so the screen
        // can turn off once the editor leaves the foreground.
        getWindow().clearFlags(128);
        MediaPlayer mediaPlayer2 = mediaPlayer;
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer = null;
        String str = tempPath;
        // Nothing is cleaned up when tempPath is null. A failed file delete is reported, but the
        // content entry for mUri is still deleted. Only SecurityException is caught.
        if (str != null) {
            try {
                if (!new File(str).delete()) {
                    showErrorResource(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(mUri, null, null);
            } catch (SecurityException e) {
                showErrorResource(e, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 62 is KeyEvent.KEYCODE_SPACE. Space starts playback from startPosition and consumes the
        // key; other keys get the default handling.
        if (i != 62) {
            return super.onKeyDown(i, keyEvent);
        }
        startPlaybackSync(startPosition);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_done:
                // Done clears the temp image, then stores musicData in AppState. The call still
                // falls through to the default handling.
                clearTempImage();
                AppState.getInstance().setMusic(musicData);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(128);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, which detaches the listener, so AppState callbacks reach this
        // activity only while it is started.
        stickerManager.setListener(this);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(128);
        MediaPlayer mediaPlayer2 = mediaPlayer;
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer.pause();
        }
        // -1 clears the playback position on the waveform while stopped.
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
        super.onStop();
        // Detached after super.onStop. If the export service is running, the editor finishes
        // instead of staying in the back stack.
        stickerManager.setListener(null);
        if (AppState.isServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            // 5894 combines immersive-sticky, fullscreen, hide-navigation and the stable,
            // hide-navigation and fullscreen layout flags. They are reapplied each time the window
            // regains focus, for example after a dialog closes.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onProgress(final float f) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Export progress from 0 to 100 fills only the upper three quarters of the dialog,
                // which starts at 25: 0 shows 25, 40 shows 55, 100 shows 100.
                float progress = (f * 75.0f / 100.0f) + 25.0f;
                EditorActivity.this.showProgress((int) progress);
            }
        });
    }

    @Override
    public void onFling(float f) {
        this.scrolling = false;
        this.scrollOffset = waveformOffset;
        // The offset is the negated scroll amount, truncated toward zero: f = 12.7 gives -12.
        frameOffset = (int) (-f);
        updateMarkers();
    }

    /**
     * Downloads each URL of the chosen item, then scales and saves every frame. The resulting
     * AnimationDrawable is attached as a sticker when the task ends.
     */
    class LoadFramesTask extends AsyncTask {
        private final String frameDelay;

        private boolean done;

        ProgressDialog progressDialog;

        private AnimationDrawable animation;

        private int position;

        /**
         * position indexes animationItems. frameDelay is the per-frame duration in milliseconds,
         * kept as text.
         */
        public LoadFramesTask(int i, String str) {
            position = i;
            frameDelay = str;
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            URL url;
            Bitmap bitmap;
            animation = new AnimationDrawable();
            int length = animationItems.get(position).getUrls().length;
            Log.e("count=>", "" + length);
            HttpURLConnection httpURLConnection = null;
            for (int i = 0; i < length; i++) {
                Log.e("count i =>", "" + i);
                // Integer division sets the per-frame step: 3 URLs give 33, 4 give 25, and more
                // than 100 give 0. With no URLs the loop never runs, so nothing divides by zero.
                int i2 = 100 / length;
                Log.e("progress i =>", "" + (i2 * (i + 1)));
                publishProgress(i2 * (i + 2));
                try {
                    url = new URL(animationItems.get(position).getUrls()[i]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL leaves url null. The openConnection call below then throws
                    // NullPointerException, the catch at the end of the iteration swallows it, and
                    // the loop moves on to the next frame.
                    url = null;
                }
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                    try {
                        bitmap = AppUtils.resizeBitmap(bitmap, defaultDuration);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    saveBitmapToTemp(bitmap, i, animationItems.get(position).getFolder(), animationItems.get(position).getFileName());
                    // Cancellation is checked only after a frame is saved. A cancelled task still
                    // writes the frame in progress, then returns before adding it.
                    if (isCancelled()) {
                        return null;
                    }
                    // frameDelay is parsed again for every frame. A non-numeric value throws
                    // NumberFormatException here, after the bitmap was already saved, so that
                    // frame is written to temp but left out of the animation.
                    animation.addFrame(new BitmapDrawable(getResources(), bitmap), Integer.parseInt(frameDelay));
                } catch (OutOfMemoryError | Exception e3) {
                    e3.printStackTrace();
                } finally {
                    // the connection stays null when the first frame could not be opened
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    done = true;
                    progressDialog.dismiss();
                    addAnimatedSticker(position, animationItems.get(position).getFolder(), animation);
                    animationView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any dialog left from an earlier run of this task is dismissed before a
                        // new one is created.
                        ProgressDialog dialog = LoadFramesTask.this.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                            progressDialog = null;
                        }
                        progressDialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(100);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(1);
                        progressDialog.show();
                        onFrameAdded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(final Object[] objArr) {
            super.onProgressUpdate(objArr);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(Integer.parseInt(String.valueOf(objArr[0])));
                    onFrameAdded();
                }
            });
        }

        private void onFrameAdded() {
        }
    }

    class SaveVideoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... objArr) {
            // Runs off the UI thread. The dialogs are handled in the pre and post steps, which run
            // on the UI thread.
            exportFrames();
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            ProgressDialog progressDialog = downloadDialog2;
            if (progressDialog != null) {
                progressDialog.dismiss();
                downloadDialog2 = null;
            }
            showToast(getString(R.string.saving_video));
            // The clip count is copied to outputClipCount before the service is started.
            stickerManager.outputClipCount = stickerManager.clipCount;
            Intent intent = new Intent(EditorActivity.this, CreateVideoService.class);
            startService(intent);
            // The saving dialog is created once and reused on later saves.
            if (loadingDialogAlt == null) {
                loadingDialogAlt = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                loadingDialogAlt.setTitle(getString(R.string.saving_video));
                loadingDialogAlt.setMax(100);
                loadingDialogAlt.setProgress(0);
                // Style 1 is STYLE_HORIZONTAL, a bar from 0 up to the max of 100.
                loadingDialogAlt.setProgressStyle(1);
                loadingDialogAlt.setCancelable(false);
                loadingDialogAlt.setCanceledOnTouchOutside(false);
                loadingDialogAlt.show();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = loadingDialogAlt.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.height = AppUtils.dpToPx(120);
                // 17 is Gravity.CENTER, and the dialog window is 120 dp high.
                layoutParams.gravity = 17;
                window.setAttributes(layoutParams);
                return;
            }
            loadingDialogAlt.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new preparing dialog is created only if none is open, so repeated saves do not
            // stack dialogs.
            if (downloadDialog2 == null) {
                downloadDialog2 = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                downloadDialog2.setMessage(getString(R.string.preparing_video));
                downloadDialog2.setCancelable(false);
                downloadDialog2.setCanceledOnTouchOutside(false);
                downloadDialog2.show();
            }
        }
    }

    /**
     * Builds a text sticker from the values left in EditTextActivity's static fields.
     * gradientToggle selects either a multi-line box with a gradient end color or a single line.
     */
    protected void addTextSticker() {
        stickerView.setLocked(false);
        stickerView.setEditable(true);
        TextStickerItem txtSticker = new TextStickerItem(this);
        txtSticker.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        txtSticker.setText(EditTextActivity.textInput.getText().toString());
        txtSticker.setTextColor(EditTextActivity.textColor);
        txtSticker.setTypeface(EditTextActivity.typeface);
        txtSticker.setAlpha(EditTextActivity.textAlpha);
        txtSticker.setTextSize(EditTextActivity.textSize);
        txtSticker.setShadowOffsetX(EditTextActivity.shadowDx);
        txtSticker.setShadowOffsetY(EditTextActivity.shadowDy);
        txtSticker.setShadowRadius(EditTextActivity.shadowRadius);
        txtSticker.setShadowColor(EditTextActivity.shadowColor);
        if (EditTextActivity.gradientToggle.isChecked()) {
            txtSticker.setTextBoxHeight(EditTextActivity.textInput.getLineHeight() * EditTextActivity.textInput.getLineCount());
            txtSticker.setMultiLine(true);
            txtSticker.setGradientEndColor(EditTextActivity.gradientColor);
            txtSticker.resetLayout();
        } else {
            txtSticker.setMultiLine(false);
            txtSticker.resetLayout();
        }
        txtSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        txtSticker.updateLayout();
        stickerItems.add(txtSticker);
        stickerView.addSticker(txtSticker);
        StickerGroup stickerGroup = new StickerGroup();
        stickerGroup.setView(stickerView);
        stickerGroup.setActive(Boolean.TRUE);
        stickerList.add(stickerGroup);


        Log.e("TextStickerList==>",""+stickerItems.size());

    }

    @Override
    public void onStickerSelected(Sticker sticker) {

    }

    @Override
    public void onStickerDeleted(Sticker sticker) {

    }

    @Override
    public void onStickerDoubleTap(Sticker sticker) {

    }

    @Override
    public void onStickerFlipped(Sticker sticker) {

    }

    @Override
    public void onStickerTouchUp(Sticker sticker) {

    }


    @Override
    public void onClipsCleared() {

    }

    @Override
    public void onMarkerEnter(MarkerView markerView) {

    }

    @Override
    public void onImageStickerTap(StickerEditListener onSticker) {

    }

    @Override
    public void onImageStickerRelease(StickerEditListener onSticker) {

    }

    @Override
    public void onImageStickerDelete(StickerEditListener onSticker1) {

    }

    @Override
    public void onImageStickerFlip(StickerEditListener onSticker) {

    }

    @Override
    public void onImageStickerMove(StickerEditListener onSticker) {

    }

    @Override
    public void onImageStickerScale(StickerEditListener onSticker) {

    }
}
