/*
 * Lets the user pick a song and save a chosen range of it for the video. Songs come from a
 * MediaStore scan in LoadSongsTask or from the web list RingtoneResponseHandler parses, and online
 * rows are downloaded into app storage before use. Picking a row sets selectedSong and
 * selectedPath and calls loadSoundFile, which prepares a MediaPlayer and decodes a SoundFile on
 * two threads, then posts loadWaveform back through handler. Marker, touch and fling callbacks
 * move pixel positions that updateMarkers eases and draws, while the range bar sets the seconds
 * and frames saving uses. Saving runs SaveRingtoneThread; onSaveComplete then registers the clip,
 * stores it in AppState and finishes the screen.
 */
package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.audio.SoundFile;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.FileNameParts;
import wa.vdostatus.maker.utils.PreferenceHelper;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * Screen for picking a song from the device or from the online list, previewing it on a waveform,
 * choosing a range with markers or the range seek bar, and saving that range as a clip. startSec
 * and endSec are whole seconds. startFrame and endFrame are frame indexes that SoundFile.writeFile
 * receives.
 */
public class SongEditActivity extends BaseActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * Set by the decode thread in loadSoundFile and null until that finishes; waveformView,
     * playAt's byte offsets and SaveRingtoneThread all read this one object.
     */
    SoundFile soundFile;
    /**
     * Shared by the load progress bar and the save spinner; whichever of loadSoundFile or
     * saveRingtone ran last owns it, and their worker threads dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Shown by fetchOnlineList and dismissed by RingtoneResponseHandler on success, failure and
     * finish.
     */
    private ProgressDialog waitDialog;
    private ProgressDialog downloadDialog;

    /**
     * Set in onTouchDown; onTouchUp treats a touch released within 300 ms of this as a tap.
     */
    private long touchDownTime;
    /**
     * Screen density from initLayout, used to turn the marker offsets into pixels and handed to
     * waveformView.
     */
    private float density;

    private RangeSeekBar rangeSeekBar;

    /**
     * Created in initState on the UI thread, so worker threads post their results here and
     * playbackTicker reschedules itself on it.
     */
    Handler handler;

    private WaveformView waveformView;
    private MarkerView startMarker, endMarker;
    /**
     * Tracks whether each marker's alpha is 255, so updateMarkers only changes alpha when a marker
     * crosses the left edge.
     */
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    private TextView startText;
    /**
     * startSec and endSec are set by the range bar, and endSec also by saveRingtone when it is
     * still 0.
     */
    private int startSec;
    private TextView endText;
    private int endSec;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    /**
     * Selection edges in waveform pixels, moved by marker drags, nudges and the time fields; the
     * range bar leaves them alone.
     */
    private int startPos;
    private int endPos;
    /**
     * Package-private because SaveRingtoneThread reads them when it runs.
     */
    int startFrame;
    int endFrame;
    /**
     * Density-scaled horizontal corrections that line each marker image up with the pixel it
     * marks.
     */
    private int startMarkerOffset;
    private int endMarkerOffset;
    /**
     * Set while a marker is dragged or nudged; onWaveformDraw then skips easing toward targetPos
     * until focus or key-up clears it.
     */
    private boolean markerMoved;
    private int startMarkerY;
    private int endMarkerBottom;
    /**
     * The pixel values last written to the time fields; -1 forces playbackTicker to rewrite them.
     */
    private int lastStartText;
    private int lastEndText;
    /**
     * Total waveform width in pixels from waveformView.getMaxPos; 0 until a song is loaded, which
     * makes clampToRange pin everything to 0.
     */
    private int maxPos;
    /**
     * Left edge of the visible waveform; updateMarkers moves it toward targetPos a step at a time.
     */
    private int scrollPos;         // pixels
    private int targetPos;        // pixels
    private boolean isDragging;
    /**
     * Scroll velocity in pixels from onFling, negated; each updateMarkers step moves by a
     * thirtieth of it and takes 80 off its size.
     */
    private int flingVel;

    private ImageButton playButton;
    /**
     * Span of the current preview in track milliseconds; updateMarkers stops playback once the
     * position reaches playEndMs.
     */
    private int playStartMs;
    private int playEndMs;
    /**
     * Milliseconds to add to the player's position when only a byte subset of the file is loaded,
     * so the sum is track time.
     */
    private int playOffset;
    /**
     * Read from preferences on the player thread; only when true does playAt try loading just the
     * played byte range.
     */
    private boolean seekSupported;
    /**
     * Measured waveform width, refreshed on every onWaveformDraw; half of it is subtracted to
     * centre a position on screen.
     */
    private int viewWidth;


    /**
     * Time of the last progress-bar update, used to throttle updates from the decode callback.
     */
    private long lastProgressTime;
    /**
     * Cleared when the load dialog is cancelled; the decode callback returns it, and when false
     * after decoding the screen finishes.
     */
    private boolean loadingActive;

    private boolean releaseOnExit = false;
    /**
     * Set after a list tap; loadWaveform then starts playback as soon as the waveform is ready.
     */
    private boolean autoPlay = false;
    /**
     * Positions captured at drag start; each move adds the finger's travel to these, not to the
     * current values.
     */
    private int dragStartStart, dragStartEnd, dragStartScroll;
    private float touchStartX;
    private String extension;
    private File sourceFile;
    /**
     * onDestroy deletes this file and row when tempPath is non-null; initState sets both to null.
     */
    private Uri tempUri;
    private String tempPath;
    private String artistName;
    private String songTitle;
    private String appName;
    /**
     * "record" stands for no song chosen: onCreateOptionsMenu shows no menu items while it holds
     * this value.
     */
    private String selectedPath = "record";
    private String serviceUrl;
    /**
     * Request body that fetchOnlineList passes, with responseFormat, to RequestBuilder.build.
     */
    private String requestJson = "{\"name\":\"sur_ringtones\"}";

    private String responseFormat = "json";

    /**
     * The adapters keep these very list objects as their model, so filterSongs edits them in place
     * and selectSong's positions index the filtered lists.
     */
    private ArrayList<StatusInfo> localSongs = new ArrayList<>();
    private ArrayList<StatusInfo> onlineSongs = new ArrayList<>();

    private Toolbar toolbar;
    private ImageView backButton, nextButton;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView searchIcon, searchBackIcon, searchClearIcon;
    private Button offlineTabButton, onlineTabButton;
    private ImageView offlineTabIcon, onlineTabIcon;

    private RecyclerView localList, onlineList;
    private LocalSongAdapter localAdapter;
    private OnlineSongAdapter onlineAdapter;
    private boolean isOnlineMode = false;
    /**
     * Set by setupOnlineList; the first row bound afterwards is selected automatically, then the
     * flag is cleared.
     */
    private boolean firstBind = true;
    /**
     * Counts tab clicks, including the one startUpdates performs; the sixth since the last ad
     * shows another and resets the count.
     */
    private int clickCount = 0;
    private int clickLimit = 5;
    /**
     * Song currently loaded or being saved; onSaveComplete rewrites its path and duration before
     * handing it to AppState.
     */
    private StatusInfo selectedSong;

    /**
     * Starts the 100 ms text refresh loop. It then fires the online tab's click handler, so the
     * screen switches to the online list; the local scan setupActionBar started then shows
     * nothing.
     */
    private void startUpdates() {
        // First text refresh in 100 ms; playbackTicker then keeps posting itself.
        handler.postDelayed(playbackTicker, 100);
        onlineTabIcon.performClick();

    }

    /**
     * The range bar drives the saved range. Values become milliseconds and are truncated to whole
     * seconds, so 12,345 ms gives startSec 12. startFrame and endFrame are recomputed from those
     * seconds, and a loaded player jumps to the new start.
     */
    RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, final Object minValue, final Object maxValue) {
            Log.d("music3434_12_min", String.valueOf(minValue));
            Log.d("music3434_12_max", String.valueOf(maxValue));
            // The bar reports Double values; AppUtils converts each to milliseconds before the
            // truncation to seconds.
            int startTimeMs = AppUtils.rangeValueToMs((Double) minValue);
            startSec = startTimeMs / 1000;
            endSec = AppUtils.rangeValueToMs((Double) maxValue) / 1000;
            Log.e("Start", "" + startSec);
            Log.e("end", "" + endSec);
            // Frames come from the truncated seconds, so the saved clip starts on a whole second
            // even when the bar sits between two.
            startFrame = waveformView.secondsToFrames(startSec);
            endFrame = waveformView.secondsToFrames(endSec);

            // Null until the player thread in loadSoundFile publishes a prepared player.
            if (mediaPlayer != null) {
                // Seeks to the untruncated start, so a preview can begin a fraction of a second
                // away from where the saved clip begins.
                mediaPlayer.seekTo(AppUtils.rangeValueToMs((Double) minValue));
            }

        }


    };

    /**
     * Runs on LoadSongsTask's worker thread. Rows come from MediaStore's music entries, skipping
     * any whose title contains "audio" and any whose path fails isAudioFile, and the result is
     * sorted by title ignoring case.
     */
    private ArrayList<StatusInfo> queryLocalSongs() {
        ArrayList<StatusInfo> songs = new ArrayList<>();

        // columns to retrieve
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
        };
        // Only rows with IS_MUSIC set are returned; the SQL order is replaced by the
        // case-insensitive sort below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, MediaStore.Audio.Media.TITLE + " ASC");
        int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int displayCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

        while (cursor.moveToNext()) {
            // String.contains is case-sensitive, so "My audio" is skipped but "Audio Notes" is
            // kept.
            if (cursor.getString(titleCol).contains("audio")) {
                continue;
            }
            String filePath = cursor.getString(dataCol);
            if (!isAudioFile(filePath)) {
                continue;
            }
            StatusInfo song = new StatusInfo();
            cursor.getLong(idCol);
            song.title = cursor.getString(titleCol);
            song.path = filePath;
            // timestamp holds the track length in milliseconds from the DURATION column.
            song.timestamp = cursor.getLong(durationCol);
            // thumbnail holds the display name, which is the text the list rows show.
            song.thumbnail = cursor.getString(displayCol);
            songs.add(song);
        }
        cursor.close();

        // Ignoring case puts "apple" before "Banana" however the two are capitalised.
        Collections.sort(songs, new Comparator<StatusInfo>() {
            @Override
            public int compare(final StatusInfo object1, final StatusInfo object2) {
                return object1.getTitle().compareToIgnoreCase(object2.getTitle());
            }
        });
        return songs;
    }

    /**
     * Rescans device music on a worker thread, preselects the first song and, back on the UI
     * thread, shows and loads it unless the online tab has taken over meanwhile.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the list object itself, so the adapter built later in setupLocalList wraps
            // this new list.
            localSongs = queryLocalSongs();
            if (localSongs.size() > 0) {
                // The first song after sorting is preselected, so the screen opens with something
                // loaded.
                selectedSong = localSongs.get(0);
                selectedPath = selectedSong.getPath();
            } else {
                // No songs leaves the "record" marker, which later shows the not-found toast and
                // an empty menu.
                selectedPath = "record";
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A scan the online tab has replaced since it started shows nothing.
            if (isOnlineMode) {
                return;
            }

            // Shows the local list, builds its adapter and starts loading the preselected song.
            if (!selectedPath.equals("record")) {
                localList.setVisibility(View.VISIBLE);
                onlineList.setVisibility(View.GONE);

                setupLocalList();
                loadSoundFile();
                // Rebuilds the menu now that selectedPath is a real song.
                refreshViews();

            } else if (localSongs.size() == 0) {
                showToast(getString(R.string.music_not_found_error));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SongEditActivity.this, R.style.AlertDialogTheme);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Loading music...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Empties the current list on the UI thread before the scan runs.
            localSongs.clear();
        }

    }

    /**
     * Runs first in onCreate, so handler exists before initLayout's updateMarkers may post to it;
     * appName later names the download folder.
     */
    private void initState() {
        tempPath = null;
        tempUri = null;

        mediaPlayer = null;
        isPlaying = false;
        soundFile = null;
        markerMoved = false;
        handler = new Handler();
        appName = getResources().getString(R.string.app_name);
    }

    /**
     * loadWaveform caps endPos at maxPos right after this call.
     */
    private void setDefaultRange() {
        startPos = waveformView.secondsToPixels(0);
        endPos = waveformView.secondsToPixels(maxPos);
    }

    /**
     * Returns from the last dot to the end, dot included: "/m/song.mp3" gives ".mp3". A dot in a
     * folder name is taken when the file name has none, so "/a.b/song" gives ".b/song"; with no
     * dot at all substring receives -1 and throws.
     */
    private String getExtension(String path) {
        int indexOfDot = path.lastIndexOf('.');
        return path.substring(indexOfDot, path.length());

    }

    /**
     * Rewrites a time field only when its pixel value changed and the field is not focused, so
     * text being typed is never overwritten.
     */
    private Runnable playbackTicker = new Runnable() {
        public void run() {
            if (startPos != lastStartText && !startText.hasFocus()) {
                startText.setText(formatPosition(startPos));
                lastStartText = startPos;
            }

            if (endPos != lastEndText && !endText.hasFocus()) {
                endText.setText(formatPosition(endPos));
                lastEndText = endPos;
            }
            // Re-posts itself, so the refresh runs every 100 ms while the activity lives.
            handler.postDelayed(playbackTicker, 100);

        }
    };

    // Play Button
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // Always starts from the selection's left edge; a second press stops playback because
            // playAt toggles.
            playAt(startPos);
        }
    };

    /**
     * Play the audio between selected range
     */
    private synchronized void playAt(int startPos) {
        // Acts as a toggle: a call while playing only stops, so the adapters' playAt(-1) stops any
        // preview and otherwise does nothing.
        if (isPlaying) {
            stopPlayback();
            return;
        }

        // Null until the player thread publishes, so taps during loading are ignored.
        if (mediaPlayer == null) {
            // not initialized yet
            return;
        }
        if (startPos == -1) {
            return;
        }

        try {
            // The parameter shadows the field; this.startPos is the selection's left edge.
            this.playStartMs = waveformView.pixelsToMillisecs(startPos);
            // The end is picked from where playback starts: with a selection of 100..300 px,
            // starting at 50 plays to 100, at 350 plays to maxPos, and at 150 plays to 300.
            if (startPos < this.startPos) {
                this.playEndMs = waveformView.pixelsToMillisecs(this.startPos);
            } else if (startPos > this.endPos) {
                this.playEndMs = waveformView.pixelsToMillisecs(this.maxPos);
            } else {
                this.playEndMs = waveformView.pixelsToMillisecs(this.endPos);
            }

            // 0 means the player holds the whole file, so its position already equals track time.
            this.playOffset = 0;
            // The played span in frames and seconds; the fields startFrame, endFrame and endSec keep
            // the range saveRingtone writes.
            int playEndSec;
            int playStartFrame = waveformView.secondsToFrames(this.playStartMs * 0.001);

            int playEndFrame = waveformView.secondsToFrames(this.playEndMs * 0.001);

            // Byte positions in sourceFile; both must be non-negative for the subset path below.
            int startByte = soundFile.frameToByteOffset(playStartFrame);
            int endByte = soundFile.frameToByteOffset(playEndFrame);

            // With seeking off, the already prepared full-file player is reused and the seekTo
            // further down positions it.
            if (seekSupported && startByte >= 0 && endByte >= 0) {
                // seek supported
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileInputStream subsetInputStream =
                            new FileInputStream(sourceFile.getAbsolutePath());
                    // Loads only the bytes being played, so the player's time 0 is playStartMs;
                    // playOffset below bridges that, e.g. 12,000 ms plus a player position of 500
                    // gives 12,500 ms.
                    mediaPlayer.setDataSource(
                            subsetInputStream.getFD(), startByte, endByte - startByte);
                    mediaPlayer.prepare();
                    // The player keeps its own handle to the descriptor after prepare, so the
                    // stream can be closed here.
                    subsetInputStream.close();
                    playEndSec = mediaPlayer.getDuration() / 1000;
                    // After a subset is prepared, the played span is reset to 0 and to the
                    // subset's length in whole seconds.
                    playStartFrame = waveformView.secondsToFrames(0.0);
                    playEndFrame = waveformView.secondsToFrames(playEndSec);
                    playOffset = this.playStartMs;
                } catch (Exception e) {
                    // fall-back in case of failure
                    System.out.println(
                            "Exception trying to play file subset");
                    // On any failure the whole file is loaded again with offset 0, so seekTo below
                    // positions it.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    playEndSec = mediaPlayer.getDuration() / 1000;
                    playStartFrame = waveformView.secondsToFrames(0.0);
                    playEndFrame = waveformView.secondsToFrames(playEndSec);
                    playOffset = 0;
                }
            }

            // Natural end of the media clears the playing state and the button, the same as a
            // manual stop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(MediaPlayer arg0) {
                    stopPlayback();
                }
            });

            isPlaying = true;

            // Only the full-file case needs a seek; a subset player already starts at playStartMs.
            if (playOffset == 0) {
                mediaPlayer.seekTo(this.playStartMs);
            }
            mediaPlayer.start();
            // Places the playhead now; onWaveformDraw keeps calling updateMarkers while isPlaying
            // holds.
            updateMarkers();

            updatePlayButton();
        } catch (Exception e) {
            // Any failure, such as prepare throwing, shows the play-error dialog, whose OK closes
            // the screen.
            showErrorResource(e, R.string.play_error);
        }
    }

    // Stop Audio
    private synchronized void stopPlayback() {
        // Pauses rather than stops, so the player stays prepared and the next playAt can seek and
        // start at once.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Clears the playhead by passing -1 as the playback position.
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    private void stopAndSave() {
        if (isPlaying) {
            stopPlayback();
        }

        // The title is fixed, so every save goes to the same file name and replaces the previous
        // one.
        saveRingtone("ivTemp");
    }


    /**
     * Turns typed seconds into marker pixels for the focused field only; the ticker's own setText
     * calls target unfocused fields, so they cause no update here.
     */
    private TextWatcher timeTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (startText.hasFocus()) {
                try {
                    // "12.5" becomes secondsToPixels(12.5); anything Double.parseDouble rejects
                    // leaves the marker where it was. Only the pixels change, while the saved
                    // range comes from startSec and startFrame.
                    startPos = waveformView.secondsToPixels(
                            Double.parseDouble(startText.getText().toString()));
                    updateMarkers();
                } catch (NumberFormatException e) {
                }
            }
            if (endText.hasFocus()) {
                try {
                    endPos = waveformView.secondsToPixels(
                            Double.parseDouble(endText.getText().toString()));
                    updateMarkers();
                } catch (NumberFormatException e) {
                }
            }
        }
    };

    /**
     * Runs on DownloadSongTask's worker thread. It opens the URL once for the length, streams it
     * again into app storage, reads the duration from the saved file and adds a MediaStore row;
     * any exception returns false and leaves the selection unchanged.
     */
    private boolean downloadSong(int position) {
        try {
            URL url = new URL(onlineSongs.get(position).getPath());
            URLConnection connection = url.openConnection();
            connection.connect();

            // -1 when the server sends no length; the value is stored as SIZE either way.
            int length = connection.getContentLength();

            Log.d("ANDRO_ASYNC", "Length of file: " + length);

            // Keeps the dot, which musicFileName keeps: title "Rain", position 3 and ".mp3" give
            // "Rain3.mp3". The adapters build the same name to find a cached download, so all
            // three places must stay in step.
            String extension = onlineSongs.get(position).getPath().substring(onlineSongs.get(position).getPath().lastIndexOf("."));
            Log.e("Extension", "" + extension);

            // Same name the adapters check for a cached copy, so a later tap finds this file
            // instead of downloading again.
            String path = buildLocalPath(onlineSongs.get(position).getTitle(), extension, position);

            File destFile = new File(path);
            // Try-with-resources closes both streams even when a read or write throws.
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(path)) {
                // read may fill less than the buffer, so only count bytes of each read are
                // written.
                byte data[] = new byte[2028];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            }

            String artistTitle = "" + getResources().getText(R.string.artist_name);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Reads the length from the saved file rather than the server; a missing duration
            // makes parseLong throw, which returns false.
            retriever.setDataSource(this, Uri.fromFile(destFile));
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            long songDuration = Long.parseLong(durationStr);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
            // The title gets the position appended, matching the number in the file name.
            values.put(MediaStore.MediaColumns.TITLE, onlineSongs.get(position).getTitle() + position);
            values.put(MediaStore.MediaColumns.SIZE, (long) length);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, artistTitle);
            values.put(MediaStore.Audio.Media.DURATION, songDuration);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Log.e("audio", "duaration is " + songDuration);

            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath()), values);
            // The selection only moves once the file and its row exist.
            selectedSong = onlineSongs.get(position);
            selectedPath = path;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Dismissed here only on failure; DownloadSongTask dismisses its own dialog after
            // either outcome.
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            return false;
        }
    }

    private void setEndOffset() {
        // Centres the end marker: with viewWidth 400, endPos 900 asks for offset 700 before
        // clamping.
        setOffset(endPos - viewWidth / 2);
    }

    /**
     * Ignored while a finger is down, so a drag keeps control of scrolling. With maxPos 1000 and
     * viewWidth 400, 900 becomes 800 and -50 becomes 0; the lower clamp runs last, so 0 wins when
     * maxPos is under half the width.
     */
    private void setOffset(int offset) {
        if (isDragging) {
            return;
        }
        targetPos = offset;
        if (targetPos + viewWidth / 2 > maxPos)
            targetPos = maxPos - viewWidth / 2;
        if (targetPos < 0)
            targetPos = 0;
    }

    private void setStartOffset() {
        // Centres the start marker on screen, subject to setOffset's clamps.
        setOffset(startPos - viewWidth / 2);
    }

    private void updateEndOffset() {
        updateOffset(endPos - viewWidth / 2);
    }

    private void updateStartOffset() {
        updateOffset(startPos - viewWidth / 2);
    }

    /**
     * Sets the target and redraws at once, for when a marker is released or nudged.
     */
    private void updateOffset(int offset) {
        setOffset(offset);
        updateMarkers();
    }

    /**
     * One animation step: while playing, the view follows the playhead; otherwise a fling coasts
     * or scrollPos eases toward targetPos. The new state then goes to waveformView and both
     * markers are laid out.
     */
    private synchronized void updateMarkers() {
        if (isPlaying) {
            // Adds playOffset so a subset player's position becomes track time.
            int now = mediaPlayer.getCurrentPosition() + playOffset;
            int playbackPos = waveformView.millisecondsToPixels(now);
            waveformView.setPlayback(playbackPos);
            // Keeps the playhead centred while playing, within setOffset's clamps.
            setOffset(playbackPos - viewWidth / 2);
            // Stops at the span's end, because the subset player may run on past it.
            if (now >= playEndMs) {
                stopPlayback();
            }
        }

        if (!isDragging) {
            if (flingVel != 0) {
                // flingVel 1200 moves 40 px this step and leaves 1120; once within ±80 the next
                // step zeroes it.
                int deltaV = flingVel / 30;
                if (flingVel > 80) {
                    flingVel -= 80;
                } else if (flingVel < -80) {
                    flingVel += 80;
                } else {
                    flingVel = 0;
                }

                scrollPos += deltaV;

                // Hitting either end stops the fling at once.
                if (scrollPos + (viewWidth / 2) > maxPos) {
                    scrollPos = maxPos - (viewWidth / 2);
                    flingVel = 0;
                }
                if (scrollPos < 0) {
                    scrollPos = 0;
                    flingVel = 0;
                }
                // Keeps the target on the current spot so easing does not pull back once the fling
                // ends.
                targetPos = scrollPos;
            } else {
                // Moves a tenth of the way, at least 1 px: from 0 toward 200 the steps go 20, then
                // 18, and within 10 px one pixel at a time.
                int delta = targetPos - scrollPos;
                if (delta > 10) {
                    scrollPos += delta / 10;
                } else if (delta > 0) {
                    scrollPos += 1;
                } else if (delta < -10) {
                    scrollPos += delta / 10;
                } else if (delta < 0) {
                    scrollPos -= 1;
                }
            }
        }


        // Hands selection and scroll to the waveform and asks it to redraw, which comes back
        // through onWaveformDraw.
        waveformView.setParameters(startPos, endPos, scrollPos);
        waveformView.invalidate();

        // Content descriptions carry the formatted time, so screen readers announce where each
        // marker sits.
        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatPosition(startPos));

        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatPosition(endPos));

        // Marker x in the container: with density 2 the offset is 92, so startPos 300 and
        // scrollPos 100 give 108.
        int startX = startPos - scrollPos - startMarkerOffset;
        // Visible while any part of it is on screen; once fully past the left edge it is hidden
        // and parked at x 0.
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                // The alpha is restored from a posted runnable rather than inline, and the flag is
                // set there too.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(255);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker's right edge lines up with endPos: width 50 with offset 96 at endPos 600
        // and scroll 100 gives x 546.
        int endX = endPos - scrollPos - endMarker.getWidth() + endMarkerOffset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(255);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        startMarker.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        startX, startMarkerY));

        // Anchored to the bottom: the waveform height minus the marker height minus the bottom
        // margin.
        endMarker.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        endX, waveformView.getMeasuredHeight()
                        - endMarker.getHeight() - endMarkerBottom));
    }

    /**
     * isOnlineMode is false during onCreate, so the local scan starts here; startUpdates then
     * switches to the online tab.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        if (!isOnlineMode) {
            new LoadSongsTask().execute();
        } else {
            fetchOnlineList();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private boolean isAudioFile(String path) {
        // Suffix checks are case-sensitive, so "SONG.MP3" is rejected; null or empty paths are
        // rejected too.
        return !TextUtils.isEmpty(path) && (path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".aac") || path.endsWith(".amr"));
    }

    /**
     * Loads whatever selectedPath names. Two threads run at once: one prepares a MediaPlayer and
     * sets the range bar's bounds, the other decodes the SoundFile and posts loadWaveform. Both
     * report failures through handleFatalError on the UI thread.
     */
    private void loadSoundFile() {
        sourceFile = new File(selectedPath);
        extension = getExtension(selectedPath);
        FileNameParts songName = new FileNameParts(this, selectedPath);
        String title = songName.title;
        songTitle = title;
        artistName = songName.artist;

        // With an artist the title becomes "Song - Artist"; without one it is just the song title.
        if (artistName != null && artistName.length() > 0) {
            title += " - " + artistName;
        }
        setTitle(title);

        lastProgressTime = System.currentTimeMillis();
        loadingActive = true;

        progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog clears loadingActive, which the decode callback passes back from
        // then on.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                loadingActive = false;
            }
        });
        progressDialog.show();

        final SoundFile.ProgressCallback progressListener =
                new SoundFile.ProgressCallback() {
                    public boolean onProgress(double fractionComplete) {
                        long now = System.currentTimeMillis();
                        // At most one bar update per 100 ms: with the default max of 100, fraction
                        // 0.37 shows 37.
                        if (now - lastProgressTime > 100) {
                            progressDialog.setProgress(
                                    (int) (progressDialog.getMax() * fractionComplete));
                            lastProgressTime = now;
                        }
                        return loadingActive;
                    }
                };

        // Reset before the threads start; the player thread reads the stored value from this
        // activity's preferences.
        seekSupported = false;
      /*
       * Create the media player in a background thread
       */

        Thread loadThread = new Thread() {
            public void run() {
                seekSupported = PreferenceHelper.isSeekSupported(getPreferences(MODE_PRIVATE));

                System.out.println("Seek test done, creating media player.");
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(sourceFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();

                    // The bar spans the player's full duration, starting at 0.
                    rangeSeekBar.setRangeValues(0.0, AppUtils.msToRangeValue(player.getDuration()));
                    Log.d("music3434_duration", String.valueOf(player.getDuration()));
                    Log.d("music3434_duration_min", String.valueOf((AppUtils.msToRangeValue(player.getDuration()))));

                    // Published only after prepare succeeds, so playAt's null check keeps an
                    // unprepared player out of use. The previous song's player is released.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = player;
                } catch (final IOException e) {
                    progressDialog.dismiss();

                    // Posted because the failure dialog has to be built on the UI thread.
                    Runnable toasterOfDoom = new Runnable() {
                        public void run() {
                            handleFatalError(
                                    "ReadError",
                                    getResources().getText(R.string.read_error),
                                    e);
                        }
                    };
                    handler.post(toasterOfDoom);
                }

            }
        };
        loadThread.start();

      /*
       * Load the sound file in a background thread
       */
        Thread loadThreadSoundFile = new Thread() {
            public void run() {
                try {
                    // A null result, rather than an exception, means the file's type is not
                    // handled.
                    soundFile = SoundFile.create(
                            sourceFile.getAbsolutePath(), progressListener);
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        String name = sourceFile.getName();
                        name = name.toLowerCase();
                        // Split on a literal dot: "Song.OGG" lowercases to "song.ogg" and reports
                        // "ogg", while "song" has one part and gets the no-extension message.
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            err = getResources().getString(
                                    R.string.bad_extension_error);
                            err += " " + components[components.length - 1];
                        }
                        final String finalErr = err;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                handleFatalError(
                                        "UnsupportedExtension",
                                        finalErr,
                                        new Exception());
                            }
                        };
                        handler.post(runnable);
                        return;
                    }
                } catch (final Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();

                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError(
                                    "ReadError",
                                    getResources().getText(R.string.read_error),
                                    e);
                        }
                    };
                    handler.post(runnable);
                    return;
                }
                progressDialog.dismiss();

                // Only a dialog left uncancelled leads to the waveform; a cancelled load closes
                // the screen instead.
                if (loadingActive) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            loadWaveform();
                        }
                    };
                    handler.post(runnable);
                } else {
                    finish();
                }
            }
        };
        loadThreadSoundFile.start();

    }

    /**
     * Runs on the UI thread once decoding is done. It resets scrolling, selects from the start and
     * draws; with autoPlay set it plays at once, though playAt returns quietly if the player
     * thread has not published yet.
     */
    private void loadWaveform() {

        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxPos = waveformView.getMaxPos();
        // -1 makes playbackTicker rewrite both time fields for the new song.
        lastStartText = -1;
        lastEndText = -1;
        isDragging = false;
        scrollPos = 0;
        targetPos = 0;
        flingVel = 0;
        setDefaultRange();
        if (endPos > maxPos) {
            endPos = maxPos;
        }

        updateMarkers();
        if (autoPlay) {
            playAt(startPos);
        }
    }

    /**
     * Runs on the UI thread through SaveSuccessRunnable. A file of 512 bytes or less is deleted
     * and reported while the screen stays open; otherwise the clip gets a MediaStore row, is
     * returned as the result and becomes AppState's music before the screen finishes.
     */
    final void onSaveComplete(CharSequence subTitle, String outPath, File outFile, int duration) {
        if (outFile.length() <= 512) {
            outFile.delete();
            new AlertDialog.Builder(SongEditActivity.this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        long fileSize = outFile.length();

        String songTitle = subTitle.toString();
        String artistTitle = "" + getResources().getText(R.string.artist_name);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, songTitle);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        // The MIME type is fixed whatever extension the saved file has.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artistTitle);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Log.e("audio", "duaration is " + duration);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        Uri newUri = getContentResolver().insert(uri, values);

        // The new row's Uri comes back to the caller as the result data.
        setResult(RESULT_OK, new Intent().setData(newUri));

        // Changes the selected song object itself, so anything else holding it sees the new path.
        selectedSong.path = outPath;
        // duration is in whole seconds here, so the song's duration ends up in milliseconds, the
        // unit CreateVideoService reads.
        selectedSong.duration = duration * 1000;
        AppState.trackDuration = selectedSong.duration;
        AppState.getInstance().setMusic(selectedSong);

        showAd();
        finish();

    }

    /**
     * Save ringtone
     */
    private void saveRingtone(final CharSequence title) {
        // Runs on the UI thread; it checks the range, shows a spinner and leaves the writing to
        // SaveRingtoneThread.
        Log.d("ringtone111_title", String.valueOf(title));
        // Writes startFrame..endFrame of the current SoundFile on a SaveRingtoneThread. That
        // thread dismisses the dialog stored in progressDialog.
        String outPath = buildOutputFile(title, extension);
        if (outPath == null) {
            Log.d("ringtone111_null", "null");
            showErrorResource(new Exception(), R.string.no_unique_filename);
            return;
        }

        // endSec is still 0 if the range bar was never moved. The bar's full maximum, in whole
        // seconds, then stands in, and the end frame follows it.
        if (endSec <= 0) {
            endSec = AppUtils.rangeValueToMs((Double) rangeSeekBar.getAbsoluteMaxValue()) / 1000;
            endFrame = waveformView.secondsToFrames(endSec);
        }

        final int startTime = startSec;
        final int endTime = endSec;

        // Both times are whole seconds, so the added 0.5 is cut off again: 45 and 15 give 30.
        final int duration = (int) ((double) (endTime - startTime) + 0.5);
        Log.d("ringtone111_startTime", String.valueOf(startTime));
        Log.d("ringtone111_endTime", String.valueOf(endTime));
        Log.d("ringtone111_startFrame", String.valueOf(startFrame));
        Log.d("ringtone111_endFrame", String.valueOf(endFrame));
        Log.d("ringtone111_duration", String.valueOf(duration));
        // Clips under ten seconds are refused with a toast and the screen stays open, so 3..12 (9
        // s) is rejected.
        if (duration < 10) {
            Toast.makeText(SongEditActivity.this, R.string.too_small_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Not cancellable, so the spinner stays up until the thread finishes.
        progressDialog = new ProgressDialog(SongEditActivity.this, R.style.AlertDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // duration goes on in whole seconds; onSaveComplete turns it into milliseconds.
        SaveRingtoneThread thread = new SaveRingtoneThread(this, outPath, title, duration);
        thread.start();
    }

    /**
     * Pixel position to seconds text; empty until the waveform has a sound file.
     */
    private String formatPosition(int pos) {
        if (waveformView != null && waveformView.isInitialized()) {
            return formatSeconds(waveformView.pixelsToSeconds(pos));
        }
        return "";
    }

    /**
     * Two decimal places, rounded: 12.5 gives "12.50" and 4.06 gives "4.06".
     */
    private String formatSeconds(double sec) {
        int seconds, remainder;
        seconds = (int) (sec);
        remainder = (int) (100.0 * (sec - (double) seconds) + 0.5);


        // Rounding can reach a full second: 7.996 gives remainder 100, which carries over to
        // "8.00".
        if (remainder >= 100) {
            seconds++;
            remainder -= 100;
            if (remainder < 10) remainder *= 10;
        }

        // Pads one digit so 6 hundredths prints as ".06", not ".6".
        if (remainder < 10) {
            return "" + seconds + ".0" + remainder;
        } else {
            return "" + seconds + "." + remainder;
        }
    }

    /**
     * Builds the output path in the temp directory, deleting any file already there
     */
    private String buildOutputFile(CharSequence title, String extension) {
        File dir = c.e.a.f.f;
        // mkdirs creates any missing levels and returns false without throwing if the directory
        // already exists.
        dir.mkdirs();

        File file = new File(dir, title + extension);
        if (file.exists()) {
            c.e.a.f.d(file);
        }
        // The path comes back whether or not a file was there, so a repeated title reuses one
        // name: "ivTemp" with ".mp3" gives ivTemp.mp3.
        return file.getAbsolutePath();
    }

    /**
     * Builds <files>/<appName>/Music/<name>, creating the folders first so the download can open
     * its output stream.
     */
    private String buildLocalPath(String title, String extension, int position) {
        File dir = new File(getFilesDir() + "/" + appName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File musicDir = new File(getFilesDir() + "/" + appName + "/Music");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        // Built by the same concatenation the adapters use, so "A/B", 0 and ".wav" resolve to the
        // same Music/A_B0.wav in all places.
        return getFilesDir() + "/" + appName + "/Music/" + musicFileName(title, position, extension);
    }

    /**
     * The position keeps equal titles from colliding, and '/' becomes '_' so a title adds no
     * directory level. "A/B", 2 and ".mp3" give "A_B2.mp3".
     */
    private String musicFileName(String title, int position, String extension) {
        return (title + position + extension).replace('/', '_');
    }

    private void showErrorResource(Exception e, int stringResourceId) {
        showResultDialog(e, getResources().getText(stringResourceId));
    }

    /**
     * A non-null exception means failure: it logs the trace, uses the failure title and sets
     * RESULT_CANCELED; null gets the success title. The dialog cannot be dismissed, so its OK,
     * which finishes the screen, is the only way out.
     */
    private void showResultDialog(final Exception exception, final CharSequence message) {
        CharSequence title;
        if (exception != null) {
            Log.e("", "Error: " + message);
            Log.e("", stackTraceToString(exception));
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void showKeyboard(EditText editText) {
        // Focus is requested before showSoftInput, which acts on the focused view; the cursor then
        // moves to the end of the text.
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        editText.setSelection(editText.getText().length());
    }

    private String stackTraceToString(Exception exception) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Auto-flush is on and printStackTrace writes whole lines, so the buffer holds the full
        // trace before toString.
        PrintWriter writer = new PrintWriter(outputStream, true);
        exception.printStackTrace(writer);
        return outputStream.toString();
    }

    /**
     * Load and save errors routed here show details in the result dialog, whose OK closes the
     * screen.
     */
    final void handleFatalError(
            final CharSequence errorInfo,
            final CharSequence details,
            final Exception exception) {
        Log.i("Ringdroid", "handleFatalError");
        showResultDialog(exception, details);
    }

    /**
     * Must run after setContentView; it wires the toolbar, tab and search controls that
     * startUpdates and the adapters rely on.
     */
    private void findViews() {
        localList = findViewById(R.id.rvMusicList);
        onlineList = findViewById(R.id.rvOnlineMusicList);
        toolbar = findViewById(R.id.toolbar);

        backButton = findViewById(R.id.ivBtnBack);
        nextButton = findViewById(R.id.ivBtnNext);
        searchLayout = findViewById(R.id.lLSearch);
        searchEdit = findViewById(R.id.EdtSearch);
        searchIcon = findViewById(R.id.IvSearch);
        searchBackIcon = findViewById(R.id.IvBack);
        searchClearIcon = findViewById(R.id.IvClear);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopAndSave only starts the thread, so this stores the source song first;
                // onSaveComplete stores it again with the saved path.
                stopAndSave();
                AppState.getInstance().setMusic(selectedSong);
            }
        });

        Button onlineButton = findViewById(R.id.btnOnline);
        Button offlineButton = findViewById(R.id.btnOffline);

        offlineTabButton = findViewById(R.id.viewOffline);
        onlineTabButton = findViewById(R.id.viewOnline);

        // Both tab backgrounds start white; only the icons show which tab is active.
        onlineTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        offlineTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));


        offlineTabIcon = findViewById(R.id.iv_Offline);
        onlineTabIcon = findViewById(R.id.iv_Online);

        offlineTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineTabIcon.setImageResource(R.drawable.pressed_offline);
                onlineTabIcon.setImageResource(R.drawable.unpressed_online);

                offlineTabButton.setVisibility(View.VISIBLE);

                // Cleared before the scan starts, because LoadSongsTask's onPostExecute discards
                // its result while online mode is set.
                isOnlineMode = false;

                // Shares one counter with the online tab.
                if (clickCount >= clickLimit) {
                    clickCount = 0;
                    showAd();
                } else {
                    clickCount++;
                }
                // Stops any preview the same way stopPlayback does, so the rescan starts quietly.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                waveformView.setPlayback(-1);
                isPlaying = false;
                updatePlayButton();

                new LoadSongsTask().execute();

            }
        });

        onlineTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineTabIcon.setImageResource(R.drawable.unpressed_offline);
                onlineTabIcon.setImageResource(R.drawable.pressed_online);

                // Setting this also makes a scan still running discard its result when it
                // finishes.
                isOnlineMode = true;

                if (clickCount >= clickLimit) {
                    clickCount = 0;
                    showAd();
                } else {
                    clickCount++;
                }

                // A fresh request each time; the online list is rebuilt from the response.
                fetchOnlineList();

            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard(searchEdit);
                // Shows the search bar and swaps the search icon for the back arrow.
                searchLayout.setVisibility(View.VISIBLE);
                searchBackIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);

            }
        });

        searchBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty query, which restores the
                // full list.
                searchEdit.setText("");
                hideKeyboard();
                searchLayout.setVisibility(View.GONE);
                searchBackIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);

            }
        });

        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Filters the current tab's adapter, once its list has loaded.
                if (isOnlineMode) {
                    if (onlineAdapter != null) {
                        onlineAdapter.filterSongs(charSequence.toString());
                    }
                } else if (localAdapter != null) {
                    localAdapter.filterSongs(charSequence.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token, so a view must hold focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void setupOnlineList() {
        // Set before the new adapter binds, so its first bound row gets selected automatically.
        firstBind = true;
        // A new adapter over onlineSongs each time a response arrives.
        onlineAdapter = new OnlineSongAdapter(onlineSongs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        onlineList.setLayoutManager(layoutManager);
        onlineList.setItemAnimator(new DefaultItemAnimator());
        onlineList.setAdapter(onlineAdapter);
    }


    private void setupLocalList() {
        // Wraps the list LoadSongsTask just produced, marking its first song as selected.
        localAdapter = new LocalSongAdapter(localSongs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        localList.setLayoutManager(layoutManager);
        localList.setItemAnimator(new DefaultItemAnimator());
        localList.setAdapter(localAdapter);
    }

    /**
     * The options menu depends on whether a song is selected, so it is built again once a list
     * has loaded.
     */
    private void refreshViews() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows a full-screen ad through AdHelper; called on back, after a save and on every sixth tab
     * click.
     */
    private void showAd() {
        getBaseActivity();
        AdHelper.showStartAppInterstitial(this);
    }

    /**
     * The icon and the spoken label both follow isPlaying.
     */
    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.unpressed_pause);
            playButton.setContentDescription(
                    getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.unpressed_play);
            playButton.setContentDescription(
                    getResources().getText(R.string.play));
        }
    }


    private void applyTypeface() {
        TextView textView = findViewById(R.id.Titaltext);
        Typeface tf;
        tf = ResourcesCompat.getFont(this, R.font.montserratbold);
        textView.setTypeface(tf);


    }

    /**
     * Order matters: views must exist before listeners attach, and density must be read before the
     * marker offsets are scaled.
     */
    private void initLayout() {
        setContentView(R.layout.activity_add_music);
        findViews();
        RelativeLayout container = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), container);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Offsets are in density units: at density 3 the start offset is 138 px.
        startMarkerOffset = (int) (46 * density);
        endMarkerOffset = (int) (48 * density);
        startMarkerY = (int) (10 * density);
        endMarkerBottom = (int) (10 * density);

        // Play Start Duration
        startText = findViewById(R.id.starttext);
        startText.addTextChangedListener(timeTextWatcher);

        // Play End Duration
        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(timeTextWatcher);


        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);

        rangeSeekBar = findViewById(R.id.seekbar_snap);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);

        updatePlayButton();

        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);

        maxPos = 0;
        lastStartText = -1;
        lastEndText = -1;

        // initState has cleared soundFile, so this is skipped in onCreate and maxPos stays 0 until
        // loadWaveform.
        if (soundFile != null) {
            waveformView.setSoundFile(soundFile);
            waveformView.setDensity(density);
            maxPos = waveformView.getMaxPos();
        }

        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);

        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        // Lays the markers out once before any song is loaded.
        updateMarkers();
    }

    /**
     * Only with a network: it shows a blocking wait dialog, then posts the POST to serviceUrl on a
     * fresh handler so it runs after the current UI work, and the reply goes to
     * RingtoneResponseHandler.
     */
    private void fetchOnlineList() {

        try {
            if (AppUtils.isNetworkAvailable(this)) {

                waitDialog = new ProgressDialog(SongEditActivity.this, R.style.AlertDialogTheme);
                waitDialog.setCancelable(false);
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setMessage(getResources().getString(R.string.please_wait));
                waitDialog.show();
                waitDialog.setProgress(0);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AsyncHttpClient client = new AsyncHttpClient();
                        // 60,000 ms timeout for the request.
                        client.setTimeout(60000); // 60 sec.

                        try {
                            URL url = new URL(serviceUrl);
                            client.post(SongEditActivity.this,
                                    url.toString(),
                                    RequestBuilder.build(responseFormat, requestJson),
                                    new RingtoneResponseHandler());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                }, 0);

            } else {
                // Without a network only the toast appears; the current list stays as it was.
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which starts finishing the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // releaseOnExit starts false and the shown code never sets it, so the player is released
        // in onDestroy instead.
        if (releaseOnExit) {
            mediaPlayer.release();
        }
        showAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupActionBar or startUpdates can start an online fetch.
        serviceUrl = getString(R.string.web_service_url);
        getBaseActivity();
        AppUtils.prepareActivity(this);

        // Order matters: handler and state first, then views, then the list load, and startUpdates
        // last because it clicks the online tab found in findViews.
        initState();
        initLayout();
        setupActionBar();
        applyTypeface();
        startUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No song chosen shows an empty menu; otherwise menu_selection is shown without its clear
        // item.
        if (!TextUtils.isEmpty(selectedPath) && selectedPath.equals("record")) {
            menu.clear();
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_selection, menu);
            menu.removeItem(R.id.menu_clear);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops before releasing, then nulls the field so later callbacks see no player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        // Cleanup only runs when a temp file was recorded; a failed delete or missing permission
        // shows the error dialog.
        if (tempPath != null) {
            try {
                File tempFile = new File(tempPath);

                if (!tempFile.delete()) {
                    showErrorResource(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(tempUri, null, null);
            } catch (SecurityException e) {
                showErrorResource(e, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Space toggles playback from the selection's left edge.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            playAt(startPos);

            return true;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_done) {
            // Same path as the next button: save, then store the current song in AppState.
            stopAndSave();
            AppState.getInstance().setMusic(selectedSong);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMarkerFocus(MarkerView marker) {
        // Clearing markerMoved lets onWaveformDraw keep easing toward the marker's new centred
        // target.
        markerMoved = false;
        if (marker == startMarker) {
            setStartOffset();
        } else {
            setEndOffset();
        }
        // Redraws again 100 ms later.
        handler.postDelayed(new Runnable() {
            public void run() {
                updateMarkers();
            }
        }, 100);
    }

    @Override
    public void onMarkerEnter(MarkerView marker) {

    }

    @Override
    public void onWaveformDraw() {
        // Called on every waveform draw; calling updateMarkers invalidates again, so the loop runs
        // only while easing, playing or flinging.
        viewWidth = waveformView.getMeasuredWidth();
        if (targetPos != scrollPos && !markerMoved) {
            updateMarkers();
        } else if (isPlaying) {
            updateMarkers();
        } else if (flingVel != 0) {
            updateMarkers();
        }
    }

    @Override
    public void onMarkerDrag(MarkerView marker, float x) {
        // Blocks the easing in onWaveformDraw while the marker is held.
        markerMoved = true;

        float delta = x - touchStartX;

        // Moving the start marker shifts the whole selection: 100..300 dragged by 50 becomes
        // 150..350, but with maxPos 320 the end stops at 320 and the range shrinks.
        if (marker == startMarker) {
            startPos = clampToRange((int) (dragStartStart + delta));
            endPos = clampToRange((int) (dragStartEnd + delta));
        } else {
            // The end marker moves alone and cannot pass the start.
            endPos = clampToRange((int) (dragStartEnd + delta));
            if (endPos < startPos)
                endPos = startPos;
        }

        updateMarkers();
    }

    @Override
    public void onMarkerKeyUp() {
        // Key release lets easing resume and redraws.
        markerMoved = false;
        updateMarkers();
    }

    @Override
    public void onMarkerDragStart(MarkerView marker, float x) {
        // Scroll easing pauses and setOffset ignores changes until onMarkerDragEnd.
        isDragging = true;
        touchStartX = x;
        dragStartStart = startPos;
        dragStartEnd = endPos;
    }

    @Override
    public void onMarkerDragEnd(MarkerView marker) {
        // Recentres on the released marker and redraws.
        isDragging = false;
        if (marker == startMarker) {
            updateStartOffset();
        } else {
            updateEndOffset();
        }
    }

    @Override
    public void onMarkerNudge(MarkerView marker, int delta) {
        // Forward nudge. The start shifts both edges by how far the start actually moved: with
        // maxPos 1000, start 990 and delta 20, the start stops at 1000 and the end moves 10. The
        // end alone moves and is capped at maxPos.
        markerMoved = true;
        int tempStartPos = 0;

        if (marker == startMarker) {
            tempStartPos = startPos;
            startPos = tempStartPos + delta;

            if (startPos > maxPos) {
                startPos = maxPos;
            }
            endPos = endPos + (startPos - tempStartPos);

            if (endPos > maxPos) {
                endPos = maxPos;
            }

            updateStartOffset();
        }

        if (marker == endMarker) {
            endPos = endPos + delta;

            if (endPos > maxPos) {
                endPos = maxPos;
            }
            updateEndOffset();

        }

        updateMarkers();
    }

    @Override
    public void onMarkerNudgeBack(MarkerView marker, int delta) {
        // Backward nudge. For the start marker the end follows by the same applied amount: start
        // 5, end 100, delta 10 gives 0 and 95.
        markerMoved = true;
        int tempEndPos = 0;

        if (marker == startMarker) {
            tempEndPos = startPos;
            startPos = clampToRange(tempEndPos - delta);
            endPos = clampToRange(endPos - (tempEndPos - startPos));
            updateStartOffset();

        }

        if (marker == endMarker) {
            tempEndPos = endPos - delta;

            // When both edges coincide the end drags the start back with it; otherwise only the
            // end moves, clamped at 0.
            if (endPos == startPos) {
                endPos = startPos = clampToRange(tempEndPos);
            } else {
                endPos = clampToRange(tempEndPos);
            }
            updateEndOffset();

        }

        updateMarkers();
    }

    /**
     * Keeps a pixel inside 0..maxPos: with maxPos 1000, -5 gives 0 and 1200 gives 1000.
     */
    private int clampToRange(int x) {
        if (x < 0) {
            x = 0;
        } else if (x > maxPos) {
            x = maxPos;
        }
        return x;
    }

    @Override
    public void onTouchDown(float x) {
        // A touch stops any fling and records where the drag began.
        isDragging = true;
        touchStartX = x;
        dragStartScroll = scrollPos;
        flingVel = 0;
        touchDownTime = System.currentTimeMillis();
    }

    @Override
    public void onTouchMove(float x) {
        // Moving the finger left scrolls right: start scroll 200, down at x 300 and now at 250
        // gives 250.
        scrollPos = clampToRange((int) (dragStartScroll + (touchStartX - x)));
        updateMarkers();
    }

    @Override
    public void onFling(float vel) {
        isDragging = false;
        targetPos = scrollPos;

        // Negated so a leftward swipe, reported as negative velocity, scrolls forward.
        flingVel = (int) (-vel);
        updateMarkers();
    }

    @Override
    public void onTouchUp() {
        isDragging = false;
        targetPos = scrollPos;
        // A release within 300 ms counts as a tap, not a drag.
        if (System.currentTimeMillis() - touchDownTime < 300) {
            // touch event is just a click
            if (isPlaying) {
                // Tap x plus scrollPos is the tapped waveform pixel, converted to track
                // milliseconds.
                int pos = waveformView.pixelsToMillisecs(
                        (int) (touchStartX + scrollPos));
                if (pos >= playStartMs && pos < playEndMs) {
                    // Subtracts playOffset for a subset player: offset 12,000 and a tap at 15,000
                    // seeks to 3,000.
                    mediaPlayer.seekTo(pos - playOffset);
                } else {
                    stopPlayback();
                }
            } else {
                // While stopped, a tap plays from the tapped spot; playAt picks the end from where
                // that spot falls relative to the selection.
                playAt((int) (touchStartX + scrollPos));
            }
        }
    }

    @Override
    public void onMarkerDraw() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses and keeps the player, so returning to the screen needs no reload.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Parses a JSON reply whose "result" array holds one object per song and swaps the online list
     * in when at least one song arrived.
     */
    private class RingtoneResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);

            if (response != null) {
                try {
                    if (response.length() > 0) {
                        // The old online list is cleared before parsing, so a parse error part-way
                        // leaves only the songs read so far.
                        onlineSongs.clear();
                        //result is the webservice's root node name
                        JSONObject mainNode = new JSONObject(response);
                        JSONArray jsonArray = mainNode.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            String title = entry.getString("ring_name");
                            // Spaces become %20 so the path can be opened as a URL.
                            String path = entry.getString("ring_file_thumb_path").replace(" ", "%20");
                            String duration = entry.getString("ring_duration");
                            StatusInfo song = new StatusInfo();
                            song.setPath(path);
                            song.setTitle(title);
                            // A non-numeric ring_duration throws NumberFormatException, caught
                            // below.
                            song.setTimestamp(Long.parseLong(duration));
                            song.setThumbnail(title);
                            song.setDuration(i);
                            onlineSongs.add(song);
                        }
                        if (onlineSongs.size() > 0) {
                            // Switches to the online list and builds a new adapter over it.
                            localList.setVisibility(View.GONE);
                            onlineList.setVisibility(View.VISIBLE);
                            setupOnlineList();
                            refreshViews();
                        } else {
                            showToast(getString(R.string.no_data_available));
                        }
                        waitDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    waitDialog.dismiss();

                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            // Failure dismisses the wait dialog and shows a toast; the current list stays.
            waitDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            waitDialog.dismiss();
        }
    }

    /**
     * Shows the device songs. Its model is the activity's localSongs list, songArrayList is a full
     * copy for filtering, and each song's favorite flag marks the highlighted row.
     */
    public class LocalSongAdapter extends RecyclerView.Adapter<LocalSongAdapter.LocalViewHolder> {

        /**
         * Row last loaded; -1 after filtering so the next tap loads even at the same row number.
         */
        int selectedIndex = 0;
        /**
         * Original index of the highlighted song, used to highlight it again once the filter is
         * cleared.
         */
        int selectedId = 0;

        private ArrayList<StatusInfo> model;
        List<StatusInfo> songArrayList;


        public LocalSongAdapter(ArrayList<StatusInfo> list) {
            this.model = list;

            // Highlights the first song and stores each song's original index for later
            // highlighting.
            for (int i = 0; i < model.size(); i++) {
                if (i == 0) {
                    model.get(i).setFavorite(true);
                } else {
                    model.get(i).setFavorite(false);
                }

                model.get(i).setPosition(i);
            }
            songArrayList = new ArrayList<>();
            songArrayList.addAll(model);
        }

        @Override
        public int getItemCount() {
            return model.size();
        }

        public void filterSongs(String query) {

            // Case-insensitive substring match: "ra" keeps "Rain" and "Terra".
            query = query.toLowerCase(Locale.getDefault());
            model.clear();

            if (query.length() == 0) {
                // The empty query restores the full list in its original order, so row i is the
                // song whose stored position is i.
                model.addAll(songArrayList);

                for (int i = 0; i < model.size(); i++) {
                    if (selectedId == i) {
                        model.get(i).setFavorite(true);
                    } else {
                        model.get(i).setFavorite(false);
                    }
                }
            } else {
                selectedIndex = -1;
                for (StatusInfo song : songArrayList) {
                    if (song.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                        model.add(song);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final LocalViewHolder holder, final int position) {
            holder.nameText.setText(model.get(position).thumbnail);

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stores the original index, not the row number, so highlighting survives a
                    // filter.
                    selectedId = model.get(position).getPosition();
                    for (int i = 0; i < model.size(); i++) {

                        if (i == position) {
                            model.get(i).setFavorite(true);
                        } else {
                            model.get(i).setFavorite(false);

                        }
                    }
                    // Resets the range bar and stops any preview before the next song loads.
                    rangeSeekBar.resetSelectedValues();
                    playAt(-1);

                    // The position indexes the filtered list, which is the same object as
                    // localSongs.
                    selectSong(position);
                    // loadWaveform runs later from a posted runnable, so setting this now still
                    // starts the new song.
                    autoPlay = true;
                    LocalSongAdapter.this.notifyDataSetChanged();

                }
            });

            if (!model.get(position).favorite) {
                holder.iconView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.iconView.setImageResource(R.drawable.pressed_music);
            }
        }

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_items, parent, false);
            return new LocalViewHolder(view);
        }

        /**
         * Loads only when the tapped row differs from the last one; either way the row becomes
         * selectedIndex.
         */
        public void selectSong(int position) {
            if (selectedIndex != position) {
                selectedSong = localSongs.get(position);
                selectedPath = selectedSong.getPath();
                loadSoundFile();
            }
            selectedIndex = position;
        }

        public class LocalViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            ImageView iconView;

            public LocalViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.radioMusicName);
                iconView = view.findViewById(R.id.leftimg);
            }
        }
    }

    /**
     * Shows the online songs over onlineSongs. A tap loads a cached download from app storage, or
     * downloads it first with DownloadSongTask.
     */
    public class OnlineSongAdapter extends RecyclerView.Adapter<OnlineSongAdapter.OnlineViewHolder> {

        int selectedIndex = 0;
        int selectedId = 0;

        private ArrayList<StatusInfo> model;
        List<StatusInfo> songArrayList;


        public OnlineSongAdapter(ArrayList<StatusInfo> list) {
            this.model = list;

            for (int i = 0; i < model.size(); i++) {
                if (i == 0) {
                    model.get(i).setFavorite(true);
                } else {
                    model.get(i).setFavorite(false);
                }

                model.get(i).setPosition(i);
            }
            songArrayList = new ArrayList<>();
            songArrayList.addAll(model);
        }

        @Override
        public int getItemCount() {
            return model.size();
        }

        public void filterSongs(String query) {

            query = query.toLowerCase(Locale.getDefault());
            model.clear();
            Log.e("chartext..", "..." + query.length());

            if (query.length() == 0) {
                model.addAll(songArrayList);

                for (int i = 0; i < model.size(); i++) {
                    if (selectedId == i) {
                        model.get(i).setFavorite(true);
                    } else {
                        model.get(i).setFavorite(false);
                    }
                }
            } else {
                selectedIndex = -1;
                for (StatusInfo song : songArrayList) {
                    if (song.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                        model.add(song);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final OnlineViewHolder holder, final int position) {
            holder.nameText.setText(model.get(position).thumbnail);

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String extension = onlineSongs.get(position).getPath().substring(onlineSongs.get(position).getPath().lastIndexOf("."));
                    Log.e("Extension", "" + extension);

                    // Looks for the cached file at the same path buildLocalPath writes.
                    File file = new File(getFilesDir() + "/" + appName + "/Music/"
                            + musicFileName(model.get(position).getTitle(), position, extension));

                    if (!file.exists()) {

                        selectedId = model.get(position).getPosition();
                        for (int i = 0; i < model.size(); i++) {

                            if (i == position) {
                                model.get(i).setFavorite(true);
                            } else {
                                model.get(i).setFavorite(false);

                            }
                        }

                        // Not cached: highlight now and download; selectedIndex goes along as the
                        // previous row.
                        new DownloadSongTask(position, model, selectedIndex, selectedId).execute();

                    } else {

                        selectedId = model.get(position).getPosition();
                        for (int i = 0; i < model.size(); i++) {

                            if (i == position) {
                                model.get(i).setFavorite(true);
                            } else {
                                model.get(i).setFavorite(false);

                            }
                        }

                        // Cached: reset the range and stop any preview, then load the file
                        // directly.
                        rangeSeekBar.resetSelectedValues();
                        playAt(-1);

                        selectSong(position);
                        autoPlay = true;
                        try {
                            OnlineSongAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            //If Music Screen Opened First Time
            if (firstBind) {
                // Forces selectSong or the download to load this row even if selectedIndex
                // matched.
                selectedIndex = -1;

                String extension = onlineSongs.get(position).getPath().substring(onlineSongs.get(position).getPath().lastIndexOf("."));
                Log.e("Extension", "" + extension);

                File file = new File(getFilesDir() + "/" + appName + "/Music/"
                        + musicFileName(model.get(position).getTitle(), position, extension));


                if (!file.exists()) {

                    selectedId = model.get(position).getPosition();
                    for (int i = 0; i < model.size(); i++) {

                        if (i == position) {
                            model.get(i).setFavorite(true);
                        } else {
                            model.get(i).setFavorite(false);
                        }
                    }

                    new DownloadSongTask(position, model, selectedIndex, selectedId).execute();

                } else {
                    selectedId = model.get(position).getPosition();
                    for (int i = 0; i < model.size(); i++) {

                        if (i == position) {
                            model.get(i).setFavorite(true);
                        } else {
                            model.get(i).setFavorite(false);
                        }
                    }

                    rangeSeekBar.resetSelectedValues();
                    playAt(-1);

                    selectSong(position);

                    autoPlay = true;
                    try {
                        // Only this row is refreshed here, since binding is still under way.
                        OnlineSongAdapter.this.notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cleared so later binds don't auto-select again.
                firstBind = false;
            }

            if (!model.get(position).favorite) {
                holder.iconView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.iconView.setImageResource(R.drawable.pressed_music);
            }
        }

        @Override
        public OnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_items, parent, false);
            return new OnlineViewHolder(view);
        }

        /**
         * Rebuilds the cached file's path the same way buildLocalPath does and loads it when the
         * row changed.
         */
        public void selectSong(int position) {
            if (selectedIndex != position) {
                String extension = onlineSongs.get(position).getPath().substring(onlineSongs.get(position).getPath().lastIndexOf("."));
                Log.e("Extension", "" + extension);

                selectedSong = onlineSongs.get(position);
                selectedPath = getFilesDir() + "/" + appName + "/Music/" + musicFileName(onlineSongs.get(position).getTitle(), position, extension);
                loadSoundFile();
            }
            selectedIndex = position;
        }

        public class OnlineViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ImageView iconView;

            public OnlineViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.radioMusicName);
                iconView = view.findViewById(R.id.leftimg);
            }
        }

        /**
         * Downloads one song in the background, then stops any preview and loads the file.
         * downloadSong changes selectedPath only on success; a failed download is reported and
         * loads nothing.
         */
        private class DownloadSongTask extends AsyncTask {
            ProgressDialog progressDialog;
            int position;
            int previousPosition;

            private DownloadSongTask(int position, List musicModalList, int previousPosition, int current) {
                this.position = position;
                this.previousPosition = previousPosition;
            }


            @Override
            protected Object doInBackground(Object[] objects) {
                // Returns downloadSong's Boolean, which onPostExecute casts back.
                return downloadSong(position);
            }


            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Reset the range and stop any preview whatever the download's outcome.
                rangeSeekBar.resetSelectedValues();
                playAt(-1);
                progressDialog.dismiss();

                // previousPosition is the adapter's selectedIndex when the task was created. -1,
                // from a filter or the first bind, forces the load. A failed download says so.
                if (!(Boolean) o) {
                    showToast(getString(R.string.something_went_wrong_message));
                } else if (previousPosition != position) {
                    loadSoundFile();
                }
                previousPosition = position;

                // Set even after a failed download; it only matters once loadWaveform runs.
                autoPlay = true;

                try {
                    onlineAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A blocking dialog, dismissed in onPostExecute after either outcome.
                progressDialog = new ProgressDialog(SongEditActivity.this, R.style.AlertDialogTheme);
                progressDialog.setTitle(getResources().getString(R.string.please_wait));
                progressDialog.setMessage(getString(R.string.downloading_music));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }


    }


}
