package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import wa.vdostatus.maker.audio.SoundFile;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.g.DrawConfig;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.FileNameParts;
import wa.vdostatus.maker.utils.PreferenceHelper;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * The editor screen. It receives sticker, clip, trim-marker and waveform callbacks and holds the
 * image, brush and audio state for one edit.
 */
public class EditorActivity extends BaseActivity
        implements ActionListener,
        StickerView.StickerListener,
        StickerImageView.StickerImageListener,
        ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    private Uri outputUri;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying;

    protected BrushDrawView brushView;
    static public Drawable brushDrawable;
    private File inputFile;
    private File mediaFile;
    SoundFile soundFile;
    private WaveformView waveformView;
    private ImageView previewImage;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private ImageButton playButton;
    private LinearLayout toolbarLayout;

    private RelativeLayout bottomPanel;
    int startFrame;
    int endFrame;
    private int startPosition;
    private int endPosition;
    private int maxFrame;
    private int gridSize;
    private int iconIndex;
    private int durationSeconds;
    private int hueValue;
    private int scrollOffset;
    private String cachedPath;
    private String artistName;
    private String displayPath;
    private boolean isLoading2;
    private boolean isTrimming;
    private boolean isCompleting;
    private boolean isSaving;
    private boolean fitToScreen;
    ProgressDialog loadingDialog;
    Handler handler;
    private RangeSeekBar rangeSeekBar;
    private long lastProgressUpdate;
    private int lastSelection;
    private int lastEndFrame;
    private String mode;
    private RecyclerView brushRecycler;
    private RecyclerView stickerList2;
    private float brushAlpha;
    private Bitmap backgroundBitmap;
    private AppState stickerManager;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private List<Boolean> categoryThreeEnabled = new ArrayList<>();
    private String appFolderName;
    private RecyclerView backgroundList;
    private int markerMinSpan;
    private int endMarkerOffset;
    private boolean endMarkerReady;
    private RecyclerView effectList;
    private String responseFormat = "json";
    private int alpha;
    private int blur;
    private StatusInfo musicData;
    private LinearLayout brushLayout;
    private LinearLayout actionLayout;
    private RecyclerView colorList;
    public FrameLayout contentFrame;
    private Runnable updateRunnable;
    private List<String> imagePaths = new ArrayList<>();
    private int currentImageIndex = 0;
    private String sizeLabel;
    private String tempPath;
    private int folderIndex = 0;

    RangeSeekBar.OnRangeSeekBarChangeListener rangeListener;
    private View.OnClickListener clickListener;
    private TextWatcher textWatcher;

    /**
     * Treats mode as the input file path. It starts two threads at once: one prepares the
     * MediaPlayer and sets the seek bar range, and the other decodes the SoundFile. The two finish
     * in either order, and mediaPlayer stays null until preparation succeeds.
     */
    private void loadAudioFile() {
        if (isPlaying) {
            stopPlayback();
        }

        inputFile = new File(mode);
        displayPath = this.getFileExtension(mode);
        FileNameParts nameParts = new FileNameParts(this, mode);
        this.cachedPath = nameParts.title;
        artistName = nameParts.artist;
        this.setTitle(artistName != null && artistName.length() > 0 ? this.cachedPath + " - " + artistName : this.cachedPath);
        // The timestamp is reset here so the first progress update waits a full 100 ms after the
        // dialog opens.
        this.lastProgressUpdate = System.currentTimeMillis();
        isLoading2 = true;
        this.loadingDialog = new ProgressDialog(this,R.style.AlertDialogTheme);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setTitle(R.string.progress_dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Touch and back-key cancel are both disabled, so isLoading2 only becomes false through an
        // explicit cancel() call.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isLoading2 = false;
            }
        });
        loadingDialog.show();
        // Updates the dialog at most every 100 ms; returning false stops decoding.
        SoundFile.ProgressCallback progressCallback = new SoundFile.ProgressCallback() {
            @Override
            public boolean onProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                if (now - lastProgressUpdate > 100) {
                    // ProgressDialog's maximum defaults to 100, so a fraction of 0.37 shows 37.
                    loadingDialog.setProgress((int) (loadingDialog.getMax() * fractionComplete));
                    lastProgressUpdate = now;
                }
                return isLoading2;
            }
        };
        // Cleared before the thread below reads the preference. It gates byte-range playback in
        // both playback methods.
        this.isSaving = false;
        Thread timeChecker = new Thread() {
            public void run() {
                isSaving = PreferenceHelper.isSeekSupported(getPreferences(MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");

                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(inputFile.getAbsolutePath());
                    // 3 has the same value as AudioManager.STREAM_MUSIC, which startPlaybackAt
                    // uses by name.
                    player.setAudioStreamType(3);
                    player.prepare();
                    rangeSeekBar.setRangeValues(0.0, AppUtils.msToRangeValue(player.getDuration()));
                    Log.d("music3434_duration", String.valueOf(player.getDuration()));
                    Log.d("music3434_duration_min", String.valueOf(AppUtils.msToRangeValue(player.getDuration())));
                    mediaPlayer = player;
                } catch (final IOException mplayEx) {
                    // The dialog is dismissed from the worker thread. The error dialog itself is
                    // posted to the handler's thread.
                    loadingDialog.dismiss();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError(
                                    "ReadError",
                                    getResources().getText(R.string.read_error),
                                    mplayEx);
                        }
                    };

                    handler.post(runnable);
                }
            }
        };
        timeChecker.start();
        Thread thread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.create(inputFile.getAbsolutePath(), progressCallback);
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        // The last dot-separated part is reported as the extension. For example,
                        // "Song.MP3.bak" reports "bak", and "song" with no dot gets the
                        // no-extension message.
                        String[] components = inputFile.getName().toLowerCase().split("\\.");
                        final String message;
                        if (components.length < 2) {
                            message = getResources().getString(R.string.no_extension_error);
                        } else {
                            message = getResources().getString(R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }

                        Runnable runnable = new Runnable() {
                            public void run() {
                                handleFatalError("UnsupportedExtension", message, new Exception());
                            }
                        };
                        handler.post(runnable);
                        return;
                    }
                } catch (final Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    };

                    handler.post(runnable);
                    return;
                }

                // The dialog is dismissed on success as well. finishLoad runs only if loading was
                // not cancelled in the meantime.
                loadingDialog.dismiss();
                if (isLoading2) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishLoad();
                        }
                    };

                    handler.post(runnable);
                }
            }
        };
        thread.start();
    }

    /**
     * Converts fixed dp sizes to pixels using the display density, which is held in brushAlpha. At
     * density 2.0, markerMinSpan is 92, endMarkerOffset is 96, and alpha and blur are 20 each.
     */
    private void setupViews() {
        this.initViews();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        this.brushAlpha = density;
        this.markerMinSpan = (int) (46.0F * this.brushAlpha);
        this.endMarkerOffset = (int) (48.0F * this.brushAlpha);
        this.alpha = (int) (this.brushAlpha * 10.0F);
        this.blur = (int) (this.brushAlpha * 10.0F);
        this.startText = findViewById(R.id.starttext);
        this.startText.addTextChangedListener(textWatcher);
        this.endText = findViewById(R.id.endtext);
        this.endText.addTextChangedListener(textWatcher);
        this.playButton = findViewById(R.id.play);
        this.playButton.setOnClickListener(clickListener);
        this.rangeSeekBar = findViewById(R.id.seekbar_snap);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener);
        this.updatePlayButton();
        this.waveformView = findViewById(R.id.waveform);
        this.waveformView.setListener(this);
        this.maxFrame = 0;
        // -1 stands for no previous selection or end frame.
        this.lastSelection = -1;
        this.lastEndFrame = -1;
        // The waveform gets data only once a SoundFile exists; otherwise maxFrame stays 0.
        if (this.soundFile != null) {
            this.waveformView.setSoundFile(this.soundFile);
            this.waveformView.setDensity(this.brushAlpha);
            this.maxFrame = this.waveformView.getMaxPos();
        }

        this.startMarker = findViewById(R.id.startmarker);
        this.startMarker.setListener(this);
        this.startMarker.setAlpha(255);
        this.startMarker.setFocusable(true);
        this.startMarker.setFocusableInTouchMode(true);
        this.isTrimming = true;
        this.endMarker = findViewById(R.id.endmarker);
        this.endMarker.setListener(this);
        this.endMarker.setAlpha(255);
        this.endMarker.setFocusable(true);
        this.endMarker.setFocusableInTouchMode(true);
        this.endMarkerReady = true;
        this.updateMarkers();
    }

    /**
     * Resources are released before the interstitial is requested.
     */
    private void releaseAndExit(){
        releaseResources();
        AdHelper.loadStartAppAd(EditorActivity.this);
    }

    /**
     * The file name is the title followed by the extension as given. For example, "clip" and
     * ".mp3" give "clip.mp3". An existing file of that name is passed to c.e.a.f.d before the path
     * is returned.
     */
    private String getOutputPath(CharSequence title, String extension) {
        File directory = c.e.a.f.f;
        directory.mkdirs();
        File outputFile = new File(directory, title + extension);
        if (outputFile.exists()) {
            c.e.a.f.d(outputFile);
        }

        return outputFile.getAbsolutePath();
    }

    /**
     * Copies the chosen paths into selectedPaths and imagePaths. imagePaths.get(0) requires at
     * least one path; an empty list throws IndexOutOfBoundsException.
     */
    private void loadSoundData() {
        stickerManager.selectedTracks.clear();
        AppState.needsRefresh = false;
        selectedPaths.clear();
        for (int i = 0; i < AppState.finalFramePaths.size(); i++) {
            selectedPaths.add(AppState.finalFramePaths.get(i));
            imagePaths.add(AppState.finalFramePaths.get(i));
        }

        // "mounted" equals Environment.MEDIA_MOUNTED. Without external storage, the temporary
        // image goes in the app's private files directory.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            mediaFile = new File(Environment.getExternalStorageDirectory(), "ivTempBackgroung.jpg");
        } else {
            mediaFile = new File(this.getFilesDir(), "ivTempBackgroung.jpg");
        }
        appFolderName = getResources().getString(R.string.app_name);
        getStorageDir();

        Bitmap decodedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(0)), AppState.maxWidth, AppState.maxHeight);
        Bitmap rotatedBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(0)), decodedBitmap);
        // FIT_XY stretches the image to fill the view, while CENTER_CROP keeps its aspect ratio
        // and trims the edges.
        if (fitToScreen) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else  {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        backgroundBitmap = rotatedBitmap;
        previewImage.setImageBitmap(rotatedBitmap);

        // The brush view is created once and then reused. The static brushDrawable is set
        // only on that first creation.
        if (brushView == null) {
            Drawable brushDrawable = ContextCompat.getDrawable(this, R.drawable.br13);
            EditorActivity.brushDrawable = brushDrawable;
            brushView = new BrushDrawView(this);
        }
        brushLayout.addView(brushView);
        BrushDrawView.setTouch(false);
        refreshImageList();
        // Runs the action layout's click handler as if it had been tapped.
        actionLayout.performClick();
    }

    private void scheduleUpdate() {
        handler.postDelayed(updateRunnable, 100);
    }

    /**
     * Toggles playback. A call while playing only stops. offsetX is a waveform pixel position, and
     * -1 or a null player does nothing. The stop time depends on where playback starts: before the
     * start marker it plays to the start marker, past the end marker it plays to the end of the
     * file, and inside the selection it plays to the end marker.
     */
    private synchronized void startPlaybackSync(int offsetX) {
        if (isPlaying) {
            stopPlayback();
            return;
        } else if (mediaPlayer != null && offsetX != -1) {
            try {
                // pixelsToMillisecs yields milliseconds, which is why it is scaled by 0.001 below.
                // For example, 2500 ms becomes 2.5 s.
                gridSize = waveformView.pixelsToMillisecs(offsetX);
                if (offsetX < startPosition) {
                    iconIndex = waveformView.pixelsToMillisecs(startPosition);
                } else if (offsetX > endPosition) {
                    iconIndex = waveformView.pixelsToMillisecs(maxFrame);
                } else {
                    iconIndex = waveformView.pixelsToMillisecs(endPosition);
                }

                hueValue = 0;
                startFrame = waveformView.secondsToFrames(((double) gridSize) * 0.001);
                endFrame = waveformView.secondsToFrames(((double) iconIndex) * 0.001);
                int startByte = soundFile.frameToByteOffset(startFrame);
                int endByte = soundFile.frameToByteOffset(endFrame);
                // Plays only the selected byte range when seeking is reliable, else the whole file.
                if (isSaving && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(3);
                        FileInputStream subsetInput = new FileInputStream(inputFile.getAbsolutePath());
                        // The data source covers only the selected bytes: offset is startByte and
                        // length is endByte - startByte. For example, 40000 to 100000 gives a
                        // length of 60000 bytes.
                        mediaPlayer.setDataSource(subsetInput.getFD(), startByte, endByte - startByte);
                        mediaPlayer.prepare();
                        // Integer division truncates, so a 4700 ms subset counts as 4 seconds.
                        durationSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames((double) durationSeconds);
                        // A nonzero hueValue marks that the data source already starts at
                        // gridSize, so the seek below is skipped. If gridSize is 0 it stays 0, and
                        // seeking to 0 has the same effect.
                        hueValue = gridSize;
                    } catch (final Exception sex) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(3);
                        mediaPlayer.setDataSource(inputFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        durationSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames((double) durationSeconds);
                        hueValue = 0;
                    }
                }

                mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });
                isPlaying = true;
                // Seek only when the whole file is the source, because a subset source already
                // begins at the chosen point.
                if (hueValue == 0) {
                    mediaPlayer.seekTo(gridSize);
                }

                mediaPlayer.start();
                updateMarkers();
                updatePlayButton();
            } catch (Exception ex) {
                showErrorResource(ex, R.string.play_error);
            }
        }
    }

    private void clearTempImage(){
        saveRingtone("ivTemp");
    }

    /**
     * Same playback logic as startPlaybackSync, but without the method-level lock.
     */
    private void startPlaybackAt(int position) {
        if (isPlaying) {
            stopPlayback();
            return;
        }
        if (mediaPlayer != null && position != -1) {
            try {
                gridSize = waveformView.pixelsToMillisecs(position);
                if (position < startPosition) {
                    iconIndex = waveformView.pixelsToMillisecs(startPosition);
                } else if (position > endPosition) {
                    iconIndex = waveformView.pixelsToMillisecs(maxFrame);
                } else {
                    iconIndex = waveformView.pixelsToMillisecs(endPosition);
                }
                hueValue = 0;
                startFrame = waveformView.secondsToFrames(((double)gridSize) * 0.001D);
                endFrame =  waveformView.secondsToFrames(((double)iconIndex) * 0.001D);
                int startByte = soundFile.frameToByteOffset(startFrame);
                int endByte = soundFile.frameToByteOffset(endFrame);
                if (isSaving && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInput = new FileInputStream(inputFile.getAbsolutePath());
                        mediaPlayer.setDataSource(subsetInput.getFD(), startByte, endByte - startByte);
                        mediaPlayer.prepare();
                        durationSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(durationSeconds);
                        hueValue = gridSize;
                    } catch (final Exception sex) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(inputFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        durationSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(durationSeconds);
                        hueValue = 0;
                    }
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        stopPlayback();
                    }
                });
                isPlaying = true;
                if (hueValue == 0) {
                    mediaPlayer.seekTo(gridSize);
                }
                mediaPlayer.start();
                updateMarkers();
                updatePlayButton();
            } catch (Exception ex) {
                showErrorResource(ex, R.string.play_error);
            }
        }
    }

    /**
     * Plays the current music on a loop until it is stopped elsewhere. Errors during preparation
     * are only logged.
     */
    private void startMusicPlayback() {
        StatusInfo musicData = stickerManager.getMusic();
        Log.d("firstMusic111_musicData", String.valueOf(musicData));
        Log.d("music", musicData.path);
        if (musicData != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicData.getPath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The Handler binds to the calling thread's looper. The loader threads post all dialog and
     * view work through it.
     */
    private void initFields() {
        tempPath = null;
        outputUri = null;
        mediaPlayer = null;
        isPlaying = false;
        soundFile = null;
        isCompleting = false;
        handler = new Handler();
        appFolderName = getResources().getString(R.string.app_name);
    }

    /**
     * Announces the file to the media library twice: once through MediaScannerConnection and once
     * through the scan broadcast.
     */
    private void scanMediaFile(File mediaFile) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] {mediaFile.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        scanIntent.setData(Uri.fromFile(mediaFile));
        sendBroadcast(scanIntent);
    }

    /**
     * The selection bounds run in pixels from time 0 to maxFrame.
     */
    private void updateFrameBounds() {
        startPosition = waveformView.secondsToPixels(0.0D);
        endPosition = waveformView.secondsToPixels(maxFrame);
    }

    /**
     * fileDuration is in seconds. Outputs of 512 bytes or less are deleted and reported as too
     * small, and nothing is registered for them.
     */
    final void saveAudioFile(final CharSequence descriptionSequence, String outputPath, final File outputFile, int fileDuration) {
        if (outputFile.length() <= 512L) {
            outputFile.delete();
            (new AlertDialog.Builder(this))
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
        } else {
            long fileSize=outputFile.length();
            String artist = "" + getResources().getText(R.string.artist_name);
            final CharSequence mdescriptionsequence = descriptionSequence;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputPath);
            values.put(MediaStore.MediaColumns.TITLE, mdescriptionsequence.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.AudioColumns.DURATION, fileDuration);
            values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(true));
            Log.e("audio", "duration is " + fileDuration);
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outputPath), values);
            // -1 is Activity.RESULT_OK. The result carries the MediaStore row just inserted.
            setResult(-1, (new Intent()).setData(newUri));
            musicData.path = outputPath;
            // Stored in milliseconds on the music item, so 15 seconds becomes 15000.
            musicData.duration = fileDuration * 1000;
            AppState.getInstance().setMusic(musicData);
            showAdAndProceed();
            AppState.saveComplete = true;
            backgroundList.setVisibility(View.GONE);
            colorList.setVisibility(View.GONE);
            brushRecycler.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            stickerList2.setVisibility(View.GONE);
            effectList.setVisibility(View.GONE);
        }
    }

    /**
     * Writes frames to <external storage>/<app folder>/tmp/IMG_nnn. For example, folderIndex 3
     * gives IMG_003. The folder is created if it is absent.
     */
    private void exportFrames(){
        String path = Environment.getExternalStorageDirectory().getPath();
        String pathName = path + "/" + getResources().getString(R.string.app_folder_name);
        File rootDir = new File(pathName + "/tmp");
        if(!rootDir.exists()){
            rootDir.mkdirs();
        }

        File pictureFolder = new File(rootDir, String.format("IMG_%03d", folderIndex));
        if(!pictureFolder.exists()){
            pictureFolder.mkdirs();
        }
        Log.e("Count", " " + String.valueOf(currentImageIndex));
        File fileLocation = new File(rootDir, String.format("IMG_%03d", folderIndex));
        if(!fileLocation.exists()){
            fileLocation.mkdirs();
        }
        Log.e("TOTAL_FRAME=>", "" + DrawConfig.defaultSize);

        // Writes the same captured frame once per video frame.
        for (int i = 0; i < DrawConfig.defaultSize; i++) {
            // %02d pads to at least two digits: frame 7 is img07.jpg and frame 123 is img123.jpg.
            File imageFile = new File(fileLocation, String.format("img%02d" + ".jpg", i));

            FileOutputStream fOut = null;
            try {
                // An image from an earlier export with the same index is removed before it is
                // rewritten.
                if(imageFile.exists()) imageFile.delete();
                fOut = new FileOutputStream(imageFile);
                // A new capture is taken on every iteration, so the cost grows with
                // DrawConfig.defaultSize.
                Bitmap bitmap = captureScaledBitmap();
                // Quality 100 gives the largest JPEG files.
                bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stickerManager.videoFramePaths.add(imageFile.getAbsolutePath());
        }
    }

}
