package wa.vdostatus.maker;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.audio.SoundFile;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * Editor screen: switches between local and online music, downloads tracks, positions waveform
 * markers, saves the trimmed selection, and fetches background and brush categories.
 */
public class EditorActivity extends BaseActivity implements ActionListener,
        StickerView.StickerListener, StickerImageView.StickerImageListener, ClipListener,
        MarkerView.MarkerListener, WaveformView.WaveformListener {
    private OnlineMusicAdapter categoryAdapter;
    private HorizontalScrollView effectScroll;
    private StatusInfo musicData;
    private ProgressDialog downloadDialog;
    ProgressDialog loadingDialog;
    private ImageView offlineTab;
    SoundFile soundFile;
    private ImageView onlineTab;

    /**
     * Start and end frames
     */
    int startFrame;
    int endFrame;

    /**
     * Start and end times in seconds
     */
    private int durationSeconds;
    private int startSeconds;

    private String displayPath;
    private ImageView hideStickersButton;
    private WaveformView waveformView;
    private RelativeLayout editorLayout;
    private LinearLayout toolPanel;
    private RecyclerView backgroundList;
    private ImageButton playButton;
    private RecyclerView colorList;
    private RecyclerView stickerList2;
    private int currentTool;
    private int maxFrame;
    private RecyclerView effectList;
    private int endPosition;
    private RelativeLayout bottomPanel;
    private int startPosition;
    private RecyclerView brushRecycler;
    private ProgressDialog loadingDialogAlt;
    private LinearLayout editingArea;
    private int lastSelection;
    private int lastEndFrame;
    private int scrollOffset;
    private int adCounter2;
    private int frameOffset;
    private LinearLayout toolBoxCenter;
    private boolean isPlaying;
    private boolean scrolling;
    private float density;
    private ProgressDialog loadingDialog2;
    private ProgressDialog fetchDialog;
    private MediaPlayer mediaPlayer;
    private RecyclerView fontRecyclerAlt;
    private RangeSeekBar rangeSeekBar;
    private String appFolderName;
    private RecyclerView downloadedRecycler;
    private StickerView stickerView;
    private LocalMusicAdapter localMusicAdapter;
    private List<Boolean> categoryOneEnabled = new ArrayList<>();
    private String serverUrl = "http://api.example/webservice/webservice.php";
    private String responseFormat = "json";
    private String brushQuery = "{\"name\":\"wallpaper\",\"category\":\"brush\"}";
    private String defaultWidth;
    private boolean fitToScreen;
    private ArrayList<StatusInfo> localMusicItems;
    private ArrayList<StatusInfo> downloadedItems;
    private boolean isCancelled;
    private String mode;
    private boolean isOnlineMode;
    private int clickCount;
    private int clickLimit;

    private void initMusicTabs() {
        fontRecyclerAlt = (RecyclerView) findViewById(R.id.rvMusicList);
        downloadedRecycler = (RecyclerView) findViewById(R.id.rvOnlineMusicList);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        offlineTab = (ImageView) findViewById(R.id.iv_Offline);
        onlineTab = (ImageView) findViewById(R.id.iv_Online);
        offlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineTab.setImageResource(R.drawable.pressed_offline);
                onlineTab.setImageResource(R.drawable.unpressed_online);
                isOnlineMode = false;
                // Show an ad after every few tab switches
                if (clickCount >= clickLimit) {
                    // One counter serves both tabs. With clickLimit 3 it goes 1, 2, 3 and the
                    // fourth switch resets it and shows the ad, so one ad appears every clickLimit
                    // + 1 switches.
                    clickCount = 0;
                    showAdAndProceed();
                } else {
                    clickCount++;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // -1 clears the playback position on the waveform before the local list is
                // reloaded.
                waveformView.setPlayback(-1);
                isPlaying = false;
                updatePlayButton();
                // The local list is reloaded on every switch to this tab.
                new LocalMusicLoadTask().execute();
            }
        });
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineTab.setImageResource(R.drawable.unpressed_offline);
                onlineTab.setImageResource(R.drawable.pressed_online);
                isOnlineMode = true;
                // Show an ad after every few tab switches
                if (clickCount >= clickLimit) {
                    clickCount = 0;
                    showAdAndProceed();
                } else {
                    clickCount++;
                }
                // Items already downloaded are shown again without a new request; only an empty
                // list triggers loadRingtoneList. downloadedItems must be non-null here.
                if (downloadedItems.size() > 0) {
                    fontRecyclerAlt.setVisibility(View.GONE);
                    downloadedRecycler.setVisibility(View.VISIBLE);
                    setupOnlineList();
                    EditorActivity.this.onMusicListChanged();
                    if (isPlaying) {
                        stopPlayback();
                    }
                } else {
                    loadRingtoneList();
                }
            }
        });
    }

    private void downloadAudio(final int position) {
        try {
            URL url = new URL(downloadedItems.get(position).getPath());
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // URLConnection reports -1 when the server sends no length; that value is logged and
            // later stored as the size unchanged.
            int lenghtOfFile = conexion.getContentLength();
            Log.d("ANDRO_ASYNC", "Length of file: " + lenghtOfFile);

            // The extension keeps its leading dot. A path with no dot makes lastIndexOf return -1
            // and substring throw, which lands in the catch below and dismisses the dialog.
            String EXTstorage = downloadedItems.
                    get(position).getPath()
                    .substring(downloadedItems.
                            get(position).getPath()
                            .lastIndexOf("."));
            Log.e("Extension", "" + EXTstorage);
            String target =
                    getMusicFilePath(downloadedItems
                            .get(position).getTitle(),
                            EXTstorage, position);
            File fileV1 = new File(target);
            InputStream input =
                    new BufferedInputStream(url.openStream());
            OutputStream output =
                    new FileOutputStream(target);

            byte data[] = new byte[2028];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            String artistNameB = "" + getResources()
                    .getText(R.string.artist_name);
            MediaMetadataRetriever metaRetriver2 =
                    new MediaMetadataRetriever();
            Uri uri2 = Uri.fromFile(fileV1);
            metaRetriver2.setDataSource(EditorActivity.this, uri2);
            String durationStr2 =
                    metaRetriver2
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriver2.release();
            // A missing duration makes parseLong throw, which also ends in the catch below.
            long dur2 = Long.parseLong(durationStr2);
            long duration2 = dur2;

            ContentValues values5 = new ContentValues();
            values5.put(MediaStore.MediaColumns.DATA, fileV1.getAbsolutePath());
            values5.put(MediaStore.MediaColumns.TITLE, downloadedItems.get(position).
                    getTitle() + position);

            values5.put(MediaStore.MediaColumns.SIZE, (long) lenghtOfFile);
            values5.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values5.put(MediaStore.Audio.Media.ARTIST, artistNameB);

            values5.
                    put(MediaStore.Audio.Media.DURATION, duration2);

            values5.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Log.e("audio", "duaration is " + duration2);
            MediaStore.Audio.Media.
                    getContentUriForPath(fileV1.
                            getAbsolutePath());

            // musicData and mode are set only after the copy and the duration read both succeed; a
            // failure leaves their previous values.
            musicData = downloadedItems.get(position);
            mode = target;

        } catch (final Exception e) {
            e.printStackTrace();
            // On failure the download dialog is dismissed here; on success this method leaves it
            // open.
            downloadDialog.dismiss();
        }
    }

    private void showProgress(final int progress) {

        // Routed through the UI thread so this method can be called from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("percent ", "" + progress);
                loadingDialogAlt.setProgress(progress);
            }
        });
    }

    private void readIntentFlags() {
        // fitToScreen keeps its current value when the intent has no extras, and defaults to false
        // when "fromsample" is missing.
        if (getIntent().getExtras() != null) {
            fitToScreen = getIntent().getBooleanExtra(
                    "fromsample", false);
        }
    }

    public static Bitmap loadBitmapAsset(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(stream);
            // AppUtils.assetBitmap is overwritten even when decoding gives null.
            AppUtils.assetBitmap = bitmap;
            if (bitmap == null)
            {
                Log.e("null","null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the asset cannot be opened or decoded.
        return bitmap;
    }

    private void saveBitmapToTemp(Bitmap myBitmap, int clickedPos, String folder, String category_name) {
        // Layout: files/.<app>/.<folder><category>/.<folder><category><pos>.xyz; folder "bg",
        // category "sea" and pos 3 give .bgsea/.bgsea3.xyz.
        String strTempPath = getFilesDir()
                + "/" + "." + appFolderName + "/" + "."
                + folder + category_name + "/"
                + "." + folder + category_name
                + clickedPos + ".xyz";
        Log.e("strTempPath=>", strTempPath);
        String temp =
                "." + folder + category_name;
        File tempFolder = new File(getFilesDir() + "/" + "."
                + appFolderName, temp);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File file = new File(strTempPath);
        // An existing file at that path is deleted first, so each save replaces the previous image
        // for the same position.
        if (file.exists()) {
            file.delete();
        }
        try {
            Uri.parse("file://" + file.getPath());
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private File getStorageDir() {
        File file;
        if (Build.VERSION.SDK_INT < 8)
            file = Environment.getExternalStorageDirectory();
        else {
            file = Environment.getExternalStorageDirectory();
        }
        // With no external storage directory, or when the app folder cannot be created, the
        // storage root is returned instead of the app folder.
        if (file == null) {
            return Environment.getExternalStorageDirectory();
        }
        file = new File(file, appFolderName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return Environment.
                        getExternalStorageDirectory();
            }
        }
        return file;
    }

    private void loadClipAt(int clipPosition) {
        effectScroll.setVisibility(View.GONE);
        hideStickersButton.setVisibility(View.GONE);
        // These border flags are static, so turning them off hides the borders on every sticker
        // view before the clip loads.
        StickerView.isEditMode = false;
        stickerView.invalidate();
        StickerImageView.isEditMode = false;
        stickerView.invalidate();
        new ClipLoadTask(clipPosition).execute();
    }

    @TargetApi(11)
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If the canonical path cannot be resolved, the absolute path is used for the first
            // lookup instead.
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int number = resolver.delete(
                uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath}
        );
        // The absolute path is tried only when the canonical one matched no rows and the two paths
        // differ, so one file is never looked up twice.
        if (number == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(
                        uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath}
                );
            }
        }
    }

    private void saveRingtone(CharSequence title) {

        Log.d("ringtone111_title", String.valueOf(title));
        String path = getOutputPath(title, displayPath);
        // With no usable output path the save stops here, before any dialog is shown.
        if (path == null) {
            Log.d("ringtone111_null", "null");
            Exception e = new Exception();
            showErrorResource(e, R.string.no_unique_filename);
            return;
        }
        int startTime = startSeconds;
        // A duration of zero or less means no end was set, so the end falls back to the seek bar's
        // maximum, converted through milliseconds and cut to whole seconds by integer division.
        if (durationSeconds <= 0) {
            String s = String.valueOf(rangeSeekBar.getAbsoluteMaxValue());
            double aDouble = Double.parseDouble(s);
            durationSeconds = AppUtils.rangeValueToMs(aDouble) / 1000;
        }
        int endTime = durationSeconds;
        int startFrame = this.startFrame;
        int endFrame = this.endFrame;
        // Both times are ints, so adding 0.5 and truncating gives back their plain difference:
        // start 12 and end 25 give 13 seconds.
        int duration = (int) (endTime - startTime + 0.5);

        Log.d("ringtone111_startTime", String.valueOf(startTime));
        Log.d("ringtone111_endTime", String.valueOf(endTime));
        Log.d("ringtone111_startFrame", String.valueOf(startFrame));
        Log.d("ringtone111_endFrame", String.valueOf(endFrame));
        Log.d("ringtone111_duration", String.valueOf(duration));

        // Selections under 10 seconds are refused before the saving dialog is created.
        if (duration < 10) {
            Toast.makeText(this, R.string.too_small_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(R.string.progress_dialog_saving);
        loadingDialog.setIndeterminate(true);
        // The dialog cannot be closed by touch or back; it stays up until code dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Save the sound file in a background thread
        new RingtoneSaveThread(this, path, title, duration).start();
    }

    private void stopPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The field is cleared even when the player was not playing, so later checks see no
        // player.
        mediaPlayer = null;
    }

    private void moveMarkerTo(int pos) {
        setStartOffset(pos);
        updateMarkers();
    }

    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.unpressed_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.unpressed_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    private void centerOnStartMarker() {
        // The offset is half of currentTool before startPosition; setStartOffset may still clamp
        // it.
        setStartOffset(startPosition - currentTool / 2);
    }

    private void setupWaveform() {
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxFrame = waveformView.getMaxPos();
        // -1 marks the last selection and end frame as not yet recorded.
        lastSelection = -1;
        lastEndFrame = -1;
        scrolling = false;
        scrollOffset = 0;
        adCounter2 = 0;
        frameOffset = 0;
        // Frame bounds are updated before startPosition is clamped to maxFrame, and the clamp
        // comes before updateMarkers.
        updateFrameBounds();
        if (startPosition > maxFrame) {
            startPosition = maxFrame;
        }
        updateMarkers();
        // When isCancelled is set, playback starts at endPosition and musicData is published to
        // AppState.
        if (isCancelled) {
            startPlaybackAt(endPosition);
            AppState.getInstance().setMusic(musicData);
            clearTempImage();
        }
    }

    private void centerOnEndMarker() {
        // Uses startPosition and also redraws the markers through moveMarkerTo.
        moveMarkerTo(startPosition - currentTool / 2);
    }

    // Formats a time in seconds with two decimal places
    private String formatSeconds(double time) {
        String fseconds;
        // Rounds to hundredths: 3.996 gives 3 and (int)(99.6 + 0.5) = 100, so the carry below
        // yields "4.00"; 2.05 gives "2.05" with the zero padded in. The fraction is below 1, so at
        // most 100 can reach the carry, and the remainder after it is always 0.
        int contherseconds = (int) time;
        int partialSeconds = (int) (100 *
                (time - contherseconds) + 0.5);

        if (partialSeconds >= 100) {
            contherseconds++;
            partialSeconds = partialSeconds - 100;
            if (partialSeconds < 10) {
                partialSeconds *= 10;
            }
        }

        if (partialSeconds < 10) {
            fseconds = contherseconds +
                    ".0" + partialSeconds;
        } else {
            fseconds = contherseconds + "." +
                    partialSeconds;
        }
        return fseconds;
    }

    /**
     * Sets the scroll offset, keeping it inside the waveform bounds
     */
    private void setStartOffset(int offsetValue) {
        if (scrolling) {
            return;
        }

        // Clamps the offset to [0, maxFrame - currentTool / 2]: with maxFrame 1000 and currentTool
        // 400, 900 becomes 800 and -50 becomes 0. The lower bound is applied last, so if
        // currentTool / 2 exceeds maxFrame the result is 0, never negative. Calls made while
        // scrolling are ignored.
        adCounter2 = offsetValue;
        if (adCounter2 + currentTool /
                2 > maxFrame) {
            adCounter2 = maxFrame -
                    currentTool / 2;
        }
        if (adCounter2 < 0) {
            adCounter2 = 0;
        }
    }

    private String getFormattedTime(int frames) {
        final String tempVar;
        // Returns an empty string until the waveform is ready to convert pixels to seconds.
        if (waveformView != null && waveformView.isInitialized()) {
            double seconds = waveformView.pixelsToSeconds(frames);
            tempVar = formatSeconds(seconds);
            return tempVar;
        } else {
            return "";
        }
    }

    private void moveMarkerToPlayback() {
        moveMarkerTo(endPosition - currentTool / 2);
    }

    private void fetchSubCategory(final String category_name) {
        try {
            // A second call closes the dialog that is already showing
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            } else {
                loadingDialog2 = new ProgressDialog(this, R.style.AlertDialogTheme);
                loadingDialog2.setCancelable(false);
                loadingDialog2.setCanceledOnTouchOutside(false);
                loadingDialog2.setMessage(getResources().getString(R.string.please_wait));
                loadingDialog2.show();
                loadingDialog2.setProgress(0);
                // A zero delay still posts the request to the next turn of the message loop, so
                // the dialog is shown first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        try {
                            URL url = new URL(serverUrl);
                            String query = "{\"name\":\"wallpaper\",\"sub_category\":\"" + category_name + "\",\"category\":\"background\"}";
                            httpClient.post(EditorActivity.this, url.toString(),
                                    RequestBuilder.build(responseFormat, query), new SubCategoryCallback(category_name));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void centerOnPlayback() {
        setStartOffset(endPosition - currentTool / 2);
    }

    private void showCategory(String category) {

        effectList.setVisibility(View.GONE);
        backgroundList.setVisibility(View.VISIBLE);
        colorList.setVisibility(View.GONE);
        stickerList2.setVisibility(View.GONE);
        brushRecycler.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        effectScroll.setVisibility(View.GONE);
        editorLayout.setVisibility(View.VISIBLE);

        // Only the background list and editor layout stay visible; without a network only a toast
        // is shown.
        if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
            fetchSubCategory(category);
        } else {
            showToast(getResources()
                    .getString(R.string.no_internet_connection_with_emoji));
        }
    }

    private void setupOnlineList() {
        categoryAdapter = new OnlineMusicAdapter(downloadedItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        downloadedRecycler.setLayoutManager(layoutManager);
        downloadedRecycler.setItemAnimator(new DefaultItemAnimator());
        downloadedRecycler.setAdapter(categoryAdapter);
    }

    private Bitmap captureEditingArea() {
        editingArea.postInvalidate();
        editingArea.setDrawingCacheEnabled(true);
        editingArea.buildDrawingCache();
        // The copy must be made before destroyDrawingCache, which frees the cached bitmap. The
        // view must be laid out with a non-zero size, or getDrawingCache returns null and
        // createBitmap fails.
        Bitmap bitmap = Bitmap.createBitmap(editingArea.getDrawingCache());
        editingArea.destroyDrawingCache();
        return bitmap;
    }

    private void setupOfflineList() {
        localMusicAdapter = new LocalMusicAdapter(localMusicItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        fontRecyclerAlt.setLayoutManager(layoutManager);
        fontRecyclerAlt.setItemAnimator(new DefaultItemAnimator());
        fontRecyclerAlt.setAdapter(localMusicAdapter);
    }

    private void fetchCategory(final String category_name) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                // Unlike fetchSubCategory, an existing dialog is not dismissed here; the field is
                // simply replaced.
                loadingDialog2 = new ProgressDialog(this, R.style.AlertDialogTheme);
                loadingDialog2.setCancelable(false);
                loadingDialog2.setCanceledOnTouchOutside(false);
                loadingDialog2.setMessage(getResources().getString(R.string.please_wait));
                loadingDialog2.show();
                loadingDialog2.setProgress(0);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        try {
                            URL url = new URL(serverUrl);
                            // The body is always brushQuery; category_name reaches only the
                            // callback.
                            httpClient.post(EditorActivity.this, url.toString(),
                                    RequestBuilder.build(responseFormat, brushQuery),
                                    new CategoryCallback(category_name));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                }, 0L);
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
