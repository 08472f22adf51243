/*
 * Turns the photos chosen on an earlier screen into short videos. It decorates one photo at a time
 * with a brush layer, frame animations and bitmap or text stickers, then captures the editing area
 * into JPEG frames that CreateVideoService encodes. Music comes from a MediaStore query or a
 * server list: a chosen file is decoded into a SoundFile for the waveform while a second thread
 * prepares a MediaPlayer, and the markers, range bar and time fields all edit one
 * startPosition/endPosition pair in waveform pixels. The network lists (categories, backgrounds,
 * brushes, stickers, animations, ringtones) share the requestDialog field, and each callback
 * builds a new adapter from the response. onCreate needs its order: views first, then listeners,
 * then the photos (whose last step clicks the animation tab), then initFields, which creates the
 * handler that the marker ticker posts to.
 */
package wa.vdostatus.maker;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.adapters.AnimationAdapter;
import wa.vdostatus.maker.adapters.AssetListAdapter;
import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.BrushListAdapter;
import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.BrushAssetListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.adapters.ImageListAdapter;
import wa.vdostatus.maker.adapters.UnusedAdapterB;
import wa.vdostatus.maker.audio.SoundFile;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.dialog.AdDialogHelper;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.g.DrawConfig;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.imagesticker.StickerEditListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.imagesticker.TextSticker;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.models.ImageItem;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.services.CreateVideoService;
import wa.vdostatus.maker.stickers.Sticker;
import wa.vdostatus.maker.stickers.StickerGroup;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.stickers.TextStickerItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.ColorFilterUtils;
import wa.vdostatus.maker.utils.DragTouchListener;
import wa.vdostatus.maker.utils.FileNameParts;
import wa.vdostatus.maker.utils.FrameAnimationWrapper;
import wa.vdostatus.maker.utils.MakerApplication;
import wa.vdostatus.maker.utils.MediaItem;
import wa.vdostatus.maker.utils.PreferenceHelper;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * The editor screen. It hosts the sticker canvas, waveform and markers and holds the image, brush
 * and audio state for one edit. onAction routes every row tap by the tapped view's id; the other
 * interfaces receive sticker, clip, marker and waveform events. It switches between local and
 * online music, downloads tracks, positions waveform markers, saves the trimmed selection, and
 * fetches background and brush categories.
 *
 * Its public static views and flags are read and written from other classes. The static fields
 * of EditTextActivity, StickerView and StickerImageView act as shared state between this screen
 * and the text editor.
 *
 * In onActivityResult, requests 1 and 2 lead to cropping with 98, 3 adds a text sticker, 4 edits
 * the current one, 6 adds a default one, and 101 applies a chosen song.
 */
public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener,
        StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Found in findViews. Its click copies EditTextActivity's start colour and typeface onto the
     * selected text sticker and leaves that sticker's shadow colour as it is.
     */
    public static ImageView colorButton;
    public static ImageView fontButton;
    /**
     * Set in findViews, so it refers to the editor that was created most recently.
     */
    public static EditorActivity instance;
    public static RelativeLayout transparencyLayout;
    public static ImageView copyButton;
    /**
     * Set to true by typing in the search box and to false by the clear button, by a category pick
     * and by findViews. Because it is static, one value is shared by every instance.
     */
    public static boolean isSearching = false;
    private StickerImageView stickerImageView;
    private HorizontalScrollView effectScroll;
    private HorizontalScrollView bottomScrollView;
    private ImageView closeEffectButton;
    private ImageView effectButton1;
    private ImageView effectButton2;
    private ImageView effectButton3;
    private ImageView effectButton4;
    private ImageView effectButton5;
    private ImageView effectButton6;
    private ImageView effectButton7;
    private ImageView backButton;
    private ImageView effectButton8;
    private RelativeLayout animationContainer;
    private ImageView saveButton;
    private ImageView effectButton9;
    private ImageView lockButton;
    private ImageView effectButton10;
    private TextView songNameText;
    private ImageView closeButton;
    private ImageView effectButton11;
    private ImageView changeSongButton;
    private FrameLayout bottomOverlay;
    private ImageView effectButton12;
    private WaveformView waveformView;
    private ImageView previewImage;
    private ImageView effectButton13;
    private MarkerView startMarker;
    private RelativeLayout editorLayout;
    private ImageView effectButton14;
    private MarkerView endMarker;
    private LinearLayout musicLayout;
    private ImageView effectButton15;
    private LinearLayout bottomToolbar;
    private RelativeLayout bottomLayout;
    private ImageView effectButton16;
    private RecyclerView backgroundList;
    private ImageView effectButton17;
    private ImageView clearSearchButton;
    private RecyclerView stickerRecycler;
    private ImageView effectButton18;
    private ImageView searchButton;
    private RecyclerView quotesRecycler;
    private ImageView deleteAnimationButton;
    /**
     * The waveform's measured width in pixels, read in onWaveformDraw. Half of it is used to
     * centre a position in the view, and it stays 0 until the first draw.
     */
    private int viewWidth;
    private RecyclerView categoryRecycler;
    private LinearLayout searchLayout;
    /**
     * The waveform's largest pixel position, taken from getMaxPos once a SoundFile is set. Marker
     * positions and the scroll offset are clamped against it.
     */
    private int maxPos;
    private RecyclerView animationRecycler;
    private EditText searchEditText;
    /**
     * Left edge of the selection, in waveform pixels; the start marker, the start field and
     * playback all read it.
     */
    private int startPosition;
    private RecyclerView photoRecycler;
    private ImageListAdapter2 imageAdapter;
    private RelativeLayout brushSizeLayout;
    /**
     * Right edge of the selection, in waveform pixels. The marker handlers keep it at or after
     * startPosition.
     */
    private int endPosition;
    private RecyclerView brushRecycler;
    private SeekBar brushSizeSeekBar;
    /**
     * Whether the start marker is currently drawn. updateMarkers changes its alpha only when this
     * flag flips.
     */
    private boolean startMarkerVisible;
    private LinearLayout addPhotoLayout;
    private LinearLayout brushLayout;
    private boolean endMarkerVisible;
    private LinearLayout addMusicLayout;
    private ImageView resetBrushButton;
    private LinearLayout animationTab;
    private LinearLayout mainLayout;
    private LinearLayout brushTab;
    private ImageView backgroundIcon;
    /**
     * Current horizontal scroll of the waveform in pixels. It is passed to setParameters and
     * subtracted from positions to place the markers.
     */
    private int scrollPos;
    private LinearLayout backgroundLayout;
    private ImageView musicIcon;
    /**
     * The offset that updateMarkers eases scrollPos towards when there is no fling. setOffset,
     * onTouchUp and onFling set it.
     */
    private int targetPos;
    private ImageView stickerIcon;
    /**
     * Remaining fling speed. updateMarkers moves the view by a thirtieth of it on each call and
     * takes 80 off it.
     */
    private int flingVel;
    private LinearLayout stickerTab;
    private ImageView animationIcon;
    private LinearLayout effectTab;
    private ImageView brushIcon;
    /**
     * Milliseconds already skipped by a byte-range data source. It is 0 when the player holds the
     * whole file, and the tap-to-seek code subtracts it.
     */
    private int playOffset;
    private LinearLayout quotesLayout;
    private ImageView textIcon;
    /**
     * The player position, in milliseconds, at which updateMarkers stops playback.
     */
    private int playEndMs;
    private LinearLayout resetLayout;
    private ImageView quotesIcon;
    /**
     * Created in initFields on the main thread, so updateRunnable, the marker alpha updates and
     * the load-error reports posted to it all run there.
     */
    Handler handler;
    private boolean isPlaying;
    /**
     * True from a touch-down or marker drag start until touch-up, drag end or fling. While it is
     * set, setOffset is ignored and updateMarkers does no easing.
     */
    private boolean scrolling;
    public FrameLayout fragmentContainer;
    private float scrollVelocity;
    private ImageView addPhotoButton;
    /**
     * One progress dialog shared by every category, sticker, background, brush and animation
     * request. The toggling request methods treat a non-null value as a dialog to close.
     */
    private ProgressDialog requestDialog;
    /**
     * Horizontal shift of the start marker, in pixels, that lines it up with the waveform; set
     * from the density in setupViews.
     */
    private int startMarkerOffset;
    private ImageView cameraButton;
    private int endMarkerOffset;
    private ImageView galleryButton;
    private int startMarkerY;
    private LinearLayout cameraView;
    private int endMarkerBottom;
    /**
     * Player for the song being trimmed or previewed. It stays null until prepareThread succeeds,
     * and releaseResources nulls it again.
     */
    private MediaPlayer mediaPlayer;
    private RecyclerView localMusicRecycler;
    private AppState appState;
    private ImageView closeTransparencyButton;
    private RecyclerView onlineMusicRecycler;
    private StickerView stickerView;
    private SeekBar opacitySeekBar;
    /**
     * Selection flags for the background categories, kept in parallel with categoryItems while
     * categoryType is 1.
     */
    private List<Boolean> backgroundCategoryEnabled = new ArrayList<>();
    /**
     * After refreshImageList this is the same list object as imagePaths, so the photo strip's
     * adapter sees photos added to imagePaths later.
     */
    private List<String> imageNames = new ArrayList<>();
    /**
     * One flag per photo in the strip. The single-selection loop in onAction sets the tapped photo
     * to false.
     */
    private List<Boolean> myImageSelected = new ArrayList<>();
    /**
     * Second flag list for the strip. refreshImageList starts it with the first photo false, which
     * marks that photo as the shown one.
     */
    private List<Boolean> enabledFlags = new ArrayList<>();
    /**
     * Read from a string resource in onCreate; every POST in this class goes to this address.
     */
    private String serverUrl;
    /**
     * Passed with each JSON body to RequestBuilder.build.
     */
    private String responseFormat = "json";
    /**
     * File paths of the photos being edited, in strip order. Index 0 is loaded first and is the
     * photo that reset restores; cropped photos are appended.
     */
    private List<String> imagePaths = new ArrayList<>();
    // Frame time in milliseconds of the animations shipped under assets (playFrameAnimation).
    private String assetFrameDuration = "100";
    /**
     * Online tracks parsed by MusicListCallback. Each path holds the remote URL that downloadAudio
     * reads.
     */
    private ArrayList<StatusInfo> downloadedItems = new ArrayList<>();
    /**
     * True while the online music tab is chosen; loadMusicList and the tab handlers use it to
     * decide which list to show.
     */
    private boolean isOnlineMode;
    private Uri outputUri;

    /**
     * The drawing view inside brushLayout. Brush, size and reset changes swap it for a new
     * instance after the old strokes are frozen into the layout background.
     */
    protected BrushDrawView brushView;
    /**
     * Static brush image. It is set to br13 on the first photo load, then replaced by the asset or
     * downloaded brush the user picks.
     */
    static public Drawable brushDrawable;
    /**
     * The audio file being edited, built from selectedPath in loadAudioFile.
     */
    private File inputFile;
    private File mediaFile;
    /**
     * Decoded audio. It stays null until decodeThread succeeds; the waveform and the byte-offset
     * lookups in playback read it.
     */
    SoundFile soundFile;
    private TextView startText;
    private TextView endText;
    private ImageButton playButton;
    private LinearLayout toolbarLayout;
    /**
     * Start and end frames
     */
    int startFrame;
    int endFrame;
    /**
     * Millisecond position where the current playback began. onTouchUp checks taps against it.
     */
    private int playStartMs;
    /**
     * End time in seconds; the start is startSeconds
     */
    private int endSeconds;
    private String songTitle;
    private String artistName;
    private String fileExtension;
    /**
     * Cleared by the loading dialog's cancel listener. The decode progress callback returns it,
     * and setupWaveform is posted only while it is true.
     */
    private boolean loadingActive;
    /**
     * Set by the marker nudge handlers and cleared by marker focus and key-up. onWaveformDraw
     * skips some redraws while it is set.
     */
    private boolean markerMoved;
    /**
     * Result of PreferenceHelper.isSeekSupported, read on prepareThread. When it is false,
     * playback loads the whole file instead of a byte range.
     */
    private boolean seekSupported;
    /**
     * From the "fromsample" intent extra. It chooses FIT_XY instead of CENTER_CROP whenever a
     * photo is put into previewImage.
     */
    private boolean fitToScreen;
    /**
     * Shared by loadAudioFile (horizontal progress while decoding) and saveRingtone (spinner while
     * saving); each call replaces the earlier dialog.
     */
    ProgressDialog loadingDialog;
    private RangeSeekBar rangeSeekBar;
    /**
     * Time of the last progress-bar update, used to limit updates to one per 100 ms.
     */
    private long lastProgressUpdate;
    /**
     * Last position written into startText. -1 forces the next tick of updateRunnable to write it.
     */
    private int lastStartText;
    private int lastEndText;
    /**
     * Path of the chosen track, or "record" when the local scan found no music. The options menu
     * checks for "record".
     */
    private String selectedPath;
    /**
     * Display density, used to turn dp sizes into pixels and passed to the waveform.
     */
    private float density;
    /**
     * The photo currently behind the edit. Saving and the effects strip refuse to work while it is
     * null, and filters start from it.
     */
    private Bitmap backgroundBitmap;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private List<Boolean> stickerCategoryEnabled = new ArrayList<>();
    /**
     * App name string. Downloads, cached animation frames and the storage folder use it as their
     * folder name.
     */
    private String appFolderName;
    /**
     * The track chosen in either list. saveAudioFile writes the trimmed path and duration into it
     * before passing it to AppState.
     */
    private StatusInfo musicData;
    /**
     * Refreshes the start and end fields every 100 ms and reposts itself. A focused field is
     * skipped so typing is never overwritten; lastStartText and lastEndText avoid repeating the
     * same setText.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {
            if (startPosition != lastStartText && !startText.hasFocus()) {
                startText.setText(getFormattedTime(startPosition));
                lastStartText = startPosition;
            }
            if (endPosition != lastEndText && !endText.hasFocus()) {
                endText.setText(getFormattedTime(endPosition));
                lastEndText = endPosition;
            }
            handler.postDelayed(updateRunnable, 100);
        }
    };

    /**
     * Index in imagePaths of the photo being exported. onVideoCreated moves it forward after each
     * finished clip.
     */
    private int currentImageIndex = 0;
    private String sizeLabel;
    private String tempPath;
    /**
     * Number in the export folder name: 2 gives IMG_002. It goes up with currentImageIndex, so
     * each photo writes to its own folder.
     */
    private int folderIndex = 0;

    /**
     * The range bar drives the saved range: its values become whole seconds (startSeconds,
     * endSeconds) and frames (startFrame, endFrame), and a loaded player jumps to the new
     * start.
     */
    RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
            // Integer division drops the fraction: a value that rangeValueToMs turns into 12750 ms
            // gives 12 seconds.
            startSeconds = AppUtils.rangeValueToMs((Double) minValue) / 1000;
            endSeconds = AppUtils.rangeValueToMs((Double) maxValue) / 1000;
            // Frames are computed from the truncated seconds, so the saved range starts and ends
            // on whole seconds.
            startFrame = waveformView.secondsToFrames(startSeconds);
            endFrame = waveformView.secondsToFrames(endSeconds);
            if (mediaPlayer != null) {
                // The seek uses the unrounded millisecond value, so the preview starts exactly
                // where the bar's left thumb is.
                mediaPlayer.seekTo(AppUtils.rangeValueToMs((Double) minValue));
            }
        }
    };

    // Play button: toggles playback from the start marker.
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // startPlaybackSync stops playback when it is already running, so this button both
            // starts and stops.
            startPlaybackSync(startPosition);
        }
    };

    /**
     * Only the focused field moves a marker, so the ticker's setText on unfocused fields never
     * loops back. Text that does not parse leaves the position unchanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (startText.hasFocus()) {
                try {
                    // The field is read as seconds, for example "2.5", and converted to waveform
                    // pixels before the markers are redrawn.
                    startPosition = waveformView.secondsToPixels(Double.parseDouble(startText.getText().toString()));
                    updateMarkers();
                } catch (NumberFormatException e) {
                }
            }
            if (endText.hasFocus()) {
                try {
                    endPosition = waveformView.secondsToPixels(Double.parseDouble(endText.getText().toString()));
                    updateMarkers();
                } catch (NumberFormatException e) {
                }
            }
        }
    };

    /**
     * Built again from downloadedItems by setupOnlineList each time the online list is shown.
     */
    private OnlineMusicAdapter onlineMusicAdapter;
    /**
     * Kept so that downloadAudio, which runs on the worker thread, can dismiss the download dialog
     * when the download fails.
     */
    private ProgressDialog downloadDialog;
    private ImageView offlineTab;
    private ImageView onlineTab;
    /**
     * Start of the saved range in whole seconds, set by the range bar; saveRingtone reads it.
     */
    private int startSeconds;
    private LinearLayout toolPanel;
    private ProgressDialog exportDialog;
    private LinearLayout editingArea;
    private LinearLayout toolBoxCenter;
    private ProgressDialog fetchDialog;
    private LocalMusicAdapter localMusicAdapter;
    /**
     * Fixed request body for the brush list; fetchBrushes sends it whatever category it is given.
     */
    private String brushQuery = "{\"name\":\"wallpaper\",\"category\":\"brush\"}";
    /**
     * Fixed request body for the online ringtone list, sent by loadRingtoneList.
     */
    private String ringtoneQuery = "{\"name\":\"sur_ringtones\"}";
    private ArrayList<StatusInfo> localMusicItems = new ArrayList<>();
    /**
     * Set when a track is chosen. The next setupWaveform then starts playback, publishes musicData
     * and saves the trimmed song.
     */
    private boolean autoPlay;
    /**
     * Counts tab switches between the offline and online lists. With clickLimit 5, switches one to
     * five raise it to 5 and the sixth shows the ad and resets it to 0.
     */
    private int clickCount;
    private int clickLimit = 5;
    /**
     * Video length in seconds chosen in the save dialog: 10, 20 or 30.
     */
    public static int maxSeconds = 10;
    /**
     * Set in onStartTrackingTouch only when an image sticker is selected, so opacity changes apply
     * only to a drag that began with a selection.
     */
    private boolean opacityDragActive;
    private Uri imageUri;
    private Bitmap cachedBitmap;
    private Bitmap baseBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int currentPosition;
    private AnimationAdapter animationAssetAdapter;
    private CategoryListAdapter categoryAdapter;
    private RecyclerView animationList;
    private int currentTab;
    private LinearLayout addTextLayout;
    private int selectedPosition;
    private ImageView toolIcon;
    private BackgroundListAdapter backgroundAdapter;
    private boolean previewEnabled = true;
    private List<Boolean> selectedImages = new ArrayList<>();
    private List<Boolean> selectedBrush2 = new ArrayList<>();
    private List<Boolean> selectedBrush3 = new ArrayList<>();
    private List<Boolean> selectedQuotes = new ArrayList<>();
    private List<Boolean> selectedImages2 = new ArrayList<>();
    private List<Boolean> selectedImages3 = new ArrayList<>();
    /**
     * Which tool owns the category strip: 1 background, 2 animation, 3 sticker, 4 music. A
     * category tap uses it to decide what to load.
     */
    private int currentMode = 1;
    private List<String> itemNames = new ArrayList<>();
    /**
     * Counts taps for resetTools and the text tab. The ad is shown once it reaches
     * AdHelper.clickCount, parsed as an integer.
     */
    private int adCounter = 0;
    /**
     * One flag per asset animation: false once the animation is on the canvas, true again after it
     * is deleted or after a full reset.
     */
    private List<Boolean> deletedFlags = new ArrayList<>();
    /**
     * Which category list the next request asks for and how CategoryListCallback stores it: 1
     * background, 2 animation, any other value sticker.
     */
    private int categoryType;
    private String selectedCategory;
    /**
     * The last capture written by saveImageToFile.
     */
    public static Bitmap savedBitmap = null;
    /**
     * X of the touch or drag start. Touch moves and marker drags measure their offset from it, and
     * a tap's waveform pixel is derived from it.
     */
    private float touchStartX;
    /**
     * startPosition when a marker drag began; onMarkerDrag adds the drag distance to this, not to
     * the live value.
     */
    private int dragStartStart;
    private int dragStartEnd;
    /**
     * Time of the last touch-down on the waveform. A touch-up within 300 ms of it counts as a tap.
     */
    private long touchDownTime;
    /**
     * scrollPos at touch-down; onTouchMove offsets from it.
     */
    private int dragStartScroll;
    private File cacheFile;
    private String outputPath;
    private String backgroundQuery = "{\"name\":\"sur_categories\",\"category\":\"background\"}";
    private String animationQuery = "{\"name\":\"sur_categories\",\"category\":\"animation\"}";
    private String stickerQuery = "{\"name\":\"sur_categories\",\"category\":\"sticker\"}";
    private EmojiAdapter emojiAdapter;
    /**
     * shownImageIndex holds the position in imagePaths of the background that is currently
     * shown.
     */
    private int shownImageIndex;
    private LinearLayout optionsLayout;
    private RelativeLayout rootLayout;
    /**
     * File names under assets/brush. The brush tap opens "brush/" plus the name.
     */
    private String[] brushAssets;
    private BrushAssetListAdapter brushAssetAdapter;
    private int currentIndex;
    private BrushListAdapter brushAdapter;
    private UnusedAdapterB quotesAdapter;
    /**
     * Full asset paths under background/. Both the background tab and the sticker tab use these
     * pictures.
     */
    private String[] backgroundAssets;
    private List<Boolean> quotesSelected = new ArrayList<>();
    private List<Boolean> backgroundSelected = new ArrayList<>();
    private List<Boolean> emojiChecked = new ArrayList<>();
    private List<Boolean> categoryChecked = new ArrayList<>();
    private List<Boolean> backgroundThumbSelected = new ArrayList<>();
    private List<Boolean> emojiEnabled = new ArrayList<>();
    private List<Boolean> quotesThumbSelected = new ArrayList<>();
    private List<Boolean> animationCategoryEnabled = new ArrayList<>();
    private List<MediaItem> quotesItems = new ArrayList<>();
    private List<MediaItem> backgroundItems = new ArrayList<>();
    private List<MediaItem> emojiItems = new ArrayList<>();
    private List<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Per-list tap counters for the ad: background, category, brush and online animation taps each
     * count separately against AdHelper.clickCount.
     */
    private int backgroundCounter = 0;
    private int categoryCounter = 0;
    private int brushCounter = 0;
    private int animationCounter = 0;
    private List<Boolean> brushListSelected = new ArrayList<>();
    private List<MediaItem> brushItems = new ArrayList<>();
    private List<Boolean> brushSelected = new ArrayList<>();
    private List<Boolean> brushThumbSelected = new ArrayList<>();
    /**
     * Last background category picked. When set, the tab opens it again instead of the first
     * category in the response.
     */
    private String backgroundCategory;
    private String animationCategory;
    private String stickerCategory;
    private List<ImageItem> animationItems = new ArrayList<>();
    /**
     * Every text sticker added during this process. The list is static and grows with each text or
     * quote sticker.
     */
    public static ArrayList<TextStickerItem> stickerItems = new ArrayList<TextStickerItem>();
    /**
     * One StickerGroup per added text sticker, each pointing at stickerView and marked active.
     */
    public static ArrayList<StickerGroup> stickerList = new ArrayList<StickerGroup>();
    /**
     * "Preparing video" dialog, open while SaveVideoTask writes the frames.
     */
    private ProgressDialog prepareDialog;
    private Uri mUri;
    private int endX;
    // The long side online animation frames are scaled to: the size CropActivity gives the photo.
    private int animationFrameSize = 750;
    private LinearLayout bottomContainer;
    private ImageListAdapter animationItemAdapter;
    private LinearLayout linearLayout;
    /**
     * Shared by the rows of both music adapters. A tap clears it and a post 2 s later sets it
     * again, so rapid taps are ignored.
     */
    private boolean clickEnabled = true;
    private List<Boolean> animationFlags = new ArrayList<>();
    /**
     * Set when a fresh online list arrives. The next row bound by OnlineMusicAdapter is then
     * handled like a tap on that row, and the flag is cleared.
     */
    private boolean autoSelectOnlineTrack;
    private LinearLayout headerLayout;
    private List<Boolean> componentFlags = new ArrayList<>();
    private int shortFact;
    private float paintSize;

    /**
     * Redraws the trimming view. It advances the play head, then applies the fling or eases
     * scrollPos, then pushes the positions to the waveform and places both markers in absolute
     * layout coordinates. It is synchronized with stopPlayback and startPlaybackSync, so these do
     * not interleave.
     */
    private synchronized void updateMarkers() {
        AbsoluteLayout.LayoutParams imageParams;
        int endMarkerX = 0;
        if (isPlaying) {
            // playOffset is added to the player position, in milliseconds, before the
            // conversion to pixels. playEndMs is the position at which playback stops.
            int playPos = mediaPlayer.getCurrentPosition() + playOffset;
            int pixels = waveformView.millisecondsToPixels(playPos);
            waveformView.setPlayback(pixels);
            // Scrolls so the play head sits half of viewWidth to the right of the left edge.
            setOffset(pixels - (viewWidth / 2));
            if (playPos >= playEndMs) {
                stopPlayback();
            }
        }
        if (!scrolling) {
            if (flingVel != 0) {
                // Fling: move by the remaining velocity and let it decay
                int dir = flingVel / 30;
                // The velocity loses 80 per call and stops once it is within 80 of zero: 900 goes
                // 820, 740, … and reaches 0 on the twelfth call.
                if (flingVel > 80) {
                    flingVel -= 80;
                } else if (flingVel < -80) {
                    flingVel += 80;
                } else {
                    flingVel = 0;
                }
                // The fling moves scrollPos directly; targetPos follows it below, so easing does
                // not pull the view back once the fling ends.
                scrollPos += dir;
                // Clamps so the view centre never passes maxPos. Hitting either bound also
                // zeroes the velocity, so the fling stops there.
                if (scrollPos + (viewWidth / 2) > maxPos) {
                    scrollPos = maxPos - (viewWidth / 2);
                    flingVel = 0;
                }
                if (scrollPos < 0) {
                    scrollPos = 0;
                    flingVel = 0;
                }
                targetPos = scrollPos;
            } else {
                // Ease the offset towards its target
                int offsetDelta = targetPos - scrollPos;
                // Gaps over 10 px close by a tenth per call and smaller ones by 1 px: a gap of 55
                // moves 5, a gap of 7 moves 1, so the view never passes targetPos.
                if (offsetDelta > 10) {
                    scrollPos += offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    scrollPos++;
                } else if (offsetDelta < -10) {
                    scrollPos += offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    scrollPos--;
                }
            }
        }
        // The waveform gets the same start, end and offset that the marker positions below are
        // computed from.
        waveformView.setParameters(startPosition, endPosition, scrollPos);
        waveformView.invalidate();
        // The descriptions use getFormattedTime, which gives an empty time until the waveform is
        // initialized.
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + getFormattedTime(startPosition));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + getFormattedTime(endPosition));
        // The start marker is drawn startMarkerOffset to the left of its position so it lines up
        // with the waveform.
        int startX = (startPosition - scrollPos) - startMarkerOffset;
        // The marker stays shown while any part of it lies right of x = 0.
        if (startMarker.getWidth() + startX >= 0) {
            // startMarkerVisible tracks whether the start marker is shown, so alpha only changes
            // when visibility flips.
            if (!startMarkerVisible) {
                // The alpha is restored through a zero-delay post, so it happens on a later pass
                // of the main loop rather than inside this synchronized call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorActivity.this.startMarkerVisible = true;
                        EditorActivity.this.startMarker.setAlpha(255);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            // A hidden start marker is parked at x = 0.
            startX = 0;
        }
        // Places the marker's right edge at the selection end: with width 100, endMarkerOffset 96,
        // endPosition 500 and scrollPos 100 this gives 500 − 100 − 100 + 96 = 396.
        int endX = ((endPosition - scrollPos) - endMarker.getWidth()) + endMarkerOffset;
        if (endMarker.getWidth() + endX >= 0) {
            if (!endMarkerVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorActivity.this.endMarkerVisible = true;
                        EditorActivity.this.endMarker.setAlpha(255);
                    }
                }, 0);
            }
            // If the end marker is off screen, endMarkerX stays 0, so the hidden marker is parked at
            // x = 0.
            endMarkerX = endX;
        } else if (endMarkerVisible) {
            endMarker.setAlpha(0);
            endMarkerVisible = false;
        }
        // The start marker's y comes from startMarkerY.
        imageParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, startX, startMarkerY);
        startMarker.setLayoutParams(imageParams);
        // Bottom-aligns the end marker within the waveform's measured height, lifted by
        // endMarkerBottom.
        imageParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, endMarkerX, waveformView.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottom);
        endMarker.setLayoutParams(imageParams);
    }

    /**
     * Prints the trace into an in-memory buffer so it can be logged as one string.
     */
    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * Logs the failure and tells the user in a dialog; OK only closes the dialog, so the edit is
     * kept.
     */
    private void showErrorResource(Exception e, int stringResourceId) {
        CharSequence message = getResources().getText(stringResourceId);
        Log.e("EditorActivity", "Error: " + message);
        Log.e("EditorActivity", stackTraceToString(e));
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Requests the animations of one category; AnimationListCallback fills animationItems and puts
     * them in animationRecycler. Without a network only a toast is shown.
     */
    private void loadAnimationCategory(final String subCategory) {
        if (AppUtils.isNetworkAvailable(this)) {
            requestDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
            requestDialog.setCancelable(false);
            requestDialog.setCanceledOnTouchOutside(false);
            requestDialog.setMessage(getResources().getString(R.string.please_wait));
            requestDialog.show();
            // A zero-delay post runs the request on a later pass of the main loop, after the
            // dialog's show() call has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncHttpClient animationClient = new AsyncHttpClient();
                    // A 60 000 ms timeout; the same value is used by every request in this class.
                    animationClient.setTimeout(60000);
                    // The body names the tapped subcategory and is passed with responseFormat to
                    // RequestBuilder.build.
                    String entityJson = "{\"name\":\"wallpaper\",\"category\":\"animation\",\"sub_category\":\""
                            + subCategory + "\"}";
                    animationClient.post(EditorActivity.this, serverUrl,
                            RequestBuilder.build(responseFormat, entityJson), new AnimationListCallback(subCategory));
                }
            }, 0);
        } else {
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }
    }

    /**
     * Fetches the sticker subcategory only when a network is available; otherwise the user gets a
     * toast.
     */
    private void fetchIfOnline(String subCategory) {
        if (AppUtils.isNetworkAvailable(this)) {
            requestStickers(subCategory);
        } else {
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }
    }

    // Toggles the loading dialog: dismisses an open one, otherwise shows it and starts the request
    private void requestStickers(final String subCategory) {
        try {
            if (requestDialog != null) {
                requestDialog.dismiss();
                requestDialog = null;
            } else {
                requestDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                requestDialog.setCancelable(false);
                requestDialog.setCanceledOnTouchOutside(false);
                requestDialog.setMessage(getResources().getString(R.string.please_wait));
                requestDialog.show();
                requestDialog.setProgress(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpClient emojiClient = new AsyncHttpClient();
                        emojiClient.setTimeout(60000);
                        try {
                            // The URL is parsed to check it, and its string form is what gets
                            // posted. A malformed serverUrl is caught and printed, and no request
                            // goes out.
                            URL url = new URL(serverUrl);
                            String entityJson = "{\"name\":\"wallpaper\",\"category\":\"sticker\",\"sub_category\":\""
                                    + subCategory + "\"}";
                            emojiClient.post(EditorActivity.this, url.toString(),
                                    RequestBuilder.build(responseFormat, entityJson), new EmojiListCallback(subCategory));
                            return;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the photo strip from imagePaths. Every photo starts with a true selection flag and
     * only the first has a false enabled flag, which marks it as shown.
     */
    private void refreshImageList() {
        imageNames.clear();
        myImageSelected.clear();
        enabledFlags.clear();
        // From here imageNames and imagePaths are the same list, which is why appending to
        // imagePaths on request 98 is enough for notifyItemInserted.
        imageNames = imagePaths;
        for (int i = 0; i < imageNames.size(); i++) {
            myImageSelected.add(true);
            if (i == 0) {
                enabledFlags.add(false);
            } else {
                enabledFlags.add(true);
            }
        }
        imageAdapter = new ImageListAdapter2(this, imageNames, myImageSelected, enabledFlags);
        imageAdapter.setClickListener(this);
        photoRecycler.setAdapter(imageAdapter);
    }

    /**
     * Only logs a fixed line; the name, message and exception passed in are not used.
     */
    final void handleFatalError(CharSequence errorName, CharSequence message, Exception e) {
        Log.i("Ringdroid", "handleFatalError");
    }

    /**
     * Pauses rather than stops: a paused MediaPlayer can be started again without another prepare.
     * The play head is cleared by passing -1 to the waveform, and the button shows play again.
     */
    private synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Shows the fetch dialog and posts the online music request; MusicListCallback fills
     * downloadedItems and dismisses the dialog. Without a network only a toast is shown.
     */
    private void loadRingtoneList() {
        if (AppUtils.isNetworkAvailable(this)) {
            fetchDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
            fetchDialog.setCancelable(false);
            fetchDialog.setCanceledOnTouchOutside(false);
            fetchDialog.setMessage(getResources().getString(R.string.please_wait));
            fetchDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncHttpClient musicClient = new AsyncHttpClient();
                    musicClient.setTimeout(60000);
                    musicClient.post(EditorActivity.this, serverUrl,
                            RequestBuilder.build(responseFormat, ringtoneQuery), new MusicListCallback());
                }
            }, 0);
        } else {
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }
    }

    /**
     * Dismisses the music fetch dialog if it is showing; it does nothing when fetchDialog is null.
     */
    private void hideLoadingDialog() {
        if (fetchDialog != null && fetchDialog.isShowing()) {
            fetchDialog.dismiss();
        }
    }

    /**
     * Local mode scans MediaStore again on every call. Online mode reuses downloadedItems when an
     * earlier fetch filled them and asks the server only when the list is empty.
     */
    private void loadMusicList() {
        if (!isOnlineMode) {
            new LocalMusicLoadTask().execute();
        } else if (downloadedItems.size() > 0) {
            // The online list replaces the local list.
            localMusicRecycler.setVisibility(View.GONE);
            onlineMusicRecycler.setVisibility(View.VISIBLE);
            setupOnlineList();
            hideLoadingDialog();
        } else {
            loadRingtoneList();
        }
    }

    /**
     * Must run after the layout is set, because findViewById returns null before that. This also
     * publishes this activity through the static instance and resets isSearching for the new
     * session.
     */
    private void findViews() {
        instance = this;
        isSearching = false;
        appState = AppState.getInstance();
        addPhotoButton = findViewById(R.id.AddPhoto);
        cameraButton = findViewById(R.id.btnECamera);
        galleryButton = findViewById(R.id.btnEGallary);
        cameraView = findViewById(R.id.cameraview);
        backButton = findViewById(R.id.Back_Iv);
        animationContainer = findViewById(R.id.Rel_Dynamic);
        copyButton = findViewById(R.id.copy_Iv);
        saveButton = findViewById(R.id.Save_Iv);
        lockButton = findViewById(R.id.Lock_Iv);
        // Looked up but only held in a local.
        ImageView arrow = findViewById(R.id.ivTemp);
        bottomScrollView = findViewById(R.id.bottomlinear);
        previewImage = findViewById(R.id.MainImage_Iv);
        bottomOverlay = findViewById(R.id.flEditor);
        transparencyLayout = findViewById(R.id.RelTransparencySeek);
        closeTransparencyButton = findViewById(R.id.Close_Transparency);
        opacitySeekBar = findViewById(R.id.TransparencySeek);
        brushSizeLayout = findViewById(R.id.RelBrushSize);
        brushSizeSeekBar = findViewById(R.id.SBBrushsize);
        brushLayout = findViewById(R.id.llDraw);
        musicLayout = findViewById(R.id.llMusic);
        bottomLayout = findViewById(R.id.rlMusic);
        editorLayout = findViewById(R.id.linearList);
        fragmentContainer = findViewById(R.id.fragment_container);
        closeButton = findViewById(R.id.Close);
        backgroundList = findViewById(R.id.recyclerviewBackground);
        stickerRecycler = findViewById(R.id.recyclerviewStickers);
        quotesRecycler = findViewById(R.id.recyclerviewQuotes);
        brushRecycler = findViewById(R.id.recycleBrush);
        categoryRecycler = findViewById(R.id.recycleCategory);
        animationRecycler = findViewById(R.id.recyclerviewAnimation);
        photoRecycler = findViewById(R.id.recycleImages);
        // The lists are not reversed.
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        quotesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        animationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        brushRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        deleteAnimationButton = findViewById(R.id.DeleteSticker_Iv);
        clearSearchButton = findViewById(R.id.btnSClose);
        searchButton = findViewById(R.id.btnSearch);
        searchLayout = findViewById(R.id.LinForSearch);
        searchEditText = findViewById(R.id.inputSearch);
        bottomToolbar = findViewById(R.id.linearMCategiory);
        addPhotoLayout = findViewById(R.id.AddPhoto_Linear);
        addMusicLayout = findViewById(R.id.AddMusic_Linear);
        animationTab = findViewById(R.id.Animation_Linear);
        songNameText = findViewById(R.id.song_name);
        changeSongButton = findViewById(R.id.cancel_song);
        stickerTab = findViewById(R.id.Sticker_Linear);
        backgroundLayout = findViewById(R.id.Background_Linear);
        brushTab = findViewById(R.id.Brush_Linear);
        effectTab = findViewById(R.id.Effect_Linear);
        addTextLayout = findViewById(R.id.Text_Linear);
        quotesLayout = findViewById(R.id.Quotes_Linear);
        resetLayout = findViewById(R.id.Reset_Linear);
        resetBrushButton = findViewById(R.id.btnreset);
        backgroundIcon = findViewById(R.id.BackgroundTab_Iv);
        stickerIcon = findViewById(R.id.Sticker_Iv);
        musicIcon = findViewById(R.id.AddMusic_Iv);
        animationIcon = findViewById(R.id.Animation_Iv);
        brushIcon = findViewById(R.id.Brush_Iv);
        textIcon = findViewById(R.id.Text_Iv);
        quotesIcon = findViewById(R.id.Quotes_Iv);
        stickerView = findViewById(R.id.sticker_view);
        // The activity listens to both sticker layers: text stickers on stickerView and image
        // stickers on stickerImageView.
        stickerView.setStickerListener(this);
        stickerImageView = findViewById(R.id.sticker_Imageview);
        stickerImageView.setImageStickerListener(this);
        effectScroll = findViewById(R.id.EffectScroll);
        closeEffectButton = findViewById(R.id.Close_Effect);
        effectButton1 = findViewById(R.id.img1);
        effectButton2 = findViewById(R.id.img2);
        effectButton3 = findViewById(R.id.img3);
        effectButton4 = findViewById(R.id.img4);
        effectButton5 = findViewById(R.id.img5);
        effectButton6 = findViewById(R.id.img6);
        effectButton7 = findViewById(R.id.img7);
        effectButton8 = findViewById(R.id.img8);
        effectButton9 = findViewById(R.id.img9);
        effectButton10 = findViewById(R.id.img10);
        effectButton11 = findViewById(R.id.img11);
        effectButton12 = findViewById(R.id.img12);
        effectButton13 = findViewById(R.id.img13);
        effectButton14 = findViewById(R.id.img14);
        effectButton15 = findViewById(R.id.img15);
        effectButton16 = findViewById(R.id.img16);
        effectButton17 = findViewById(R.id.img17);
        effectButton18 = findViewById(R.id.img18);
        // mainLayout and editingArea below are found with the same id, so both fields refer to one
        // view.
        mainLayout = findViewById(R.id.MainLinear);
        // The editing area: photo, brush layer, animations and stickers, captured into each frame.
        editingArea = findViewById(R.id.MainLinear);
        mainLayout.setVisibility(View.VISIBLE);
        colorButton = findViewById(R.id.Color);
        fontButton = findViewById(R.id.Typeface);
        TextView title = findViewById(R.id.Titaltext);
        Typeface customFont = ResourcesCompat.getFont(this, R.font.montserratbold);
        title.setTypeface(customFont);
        Typeface regularFont = ResourcesCompat.getFont(this, R.font.montserrat);
        ((TextView) findViewById(R.id.txtBrushSize)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.txtTransparency)).setTypeface(regularFont);
        // Runs last so the asset arrays and adapters exist before setupClickListeners wires the
        // tabs that use them.
        loadAssetLists();
    }

    /**
     * The lists of what the app ships under assets, which the tabs show: pictures (background/)
     * for the background and sticker tabs, brushes (brush/) and frame animations
     * (anim/dynamic/dynamic<i>/, first frame 1.png).
     */
    private void loadAssetLists() {
        List<String> thumbnails = new ArrayList<>();
        try {
            backgroundAssets = getAssets().list("background");
            // The prefix makes each entry usable with AssetManager.open: "sky.jpg" becomes
            // "background/sky.jpg".
            for (int i = 0; i < backgroundAssets.length; i++) {
                backgroundAssets[i] = "background/" + backgroundAssets[i];
            }
            brushAssets = getAssets().list("brush");
            // One true flag per brush; the brush tap sets the tapped one false to mark it.
            for (int i = 0; i < brushAssets.length; i++) {
                brushListSelected.add(true);
            }
            String[] animations = getAssets().list("anim/dynamic");
            // Only the number of entries is used: the thumbnails are built by index, so the
            // folders are expected to be named dynamic0, dynamic1 and so on, each with a 1.png.
            for (int i = 0; i < animations.length; i++) {
                thumbnails.add("file:///android_asset/anim/dynamic/dynamic" + i + "/1.png");
                deletedFlags.add(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapters are created here but shown only when their tab is tapped.
        brushAssetAdapter = new BrushAssetListAdapter(this, brushAssets, brushListSelected);
        brushAssetAdapter.setOnItemClickListener(this);
        animationAssetAdapter = new AnimationAdapter(this, "dynamic", thumbnails, deletedFlags);
        animationAssetAdapter.setOnItemClickListener(this);
    }

    /**
     * Lists MediaStore music entries whose path ends in a supported extension, sorted by title
     * ignoring case. DURATION (ms) goes into timestamp and DISPLAY_NAME into thumbnail, which the
     * list shows.
     */
    private ArrayList<StatusInfo> queryAudioTracks() {
        ArrayList<StatusInfo> tracks = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
        };
        // Only rows flagged IS_MUSIC are returned, ordered by title by the provider; the sort
        // below orders them again, ignoring case.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor gives an empty list, which LocalMusicLoadTask turns into the "record"
        // state.
        if (c == null) {
            return tracks;
        }
        int titleCol = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int displayCol = c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int dataCol = c.getColumnIndex(MediaStore.Audio.Media.DATA);
        int durationCol = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
        while (c.moveToNext()) {
            // Tracks whose title contains "audio" are skipped.
            if (c.getString(titleCol).contains("audio")) {
                continue;
            }
            String filePath = c.getString(dataCol);
            // The path filter keeps only the four extensions isAudioFile accepts.
            if (!isAudioFile(filePath)) {
                continue;
            }
            StatusInfo track = new StatusInfo();
            track.title = c.getString(titleCol);
            track.path = filePath;
            track.timestamp = c.getLong(durationCol);
            track.thumbnail = c.getString(displayCol);
            tracks.add(track);
        }
        // Closed before sorting; all values needed later have already been copied into StatusInfo
        // objects.
        c.close();
        Collections.sort(tracks, new Comparator<StatusInfo>() {
            @Override
            public int compare(StatusInfo first, StatusInfo second) {
                return first.getTitle().compareToIgnoreCase(second.getTitle());
            }
        });
        return tracks;
    }

    /**
     * The check is case-sensitive: "song.MP3" is rejected, and an empty or null path is rejected
     * before any suffix test.
     */
    private boolean isAudioFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        if (filePath.endsWith(".mp3")) return true;
        if (filePath.endsWith(".wav")) return true;
        if (filePath.endsWith(".aac")) return true;
        if (filePath.endsWith(".amr")) return true;
        return false;
    }

    // Builds a looping frame animation from the bitmaps in assets/anim/<folder>/<folder><index>
    private void playFrameAnimation(ImageView target, int index, String folder) {
        AssetManager assets = getAssets();
        final List<Bitmap> frames = new ArrayList<>();
        frames.clear();
        try {
            // With folder "dynamic" and index 3 the frames are read from anim/dynamic/dynamic3, in
            // the order list() returns them.
            final String[] assetList = assets.list("anim/" + folder + "/" + folder + index);
            for (int i = 0; i < assetList.length; i++) {
                try (InputStream frame = assets.open("anim/" + folder + "/" + folder + index + "/" + assetList[i])) {
                    frames.add(BitmapFactory.decodeStream(frame));
                }
            }
            final AnimationDrawable animationDrawable = new AnimationDrawable();
            // MATRIX scaling draws each frame at its own size from the top-left corner.
            target.setScaleType(ImageView.ScaleType.MATRIX);
            new FrameAnimationWrapper(animationDrawable);
            for (int i = 0; i < frames.size(); i++) {
                // assetFrameDuration must parse as an integer; it is used as each frame's duration
                // in milliseconds. A NumberFormatException is not caught by the handlers below.
                animationDrawable.addFrame(new BitmapDrawable(getResources(), frames.get(i)), Integer.parseInt(assetFrameDuration));
            }
            // Not one-shot, so the frames repeat until the view is removed.
            animationDrawable.setOneShot(false);
            target.setImageDrawable(animationDrawable);
            // Started through target.post, so the start runs on a later pass of the view's message
            // queue, after setImageDrawable.
            target.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        } catch (IOException e) {
            showToast(getString(R.string.cannot_add_more_animations));
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            showToast(getString(R.string.cannot_add_more_animations));
            e.printStackTrace();
        }
    }

    /**
     * Puts the banner ad into the ad_container layout.
     */
    private void loadAd() {
        AdHelper.showStartAppBanner(getApplicationContext(), (RelativeLayout) findViewById(R.id.ad_container));
    }

    /**
     * Treats selectedPath as the input file path. It starts two threads at once: one prepares the
     * MediaPlayer and sets the seek bar range, and the other decodes the SoundFile. The two finish
     * in either order, and mediaPlayer stays null until preparation succeeds.
     */
    private void loadAudioFile() {
        // Any current playback is stopped before the new file replaces inputFile.
        if (isPlaying) {
            stopPlayback();
        }

        inputFile = new File(selectedPath);
        // Keeps the dot, for example ".mp3"; saveRingtone adds it to the output name.
        fileExtension = this.getFileExtension(selectedPath);
        FileNameParts nameParts = new FileNameParts(this, selectedPath);
        this.songTitle = nameParts.title;
        artistName = nameParts.artist;
        // The window title is "title - artist", or just the title when there is no artist.
        this.setTitle(artistName != null && artistName.length() > 0 ? this.songTitle + " - " + artistName : this.songTitle);
        this.lastProgressUpdate = System.currentTimeMillis();
        loadingActive = true;
        this.loadingDialog = new ProgressDialog(this,R.style.AlertDialogTheme);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setTitle(R.string.progress_dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Touch and back-key cancel are both disabled, so loadingActive only becomes false through
        // an explicit cancel() call.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingActive = false;
            }
        });
        loadingDialog.show();
        // Updates the dialog at most every 100 ms; returning false stops decoding.
        SoundFile.ProgressCallback progressCallback = new SoundFile.ProgressCallback() {
            @Override
            public boolean onProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                if (now - lastProgressUpdate > 100) {
                    loadingDialog.setProgress((int) (loadingDialog.getMax() * fractionComplete));
                    lastProgressUpdate = now;
                }
                return loadingActive;
            }
        };
        // Cleared before prepareThread below reads the preference. It gates byte-range playback in
        // both playback methods.
        this.seekSupported = false;
        // Preparing the player and decoding the waveform run on separate threads, so the player
        // can be ready before or after the decode.
        Thread prepareThread = new Thread() {
            public void run() {
                seekSupported = PreferenceHelper.isSeekSupported(getPreferences(MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");

                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(inputFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // The bar's range is set from this worker thread, from 0 up to the file's
                    // duration converted by msToRangeValue.
                    rangeSeekBar.setRangeValues(0.0, AppUtils.msToRangeValue(player.getDuration()));
                    Log.d("music3434_duration", String.valueOf(player.getDuration()));
                    Log.d("music3434_duration_min", String.valueOf(AppUtils.msToRangeValue(player.getDuration())));
                    // Assigned only after prepare succeeds, so the range listener and the playback
                    // methods see either null or a prepared player.
                    mediaPlayer = player;
                } catch (final IOException e) {
                    // On a read error the dialog is dismissed here, and the report is posted to
                    // the handler so it runs on the main thread.
                    loadingDialog.dismiss();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            handleFatalError(
                                    "ReadError",
                                    getResources().getText(R.string.read_error),
                                    e);
                        }
                    };

                    handler.post(runnable);
                }
            }
        };
        prepareThread.start();
        Thread decodeThread = new Thread() {
            public void run() {
                try {
                    // SoundFile.create reads the whole file and calls the progress callback as it
                    // goes. A null result is reported as an unsupported extension.
                    soundFile = SoundFile.create(inputFile.getAbsolutePath(), progressCallback);
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        // The message names the last part of the lower-cased file name:
                        // "Track.OGG" reports "ogg". A name with no dot gets the no-extension
                        // message.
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

                // The dialog is dismissed on success as well. setupWaveform runs only if loading was
                // not cancelled in the meantime.
                loadingDialog.dismiss();
                if (loadingActive) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            setupWaveform();
                        }
                    };

                    handler.post(runnable);
                }
            }
        };
        decodeThread.start();
    }

    /**
     * Converts fixed dp sizes to pixels using the display density, which is held in density. At
     * density 2.0, startMarkerOffset is 92, endMarkerOffset is 96, and startMarkerY and
     * endMarkerBottom are 20 each.
     */
    private void setupViews() {
        // Runs first, so the toolbar and both music lists exist before the waveform setup below.
        this.initMusicTabs();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        // These are the dp sizes 46, 48, 10 and 10 converted to pixels and truncated.
        this.startMarkerOffset = (int) (46.0F * this.density);
        this.endMarkerOffset = (int) (48.0F * this.density);
        this.startMarkerY = (int) (this.density * 10.0F);
        this.endMarkerBottom = (int) (this.density * 10.0F);
        this.startText = findViewById(R.id.starttext);
        this.startText.addTextChangedListener(textWatcher);
        this.endText = findViewById(R.id.endtext);
        this.endText.addTextChangedListener(textWatcher);
        this.playButton = findViewById(R.id.play);
        this.playButton.setOnClickListener(playClickListener);
        this.rangeSeekBar = findViewById(R.id.seekbar_snap);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener);
        // Called after playButton is found above, which it needs.
        this.updatePlayButton();
        this.waveformView = findViewById(R.id.waveform);
        this.waveformView.setListener(this);
        this.maxPos = 0;
        // The -1 values force the first tick of updateRunnable to write both time fields.
        this.lastStartText = -1;
        this.lastEndText = -1;
        // The waveform gets data only once a SoundFile exists; otherwise maxPos stays 0.
        if (this.soundFile != null) {
            this.waveformView.setSoundFile(this.soundFile);
            this.waveformView.setDensity(this.density);
            this.maxPos = this.waveformView.getMaxPos();
        }

        this.startMarker = findViewById(R.id.startmarker);
        this.startMarker.setListener(this);
        this.startMarker.setAlpha(255);
        this.startMarker.setFocusable(true);
        this.startMarker.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;
        this.endMarker = findViewById(R.id.endmarker);
        this.endMarker.setListener(this);
        this.endMarker.setAlpha(255);
        this.endMarker.setFocusable(true);
        this.endMarker.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;
        // Places the markers once the waveform and both markers have been found.
        this.updateMarkers();
    }

    /**
     * Releases a player left from an earlier song.
     */
    private void releaseResources() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases any old player, then loads the full-screen ad.
     */
    private void releaseAndLoadAd(){
        releaseResources();
        AdHelper.loadStartAppAd(EditorActivity.this);
    }

    /**
     * The suffix from the last dot, dot included: "/a/b.mp3" gives ".mp3".
     */
    private String getFileExtension(String path) {
        return path.substring(path.lastIndexOf('.'));
    }

    /**
     * Builds <directory>/<title><extension> after creating the directory. An existing file with
     * that name is handed to c.e.a.f.d before the path is returned.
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
     * Copies the frame paths chosen earlier into both selectedPaths and imagePaths, prepares the
     * camera target file and the brush layer, and shows the first photo.
     */
    private void loadChosenPhotos() {
        // The selected tracks are cleared, so an edit starts with no song.
        appState.selectedTracks.clear();
        AppState.needsRefresh = false;
        selectedPaths.clear();
        // Because imagePaths starts empty, its indexes match AppState.finalFramePaths, which
        // saveImageToFile relies on.
        for (int i = 0; i < AppState.finalFramePaths.size(); i++) {
            selectedPaths.add(AppState.finalFramePaths.get(i));
            imagePaths.add(AppState.finalFramePaths.get(i));
        }

        // Without external storage, the temporary image goes in the app's private files
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mediaFile = new File(Environment.getExternalStorageDirectory(), "ivTempBackgroung.jpg");
        } else {
            mediaFile = new File(this.getFilesDir(), "ivTempBackgroung.jpg");
        }
        appFolderName = getResources().getString(R.string.app_name);
        // Called for its side effect of creating the app folder in external storage.
        getStorageDir();

        // The first photo is decoded at no more than AppState.maxWidth × maxHeight and then turned
        // by its EXIF orientation. imagePaths must not be empty here.
        Bitmap decodedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(0)), AppState.maxWidth, AppState.maxHeight);
        Bitmap rotatedBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(0)), decodedBitmap);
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
            brushDrawable = ContextCompat.getDrawable(this, R.drawable.br13);
            brushView = new BrushDrawView(this);
        }
        // The view is added here and stays in brushLayout until a brush change swaps it.
        brushLayout.addView(brushView);
        // Drawing is off until the brush tab turns it on.
        BrushDrawView.setTouch(false);
        // Runs after the photos are copied, so the strip shows all of them.
        refreshImageList();
        // Runs the animation tab's click handler as if it had been tapped.
        animationTab.performClick();
    }

    /**
     * Starts the 100 ms ticker; updateRunnable posts itself again after each run.
     */
    private void scheduleUpdate() {
        handler.postDelayed(updateRunnable, 100);
    }

    /**
     * Toggles playback. A running player is paused; otherwise playback runs from offsetX (waveform
     * pixels) to a stop point chosen by where offsetX lies. A null player or offsetX of -1 does
     * nothing.
     */
    private synchronized void startPlaybackSync(int offsetX) {
        if (isPlaying) {
            stopPlayback();
            return;
        } else if (mediaPlayer != null && offsetX != -1) {
            try {
                // pixelsToMillisecs yields milliseconds, which is why it is scaled by 0.001 below.
                // For example, 2500 ms becomes 2.5 s.
                playStartMs = waveformView.pixelsToMillisecs(offsetX);
                // With start 100 and end 400: offset 50 plays up to 100, offset 500 plays to
                // maxPos, and offset 200 plays to 400.
                if (offsetX < startPosition) {
                    playEndMs = waveformView.pixelsToMillisecs(startPosition);
                } else if (offsetX > endPosition) {
                    playEndMs = waveformView.pixelsToMillisecs(maxPos);
                } else {
                    playEndMs = waveformView.pixelsToMillisecs(endPosition);
                }

                playOffset = 0;
                // The played span's frames; the fields keep the range the save writes.
                int startFrame = waveformView.secondsToFrames(playStartMs * 0.001);
                int endFrame = waveformView.secondsToFrames(playEndMs * 0.001);
                // A negative byte offset counts as unavailable, and the whole file is played
                // instead.
                int startByte = soundFile.frameToByteOffset(startFrame);
                int endByte = soundFile.frameToByteOffset(endFrame);
                // Plays only the selected byte range when seeking is reliable, else the whole file.
                if (seekSupported && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The descriptor form of setDataSource, with an offset and a length, makes
                        // the player see only bytes startByte to endByte of the file.
                        FileInputStream subsetInput = new FileInputStream(inputFile.getAbsolutePath());
                        mediaPlayer.setDataSource(subsetInput.getFD(), startByte, endByte - startByte);
                        mediaPlayer.prepare();
                        subsetInput.close();
                        // endSeconds becomes the subset's length in whole seconds; the two frame
                        // assignments go to the local variables.
                        endSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(endSeconds);
                        // A nonzero playOffset marks that the data source already starts at
                        // playStartMs, so the seek below is skipped. If playStartMs is 0 it stays 0,
                        // and seeking to 0 has the same effect.
                        playOffset = playStartMs;
                    } catch (final Exception e) {
                        // Any failure of the subset path loads the whole file again and plays from
                        // playStartMs with a seek.
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(inputFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        endSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(endSeconds);
                        playOffset = 0;
                    }
                }

                // The listener is set again on each start; when the player completes it goes
                // through stopPlayback, so the button and play head reset.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });
                // Set before start() so that the updateMarkers call below moves the play head.
                isPlaying = true;
                if (playOffset == 0) {
                    mediaPlayer.seekTo(playStartMs);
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
     * Saves under the fixed title "ivTemp"; saveRingtone builds the full output path from it.
     */
    private void saveTrimmedSong(){
        saveRingtone("ivTemp");
    }

    /**
     * Follows the same steps as startPlaybackSync but is not synchronized. setupWaveform uses it
     * to start auto play at the selection start.
     */
    private void startPlaybackAt(int position) {
        if (isPlaying) {
            stopPlayback();
            return;
        }
        if (mediaPlayer != null && position != -1) {
            try {
                playStartMs = waveformView.pixelsToMillisecs(position);
                if (position < startPosition) {
                    playEndMs = waveformView.pixelsToMillisecs(startPosition);
                } else if (position > endPosition) {
                    playEndMs = waveformView.pixelsToMillisecs(maxPos);
                } else {
                    playEndMs = waveformView.pixelsToMillisecs(endPosition);
                }
                playOffset = 0;
                // The played span's frames; the fields keep the range the save writes.
                int startFrame = waveformView.secondsToFrames(playStartMs * 0.001D);
                int endFrame =  waveformView.secondsToFrames(playEndMs * 0.001D);
                int startByte = soundFile.frameToByteOffset(startFrame);
                int endByte = soundFile.frameToByteOffset(endFrame);
                if (seekSupported && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInput = new FileInputStream(inputFile.getAbsolutePath());
                        mediaPlayer.setDataSource(subsetInput.getFD(), startByte, endByte - startByte);
                        mediaPlayer.prepare();
                        subsetInput.close();
                        endSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(endSeconds);
                        playOffset = playStartMs;
                    } catch (final Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(inputFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        endSeconds = mediaPlayer.getDuration() / 1000;
                        startFrame = waveformView.secondsToFrames(0.0D);
                        endFrame = waveformView.secondsToFrames(endSeconds);
                        playOffset = 0;
                    }
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        stopPlayback();
                    }
                });
                isPlaying = true;
                if (playOffset == 0) {
                    mediaPlayer.seekTo(playStartMs);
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
     * Plays the song AppState holds, on a loop, in a new MediaPlayer that replaces the mediaPlayer
     * field. With no song set it does nothing.
     */
    private void startMusicPlayback() {
        StatusInfo musicData = appState.getMusic();
        Log.d("firstMusic111_musicData", String.valueOf(musicData));
        if (musicData != null) {
            Log.d("music", musicData.path);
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
     * Resets the per-edit state. mediaPlayer is nulled without release because releaseAndLoadAd,
     * which runs just before this in onCreate, has already released it.
     */
    private void initFields() {
        tempPath = null;
        outputUri = null;
        mediaPlayer = null;
        isPlaying = false;
        soundFile = null;
        markerMoved = false;
        // The Handler is created here on the main thread, so posts to it run there. updateRunnable
        // and updateMarkers need it to exist before scheduleUpdate.
        handler = new Handler();
        appFolderName = getResources().getString(R.string.app_name);
        // The sticker lists are static: a new edit starts with none.
        StickerView.stickers.clear();
        StickerImageView.stickers.clear();
    }

    /**
     * Tells the media scanner about the file twice: through MediaScannerConnection and through the
     * scan-file broadcast.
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
     * The selection bounds run in pixels from time 0 to maxPos.
     */
    private void setDefaultRange() {
        startPosition = waveformView.secondsToPixels(0.0D);
        // setupWaveform clamps the result to maxPos right after this call.
        endPosition = waveformView.secondsToPixels(maxPos);
    }

    /**
     * fileDuration is in seconds; the media store takes milliseconds. Outputs of 512 bytes or less
     * are deleted and reported as too small, and nothing is registered for them.
     */
    final void saveAudioFile(final CharSequence descriptionSequence, String outputPath, final File outputFile, int fileDuration) {
        // A file of 512 bytes or less counts as a failed save.
        if (outputFile.length() <= 512L) {
            outputFile.delete();
            (new AlertDialog.Builder(this))
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
        } else {
            // The file's size goes into MediaStore as reported by File.length().
            long fileSize=outputFile.length();
            String artist = "" + getResources().getText(R.string.artist_name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputPath);
            values.put(MediaStore.MediaColumns.TITLE, descriptionSequence.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.AudioColumns.DURATION, fileDuration * 1000);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Log.e("audio", "duration is " + fileDuration);
            // getContentUriForPath chooses the internal or the external audio table from the path.
            // The returned row is what the result intent carries.
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outputPath), values);
            // The result carries the MediaStore row just inserted.
            setResult(RESULT_OK, (new Intent()).setData(newUri));
            // musicData must already hold a chosen track here. Its path now points at the trimmed
            // file, and AppState gets the trimmed track, not the original.
            musicData.path = outputPath;
            musicData.duration = fileDuration * 1000;
            AppState.trackDuration = musicData.duration;
            AppState.getInstance().setMusic(musicData);
            showAdAndProceed();
            AppState.saveComplete = true;
            // The tool strips are hidden once a song has been saved.
            backgroundList.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.GONE);
            brushRecycler.setVisibility(View.GONE);
            brushSizeLayout.setVisibility(View.GONE);
            quotesRecycler.setVisibility(View.GONE);
            animationRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on SaveVideoTask's worker thread. It writes DrawConfig.frameCount JPEGs of the editing
     * area into <external>/<app folder>/tmp/IMG_<folderIndex> and appends each path to
     * appState.videoFramePaths: folderIndex 1 and frame 7 give IMG_001/img07.jpg.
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
        Log.e("TOTAL_FRAME=>", "" + DrawConfig.frameCount);

        // Writes the same captured frame once per video frame.
        for (int i = 0; i < DrawConfig.frameCount; i++) {
            File imageFile = new File(fileLocation, String.format("img%02d" + ".jpg", i));

            FileOutputStream fOut = null;
            try {
                // An older frame with the same name, left over from an earlier export, is deleted
                // before it is written again.
                if(imageFile.exists()) imageFile.delete();
                fOut = new FileOutputStream(imageFile);
                // A new capture is taken on every iteration, so the cost grows with
                // DrawConfig.frameCount.
                Bitmap bitmap = captureEditingArea();
                bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // CreateVideoService is started after this loop, in SaveVideoTask.onPostExecute.
            appState.videoFramePaths.add(imageFile.getAbsolutePath());
        }
    }


    /**
     * Sets up the music toolbar and the two lists, and makes the offline and online tabs switch
     * between them.
     */
    private void initMusicTabs() {
        localMusicRecycler = findViewById(R.id.rvMusicList);
        onlineMusicRecycler = findViewById(R.id.rvOnlineMusicList);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The music toolbar carries the options menu (Done).
        setSupportActionBar(toolbar);
        offlineTab = findViewById(R.id.iv_Offline);
        onlineTab = findViewById(R.id.iv_Online);
        // The offline tab pauses playback and rescans local music every time it is tapped.
        offlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineTab.setImageResource(R.drawable.pressed_offline);
                onlineTab.setImageResource(R.drawable.unpressed_online);
                isOnlineMode = false;
                // Show an ad after every few tab switches
                if (clickCount >= clickLimit) {
                    clickCount = 0;
                    showAdAndProceed();
                } else {
                    clickCount++;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                waveformView.setPlayback(-1);
                isPlaying = false;
                updatePlayButton();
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
                // The online tab reuses the list fetched earlier; only an empty list triggers a
                // new request.
                if (downloadedItems.size() > 0) {
                    localMusicRecycler.setVisibility(View.GONE);
                    onlineMusicRecycler.setVisibility(View.VISIBLE);
                    setupOnlineList();
                    EditorActivity.this.onMusicListLoaded();
                    if (isPlaying) {
                        stopPlayback();
                    }
                } else {
                    loadRingtoneList();
                }
            }
        });
    }

    /**
     * Downloads go to <files dir>/<app name>/Music; the music adapters build the same path to find
     * a track downloaded before. extension keeps its dot, so "Rain", ".mp3" and 3 give
     * "Rain3.mp3".
     */
    private String getMusicFilePath(String title, String extension, int position) {
        File musicDir = new File(getFilesDir() + "/" + appFolderName + "/Music");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        return getFilesDir() + "/" + appFolderName + "/Music/" + title + position + extension;
    }

    /**
     * Runs on MusicDownloadTask's worker thread. It copies downloadedItems[position] to the path
     * from getMusicFilePath, reads its duration, adds a MediaStore row, and only then records the
     * track as chosen. Any failure returns false.
     */
    private boolean downloadAudio(final int position) {
        try {
            URL url = new URL(downloadedItems.get(position).getPath());
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength gives -1 when the server sends no length; that value is stored as
            // the MediaStore size.
            int fileLength = connection.getContentLength();
            Log.d("ANDRO_ASYNC", "Length of file: " + fileLength);

            // The extension comes from the URL's last dot, so ".../song.mp3" keeps ".mp3".
            String extension = downloadedItems.
                    get(position).getPath()
                    .substring(downloadedItems.
                            get(position).getPath()
                            .lastIndexOf("."));
            Log.e("Extension", "" + extension);
            String target =
                    getMusicFilePath(downloadedItems
                            .get(position).getTitle(),
                            extension, position);
            File musicFile = new File(target);
            // The body is read through a second stream from url.openStream, and both streams are
            // closed by try-with-resources.
            try (InputStream input =
                    new BufferedInputStream(url.openStream());
                 OutputStream output =
                    new FileOutputStream(target)) {
                byte data[] = new byte[2028];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
            }
            String artist = "" + getResources()
                    .getText(R.string.artist_name);
            MediaMetadataRetriever retriever =
                    new MediaMetadataRetriever();
            Uri fileUri = Uri.fromFile(musicFile);
            retriever.setDataSource(EditorActivity.this, fileUri);
            String durationText =
                    retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A file without readable duration metadata makes this parse throw, and the method
            // returns false.
            long durationMs = Long.parseLong(durationText);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, musicFile.getAbsolutePath());
            // The title gets the position appended, for example "Rain" at 3 becomes "Rain3",
            // matching the file name.
            values.put(MediaStore.MediaColumns.TITLE, downloadedItems.get(position).
                    getTitle() + position);

            values.put(MediaStore.MediaColumns.SIZE, (long) fileLength);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, artist);

            values.
                    put(MediaStore.Audio.Media.DURATION, durationMs);

            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Log.e("audio", "duaration is " + durationMs);
            getContentResolver().insert(MediaStore.Audio.Media.
                    getContentUriForPath(musicFile.
                            getAbsolutePath()), values);

            // musicData and selectedPath are set only after the copy and the duration read both
            // succeed; a failure leaves their previous values.
            musicData = downloadedItems.get(position);
            selectedPath = target;
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            downloadDialog.dismiss();
            return false;
        }
    }

    /**
     * Updates the export bar on the main thread. Called from onProgress, which is already on the
     * main thread, so runOnUiThread runs it at once.
     */
    private void showProgress(final int progress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("percent ", "" + progress);
                exportDialog.setProgress(progress);
            }
        });
    }

    /**
     * Reads the "fromsample" flag, which defaults to false, only when the intent has extras.
     */
    private void readIntentFlags() {
        if (getIntent().getExtras() != null) {
            fitToScreen = getIntent().getBooleanExtra(
                    "fromsample", false);
        }
    }

    /**
     * Decodes an asset into a bitmap, also stores it in AppUtils.assetBitmap, and returns null
     * when the asset cannot be opened.
     */
    public static Bitmap loadBitmapAsset(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            AppUtils.assetBitmap = bitmap;
            if (bitmap == null)
            {
                Log.e("null","null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Caches one animation frame as PNG bytes under
     * <files>/.<app>/.<folder><name>/.<folder><name><index>.xyz: folder "a", name "b" and frame 4
     * give .../.ab/.ab4.xyz. The ivRowAnimation handler checks for this folder to decide whether
     * to load from the cache.
     */
    private void saveBitmapToTemp(Bitmap myBitmap, int clickedPos, String folder, String category_name) {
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
        // An older frame with the same index is replaced.
        if (file.exists()) {
            file.delete();
        }
        try {
            Uri.parse("file://" + file.getPath());
            try (FileOutputStream out = new FileOutputStream(file)) {
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Returns <external storage>/<appFolderName>, creating it. If it cannot be created, the
     * external storage root is returned instead.
     */
    private File getStorageDir() {
        File file;
        if (Build.VERSION.SDK_INT < 8)
            file = Environment.getExternalStorageDirectory();
        else {
            file = Environment.getExternalStorageDirectory();
        }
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

    /**
     * Turns edit mode off on both sticker layers and closes the effect strip before ClipLoadTask
     * captures the current photo and switches to clipPosition.
     */
    private void loadClipAt(int clipPosition) {
        effectScroll.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        StickerView.isEditMode = false;
        stickerView.invalidate();
        StickerImageView.isEditMode = false;
        stickerView.invalidate();
        new ClipLoadTask(clipPosition).execute();
    }

    /**
     * Deletes the file's MediaStore row by its canonical path. When nothing matched and the
     * absolute path differs, it tries again with the absolute path.
     */
    @TargetApi(11)
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int deletedRows = resolver.delete(
                uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath}
        );
        if (deletedRows == 0) {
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

    /**
     * Checks the trimmed range and then saves it on a background thread. The checks reject ranges
     * under 10 seconds before any dialog opens.
     */
    private void saveRingtone(CharSequence title) {

        Log.d("ringtone111_title", String.valueOf(title));
        String path = getOutputPath(title, fileExtension);
        if (path == null) {
            Log.d("ringtone111_null", "null");
            Exception e = new Exception();
            showErrorResource(e, R.string.no_unique_filename);
            return;
        }
        int startTime = startSeconds;
        // A duration of zero or less means no end was set, so the end falls back to the seek bar's
        // maximum, converted through milliseconds and cut to whole seconds by integer division;
        // the end frame follows it.
        if (endSeconds <= 0) {
            String maxText = String.valueOf(rangeSeekBar.getAbsoluteMaxValue());
            double maxValue = Double.parseDouble(maxText);
            endSeconds = AppUtils.rangeValueToMs(maxValue) / 1000;
            this.endFrame = waveformView.secondsToFrames(endSeconds);
        }
        int endTime = endSeconds;
        int startFrame = this.startFrame;
        int endFrame = this.endFrame;
        // Both bounds are whole seconds, so adding 0.5 does not change the result: start 5 and end
        // 20 give 15.
        int duration = (int) (endTime - startTime + 0.5);

        Log.d("ringtone111_startTime", String.valueOf(startTime));
        Log.d("ringtone111_endTime", String.valueOf(endTime));
        Log.d("ringtone111_startFrame", String.valueOf(startFrame));
        Log.d("ringtone111_endFrame", String.valueOf(endFrame));
        Log.d("ringtone111_duration", String.valueOf(duration));

        // A range of 3 s to 12 s gives 9 and is refused with a toast.
        if (duration < 10) {
            Toast.makeText(this, R.string.too_small_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(R.string.progress_dialog_saving);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Save the sound file in a background thread
        new RingtoneSaveThread(this, path, title, duration).start();
    }

    /**
     * Stops a player that is playing, then releases any player at all.
     */
    private void stopPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The player is released and the field cleared even when it was not playing, so later
        // checks see no player.
        releaseResources();
    }

    /**
     * Moves the target offset, then redraws the markers at once.
     */
    private void updateOffset(int pos) {
        setOffset(pos);
        updateMarkers();
    }

    /**
     * The icon and the accessibility text both follow isPlaying.
     */
    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.unpressed_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.unpressed_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    private void setStartOffset() {
        // The offset is half of viewWidth before startPosition; setOffset may still clamp
        // it.
        setOffset(startPosition - viewWidth / 2);
    }

    /**
     * Runs on the main thread through the handler once decodeThread has succeeded. It gives the
     * waveform the new sound and resets scrolling, so a new song starts at offset 0 with the full
     * range selected.
     */
    private void setupWaveform() {
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxPos = waveformView.getMaxPos();
        lastStartText = -1;
        lastEndText = -1;
        // Clearing the touch and fling state stops a gesture on the old song from carrying over.
        scrolling = false;
        scrollPos = 0;
        targetPos = 0;
        flingVel = 0;
        // Frame bounds are updated before endPosition is clamped to maxPos, and the clamp
        // comes before updateMarkers.
        setDefaultRange();
        if (endPosition > maxPos) {
            endPosition = maxPos;
        }
        updateMarkers();
        // When autoPlay is set, playback starts at startPosition and musicData is published to
        // AppState.
        if (autoPlay) {
            startPlaybackAt(startPosition);
            AppState.getInstance().setMusic(musicData);
            saveTrimmedSong();
        }
    }

    /**
     * Centres the view on the start marker.
     */
    private void updateStartOffset() {
        // Uses startPosition and also redraws the markers through updateOffset.
        updateOffset(startPosition - viewWidth / 2);
    }

    // Formats a time in seconds with two decimal places
    private String formatSeconds(double time) {
        // Examples: 3.456 gives "3.46", 2.004 gives "2.00", and 1.999 rounds up to "2.00".
        String formatted;
        int wholeSeconds = (int) time;
        int partialSeconds = (int) (100 *
                (time - wholeSeconds) + 0.5);

        // Carries a rounded 100 hundredths into the whole seconds.
        if (partialSeconds >= 100) {
            wholeSeconds++;
            partialSeconds = partialSeconds - 100;
            if (partialSeconds < 10) {
                partialSeconds *= 10;
            }
        }

        if (partialSeconds < 10) {
            formatted = wholeSeconds +
                    ".0" + partialSeconds;
        } else {
            formatted = wholeSeconds + "." +
                    partialSeconds;
        }
        return formatted;
    }

    /**
     * Limits a waveform pixel position to [0, maxPos].
     */
    private int clampToMax(int x) {
        if (x < 0) {
            x = 0;
        } else if (x > maxPos) {
            x = maxPos;
        }
        return x;
    }

    /**
     * Sets the scroll offset, keeping it inside the waveform bounds
     */
    private void setOffset(int offsetValue) {
        if (scrolling) {
            return;
        }

        // Clamps the offset to [0, maxPos - viewWidth / 2]: with maxPos 1000 and viewWidth
        // 400, 900 becomes 800 and -50 becomes 0. The lower bound is applied last, so if
        // viewWidth / 2 exceeds maxPos the result is 0, never negative. Calls made while
        // scrolling are ignored.
        targetPos = offsetValue;
        if (targetPos + viewWidth /
                2 > maxPos) {
            targetPos = maxPos -
                    viewWidth / 2;
        }
        if (targetPos < 0) {
            targetPos = 0;
        }
    }

    /**
     * Gives an empty string until the waveform has sound data, so the ticker shows blank fields
     * before a song loads.
     */
    private String getFormattedTime(int pixels) {
        if (waveformView != null && waveformView.isInitialized()) {
            double seconds = waveformView.pixelsToSeconds(pixels);
            return formatSeconds(seconds);
        } else {
            return "";
        }
    }

    /**
     * Centres the view on the end marker.
     */
    private void updateEndOffset() {
        updateOffset(endPosition - viewWidth / 2);
    }

    private void fetchBackgroundCategory(final String category_name) {
        try {
            // A second call closes the dialog that is already showing
            if (requestDialog != null) {
                requestDialog.dismiss();
                requestDialog = null;
            } else {
                requestDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                requestDialog.setCancelable(false);
                requestDialog.setCanceledOnTouchOutside(false);
                requestDialog.setMessage(getResources().getString(R.string.please_wait));
                requestDialog.show();
                requestDialog.setProgress(0);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        try {
                            URL url = new URL(serverUrl);
                            // The body asks for background wallpapers of the tapped category.
                            String query = "{\"name\":\"wallpaper\",\"sub_category\":\"" + category_name + "\",\"category\":\"background\"}";
                            httpClient.post(EditorActivity.this, url.toString(),
                                    RequestBuilder.build(responseFormat, query), new BackgroundListCallback(category_name));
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

    private void setEndOffset() {
        setOffset(endPosition - viewWidth / 2);
    }

    /**
     * Shows only the background strip and the editor panel, then fetches that category's images
     * when a network is available.
     */
    private void showBackgroundCategory(String category) {

        animationRecycler.setVisibility(View.GONE);
        backgroundList.setVisibility(View.VISIBLE);
        stickerRecycler.setVisibility(View.GONE);
        quotesRecycler.setVisibility(View.GONE);
        brushRecycler.setVisibility(View.GONE);
        brushSizeLayout.setVisibility(View.GONE);
        effectScroll.setVisibility(View.GONE);
        editorLayout.setVisibility(View.VISIBLE);

        if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
            fetchBackgroundCategory(category);
        } else {
            showToast(getResources()
                    .getString(R.string.no_internet_connection_with_emoji));
        }
    }

    /**
     * The options menu depends on whether a song was found (selectedPath "record" hides it), so it
     * is built again once a list has loaded.
     */
    private void onMusicListLoaded() {
        invalidateOptionsMenu();
    }

    /**
     * Builds a new adapter from downloadedItems. The adapter copies the items, so later changes to
     * the list need another call.
     */
    private void setupOnlineList() {
        onlineMusicAdapter = new OnlineMusicAdapter(downloadedItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        onlineMusicRecycler.setLayoutManager(layoutManager);
        onlineMusicRecycler.setItemAnimator(new DefaultItemAnimator());
        onlineMusicRecycler.setAdapter(onlineMusicAdapter);
    }

    /**
     * Builds editingArea's drawing cache, makes a bitmap from it and then frees the cache. The
     * result holds the photo, the brush layer, the animations and the stickers as they are drawn.
     */
    private Bitmap captureEditingArea() {
        editingArea.postInvalidate();
        editingArea.setDrawingCacheEnabled(true);
        editingArea.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(editingArea.getDrawingCache());
        editingArea.destroyDrawingCache();
        return bitmap;
    }

    /**
     * The brush layer as drawn so far, its earlier strokes included, without the photo, stickers
     * and animations under it.
     */
    private Bitmap captureBrushLayer() {
        Bitmap bitmap = Bitmap.createBitmap(brushLayout.getWidth(), brushLayout.getHeight(), Bitmap.Config.ARGB_8888);
        brushLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * LocalMusicAdapter keeps localMusicItems itself rather than a copy, and marks its first track
     * as chosen.
     */
    private void setupOfflineList() {
        localMusicAdapter = new LocalMusicAdapter(localMusicItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        localMusicRecycler.setLayoutManager(layoutManager);
        localMusicRecycler.setItemAnimator(new DefaultItemAnimator());
        localMusicRecycler.setAdapter(localMusicAdapter);
    }

    /**
     * Requests the brush list from the server while a network is available. The brush query is
     * fixed, so category_name does not change what is fetched.
     */
    private void fetchBrushes(final String category_name) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                // Unlike fetchBackgroundCategory, an existing dialog is not dismissed here; the field
                // is simply replaced.
                requestDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                requestDialog.setCancelable(false);
                requestDialog.setCanceledOnTouchOutside(false);
                requestDialog.setMessage(getResources().getString(R.string.please_wait));
                requestDialog.show();
                requestDialog.setProgress(0);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        try {
                            URL url = new URL(serverUrl);
                            httpClient.post(EditorActivity.this, url.toString(),
                                    RequestBuilder.build(responseFormat, brushQuery),
                                    new BrushListCallback(category_name));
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

    /**
     * Wires every tool in the editor. The bottom tabs reset the other tools, choose currentMode
     * and categoryType, and load their lists; the save dialog sets the video length and starts
     * SaveVideoTask.
     */
    private void setupClickListeners() {
        addPhotoButton.setOnClickListener(v -> {
            transparencyLayout.setVisibility(View.GONE);
            // The + button turns 45° to open the camera/gallery menu and turns back to close it.
            // Each rotation lasts 200 ms and fillAfter keeps its final angle.
            RotateAnimation openRotation = new RotateAnimation(0, 45,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            openRotation.setDuration(200);
            openRotation.setFillAfter(true);
            openRotation.setInterpolator(new LinearInterpolator());
            RotateAnimation closeRotation = new RotateAnimation(45, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            closeRotation.setDuration(200);
            closeRotation.setFillAfter(true);
            closeRotation.setInterpolator(new LinearInterpolator());
            if (cameraButton.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.leftslide);
                animation.setFillAfter(true);
                Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bounce);
                anim1.setFillAfter(true);
                AnimationSet slideSet = new AnimationSet(false);
                slideSet.addAnimation(animation);
                cameraButton.startAnimation(slideSet);
                galleryButton.startAnimation(slideSet);
                addPhotoButton.startAnimation(closeRotation);
                // The buttons are hidden 180 ms later, just before the 200 ms button rotation
                // ends, so the slide is seen first.
                new Handler().postDelayed(() -> {
                    cameraButton.setVisibility(View.INVISIBLE);
                    galleryButton.setVisibility(View.INVISIBLE);
                }, 180);
            } else {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rightslide);
                animation.setFillAfter(true);
                Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bounce);
                anim1.setFillAfter(true);
                AnimationSet slideSet = new AnimationSet(false);
                slideSet.addAnimation(animation);
                cameraButton.startAnimation(slideSet);
                galleryButton.startAnimation(slideSet);
                cameraButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                addPhotoButton.startAnimation(openRotation);
            }
        });
        cameraButton.setOnClickListener(v -> {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "wa.vdostatus.maker.provider", mediaFile));
            startActivityForResultWithTransition(takePictureIntent, 1);
        });
        galleryButton.setOnClickListener(v -> {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request 2 receives the picked image's Uri and passes it to cropping.
            startActivityForResultWithTransition(pickPhotoIntent, 2);
        });

        // With max 90 and the +30 below, brush sizes run from 30 to 120.
        brushSizeSeekBar.setMax(90);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Whatever captureBrushLayer() returns becomes the layout background before the
                // drawing view is swapped for a new one. The new view therefore sits over that
                // image.
                brushLayout.setBackground(new BitmapDrawable(getResources(), captureBrushLayer()));
                if (brushView != null) {
                    brushLayout.removeView(brushView);
                    brushView = new BrushDrawView(EditorActivity.this);
                    brushLayout.addView(brushView);
                }
                // Progress 45 gives a brush size of 75.
                brushView.setBrushSize(progress + 30);
                brushView.reset();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        changeSongButton.setOnClickListener(v -> {
            // The chosen song is cleared before the music panel opens.
            appState.setMusic(null);
            fragmentContainer.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.INVISIBLE);
            resetTools();
            // Mode 4 and category type 4 are set before loadMusicList() runs.
            currentMode = 4;
            categoryType = 4;
            musicIcon.setImageResource(R.drawable.ic_pressed_add_music);
            musicLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadMusicList();
        });

        // The search box replaces the search button until the clear button closes it.
        searchButton.setOnClickListener(v -> {
            searchLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the category strip.
                if (categoryAdapter != null) {
                    // The query is lower-cased with the device locale. It is ignored until
                    // categoryAdapter exists.
                    String searchText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                    isSearching = true;
                    categoryAdapter.filter(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearchButton.setOnClickListener(v -> {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            // Clearing the text fires onTextChanged, which sets isSearching to true.
            // That is why the flag is reset to false on the next line, after the clear.
            searchEditText.setText("");
            isSearching = false;
            AppUtils.hideKeyboard(this);
        });

        // Duplicates the selected image sticker by adding its bitmap as a new sticker. This needs
        // a selected sticker whose drawable is a BitmapDrawable.
        copyButton.setOnClickListener(v -> {
            Bitmap stickerBitmap =
                    ((BitmapDrawable) stickerImageView.selectedSticker.getDrawable()).getBitmap();
            AppUtils.selectedBitmap = stickerBitmap;
            addBitmapSticker(stickerBitmap);
        });

        // Deletes the most recently added animation view and hides the button when none are left.
        deleteAnimationButton.setOnClickListener(v -> {
            if (animationContainer.getChildCount() > 0) {
                deleteAnimationButton.setVisibility(View.VISIBLE);
                if (animationContainer.getChildAt(animationContainer.getChildCount() - 1) != null) {
                    animationContainer.removeViewAt(animationContainer.getChildCount() - 1);
                    if (animationContainer.getChildCount() <= 0) {
                        deleteAnimationButton.setVisibility(View.GONE);
                    }
                    showToast(getString(R.string.animation_deleted));
                } else {
                    showToast(getString(R.string.please_select_image));
                }
            } else {
                deleteAnimationButton.setVisibility(View.GONE);
            }

        });

        // Asks for a video length, then saves the current photo's frames. The dialog starts with
        // the first option, so Done without a change gives 10 s.
        saveButton.setOnClickListener(view -> {
            final String[] timeOptions = {"10 Seconds", "20 Seconds", "30 Seconds"};

            final String[] selectedTime = {timeOptions[0]};

            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);

            builder.setTitle("Choose Video Time ");

            builder.setSingleChoiceItems(timeOptions, 0, (dialog, which) -> selectedTime[0] = timeOptions[which]);
            builder.setPositiveButton("Done", (dialog, which) -> {
                // Each length pairs with a DrawConfig.frameCount of 10 frames a second (the
                // service's input rate): 30 s gives 300, 20 s gives 200, any other choice 10 s and 100.
                if (selectedTime[0] == "30 Seconds") {
                    maxSeconds = 30;
                    DrawConfig.frameCount = 300;
                    showToast(getString(R.string.thirty_seconds));
                } else if (selectedTime[0] == "20 Seconds") {
                    showToast(getString(R.string.twenty_seconds));
                    maxSeconds = 20;
                    DrawConfig.frameCount = 200;
                } else {
                    showToast(getString(R.string.ten_seconds));
                    maxSeconds = 10;
                    DrawConfig.frameCount = 100;
                }
                cameraView.setVisibility(View.GONE);
                // Without a photo nothing is exported, though the length and frame count chosen
                // above stay set.
                if (backgroundBitmap == null) {
                    showToast(getResources().getString(R.string.please_select_image));
                } else {
                    effectScroll.setVisibility(View.GONE);
                    // Turning edit mode off on both sticker layers first keeps their edit state
                    // out of the captured frames.
                    lockButton.setVisibility(View.GONE);
                    StickerView.isEditMode = false;
                    stickerView.invalidate();
                    StickerImageView.isEditMode = false;
                    stickerImageView.invalidate();
                    new SaveVideoTask().execute();
                }
                dialog.dismiss();
            });
            builder.create().show();
        });

        closeTransparencyButton.setOnClickListener(view -> transparencyLayout.setVisibility(View.GONE));

        // The bar runs over the full alpha range, 0 to 255, and starts fully opaque.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, and only when the drag began with a selected image
                // sticker.
                if (fromUser && opacityDragActive) {
                    stickerImageView.selectedSticker.getDrawable();
                    List<?> stickers = StickerImageView.stickers;
                    if (stickers.size() != 0) {
                        int position = stickers.indexOf(stickerImageView.selectedSticker);
                        if (position >= 0) {
                            if (stickers.get(position) != null && stickers.get(position) instanceof TextSticker) {
                                TextSticker textSticker = (TextSticker) stickers.get(position);
                                // The sticker's bitmap is kept in AppUtils.filterBitmap; the
                                // effects tab clears it, so the effects filter the background.
                                AppUtils.filterBitmap = AppUtils.drawableToBitmap(textSticker.getDrawable());
                                textSticker.setAlpha(progress);
                                stickerImageView.invalidate();
                            }
                            stickerImageView.invalidate();
                        }
                    }
                    Log.e("index=>", "" + stickers.indexOf(stickerImageView.selectedSticker));
                    stickerImageView.invalidate();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (stickerImageView.selectedSticker != null) {
                    opacityDragActive = true;
                } else {
                    showToast(getString(R.string.please_check_the_stickers));
                    opacityDragActive = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lockButton.setOnClickListener(v -> {
            // Toggles whether the preview image takes input. previewEnabled mirrors its current
            // enabled state.
            if (previewEnabled) {
                previewImage.setEnabled(false);
                previewEnabled = false;
            } else {
                previewImage.setEnabled(true);
                previewEnabled = true;
            }
        });


        addPhotoLayout.setOnClickListener(v -> {
            showAddPhotoOptions();
        });

        // Opens the in-editor music panel and also starts the song screen; when a song is saved
        // there, request 101 applies it.
        addMusicLayout.setOnClickListener(v -> {
            resetTools();
            currentMode = 4;
            categoryType = 4;
            bottomToolbar.setVisibility(View.GONE);
            editorLayout.setVisibility(View.GONE);
            BrushDrawView.setTouch(false);
            resetTools();
            musicIcon.setImageResource(R.drawable.ic_pressed_add_music);
            musicLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadMusicList();
            // The song screen does the same on its own; its saved song comes back as request 101.
            startActivityForResultWithTransition(new Intent(this, SongEditActivity.class), 101);
        });


        // Shows the built-in animations, lets dragged views move again, and asks the server for
        // animation categories.
        animationTab.setOnClickListener(v -> {
            currentMode = 2;
            resetTools();
            BrushDrawView.setTouch(false);
            // Only the animation tab clears DragTouchListener.locked.
            DragTouchListener.locked = false;
            animationRecycler.setVisibility(View.VISIBLE);
            animationRecycler.setAdapter(animationAssetAdapter);
            animationIcon.setImageResource(R.drawable.press_effect);
            effectScroll.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
            brushLayout.setEnabled(false);
            categoryItems.clear();
            itemNames.clear();
            categoryChecked.clear();
            animationCategoryEnabled.clear();
            categoryType = 2;
            // Forgets the old dialog, so loadCategoriesFromServer shows a new one and sends the
            // request instead of only closing it.
            requestDialog = null;
            if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                loadCategoriesFromServer();
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        });
        // Turns drawing on and shows the built-in brushes, then fetches the online brush list.
        brushTab.setOnClickListener(v -> {
            BrushDrawView.setTouch(true);
            resetTools();
            bottomToolbar.setVisibility(View.GONE);
            brushIcon.setImageResource(R.drawable.press_brus);
            brushRecycler.setVisibility(View.VISIBLE);
            brushRecycler.setAdapter(brushAssetAdapter);
            brushSizeLayout.setVisibility(View.VISIBLE);
            resetBrushButton.setVisibility(View.VISIBLE);
            effectScroll.setVisibility(View.GONE);
            fetchBrushes("sample");
        });
        // The built-in pictures fill the sticker strip until EmojiListCallback swaps in the online
        // stickers.
        stickerTab.setOnClickListener(v -> {
            currentMode = 3;
            resetTools();
            BrushDrawView.setTouch(false);
            stickerImageView.setEditMode(false);
            stickerRecycler.setVisibility(View.VISIBLE);
            stickerRecycler.setAdapter(new AssetListAdapter(this, backgroundAssets, R.id.ivRecycler, this));
            stickerIcon.setImageResource(R.drawable.press_sticker);
            bottomToolbar.setVisibility(View.VISIBLE);
            effectScroll.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.VISIBLE);
            categoryItems.clear();
            itemNames.clear();
            categoryChecked.clear();
            stickerCategoryEnabled.clear();
            categoryType = 3;
            // Nulled for the same reason as in the animation tab, so the category request is sent.
            requestDialog = null;
            if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                loadCategoriesFromServer();
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        });

        // Shows the built-in backgrounds and then loads the background categories.
        backgroundLayout.setOnClickListener(v -> {
            currentMode = 1;
            resetTools();
            BrushDrawView.setTouch(false);
            backgroundList.setVisibility(View.VISIBLE);
            backgroundList.setAdapter(new AssetListAdapter(this, backgroundAssets, R.id.ivBackground, this));
            searchButton.setVisibility(View.VISIBLE);

            searchButton.setVisibility(View.VISIBLE);

            backgroundIcon.setImageResource(R.drawable.background_click);
            effectScroll.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.VISIBLE);
            categoryItems.clear();
            itemNames.clear();
            categoryChecked.clear();
            backgroundCategoryEnabled.clear();
            categoryType = 1;
            // Nulled so the category request is sent rather than the dialog only being closed.
            requestDialog = null;
            if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                loadCategoriesFromServer();
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        });

        effectTab.setOnClickListener(view -> {
            // The effects strip opens only when hasSelectedImage() reports an image. The effects
            // apply to the photo, not to a sticker the opacity bar left in AppUtils.filterBitmap.
            if (hasSelectedImage()) {
                AppUtils.filterBitmap = null;
                effectScroll.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.GONE);
            }
        });

        addTextLayout.setOnClickListener(view -> {

            // With AdHelper.clickCount "3", the text tab shows the ad on every fourth tap.
            if (adCounter >= Integer.parseInt(AdHelper.clickCount)) {

                adCounter = 0;
                showAdAndProceed();
            } else {
                adCounter++;
            }


            BrushDrawView.setTouch(false);
            effectScroll.setVisibility(View.GONE);
            // The shared text settings go back to their defaults before a new text is typed, so
            // the new sticker does not take the last one's style.
            EditTextActivity.shadowOffsetX = 0;
            EditTextActivity.shadowOffsetY = 0;
            EditTextActivity.gradientStartColor = Color.BLACK;
            EditTextActivity.gradientEndColor = Color.BLACK;
            EditTextActivity.textAlpha = 255;
            EditTextActivity.currentTypeface = Typeface.DEFAULT;
            Intent intent = new Intent(EditorActivity.this, EditTextActivity.class);
            startActivityForResultWithTransition(intent, 3);
        });
        quotesLayout.setOnClickListener(view -> {
            BrushDrawView.setTouch(false);
            effectScroll.setVisibility(View.GONE);
            editorLayout.setVisibility(View.VISIBLE);
            EditTextActivity.shadowOffsetX = 0;
            EditTextActivity.shadowOffsetY = 0;
            EditTextActivity.gradientStartColor = Color.BLACK;
            EditTextActivity.gradientEndColor = Color.BLACK;
            EditTextActivity.textAlpha = 255;
            EditTextActivity.currentTypeface = Typeface.DEFAULT;
            Intent intent = new Intent(EditorActivity.this, QuotesActivity.class);
            // The quotes screen returns as request 6, which adds a default-style sticker with the
            // chosen quote.
            startActivityForResultWithTransition(intent, 6);
        });

        // Drops the frozen strokes kept as the layout background and puts in a new drawing view.
        // brushView must already exist for the final reset.
        resetBrushButton.setOnClickListener(view -> {
            brushLayout.setBackground(null);
            if (brushView != null) {
                brushLayout.removeView(brushView);
            }
            brushLayout.setBackground(null);
            if (brushView != null) {
                brushLayout.removeView(brushView);
                brushView = new BrushDrawView(this);
                brushLayout.addView(brushView);
            }
            brushView.reset();
        });

        // After a Yes, clears stickers, song, animations and brush, and shows the first photo
        // again as it was decoded.
        resetLayout.setOnClickListener(view -> {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        StickerView.stickers.clear();
                        StickerView.isEditMode = false;
                        stickerView.invalidate();
                        StickerImageView.stickers.clear();
                        StickerImageView.isEditMode = false;
                        stickerImageView.invalidate();
                        appState.setMusic(null);
                        animationContainer.removeAllViews();
                        // Every built-in animation is marked as not added, matching the emptied
                        // container.
                        for (int j = 0; j < deletedFlags.size(); j++) {
                            deletedFlags.set(j, true);
                        }
                        deleteAnimationButton.setVisibility(View.GONE);
                        resetBrushButton.setVisibility(View.GONE);
                        if (animationAssetAdapter != null) {
                            animationAssetAdapter.notifyDataSetChanged();
                        }
                        if (fitToScreen) {
                            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // Decoded again from the file, so effects applied to the preview are
                        // dropped.
                        final Bitmap resizedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(0)), AppState.maxWidth, AppState.maxHeight);
                        backgroundBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(0)), resizedBitmap);
                        previewImage.setImageBitmap(backgroundBitmap);
                        bottomScrollView.scrollTo(0, 0);
                        backgroundList.scrollToPosition(0);
                        resetBrushButton.performClick();
                        // The first background thumbnail is marked as chosen again.
                        for (int i = 0; i < backgroundThumbSelected.size(); i++) {
                            if (i == 0) {
                                backgroundThumbSelected.set(i, false);
                            } else {
                                backgroundThumbSelected.set(i, true);
                            }
                        }
                        if (backgroundAdapter != null) {
                            backgroundAdapter.notifyDataSetChanged();
                            // Reopens the background tab so its strip shows the reset selection.
                            backgroundLayout.performClick();
                        }
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this, R.style.AlertDialogTheme);
            builder.setMessage("Are you sure, You want to Reset evereything?").setPositiveButton("Yes",
                    dialogClickListener).setNegativeButton("No", dialogClickListener).show();


        });

        closeButton.setOnClickListener(view -> editorLayout.setVisibility(View.GONE));

        closeEffectButton.setOnClickListener(view -> effectScroll.setVisibility(View.GONE));


        // Buttons 1 to 18 pass their own number as the filter id to ColorFilterTask. The
        // source is AppUtils.filterBitmap when it is set (the opacity bar sets it, the effects
        // tab clears it), otherwise the background bitmap. Each button then closes the strip.
        effectButton1.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 1).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 1).execute();
            }

            effectScroll.setVisibility(View.GONE);
        });
        effectButton2.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 2).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 2).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton3.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 3).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 3).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton4.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 4).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 4).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton5.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 5).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 5).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton6.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 6).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 6).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton7.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 7).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 7).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton8.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 8).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 8).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton9.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 9).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 9).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton10.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 10).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 10).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton11.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 11).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 11).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton12.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 12).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 12).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton13.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 13).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 13).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton14.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 14).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 14).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton15.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 15).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 15).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton16.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 16).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 16).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton17.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 17).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 17).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });
        effectButton18.setOnClickListener(view -> {
            if (AppUtils.filterBitmap != null) {
                new ColorFilterTask(AppUtils.filterBitmap, 18).execute();
            } else {
                new ColorFilterTask(backgroundBitmap, 18).execute();
            }
            effectScroll.setVisibility(View.GONE);
        });

        // Copies EditTextActivity's start colour and typeface onto the selected text sticker. When
        // the sticker has a shadow, the shadow takes the same colour.
        fontButton.setOnClickListener(v -> {
            List<?> stickers = StickerView.stickers;
            if (stickers.size() != 0) {
                int position = stickers.indexOf(stickerView.selectedSticker);
                if (position >= 0) {
                    if (stickers.get(position) != null && stickers.get(position) instanceof TextStickerItem) {
                        TextStickerItem textSticker = (TextStickerItem) stickers.get(position);
                        textSticker.setTextColor(EditTextActivity.gradientStartColor);
                        textSticker.setTypeface(EditTextActivity.currentTypeface);
                        // Both shadow offsets are set again to the sticker's own current values.
                        textSticker.setShadowOffsetX(textSticker.getShadowOffsetX());
                        textSticker.setShadowOffsetY(textSticker.getShadowOffsetY());
                        if (textSticker.isShadowEnabled()) {
                            textSticker.setShadowColor(EditTextActivity.gradientStartColor);
                            textSticker.refreshShadow();
                        } else {
                            textSticker.refreshShadow();
                        }
                        textSticker.updateLayout();
                        stickerView.replaceSticker((Sticker) stickers.get(position));
                        stickerView.invalidate();
                    }
                    stickerView.invalidate();
                }
            }
            Log.e("index=>", "" + stickers.indexOf(stickerView.selectedSticker));
            stickerView.invalidate();
        });
        colorButton.setOnClickListener(v -> {
            // Same as the font button, but it leaves the shadow colour alone and does not
            // refresh the shadow.
            List<?> stickers = StickerView.stickers;
            if (stickers.size() != 0) {
                int position = stickers.indexOf(stickerView.selectedSticker);
                if (position >= 0) {
                    if (stickers.get(position) != null && stickers.get(position) instanceof TextStickerItem) {
                        TextStickerItem textSticker = (TextStickerItem) stickers.get(position);
                        textSticker.setTextColor(EditTextActivity.gradientStartColor);
                        textSticker.setTypeface(EditTextActivity.currentTypeface);
                        textSticker.setShadowOffsetX(textSticker.getShadowOffsetX());
                        textSticker.updateLayout();
                        stickerView.replaceSticker((Sticker) stickers.get(position));
                        stickerView.invalidate();
                    }
                    stickerView.invalidate();
                }
            }
            Log.e("index=>", "" + stickers.indexOf(stickerView.selectedSticker));
            stickerView.invalidate();
        });
    }

    // Toggles the loading dialog; when it is opened, requests the category list for the current type.
    private void loadCategoriesFromServer(){
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                if (requestDialog != null) {
                    requestDialog.dismiss();
                    requestDialog = null;
                } else {
                    requestDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                    requestDialog.setCancelable(false);
                    requestDialog.setCanceledOnTouchOutside(false);
                    requestDialog.setMessage(getResources().getString(R.string.please_wait));
                    requestDialog.show();
                    requestDialog.setProgress(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            httpClient.setTimeout(60000);
                            try {
                                URL url = new URL(serverUrl);
                                // categoryType chooses the body: 1 backgrounds, 2 animations, and
                                // any other value, including 3, stickers.
                                if (categoryType == 1) {
                                    httpClient.post(EditorActivity.this, url.toString(),
                                            RequestBuilder.build(responseFormat, backgroundQuery),
                                            new CategoryListCallback());
                                } else if (categoryType == 2) {
                                    httpClient.post(EditorActivity.this, url.toString(),
                                            RequestBuilder.build(responseFormat, animationQuery),
                                            new CategoryListCallback());
                                } else {
                                    httpClient.post(EditorActivity.this, url.toString(),
                                            RequestBuilder.build(responseFormat, stickerQuery),
                                            new CategoryListCallback());
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                }
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows the full-screen interstitial ad.
     */
    private void showAdAndProceed() {
        getBaseActivity();
        AdHelper.showStartAppInterstitial(this);
    }

    /**
     * Centres the view on the focused marker and redraws the markers 100 ms later, once the scroll
     * has had time to start.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {

        markerMoved = false;

        if (marker == startMarker) {
            setStartOffset();
        } else {
            setEndOffset();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMarkers();
            }
        }, 100);
    }

    /**
     * Begins a waveform drag: the fling stops, and the start point and time are kept for
     * onTouchMove and onTouchUp.
     */
    @Override
    public void onTouchDown(float x) {
        scrolling = true;
        touchStartX = x;
        dragStartScroll = scrollPos;
        flingVel = 0;
        touchDownTime = System.currentTimeMillis();
    }

    /**
     * Turns off text sticker edit mode and redraws that layer.
     */
    public void refreshStickerView() {
        StickerView.isEditMode = false;
        stickerView.invalidate();
    }

    @Override
    public void onWaveformDraw() {
        // Read on each draw, so viewWidth is 0 until the waveform has been drawn once.
        viewWidth = waveformView.getMeasuredWidth();
        // When the offset has not changed since the last gesture ended, or a marker scroll is
        // under way, markers are redrawn only while playing or while flingVel is nonzero.
        // Otherwise they are always redrawn.
        if (targetPos == scrollPos || markerMoved) {
            if (isPlaying) {
                updateMarkers();
                return;
            } else if (flingVel != 0) {
                updateMarkers();
                return;
            } else {
                return;
            }
        }
        updateMarkers();
    }

    @Override
    public void onMarkerDrag(MarkerView marker, float currentX) {
        float deltaX = currentX - touchStartX;
        if (marker == startMarker) {
            // Dragging the start marker moves the whole selection: start 100 and end 300 dragged
            // by +50 become 150 and 350. Each bound is clamped to maxPos on its own.
            startPosition = clampToMax((int) (dragStartStart + deltaX));
            endPosition = clampToMax((int) (dragStartEnd + deltaX));
        } else {
            endPosition = clampToMax((int) (dragStartEnd + deltaX));
            if (endPosition < startPosition) {
                endPosition = startPosition;
            }
        }
        updateMarkers();
    }

    @Override
    public void onMarkerKeyUp() {
        markerMoved = false;
        updateMarkers();
    }

    public void refreshImageSticker() {
        StickerImageView.isEditMode = false;
        stickerImageView.invalidate();
    }

    /**
     * Also shows the please-select-image toast when it returns false.
     */
    public boolean hasSelectedImage() {
        if (backgroundBitmap == null) {
            showToast(getString(R.string.please_select_image));
            return false;
        }
        return true;
    }

    @Override
    public void onMarkerDragStart(MarkerView marker, float currentX) {
        scrolling = true;
        touchStartX = currentX;
        // Records both positions at drag start. onMarkerDrag adds the total delta to these, not
        // to the current values.
        dragStartStart = startPosition;
        dragStartEnd = endPosition;
    }

    /**
     * Sends the selected text sticker to the text editor: its text, multi-line flag and line count
     * go as extras, and its colours, size, typeface, alpha and shadow go through
     * EditTextActivity's static fields. Request 4 applies the edit. Nothing happens unless a text
     * sticker is selected.
     */
    @Override
    public void onStickerTextEdit(StickerGroup sticker) {
        Intent editIntent = new Intent(this, EditTextActivity.class);
        int currentIndex = StickerView.stickers.indexOf(stickerView.selectedSticker);
        if (currentIndex >= 0 && StickerView.stickers.get(currentIndex) != null && (StickerView.stickers.get(currentIndex) instanceof TextStickerItem)) {
            Log.e("Fonts Flagdone=1", "1");
            TextStickerItem temp = (TextStickerItem) StickerView.stickers.get(currentIndex);
            editIntent.putExtra("Msg", temp.getText());
            EditTextActivity.gradientStartColor = temp.getGradientStartColor();
            EditTextActivity.textSize = ((int) temp.getTextSize());
            EditTextActivity.currentTypeface = temp.getTypeface();
            EditTextActivity.textAlpha = temp.getTextAlpha();
            EditTextActivity.gradientEndColor = temp.getGradientEndColor();
            EditTextActivity.shadowColor = temp.getShadowColor();
            Log.e("Multi", "" + temp.isMultiLine());

            if (temp.isMultiLine()) {
                editIntent.putExtra("isfrommulti", true);
            }
            EditTextActivity.shadowOffsetX = temp.getShadowOffsetX();
            EditTextActivity.shadowOffsetY = temp.getShadowOffsetY();
            editIntent.putExtra("lineCount", temp.getLineCount());
            startActivityForResultWithTransition(editIntent, 4);
        }
    }

    @Override
    public void onMarkerNudge(MarkerView marker, int scrollFactor) {
        // Stays true until a touch-up handler clears it. While it is set, onWaveformDraw skips
        // some redraws.
        markerMoved = true;
        if (marker == startMarker) {
            int oldStart = startPosition;
            startPosition += scrollFactor;
            if (startPosition > maxPos) {
                startPosition = maxPos;
            }
            // The end moves by the start's actual shift after clamping. For example, with maxPos
            // 500, start 490, end 495 and scroll +20: start clamps to 500 and end becomes 505,
            // then clamps to 500.
            endPosition += startPosition - oldStart;
            if (endPosition > maxPos) {
                endPosition = maxPos;
            }
            updateStartOffset();
        }
        if (marker == endMarker) {
            endPosition += scrollFactor;
            if (endPosition > maxPos) {
                endPosition = maxPos;
            }
            if (endPosition < startPosition) {
                endPosition = startPosition;
            }
            updateEndOffset();
        }
        updateMarkers();
    }

    @Override
    public void onTouchMove(float currentX) {
        // Dragging left scrolls right: starting at scroll 100 with touch x 300, moving to x 250
        // gives offset 150, clamped to [0, maxPos].
        scrollPos = clampToMax((int) (dragStartScroll + (touchStartX - currentX)));
        updateMarkers();
    }

    @Override
    public void onMarkerDraw() {

    }

    @Override
    public void onTouchUp() {
        scrolling = false;
        // Stores the settled offset so onWaveformDraw can tell whether the view has moved since
        // the last gesture ended.
        targetPos = scrollPos;
        // A short touch counts as a tap: seek within the playing range or start playback there.
        if (System.currentTimeMillis() - touchDownTime < 300) {
            if (isPlaying) {
                // The tap point in waveform pixels is scroll offset plus touch x. For example,
                // offset 400 and x 120 give pixel 520, which pixelsToMillisecs then turns into
                // milliseconds.
                int playbackOffset = (int) (scrollPos + touchStartX);
                playbackOffset = waveformView.pixelsToMillisecs(playbackOffset);
                // A tap outside [playStartMs, playEndMs) stops playback. Inside that range, the
                // player seeks to the tapped time less playOffset.
                if (playbackOffset < playStartMs || playbackOffset >= playEndMs) {
                    stopPlayback();
                    return;
                } else {
                    mediaPlayer.seekTo(playbackOffset - playOffset);
                    return;
                }
            }
            // A tap while stopped starts playback at the tapped waveform pixel.
            startPlaybackSync((int) (scrollPos + touchStartX));
        }
    }

    @Override
    public void onMarkerDragEnd(MarkerView marker) {
        // Releases the drag and centres the view on the marker that was moved.
        scrolling = false;
        if (marker == startMarker) {
            updateStartOffset();
        } else {
            updateEndOffset();
        }
    }

    /**
     * Adds a built-in frame animation as a full-size view on the canvas. Its tag is folder plus
     * position, such as "dynamic3", which is how the delete handler finds it.
     */
    public void addAssetAnimation(int position, String folder) {
        ImageView stickerImage = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerImage.setLayoutParams(layoutParams);
        stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stickerImage.setTag(folder + position);
        playFrameAnimation(stickerImage, position, folder);
        // DragTouchListener lets the user move the view; DragTouchListener.locked controls whether
        // it can move.
        stickerImage.setOnTouchListener(new DragTouchListener());
        animationContainer.addView(stickerImage);
    }

    /**
     * The add-photo tab opens the small menu with the camera and gallery buttons.
     */
    private void showAddPhotoOptions() {
        BrushDrawView.setTouch(false);
        effectScroll.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the editor to no active tool: it stops and releases the player, locks dragging of
     * animations and image stickers, restores the tab icons and hides every tool panel. Each call
     * also counts towards the ad.
     */
    public void resetTools() {
        stopPlayer();
        DragTouchListener.locked = true;
        stickerImageView.setLocked(true);

        backgroundIcon.setImageResource(R.drawable.background);
        stickerIcon.setImageResource(R.drawable.sticker);
        animationIcon.setImageResource(R.drawable.effect);
        textIcon.setImageResource(R.drawable.textedit);
        quotesIcon.setImageResource(R.drawable.quotes);
        brushIcon.setImageResource(R.drawable.brushpress);
        musicIcon.setImageResource(R.drawable.add_music);

        searchLayout.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        resetBrushButton.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        animationRecycler.setVisibility(View.GONE);
        backgroundList.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        quotesRecycler.setVisibility(View.GONE);
        brushRecycler.setVisibility(View.GONE);
        brushSizeLayout.setVisibility(View.GONE);
        effectScroll.setVisibility(View.GONE);
        editorLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);

        if (adCounter >= Integer.parseInt(AdHelper.clickCount)) {
            adCounter = 0;
            showAdAndProceed();
        } else {
            adCounter++;
        }
    }

    /**
     * Adds a ready AnimationDrawable, built from online frames, as a draggable full-size view,
     * tagged like the built-in animations.
     */
    public void addAnimatedSticker(int position, String folder, AnimationDrawable animationDrawable) {
        ImageView stickerImage = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerImage.setLayoutParams(layoutParams);
        stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stickerImage.setTag(folder + position);
        stickerImage.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        stickerImage.setOnTouchListener(new DragTouchListener());
        animationContainer.addView(stickerImage);
    }

    /**
     * Writes a capture of the editing area over the shown photo's file in
     * AppState.finalFramePaths. It runs on ClipLoadTask's worker thread and returns false if any
     * step throws.
     */
    protected boolean saveImageToFile() {
        outputPath = AppState.finalFramePaths.get(shownImageIndex);
        cacheFile = new File(outputPath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            // The capture is also kept in the static savedBitmap.
            savedBitmap = captureEditingArea();
            try (FileOutputStream fOut = new FileOutputStream(cacheFile)) {
                savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            // Media scan notifications for the file are also sent by scanMediaFile below.
            MediaScannerConnection.scanFile(this,
                    new String[]{cacheFile.getAbsolutePath()},
                    new String[]{"image/jpg"}, null);
            scanMediaFile(cacheFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Moves on to the next image, or clears the editor and opens the result once all images are done.
    @Override
    public void onVideoCreated(String filePath) {
        // With three photos, indexes 0 and 1 move on to the next photo, and index 2 ends the
        // export.
        if (currentImageIndex < imagePaths.size() - 1) {
            exportDialog.dismiss();
            exportDialog.setProgress(0);
            appState.videoFramePaths.clear();
            currentImageIndex++;
            folderIndex++;
            if (fitToScreen) {
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Bitmap decodedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(currentImageIndex)),
                    AppState.maxWidth, AppState.maxHeight);
            backgroundBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(currentImageIndex)), decodedBitmap);
            previewImage.setImageBitmap(backgroundBitmap);
            // Clicking save again shows the length dialog for the next photo, so the user picks a
            // length for each clip.
            saveButton.performClick();
        } else {
            // Clears every shared list so the next edit starts empty.
            AppState.finalFramePaths.clear();
            appState.videoFramePaths.clear();
            AppUtils.finalVideoFolderPath = "";
            MakerApplication.paths.clear();
            StickerView.stickers.clear();
            stickerView.invalidate();
            appState.setMusic(null);
            StickerImageView.stickers.clear();
            stickerImageView.invalidate();

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            waveformView.setPlayback(-1);
            isPlaying = false;
            updatePlayButton();
            Intent videoIntent = new Intent(this, FinalVideoActivity.class);
            videoIntent.putExtra("IS_FROM_CREATION", false);
            // NEW_TASK with CLEAR_TOP opens the result screen as the top of the task, and this
            // editor then finishes.
            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            videoIntent.putExtra(Intent.EXTRA_TEXT, filePath);
            startActivityWithTransition(videoIntent);
            showAdAndProceed();
            finish();
        }
    }


    /**
     * Routes every strip tap by the tapped view's id. Most cases mark the tapped item with one
     * loop: the first false flag in a list turns true and the tapped position turns false, so
     * flags [true, false, true] become [true, true, false] after a tap on 2.
     */
    @Override
    public void onAction(int position, View view, String tag, boolean locked) {
        switch (view.getId()) {
            case R.id.ivRowBackground:
                for (int i = 0; i < backgroundSelected.size(); i++) {
                    if (backgroundSelected.get(i)) {
                        continue;
                    }
                    backgroundSelected.set(i, true);
                    break;
                }
                backgroundSelected.set(position, false);

                for (int i = 0; i < backgroundThumbSelected.size(); i++) {
                    if (backgroundThumbSelected.get(i)) {
                        continue;
                    }
                    backgroundThumbSelected.set(i, true);
                    break;
                }
                backgroundThumbSelected.set(position, false);

                    // The loading flag set above shows at once; Glide's listener clears it when
                    // the load ends.
                    backgroundAdapter.notifyDataSetChanged();
                    String url = backgroundItems.get(position).getPath();
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    // Both branches load the same URL with the same placeholder and target.
                    if (backgroundItems.get(position).isLoaded()) {
                        com.bumptech.glide.RequestBuilder<Bitmap> thumbnail = Glide.with(this)
                                .asBitmap();
                        thumbnail.load(Uri.parse(url));
                        thumbnail.apply(requestOptions);
                        thumbnail.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                // backgroundSelected goes back to true when the load fails or
                                // finishes, so its false value lasts only while loading.
                                // backgroundThumbSelected keeps the choice. Returning false lets
                                // Glide go on to the target.
                                backgroundSelected.set(
                                        position,
                                        Boolean.TRUE);
                                backgroundAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                backgroundSelected.set(
                                        position,
                                        Boolean.TRUE);
                                backgroundAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        // SIZE_ORIGINAL loads the image at full size. It goes only into
                        // previewImage, so backgroundBitmap keeps the earlier photo.
                        thumbnail.into(
                                        new SimpleTarget<Bitmap>(
                                                Target.SIZE_ORIGINAL,
                                                Target.SIZE_ORIGINAL
                                        ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        previewImage.setImageBitmap(resource);
                                    }
                                }
                        );
                    } else {
                        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                                .asBitmap();
                        requestBuilder.load(Uri.parse(url));
                        requestBuilder.apply(requestOptions);

                        requestBuilder.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                          Target<Bitmap> target,
                                             boolean isFirstResource) {

                                backgroundSelected.set(
                                        position,
                                        Boolean.TRUE);
                                backgroundAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                         Target<Bitmap> target,
                                         DataSource dataSource,
                                           boolean isFirstResource) {

                                backgroundSelected.set(
                                        position,
                                        Boolean.TRUE);
                                backgroundAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        requestBuilder.into(
                                new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        previewImage.setImageBitmap(resource);
                                    }
                                });
                    }

                    // Counts background taps; the ad is shown once the counter reaches
                    // AdHelper.clickCount.
                    if (backgroundCounter >= Integer.parseInt(AdHelper.clickCount)) {
                        backgroundCounter = 0;
                        showAdAndProceed();
                    } else {
                        backgroundCounter++;
                    }
                break;

            // A built-in background replaces backgroundBitmap, so saving and effects use it.
            case R.id.ivBackground:
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundBitmap = loadBitmapAsset(this, backgroundAssets[position]);
                previewImage.setImageBitmap(backgroundBitmap);
                break;

            // Switching photos first saves the current photo and then loads the tapped one, in
            // ClipLoadTask.
            case R.id.civRowMyImage:
                for (int i = 0; i < myImageSelected.size(); i++) {
                    if (myImageSelected.get(i)) {
                        continue;
                    }
                    myImageSelected.set(i, true);
                    break;
                }
                myImageSelected.set(position, false);

                for (int i = 0; i < enabledFlags.size(); i++) {
                    if (enabledFlags.get(i)) {
                        continue;
                    }
                    enabledFlags.set(i, true);
                    break;
                }
                enabledFlags.set(position, false);

                imageAdapter.notifyDataSetChanged();
                // Hidden during the switch; ClipLoadTask.onPostExecute shows them again.
                animationContainer.setVisibility(View.INVISIBLE);
               loadClipAt(position);
                break;

            // Quote images use the same loading flags as backgrounds, but the loaded bitmap is
            // added as an image sticker.
            case R.id.ivRowQuotes:
                for (int i = 0; i < quotesSelected.size(); i++) {
                    if (quotesSelected.get(i)) {
                        continue;
                    }
                    quotesSelected.set(i, true);
                    break;
                }
                quotesSelected.set(position, false);

                for (int i = 0; i < quotesThumbSelected.size(); i++) {
                    if (quotesThumbSelected.get(i)) {
                        continue;
                    }
                    quotesThumbSelected.set(i, true);
                    break;
                }
                quotesThumbSelected.set(position, false);

                    quotesAdapter.notifyDataSetChanged();
                    String quoteUrl = quotesItems.get(position).getPath();
                    RequestOptions quoteOptions = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    if (quotesItems.get(position).isLoaded()) {
                        com.bumptech.glide.RequestBuilder<Bitmap> thumbnail = Glide.with(this)
                                .asBitmap();
                        thumbnail.load(Uri.parse(quoteUrl));
                        thumbnail.apply(quoteOptions);
                        thumbnail.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                quotesSelected.set(
                                        position,
                                        Boolean.TRUE);
                                quotesAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                quotesSelected.set(
                                        position,
                                        Boolean.TRUE);
                                quotesAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        thumbnail.into(
                                        new SimpleTarget<Bitmap>(
                                                Target.SIZE_ORIGINAL,
                                                Target.SIZE_ORIGINAL
                                        ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                }
                        );
                    } else {
                        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                                .asBitmap();
                        requestBuilder.load(Uri.parse(quoteUrl));
                        requestBuilder.apply(quoteOptions);

                        requestBuilder.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                quotesSelected.set(
                                        position,
                                        Boolean.TRUE);
                                quotesAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                quotesSelected.set(
                                        position,
                                        Boolean.TRUE);
                                quotesAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        requestBuilder.into(
                                new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                });
                    }
                break;

            // A built-in picture tapped in the sticker strip is added as an image sticker.
            case R.id.ivRecycler:
                AppUtils.currentBitmap = loadBitmapAsset(this, backgroundAssets[position]);
                addBitmapSticker(AppUtils.currentBitmap);
                break;


            case R.id.ivRowBushList:
                for (int i = 0; i < brushListSelected.size(); i++) {
                    if (brushListSelected.get(i)) {
                        continue;
                    }
                    brushListSelected.set(i, true);
                    break;
                }
                brushListSelected.set(position, false);
                brushAssetAdapter.notifyDataSetChanged();

                // The brush is loaded first, then the strokes so far are frozen into the layout
                // background, then a new drawing view replaces the old one.
                try (InputStream brush = getAssets().open("brush/" +  brushAssets[position])) {
                    // load brush
                    brushDrawable = Drawable.createFromStream(brush, null);
                    // set background
                    brushLayout.setBackground(new BitmapDrawable(getResources(), captureBrushLayer()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (brushView != null) {
                    brushLayout.removeView(brushView);
                    brushView = new BrushDrawView(this);
                    brushLayout.addView(brushView);
                }
                brushView.reset();
                break;

            // An online brush follows the same order once Glide delivers it: set brushDrawable,
            // freeze the strokes, swap the view.
            case R.id.ivBrush:
                for (int i = 0; i < brushSelected.size(); i++) {
                    if (brushSelected.get(i)) {
                        continue;
                    }
                    brushSelected.set(i, true);
                    break;
                }
                brushSelected.set(position, false);

                for (int i = 0; i < brushThumbSelected.size(); i++) {
                    if (brushThumbSelected.get(i)) {
                        continue;
                    }
                    brushThumbSelected.set(i, true);
                    break;
                }
                brushThumbSelected.set(position, false);

                    brushAdapter.notifyDataSetChanged();
                    String brushUrl = brushItems.get(position).getPath();
                     if (brushCounter >= Integer.parseInt(AdHelper.clickCount)) {
                         brushCounter = 0;
                         showAdAndProceed();
                     } else {
                         brushCounter++;
                     }
                     com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder =
                            Glide.with(this)
                                    .asBitmap();
                    requestBuilder.load(Uri.parse(brushUrl));

                    requestBuilder.listener(new RequestListener<Bitmap>() {

                        // load failed
                        @Override
                        public boolean onLoadFailed(GlideException errorObj,
                                         Object model,
                                         Target<Bitmap> target,
                                         boolean isFirstResource) {

                            brushSelected.set(
                                    position,
                                    Boolean.TRUE);
                            brushAdapter.notifyItemChanged(position);
                            return false;
                        }

                        // resource ready
                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                       Object model,
                                         Target<Bitmap> target,
                                         DataSource dataSource,
                                       boolean isFirstResource) {

                            brushSelected.set(
                                    position,
                                    Boolean.TRUE);
                            brushAdapter.notifyItemChanged(position);
                            return false;
                        }
                    });
                    requestBuilder.into(
                            new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                           Transition<? super Bitmap> transition) {
                                    brushDrawable = new BitmapDrawable(getResources(), resource);
                                    // set background
                                    brushLayout.setBackground(new BitmapDrawable(getResources(), captureBrushLayer()));
                                    if (brushView != null) {
                                        brushLayout.removeView(brushView);
                                        brushView = new BrushDrawView(EditorActivity.this);
                                        brushLayout.addView(brushView);
                                    }
                                    brushView.reset();
                                }
                            });
                break;


            case R.id.llLatest:
                for (int i = 0; i < categoryChecked.size(); i++) {
                    if (categoryChecked.get(i)) {
                        continue;
                    }
                    categoryChecked.set(i, true);
                    break;
                }
                categoryChecked.set(position, false);

                // Each section keeps its own flags in addition to categoryChecked, matching the
                // list the adapter was built with.
                if (categoryType == 1) {
                    for (int i = 0; i < backgroundCategoryEnabled.size(); i++) {
                        if (backgroundCategoryEnabled.get(i)) {
                            continue;
                        }
                        backgroundCategoryEnabled.set(i, true);
                        break;
                    }
                    backgroundCategoryEnabled.set(position, false);
                } else if (categoryType == 2) {
                    for (int i = 0; i < animationCategoryEnabled.size(); i++) {
                        if (animationCategoryEnabled.get(i)) {
                            continue;
                        }
                        animationCategoryEnabled.set(i, true);
                        break;
                    }
                    animationCategoryEnabled.set(position, false);
                } else if (categoryType == 3) {
                    for (int i = 0; i < stickerCategoryEnabled.size(); i++) {
                        if (stickerCategoryEnabled.get(i)) {
                            continue;
                        }
                        stickerCategoryEnabled.set(i, true);
                        break;
                    }
                    stickerCategoryEnabled.set(position, false);
                }
                // This is cleared on every category pick. isSearching is static, so the
                // value is shared by every instance of this activity.
                isSearching = false;
                categoryAdapter.notifyDataSetChanged();
                    if (categoryCounter >= Integer.parseInt(AdHelper.clickCount)) {
                        categoryCounter = 0;
                        showAdAndProceed();
                    } else {
                        categoryCounter++;
                    }
                // currentMode decides what the tapped category loads: mode 1 backgrounds, mode 2
                // animations, any other mode stickers.
                if (currentMode == 1) {
                    backgroundCategory = categoryItems.get(position).getName();
                    showBackgroundCategory(backgroundCategory);
                } else if (currentMode == 2) {
                    animationCategory = categoryItems.get(position).getName();
                    loadAnimationCategory(animationCategory);
                } else {
                    stickerCategory = categoryItems.get(position).getName();
                    fetchIfOnline(stickerCategory);
                }
                break;

            case R.id.ivDelete:
                // The id matches the tag set in addAssetAnimation: tag "dynamic" at position 3
                // looks for "dynamic3".
                final String id = tag + position;
                for (int i = 0; i < animationContainer.getChildCount(); i++) {
                    String childTag = (String) animationContainer.getChildAt(i).getTag();
                    if (Objects.equals(childTag, id)) {
                        animationContainer.removeView(animationContainer.getChildAt(i));
                    }
                }
                // Marked as not added so the strip shows the item as free again.
                deletedFlags.set(position, true);
                animationAssetAdapter.notifyItemChanged(position);
                showAdAndProceed();
                break;

            case R.id.ivRowDynamic:
                // The tag here is the animation's folder, "dynamic" for the built-in list.
                addAssetAnimation(position, tag);
                deleteAnimationButton.setVisibility(View.VISIBLE);
                deletedFlags.set(position, false);
                animationAssetAdapter.notifyItemChanged(position);
                break;

            // Online stickers use the same loading flags as backgrounds, but the loaded bitmap is
            // added as an image sticker.
            case R.id.ImgSticker:
                for (int i = 0; i < emojiChecked.size(); i++) {
                    if (emojiChecked.get(i)) {
                        continue;
                    }
                    emojiChecked.set(i, true);
                    break;
                }
                emojiChecked.set(position, false);

                for (int i = 0; i < emojiEnabled.size(); i++) {
                    if (emojiEnabled.get(i)) {
                        continue;
                    }
                    emojiEnabled.set(i, true);
                    break;
                }
                emojiEnabled.set(position, false);

                emojiAdapter.notifyDataSetChanged();
                String emojiUrl = emojiItems.get(position).getPath();

                    RequestOptions emojiOptions = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    if (emojiItems.get(position).isLoaded()) {
                        com.bumptech.glide.RequestBuilder<Bitmap> thumbnail = Glide.with(this)
                                .asBitmap();
                        thumbnail.load(Uri.parse(emojiUrl));
                        thumbnail.apply(emojiOptions);
                        thumbnail.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                emojiChecked.set(
                                        position,
                                        Boolean.TRUE);
                                emojiAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                emojiChecked.set(
                                        position,
                                        Boolean.TRUE);
                                emojiAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        thumbnail.into(
                                        new SimpleTarget<Bitmap>(
                                                Target.SIZE_ORIGINAL,
                                                Target.SIZE_ORIGINAL
                                        ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                }
                        );
                    } else {
                        com.bumptech.glide.RequestBuilder<Bitmap> emojiRequest = Glide.with(this)
                                .asBitmap();
                        emojiRequest.load(Uri.parse(emojiUrl));
                        emojiRequest.apply(emojiOptions);

                        emojiRequest.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                emojiChecked.set(
                                        position,
                                        Boolean.TRUE);
                                emojiAdapter.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                emojiChecked.set(
                                        position,
                                        Boolean.TRUE);
                                emojiAdapter.notifyItemChanged(position);
                                return false;
                            }
                        });
                        emojiRequest.into(
                                new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                });
                    }
                break;

            case R.id.ivRowAnimation:
                // The folder name matches the cache folder that saveBitmapToTemp creates for this
                // animation.
                String info = "." + animationItems.get(position).getFolder() + animationItems.get(position).getFileName();
                File file = new File(getFilesDir() + "/." + appFolderName
                        , info);
                if (animationCounter >= Integer.parseInt(AdHelper.clickCount)) {
                    animationCounter = 0;
                    showAdAndProceed();
                } else {
                    animationCounter++;
                }
                // If the file exists, AnimationLoadTask gets the folder, name and frame time.
                // Otherwise LoadFramesTask gets only the position and frame time.
                if (file.exists()) {
                    new AnimationLoadTask(position, animationItems.get(position).getFolder(),
                            animationItems.get(position).getFileName(), animationItems.get(position).getFrameTime()).execute();
                } else {
                    new LoadFramesTask(position, animationItems.get(position).getFrameTime()).execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves a marker left by deltaX pixels. For the start marker both bounds move by the start's
     * actual change: start 30, end 200 and deltaX 50 give start 0 and end 170. The end marker
     * drags the start with it only when the two touch.
     */
    @Override
    public void onMarkerNudgeBack(MarkerView markerView, int deltaX) {
        markerMoved = true;
        if (markerView == startMarker) {
            int oldStart = startPosition;
            startPosition = clampToMax(startPosition - deltaX);
            endPosition = clampToMax(endPosition - (oldStart - startPosition));
            updateStartOffset();
        }
        if (markerView == endMarker) {
            if (endPosition == startPosition){
                startPosition = clampToMax(startPosition - deltaX);
                endPosition = startPosition;
            }
            else {
                endPosition = clampToMax(endPosition - deltaX);
            }
            updateEndOffset();
        }
        updateMarkers();
    }

    /**
     * Removes each file of <external>/<app folder>/<folderPath> from MediaStore, then deletes the
     * folder. A missing folder makes listFiles return null, and that exception is caught and
     * printed like the others.
     */
    public void deleteFolder(String folderPath) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + folderPath;
            File file = new File(path);
            for (File child: file.listFiles()) {
                EditorActivity.removeFromMediaStore(getContentResolver(), child);
            }
            FileUtils.deleteDirectory(file);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Unlocks the image-sticker layer and adds the bitmap to it as a new sticker.
     */
    protected void addBitmapSticker(Bitmap bitmap) {
        stickerImageView.setLocked(false);
        stickerImageView.setConstrained(true);
        // create a new sticker
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerImageView.addSticker(new TextSticker(drawable));
    }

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
                                        // A titled song shows its name with the extension of its
                                        // path: title "Rain" with path ".../x.mp3" gives
                                        // "Rain.mp3". Other extensions leave the label unchanged.
                                        if (appState.getMusic().title != null) {
                                            fragmentContainer.setVisibility(View.VISIBLE);
                                            if (appState.getMusic().path.endsWith(".mp3")) {
                                                songNameText.setText(appState.getMusic().title + ".mp3");
                                            } else if (appState.getMusic().path.endsWith(".wav")) {
                                                songNameText.setText(appState.getMusic().title + ".wav");
                                            } else if (appState.getMusic().path.endsWith(".amr")) {
                                                songNameText.setText(appState.getMusic().title + ".amr");
                                            } else if (appState.getMusic().path.endsWith(".aac")) {
                                                songNameText.setText(appState.getMusic().title + ".aac");
                                            }
                                        } else {
                                            fragmentContainer.setVisibility(View.GONE);
                                            songNameText.setText(R.string.the_description_of_the_song_is_not_available);
                                        }
                                        AppState.musicSelected = true;
                                        backgroundList.setVisibility(View.GONE);
                                        stickerRecycler.setVisibility(View.GONE);
                                        brushRecycler.setVisibility(View.GONE);
                                        brushSizeLayout.setVisibility(View.GONE);
                                        quotesRecycler.setVisibility(View.GONE);
                                        animationRecycler.setVisibility(View.GONE);
                                        // The chosen song then plays on a loop in a new player.
                                        startMusicPlayback();
                                    }
                                } else {
                                    // CropActivity appended the crop (on Skip, the whole image) to
                                    // AppState.finalFramePaths: it joins the editor's photos in the
                                    // strip, where a tap opens it.
                                    imagePaths.add(AppState.finalFramePaths.get(AppState.finalFramePaths.size() - 1));
                                    myImageSelected.add(true);
                                    enabledFlags.add(true);
                                    imageAdapter.notifyItemInserted(imagePaths.size() - 1);
                                }
                            } else {
                                // Request 6 adds the chosen quote as centred white text of size
                                // 50.
                                stickerView.setLocked(false);
                                stickerView.setEditable(true);
                                TextStickerItem txtSticker = new TextStickerItem(this);
                                txtSticker.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                                txtSticker.setText(AppUtils.selectedQuote);
                                txtSticker.setTextColor(getResources().getColor(R.color.white));
                                txtSticker.setTypeface(Typeface.DEFAULT);
                                txtSticker.setAlpha(255);
                                txtSticker.setTextSize(50);
                                txtSticker.setShadowOffsetX(0);
                                txtSticker.setShadowOffsetY(0);
                                txtSticker.setShadowRadius(1);
                                // A transparent shadow colour, so the default sticker shows no
                                // visible shadow despite radius 1.
                                txtSticker.setShadowColor(Color.TRANSPARENT);
                                txtSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                                txtSticker.updateLayout();
                                stickerItems.add(txtSticker);
                                stickerView.addSticker(txtSticker);
                                StickerGroup stickerGroup = new StickerGroup();
                                stickerGroup.setView(stickerView);
                                stickerGroup.setActive(Boolean.TRUE);
                                stickerList.add(stickerGroup);

                                Log.e("TextStickerList==>", "" + stickerItems.size());
                            }
                        } else {
                            // Request 4 copies the edited text and style from EditTextActivity's
                            // static fields onto the selected text sticker.
                            List<Sticker> stickers = StickerView.stickers;
                            if (stickers.size() != 0) {
                                int currIndex = stickers.indexOf(stickerView.selectedSticker);
                                if (currIndex >= 0) {
                                    if (stickers.get(currIndex) != null && stickers.get(currIndex) instanceof TextStickerItem) {
                                        Log.e("Fonts Flag Done=1", "1");
                                        TextStickerItem txtStickerItem = (TextStickerItem) stickers.get(currIndex);
                                        txtStickerItem.setText(EditTextActivity.editText.getText().toString());
                                        txtStickerItem.setTextColor(EditTextActivity.gradientStartColor);
                                        txtStickerItem.setTypeface(EditTextActivity.currentTypeface);
                                        txtStickerItem.setAlpha(EditTextActivity.textAlpha);
                                        if (EditTextActivity.multiLineCheckBox.isChecked()) {
                                            // A multi-line box is the line height times the line
                                            // count: 60 × 3 gives 180.
                                            txtStickerItem.setTextBoxHeight(EditTextActivity.editText.getLineHeight() * EditTextActivity.editText.getLineCount());
                                            txtStickerItem.setMultiLine(true);
                                            txtStickerItem.setGradientEndColor(EditTextActivity.gradientEndColor);
                                            txtStickerItem.resetLayout();
                                        } else {
                                            txtStickerItem.setMultiLine(false);
                                            txtStickerItem.resetLayout();
                                        }
                                        txtStickerItem.setTextSize(EditTextActivity.textSize);
                                        txtStickerItem.setShadowOffsetX(EditTextActivity.shadowOffsetX);
                                        txtStickerItem.setShadowOffsetY(EditTextActivity.shadowOffsetY);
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
                            // Set whether or not a sticker was changed, so the next tap on the
                            // sticker view starts fresh.
                            StickerView.forgetLastTap = true;
                            stickerView.invalidate();
                        }
                    } else {
                        // Request 3 adds a new text sticker from the text editor's settings.
                        addTextSticker();
                        resetBrushButton.setVisibility(View.GONE);
                    }
                } else {
                    imageUri = intent.getData();
                    // CropActivity crops this image.
                    AppUtils.cropUri = imageUri;
                    Intent cropIntent = new Intent(getApplicationContext(), CropActivity.class);
                    cropIntent.putExtra("isFromMain2", true);
                    startActivityForResultWithTransition(cropIntent, 98);
                }
            } else {
                // Clearing cropUri makes CropActivity crop the camera's mediaFile instead of an
                // older picked Uri.
                AppUtils.cropUri = null;
                Intent cropIntent = new Intent(this, CropActivity.class);
                cropIntent.putExtra("isFromMain2", true);
                startActivityForResultWithTransition(cropIntent, 98);
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled child screen also resets the sticker view's last tap.
            StickerView.forgetLastTap = true;
            stickerView.invalidate();
        }
    }

    /**
     * Back asks before leaving; Yes finishes the editor.
     */
    private void confirmExit() {
        AdDialogHelper.show(this, null);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read before any step that can send a request.
        serverUrl = getString(R.string.web_service_url);
        getBaseActivity();
        // Runs before setContentView, with the base activity prepared just above.
        AppUtils.prepareActivity(this);
        // The layout must be set before findViews, because findViewById returns null before that.
        setContentView(R.layout.activity_editor_);
        readIntentFlags();
        findViews();
        // Listeners are attached before loadChosenPhotos, whose performClick on the animation tab
        // needs them.
        setupClickListeners();
        loadChosenPhotos();
        loadAd();
        releaseAndLoadAd();
        // Runs after releaseAndLoadAd, so nulling mediaPlayer here does not drop a live player.
        initFields();
        setupViews();
        // Starts the time-field ticker last, once the handler and both fields exist.
        scheduleUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null or empty selectedPath counts as not "record", so the menu is inflated. Record mode
        // shows no items.
        if (TextUtils.isEmpty(selectedPath) || !selectedPath.equals("record")) {
            getMenuInflater().inflate(R.menu.menu_selection, menu);
            // The clear item is taken out of the inflated menu.
            menu.removeItem(R.id.menu_clear);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // onPause, onStop and onDestroy all clear FLAG_KEEP_SCREEN_ON, so the screen can turn off
        // once the editor leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        releaseResources();
        // tempPath is nulled in initFields, so this cleanup runs only if something set it later.
        if (tempPath != null) {
            try {
                if (!new File(tempPath).delete()) {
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
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Space starts playback from startPosition and consumes the key; other keys get the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_SPACE) {
            return super.onKeyDown(keyCode, keyEvent);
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
                // Done saves the trimmed song, then stores musicData in AppState. The call still
                // falls through to the default handling.
                saveTrimmedSong();
                AppState.getInstance().setMusic(musicData);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // Receives the video service's progress and completion while the editor is in front;
        // onStop removes it.
        super.onResume();
        appState.setListener(this);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
        super.onStop();
        appState.setListener(null);
        // If the video service is running when the editor leaves the foreground, the editor
        // finishes.
        if (AppState.isServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The same system UI flags are applied again whenever the window regains focus.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onProgress(final float percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The service's percent is mapped onto 25–100: 0 gives 25, 50 gives 62.5 (shown as
                // 62), and 100 gives 100.
                float progress = (percent * 75.0f / 100.0f) + 25.0f;
                EditorActivity.this.showProgress((int) progress);
            }
        });
    }

    @Override
    public void onFling(float velocity) {
        this.scrolling = false;
        this.targetPos = scrollPos;
        // The offset is the negated scroll amount, truncated toward zero: velocity = 12.7 gives
        // -12.
        flingVel = (int) (-velocity);
        updateMarkers();
    }

    /**
     * Downloads the frames of one online animation, scales each one, caches it with
     * saveBitmapToTemp and builds an AnimationDrawable. A failed frame sets failed, and then no
     * animation is added.
     */
    class LoadFramesTask extends AsyncTask {
        private final String frameDelay;

        private boolean done;

        private boolean failed;

        ProgressDialog progressDialog;

        private AnimationDrawable animation;

        private int position;

        public LoadFramesTask(int position, String frameDelay) {
            this.position = position;
            this.frameDelay = frameDelay;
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
                // Integer step per frame: 7 frames give 14, so the bar ends at 98. With no frames
                // the loop does not run.
                int progressStep = 100 / length;
                Log.e("progress i =>", "" + (progressStep * (i + 1)));
                publishProgress(progressStep * (i + 1));
                try {
                    url = new URL(animationItems.get(position).getUrls()[i]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                    try {
                        bitmap = AppUtils.resizeBitmap(bitmap, animationFrameSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The cache written here lets the next tap load the frames from disk through
                    // AnimationLoadTask.
                    saveBitmapToTemp(bitmap, i, animationItems.get(position).getFolder(), animationItems.get(position).getFileName());
                    if (isCancelled()) {
                        return null;
                    }
                    // frameDelay is the server's wal_time and must parse as an integer number of
                    // milliseconds.
                    animation.addFrame(new BitmapDrawable(getResources(), bitmap), Integer.parseInt(frameDelay));
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    failed = true;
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
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPostExecute already runs on the main thread, so this Runnable runs at
                    // once.
                    done = true;
                    progressDialog.dismiss();
                    // A frame that failed to arrive leaves the animation out and says so.
                    if (failed) {
                        showToast(getString(R.string.something_went_wrong_message));
                        return;
                    }
                    addAnimatedSticker(position, animationItems.get(position).getFolder(), animation);
                    deleteAnimationButton.setVisibility(View.VISIBLE);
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
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        progressDialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(100);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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

    /**
     * Writes the frames on a worker thread, then starts CreateVideoService and shows the export
     * progress dialog that onProgress fills in.
     */
    class SaveVideoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... objArr) {
            exportFrames();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (prepareDialog != null) {
                prepareDialog.dismiss();
                prepareDialog = null;
            }
            showToast(getString(R.string.saving_video));
            // The service is told how many clips to produce.
            appState.outputClipCount = appState.clipCount;
            Intent intent = new Intent(EditorActivity.this, CreateVideoService.class);
            startService(intent);
            // The dialog is created once. Later photos reuse it, after onVideoCreated has
            // dismissed it and set it back to 0.
            if (exportDialog == null) {
                exportDialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                exportDialog.setTitle(getString(R.string.saving_video));
                exportDialog.setMax(100);
                exportDialog.setProgress(0);
                // A bar from 0 up to the max of 100.
                exportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                exportDialog.setCancelable(false);
                exportDialog.setCanceledOnTouchOutside(false);
                exportDialog.show();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = exportDialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.height = AppUtils.dpToPx(120);
                // The dialog window is centred and 120 dp high.
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
                return;
            }
            exportDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (prepareDialog == null) {
                prepareDialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                prepareDialog.setMessage(getString(R.string.preparing_video));
                prepareDialog.setCancelable(false);
                prepareDialog.setCanceledOnTouchOutside(false);
                prepareDialog.show();
            }
        }
    }

    /**
     * Builds a text sticker from the text editor's view and static settings.
     * EditTextActivity.editText and multiLineCheckBox must still exist when this runs.
     */
    protected void addTextSticker() {
        stickerView.setLocked(false);
        stickerView.setEditable(true);
        TextStickerItem txtSticker = new TextStickerItem(this);
        txtSticker.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        txtSticker.setText(EditTextActivity.editText.getText().toString());
        txtSticker.setTextColor(EditTextActivity.gradientStartColor);
        txtSticker.setTypeface(EditTextActivity.currentTypeface);
        txtSticker.setAlpha(EditTextActivity.textAlpha);
        txtSticker.setTextSize(EditTextActivity.textSize);
        txtSticker.setShadowOffsetX(EditTextActivity.shadowOffsetX);
        txtSticker.setShadowOffsetY(EditTextActivity.shadowOffsetY);
        txtSticker.setShadowRadius(EditTextActivity.shadowRadius);
        txtSticker.setShadowColor(EditTextActivity.shadowColor);
        if (EditTextActivity.multiLineCheckBox.isChecked()) {
            txtSticker.setTextBoxHeight(EditTextActivity.editText.getLineHeight() * EditTextActivity.editText.getLineCount());
            txtSticker.setMultiLine(true);
            txtSticker.setGradientEndColor(EditTextActivity.gradientEndColor);
            txtSticker.resetLayout();
        } else {
            txtSticker.setMultiLine(false);
            txtSticker.resetLayout();
        }
        txtSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        txtSticker.updateLayout();
        // Both static lists grow by one for each text sticker added.
        stickerItems.add(txtSticker);
        stickerView.addSticker(txtSticker);
        StickerGroup stickerGroup = new StickerGroup();
        stickerGroup.setView(stickerView);
        stickerGroup.setActive(Boolean.TRUE);
        stickerList.add(stickerGroup);


        Log.e("TextStickerList==>",""+stickerItems.size());

    }

    /**
     * The sticker layer's events are received here but not acted on.
     */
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

    /**
     * Selecting an image sticker opens the opacity bar.
     */
    @Override
    public void onImageStickerSelected(StickerEditListener onSticker) {
        transparencyLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onImageStickerRelease(StickerEditListener onSticker) {

    }

    @Override
    public void onImageStickerDelete(StickerEditListener onSticker) {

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
    /**
     * Builds an animation from frames cached earlier by saveBitmapToTemp, scaling each one to
     * animationFrameSize. A missing folder gives an empty animation, which is still added.
     */
    class AnimationLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder listing, the bitmap decoding and the addFrame calls all run here on the
            // AsyncTask worker thread; onPostExecute attaches the result.
            animation = new AnimationDrawable();

            // The folder is built from the app name string, the same value as appFolderName, so it
            // matches the cache folder that saveBitmapToTemp wrote.
            String path = getFilesDir().getPath() + "/." + getResources().getString(R.string.app_name) + "/." + folderPrefix + folderSuffix;

            final File file = new File(path);
            if (file.exists()) {
                String[] frameNames = file.list();
                // Frame files are named by their number; sort them numerically
                Arrays.sort(frameNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // saveBitmapToTemp names each frame "." + folder + name + its
                        // number + ".xyz"; the number is left once the prefix, ".null" and
                        // ".xyz" are removed. With numeric ordering frame 9 comes before
                        // frame 10, whereas string order would put 10 first.
                        lhs = lhs.replace("." + folderPrefix + folderSuffix, "");
                        rhs = rhs.replace("." + folderPrefix + folderSuffix, "");
                        lhs = lhs.replace(".null", "");
                        lhs = lhs.replace(".xyz", "");
                        rhs = rhs.replace(".null", "");
                        rhs = rhs.replace(".xyz", "");
                        return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
                    }
                });
                for (String frameName : frameNames) {
                    File frameFile = new File(file.getPath() + "/" + frameName);
                    // Only cached frame files, which end in xyz, are decoded; a frame that fails
                    // to decode is skipped.
                    if (frameFile.getName().endsWith("xyz")) {
                        try (FileInputStream frame = new FileInputStream(frameFile)) {
                            Bitmap resizedBitmap = ((BitmapDrawable) (BitmapDrawable.createFromStream(frame, null))).getBitmap();
                            resizedBitmap = AppUtils.resizeBitmap(resizedBitmap, animationFrameSize);
                            // frameDuration must parse as an integer number of milliseconds.
                            animation.addFrame(new BitmapDrawable(getResources(), resizedBitmap), Integer.parseInt(frameDuration));
                        } catch (OutOfMemoryError we) {
                            we.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog.isShowing())
                dialog.dismiss();
            addAnimatedSticker(position, folderPrefix, animation);
            deleteAnimationButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private int position;
        private String folderPrefix;
        private String folderSuffix;
        private String frameDuration;
        ProgressDialog dialog;
        AnimationDrawable animation;

        private AnimationLoadTask(int position, String folderPrefix, String folderSuffix, String frameDuration) {
            this.position = position;
            this.folderPrefix = folderPrefix;
            this.folderSuffix = folderSuffix;
            this.frameDuration = frameDuration;
        }
    }

    /**
     * Saves the shown photo with its decorations, then shows the photo at position, with empty
     * sticker layers and a new brush layer.
     */
    class ClipLoadTask extends AsyncTask<Object, Object, Object> {
        public ClipLoadTask(int position) {
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on the worker thread. The capture is written over the shown photo's file before
            // the switch.
            saveImageToFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog != null) {
                dialog.dismiss();
            }

            // The stickers are already in the saved file, so clearing the live lists keeps them
            // from being drawn a second time on the next photo.
            StickerView.stickers.clear();
            stickerView.invalidate();

            StickerImageView.stickers.clear();
            stickerImageView.invalidate();

            File f = new File(imagePaths.get(position));
            // The next photo is decoded and EXIF-rotated on the main thread, within the AppState
            // size limits.
            backgroundBitmap = BitmapUtils.applyExifRotation(f, BitmapUtils.decodeSampledFile(f, AppState.maxWidth, AppState.maxHeight));
            previewImage.setImageBitmap(backgroundBitmap);
            // The item at the old index is refreshed before shownImageIndex moves to the new
            // position. Swapping these two lines would refresh the new item and leave the old one
            // still marked.
            imageAdapter.notifyItemChanged(shownImageIndex);
            shownImageIndex = position;
            animationContainer.setVisibility(View.VISIBLE);

            // Performing a click on the brush reset button runs its click handler for the freshly
            // loaded background.
            resetBrushButton.performClick();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setMessage(getResources().getString(R.string.saving_image));
            dialog.show();
        }

        int position;
        ProgressDialog dialog;
    }

    /**
     * Tints the given bitmap with the filter chosen by number on a worker thread and shows the
     * result. The result goes only to previewImage, so backgroundBitmap stays unfiltered and each
     * filter starts from the original.
     */
    class ColorFilterTask extends AsyncTask<Object, Object, Object> {
        public ColorFilterTask(Bitmap bitmap, int filterType) {
            this.bitmap = bitmap;
            this.filterType = filterType;
        }

        @Override
        protected Object doInBackground(Object... params) {
            switch (filterType) {
                // Filter 1 leaves the bitmap as it is, so it shows the unfiltered photo again.
                case 1:
                    break;
                case 2:
                    // Each tint case passes one fixed colour to applyColorFilter.
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#D5F5E3"));
                    break;
                case 3:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#FDEBD0"));
                    break;
                case 4:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#D6EAF8"));
                    break;
                case 5:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#D7BDE2"));
                    break;
                case 6:
                    // Filter 6 is the only one that uses applyGrayscaleFilter instead of a tint
                    // colour.
                    bitmap = ColorFilterUtils.applyGrayscaleFilter(bitmap);
                    break;
                case 7:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#D6EAF8"));
                    break;
                case 8:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#EBDEF0"));
                    break;
                case 9:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#FAE5D3"));
                    break;
                case 10:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#AF9F93"));
                    break;
                case 11:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#DFDDA5"));
                    break;
                case 12:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#DBC4A0"));
                    break;
                case 13:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#91D3CC"));
                    break;
                case 14:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#91D1A0"));
                    break;
                case 15:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#EFEBB2"));
                    break;
                case 16:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#DDCAF2"));
                    break;
                case 17:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#E1BBB5"));
                    break;
                case 18:
                    bitmap = ColorFilterUtils.applyColorFilter(bitmap, Color.parseColor("#F2EAF2"));
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Wide or square results are scaled with 1100 as the size and tall ones with 750.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bitmap = AppUtils.resizeBitmap(bitmap, 1100);
            } else {
                bitmap = AppUtils.resizeBitmap(bitmap, 750);
            }
            previewImage.setImageBitmap(bitmap);
            // Only the task's own reference is dropped; previewImage still holds the bitmap.
            bitmap = null;
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setMessage("Loading");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        private Bitmap bitmap;
        int filterType;
        ProgressDialog dialog;
    }

    /**
     * Handles the category list response. It fills categoryItems and the check lists for the
     * section chosen by categoryType (1, 2 or 3), then opens the default category for that section.
     */
    private class CategoryListCallback extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            requestDialog.dismiss();
            showToast(getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (requestDialog != null) {
                requestDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            Log.e("len", "onSuccess" + response);
            if (response != null) {
                try {
                    if (response.length() > 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject categoryJson = jsonArray.getJSONObject(i);
                            String category = categoryJson.getString("cat_category");
                            // Only spaces are encoded: "a b.png" becomes "a%20b.png".
                            String path = categoryJson.getString("cat_file_thumb_path").replace(" ", "%20");
                            CategoryItem item = new CategoryItem(category, path);
                            // The tab that asked for this list cleared categoryItems,
                            // categoryChecked and its own flag list first.
                            categoryItems.add(item);
                            // A new adapter is built for every parsed item, so the one kept is
                            // built from the full lists.
                            categoryAdapter = null;
                            switch (categoryType) {
                                case 1:
                                    // The first category is marked chosen (false) and the rest
                                    // free.
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        backgroundCategoryEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        backgroundCategoryEnabled.add(false);
                                    }
                                    categoryAdapter = new CategoryListAdapter(EditorActivity.this, categoryItems, categoryChecked, backgroundCategoryEnabled);
                                    break;
                                case 2:
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        animationCategoryEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        animationCategoryEnabled.add(false);
                                    }
                                    categoryAdapter = new CategoryListAdapter(EditorActivity.this, categoryItems, categoryChecked, animationCategoryEnabled);
                                    break;
                                case 3:
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        stickerCategoryEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        stickerCategoryEnabled.add(false);
                                    }
                                    categoryAdapter = new CategoryListAdapter(EditorActivity.this, categoryItems, categoryChecked, stickerCategoryEnabled);
                                    break;
                            }
                        }
                        // With an empty result categoryAdapter stays null and this call throws;
                        // the catch below handles it.
                        categoryAdapter.setOnItemClickListener(EditorActivity.this);
                        categoryRecycler.setAdapter(categoryAdapter);

                        if (requestDialog != null) {
                            requestDialog.dismiss();
                            requestDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestDialog != null) {
                        requestDialog.dismiss();
                    }
                }
            }
            // The saved default is used when it is set; otherwise the first fetched category is
            // used, if any. Type 1 shows the category,
            // type 2 loads its subcategory, and any other type fetches it when online.
            if (categoryType == 1) {
                if (!TextUtils.isEmpty(backgroundCategory)) {
                    showBackgroundCategory(backgroundCategory);
                } else if (!categoryItems.isEmpty()) {
                    showBackgroundCategory(categoryItems.get(0).getName());
                }
            } else if (categoryType == 2) {
                if (!TextUtils.isEmpty(animationCategory)) {
                    loadAnimationCategory(animationCategory);
                } else if (!categoryItems.isEmpty()) {
                    loadAnimationCategory(categoryItems.get(0).getName());
                }
            } else {
                if (!TextUtils.isEmpty(stickerCategory)) {
                    fetchIfOnline(stickerCategory);
                } else if (!categoryItems.isEmpty()) {
                    fetchIfOnline(categoryItems.get(0).getName());
                }
            }
        }
    }

    /**
     * Fills the online brush strip from the response; the category passed in is not stored.
     */
    private class BrushListCallback extends AsyncHttpResponseHandler {

        public BrushListCallback(String category) {
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            requestDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (requestDialog != null) {
                requestDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            if (response != null) {
                try {
                    if (response.length() > 0) {
                        brushItems.clear();
                        brushSelected.clear();
                        brushThumbSelected.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            String itemId = itemJson.getString("id");
                            String path = itemJson.getString("wal_file_thumb_path").replace(" ", "%20");
                            // Thumbnail and full path are the same URL; the id is prefixed to form
                            // the item's name.
                            MediaItem item = new MediaItem("walpaper" + itemId, path, path, false);
                            brushItems.add(item);
                            brushSelected.add(true);
                            brushThumbSelected.add(true);

                        }
                        brushAdapter = new BrushListAdapter(EditorActivity.this, brushItems, brushSelected, brushThumbSelected);
                        brushAdapter.setOnItemClickListener(EditorActivity.this);
                        brushRecycler.setAdapter(brushAdapter);

                        if (requestDialog != null) {
                            requestDialog.dismiss();
                            requestDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestDialog != null) {
                        requestDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Same parsing as BrushListCallback, but the results go into backgroundItems and the
     * BackgroundListAdapter.
     */
    private class BackgroundListCallback extends AsyncHttpResponseHandler {
        public BackgroundListCallback(String category) {
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            requestDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (requestDialog != null) {
                requestDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            if (response != null) {
                try {
                    if (response.length() > 0) {
                        backgroundItems.clear();
                        itemNames.clear();
                        backgroundSelected.clear();
                        backgroundThumbSelected.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            String itemId = itemJson.getString("id");
                            String path = itemJson.getString("wal_file_thumb_path").replace(" ", "%20");
                            MediaItem item = new MediaItem("walpaper" + itemId, path, path, false);
                            backgroundItems.add(item);
                            backgroundSelected.add(true);
                            backgroundThumbSelected.add(true);

                        }
                        backgroundAdapter = new BackgroundListAdapter(EditorActivity.this, backgroundItems, backgroundSelected, backgroundThumbSelected);
                        backgroundAdapter.setOnItemClickListener(EditorActivity.this);
                        backgroundList.setAdapter(backgroundAdapter);

                        if (requestDialog != null) {
                            requestDialog.dismiss();
                            requestDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestDialog != null) {
                        requestDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Fills the sticker strip with online stickers from the response; the category passed in is
     * not stored.
     */
    private class EmojiListCallback extends AsyncHttpResponseHandler {

        public EmojiListCallback(String category){
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            requestDialog.dismiss();
            // A failure here shows the no-internet toast rather than the general error.
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (requestDialog != null)
                requestDialog.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            if (response != null) {
                try {
                    if (response.length() > 0) {
                        // emojiItems and its two flag lists are cleared together; every new
                        // entry is stored as checked and enabled.
                        emojiItems.clear();
                        itemNames.clear();
                        emojiChecked.clear();
                        emojiEnabled.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            String itemId = itemJson.getString("id");
                            String path = itemJson.getString("wal_file_thumb_path").replace(" ", "%20");
                            MediaItem item = new MediaItem("walpaper" + itemId, path, path, false);
                            emojiItems.add(item);
                            emojiChecked.add(true);
                            emojiEnabled.add(true);
                        }
                        // A new EmojiAdapter is built and attached to stickerRecycler on each
                        // response.
                        emojiAdapter = new EmojiAdapter(EditorActivity.this, emojiItems, emojiChecked, emojiEnabled);
                        emojiAdapter.setOnItemClickListener(EditorActivity.this);
                        stickerRecycler.setAdapter(emojiAdapter);

                        if (requestDialog != null) {
                            requestDialog.dismiss();
                            requestDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestDialog != null)
                        requestDialog.dismiss();
                }
            }
        }
    }

    /**
     * Downloads one online track on a worker thread and, once it succeeds, loads it into the
     * waveform.
     */
    private class MusicDownloadTask extends AsyncTask {
        ProgressDialog dialog;
        int position;
        int previousPosition;

        @Override
        protected Object doInBackground(Object[] params) {

            // The Boolean result reaches onPostExecute, which casts it back.
            return downloadAudio(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setTitle(getResources().getString(R.string.please_wait));
            dialog.setMessage(getString(R.string.downloading_music));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // downloadAudio dismisses it when the download fails.
            downloadDialog = dialog;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            rangeSeekBar.resetSelectedValues();
            dialog.dismiss();
            if (!(Boolean) result) {
                showToast(getString(R.string.something_went_wrong_message));
            } else if (previousPosition != position) {
                loadAudioFile();
            }
            previousPosition = position;
            onlineMusicAdapter.selectedPosition = position;
            // autoPlay makes setupWaveform play and save the new track once it is decoded.
            autoPlay = true;
            try {
                onlineMusicAdapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Only the position and the previous position are stored.
         */
        private MusicDownloadTask(int position, List<StatusInfo> musicItems, int previousPosition, int id) {
            this.position = position;
            this.previousPosition = previousPosition;
        }
    }

    /**
     * Parses a JSON body with a "result" array into animationItems and animationFlags, then
     * installs a new adapter on animationRecycler.
     */
    private class AnimationListCallback extends AsyncHttpResponseHandler {
        private String folderName;

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            requestDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
            Log.e("error", "error:" + error.getMessage());

        }

        @Override
        public void onFinish() {
            super.onFinish();
            requestDialog.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            Log.e("len", "onSuccess" + content);

            // Null or empty content changes nothing here and does not dismiss requestDialog.
            if (content != null) {
                try {
                    if (content.length() > 0) {

                        // Both lists are cleared before parsing. A parse error part way through
                        // leaves them partly filled while animationRecycler still holds the
                        // previous adapter.
                        animationItems.clear();
                        animationFlags.clear();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray stickerArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < stickerArray.length(); i++) {

                            JSONObject subCatObj = stickerArray.getJSONObject(i);

                            String catId = subCatObj.getString("id");
                            String imgLink = subCatObj.getString("wal_file_path");
                            // wal_file_path holds the animation's frame URLs, separated by commas.
                            String[] separated = imgLink.split(",");

                            for(int j=0;j<separated.length;j++){
                                separated[j] = separated[j].replace(" ", "%20");
                            }

                            String thumb = subCatObj.getString("wal_file_thumb_path").replace(" ", "%20");
                            // wal_time is kept as a string and later parsed as the frame time in
                            // milliseconds.
                            String frameTime = subCatObj.getString("wal_time");

                            ImageItem imageItem = new ImageItem(catId, folderName, separated, thumb, frameTime);
                            animationItems.add(imageItem);
                              if (i == 0) {
                                // The first animation is flagged false and the others true.
                                animationFlags.add(i, false);
                            }
                            else {
                                animationFlags.add(i, true);
                            }
                        }

                        animationItemAdapter = new ImageListAdapter(EditorActivity.this, animationItems, animationFlags);
                        animationItemAdapter.setOnItemClickListener(EditorActivity.this);
                        animationRecycler.setAdapter(animationItemAdapter);
                        requestDialog.dismiss();
                    }

                   } catch (Exception e) {
                    e.printStackTrace();
                    requestDialog.dismiss();
                }
            }
        }

        private AnimationListCallback(final String name) {
            folderName = name;
        }
    }

    /**
     * Fills downloadedItems from the server's ringtone list and shows the online list, which then
     * selects its first row on the first bind.
     */
    private class MusicListCallback extends AsyncHttpResponseHandler
    {

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            fetchDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));

        }

        @Override
        public void onFinish() {
            super.onFinish();
            fetchDialog.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            if (content != null) {
                try {
                    if (content.length() > 0) {
                        downloadedItems.clear();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray categoryArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject subCatObj = categoryArray.getJSONObject(i);
                            String ringName = subCatObj.getString("ring_name");
                            // Despite its key, this value is the audio URL that downloadAudio
                            // reads.
                            String imageUrl = subCatObj.getString("ring_file_thumb_path").replace(" ", "%20");
                            String ringDuration = subCatObj.getString("ring_duration");
                            StatusInfo track = new StatusInfo();
                            track.setPath(imageUrl);
                            // Slashes and backslashes become underscores, so the title can be part
                            // of a file name.
                            track.setTitle(ringName.replace('/', '_').replace('\\', '_'));
                            track.setTimestamp(Long.parseLong(ringDuration));
                            // thumbnail carries the name shown in the list row.
                            track.setThumbnail(ringName);
                            // duration holds the item's index in the list.
                            track.setDuration(i);
                            downloadedItems.add(track);

                        }

                        if (downloadedItems.size() > 0) {
                            localMusicRecycler.setVisibility(View.GONE);
                            onlineMusicRecycler.setVisibility(View.VISIBLE);
                            autoSelectOnlineTrack = true;

                            setupOnlineList();

                            onMusicListLoaded();

                        } else {

                            showToast(getString(R.string.no_data_available));
                        }
                       fetchDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    fetchDialog.dismiss();
                }
            }
        }
    }

    /**
     * Scans MediaStore on a worker thread. When music is found, it selects and loads the first
     * track; otherwise it sets selectedPath to "record" and shows a toast.
     */
    public class LocalMusicLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {

            localMusicItems = queryAudioTracks();
            if (localMusicItems.size() > 0) {
                musicData = localMusicItems.get(0);
                // Set on the worker thread; onPostExecute sets the same values again on the main
                // thread.
                selectedPath = musicData.getPath();

            } else {
                selectedPath = "record";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (!selectedPath.equals("record")) {

                if (localMusicItems.size() > 0) {
                    musicData = localMusicItems.get(0);
                    selectedPath = musicData.getPath();
                    localMusicRecycler.setVisibility(View.VISIBLE);
                    onlineMusicRecycler.setVisibility(View.GONE);
                    setupOfflineList();
                    loadAudioFile();
                    onMusicListLoaded();

                }
            } else {

                if (localMusicItems.size() == 0) {
                    showToast(getString(R.string.music_not_found_error));

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setTitle("" + "Please wait");
            dialog.setMessage("" + "Loading music...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.show();
            // The old list is cleared before the scan starts.
            localMusicItems.clear();
        }

    }

    /**
     * Shows the online tracks, downloads a tapped track that is not yet cached, and loads one that
     * is.
     */
    public class OnlineMusicAdapter extends RecyclerView.Adapter<OnlineMusicAdapter.RemoteMusicViewHolder> {

        /**
         * A copy of the items, so favourite flags set here are set on the shared StatusInfo
         * objects but the list itself is this adapter's own.
         */
        private ArrayList<StatusInfo> musicItems = new ArrayList<StatusInfo>();

        int selectedId = 0;
        List<StatusInfo> originalItems;
        int selectedPosition = 0;

        @Override
        public RemoteMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.music_list_items, parent, false);
            RemoteMusicViewHolder viewHolder = new RemoteMusicViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RemoteMusicViewHolder holder, final int position) {

            holder.titleView.setText(musicItems.get(position).thumbnail);

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore further taps for two seconds
                    if (clickEnabled) {
                        clickEnabled = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                clickEnabled = true;
                            }
                        }, 2000);

                        endSeconds = 0;

                        String trackUrl = downloadedItems.get(position).getPath();
                        String ext = trackUrl.substring((trackUrl.lastIndexOf(".")));
                        Log.e("Extension", ext + "");
                        // The same path that getMusicFilePath gives for this track: title,
                        // position and extension.
                        File musicFile = new File(getFilesDir() + "/" + appFolderName + "/Music/" + musicItems.get(position).getTitle() + position + ext);
                        if (!musicFile.exists()) {

                            selectedId = musicItems.get(position).getPosition();
                            for (int i = 0; i < musicItems.size(); i++) {
                                if (i == position) {
                                    musicItems.get(i).setFavorite(true);
                                } else {
                                    musicItems.get(i).setFavorite(false);
                                }
                            }

                            if(AppUtils.isNetworkAvailable(EditorActivity.this)){
                                // selectedPosition is passed as the previous position, so the
                                // download triggers a load only for a different row.
                                new MusicDownloadTask(position, musicItems, selectedPosition, selectedId).execute();

                            }
                            else{
                                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));

                            }
                        } else {


                            selectedId = musicItems.get(position).getPosition();
                            for (int i = 0; i < musicItems.size(); i++) {
                                if (i == position) {
                                    musicItems.get(i).setFavorite(true);
                                } else {
                                    musicItems.get(i).setFavorite(false);
                                }
                            }
                            rangeSeekBar.resetSelectedValues();
                            selectRemoteTrack(position);
                            autoPlay = true;
                            try {
                                notifyDataSetChanged();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }


                        }
                    }
                }
            });

            if (autoSelectOnlineTrack) {
                // -1 makes selectRemoteTrack load the file even when this row was selected before.
                selectedPosition = -1;
                String trackUrl = downloadedItems.get(position).getPath();
                String ext = trackUrl.substring((trackUrl.lastIndexOf(".")));
                Log.e("Extension", ext + "");
                File musicFile = new File(getFilesDir() + "/" + appFolderName + "/Music/" + musicItems.get(position).getTitle() + position + ext);
                if (!musicFile.exists()) {
                    selectedId = musicItems.get(position).getPosition();
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (i == position) {
                            musicItems.get(i).setFavorite(true);
                        } else {
                            musicItems.get(i).setFavorite(false);
                        }
                    }
                    if(AppUtils.isNetworkAvailable(EditorActivity.this)){
                        new MusicDownloadTask(position, musicItems, selectedPosition, selectedId).execute();

                    }
                    else{
                        showToast(getResources().getString(R.string.no_internet_connection_with_emoji));

                    }
                } else {
                    selectedId = musicItems.get(position).getPosition();
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (i == position) {
                            musicItems.get(i).setFavorite(true);
                        } else {
                            musicItems.get(i).setFavorite(false);
                        }

                    }
                    rangeSeekBar.resetSelectedValues();
                    selectRemoteTrack(position);
                    autoPlay = true;
                    try {
                        notifyItemChanged(position);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                autoSelectOnlineTrack = false;
            }

            if (!musicItems.get(position).favorite) {
                holder.leftImageView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.leftImageView.setImageResource(R.drawable.pressed_music);
            }

        }

        @Override
        public int getItemCount() {
            return musicItems.size();
        }


        public class RemoteMusicViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public LinearLayout rowView;
            public ImageView leftImageView;

            public RemoteMusicViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.radioMusicName);
                rowView = itemView.findViewById(R.id.rowContainer);
                leftImageView = itemView.findViewById(R.id.leftimg);
            }
        }

        /**
         * Marks the first track as chosen and numbers the positions, but only when no item is
         * chosen yet.
         */
        public OnlineMusicAdapter(ArrayList<StatusInfo> items) {
            musicItems.addAll(items);

            boolean anySelected = false;
            for (int n = 0; n < musicItems.size(); n++) {
                if (musicItems.get(n).favorite) {
                    anySelected = true;
                }
            }
            // Select the first track when none is selected yet
            if (!anySelected) {
                for (int i = 0; i < musicItems.size(); i++) {
                    if (i == 0) {
                        musicItems.get(i).setFavorite(true);
                    } else {
                        musicItems.get(i).setFavorite(false);
                    }
                    musicItems.get(i).setPosition(i);
                }
            }

            originalItems = new ArrayList<>();
            originalItems.addAll(musicItems);
        }

        /**
         * Loads a cached download into the waveform unless that row is already selected.
         */
        public void selectRemoteTrack(final int position) {
            if (selectedPosition != position) {
                String trackUrl = downloadedItems.get(position).getPath();
                String ext = trackUrl.substring((trackUrl.lastIndexOf(".")));
                Log.e("Extension", ext + "");
                musicData = downloadedItems.get(position);
                // selectedPath holds the full local path of the chosen downloaded track. loadAudioFile
                // is called right after it is set.
                selectedPath = getFilesDir() + "/" + appFolderName + "/Music/"
                        + downloadedItems.get(position).getTitle() + position + ext;

                loadAudioFile();
            }
            selectedPosition = position;
        }

    }

    /**
     * Shows local tracks; a tap chooses the track and loads it into the waveform.
     */
    public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.LocalMusicViewHolder> {

        private ArrayList<StatusInfo> musicItems;
        int selectedId;
        List<StatusInfo> originalItems;
        int selectedPosition = 0;

        @Override
        public LocalMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.music_list_items, parent, false);
            LocalMusicViewHolder viewHolder = new LocalMusicViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalMusicViewHolder holder, int position) {

            holder.titleView.setText(musicItems.get(position).thumbnail);

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore further taps for two seconds
                    if (clickEnabled) {
                        clickEnabled = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                clickEnabled = true;
                            }
                        }, 2000);
                        endSeconds = 0;

                        selectedId = musicItems.get(position).getPosition();
                        for (int i = 0; i < musicItems.size(); i++) {
                            if (i == position) {
                                musicItems.get(i).setFavorite(true);
                            } else {
                                musicItems.get(i).setFavorite(false);
                            }
                        }
                        rangeSeekBar.resetSelectedValues();
                        selectLocalTrack(position);
                        autoPlay = true;
                        notifyDataSetChanged();
                    }
                }
            });

            if (!musicItems.get(position).favorite) {
                holder.leftImageView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.leftImageView.setImageResource(R.drawable.pressed_music);
            }

        }

        @Override
        public int getItemCount() {
            return musicItems.size();
        }


        public class LocalMusicViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public LinearLayout rowView;
            ImageView leftImageView;

            public LocalMusicViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.radioMusicName);
                rowView = itemView.findViewById(R.id.rowContainer);

                leftImageView = itemView.findViewById(R.id.leftimg);

            }
        }

        /**
         * Keeps the passed list itself, marks the first track as chosen and numbers each item.
         */
        public LocalMusicAdapter(ArrayList<StatusInfo> items) {
            musicItems = items;

            for (int m = 0; m < musicItems.size(); m++) {
                if (m == 0) {
                    musicItems.get(m).setFavorite(true);
                } else {
                    musicItems.get(m).setFavorite(false);
                }
                musicItems.get(m).setPosition(m);
            }

            originalItems = new ArrayList<>();
            originalItems.addAll(musicItems);
        }

        /**
         * selectedPosition starts at 0, so tapping the first row does not reload it.
         * LocalMusicLoadTask has already loaded that track.
         */
        public void selectLocalTrack(final int position) {
            if (selectedPosition != position) {
                musicData = localMusicItems.get(position);
                selectedPath = musicData.getPath();
                loadAudioFile();
            }
            selectedPosition = position;
        }

    }

}
