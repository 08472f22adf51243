package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpClient;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.FrameAnimationWrapper;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener,
        StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    public static ImageView colorButton;
    public static ImageView overlayImage;
    public static EditorActivity instance;
    public static RelativeLayout containerLayout;
    public static ImageView applyCropButton;
    public static boolean hasUnsavedChanges = false;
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
    private ImageView iconMiddle;
    private ImageView effectButton9;
    private ImageView hideStickersButton;
    private ImageView effectButton10;
    private TextView songNameText;
    private ImageView closeButton;
    private ImageView effectButton11;
    private ImageView addMusicButton;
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
    private RecyclerView colorList;
    private ImageView effectButton18;
    private ImageView iconGallery;
    private RecyclerView stickerList2;
    private ImageView animationView;
    private int currentTool;
    private RecyclerView categoryRecycler;
    private LinearLayout musicPanel;
    private int maxFrame;
    private RecyclerView effectList;
    private EditText searchEditText;
    private int startPosition;
    private RecyclerView animationRecycler;
    private ImageListAdapter2 imageAdapter;
    private RelativeLayout bottomPanel;
    private int endPosition;
    private RecyclerView brushRecycler;
    private SeekBar brushSizeSeekBar;
    private boolean isTrimming;
    private LinearLayout addPhotoLayout;
    private LinearLayout brushLayout;
    private boolean endMarkerReady;
    private LinearLayout addMusicLayout;
    private ImageView applyButton;
    private LinearLayout actionLayout;
    private LinearLayout mainLayout;
    private LinearLayout effectTab;
    private ImageView backgroundIcon;
    private int scrollOffset;
    private LinearLayout backgroundLayout;
    private ImageView musicIcon;
    private int adCounter2;
    private LinearLayout brushLayout2;
    private ImageView stickerIcon;
    private int frameOffset;
    private LinearLayout colorTab;
    private ImageView animationIcon;
    private LinearLayout frameTab;
    private ImageView brushIcon;
    private int hueValue;
    private LinearLayout quotesLayout;
    private ImageView textIcon;
    private int iconIndex;
    private LinearLayout resetLayout;
    private ImageView quotesIcon;
    Handler handler;
    private boolean isPlaying;
    private boolean scrolling;
    public FrameLayout fragmentContainer;
    private float scrollVelocity;
    private ImageView addPhotoButton;
    private ProgressDialog loadingDialog2;
    private int markerMinSpan;
    private ImageView cameraButton;
    private int endMarkerOffset;
    private ImageView galleryButton;
    private int alpha;
    private LinearLayout cameraView;
    private int blur;
    private MediaPlayer mediaPlayer;
    private RecyclerView fontRecyclerAlt;
    private AppState stickerManager;
    private ImageView closeBrushButton;
    private RecyclerView downloadedRecycler;
    private StickerView stickerView;
    private SeekBar opacitySeekBar;
    private List<Boolean> categoryOneEnabled = new ArrayList<>();
    private List<String> imageNames = new ArrayList<>();
    private List<Boolean> myImageSelected = new ArrayList<>();
    private List<Boolean> enabledFlags = new ArrayList<>();
    private String serverUrl = "http://status-service.example/webservice/webservice.php";
    private String responseFormat = "json";
    private List<String> imagePaths = new ArrayList<>();
    private String defaultWidth;
    private ArrayList<StatusInfo> downloadedItems;
    private boolean isOnlineMode;

    /**
     * Runs once per animation tick. It is synchronized on the activity, like stopPlayback, so
     * calling stopPlayback from inside is a reentrant lock and does not block.
     */
    private synchronized void updateMarkers() {
        AbsoluteLayout.LayoutParams imageParams;
        int i = 0;
        if (isPlaying) {
            // hueValue is added to the player position, in milliseconds, before the conversion to
            // pixels. iconIndex is the position at which playback stops.
            int playPos = mediaPlayer.getCurrentPosition() + hueValue;
            int pixels = waveformView.millisecondsToPixels(playPos);
            waveformView.setPlayback(pixels);
            // Scrolls so the play head sits half of currentTool to the right of the left edge.
            setStartOffset(pixels - (currentTool / 2));
            if (playPos >= iconIndex) {
                stopPlayback();
            }
        }
        if (!scrolling) {
            if (frameOffset != 0) {
                // Fling: move by the remaining velocity and let it decay
                int dir = frameOffset / 30;
                if (frameOffset > 80) {
                    frameOffset -= 80;
                } else if (frameOffset < -80) {
                    frameOffset += 80;
                } else {
                    frameOffset = 0;
                }
                scrollOffset += dir;
                // Clamps so the view centre never passes maxFrame. Hitting either bound also
                // zeroes the velocity, so the fling stops there.
                if (scrollOffset + (currentTool / 2) > maxFrame) {
                    scrollOffset = maxFrame - (currentTool / 2);
                    frameOffset = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    frameOffset = 0;
                }
                // Keeps the easing target equal to the current offset, so nothing snaps back once
                // the fling ends.
                adCounter2 = scrollOffset;
            } else {
                // Ease the offset towards its target
                int offsetDelta2 = adCounter2 - scrollOffset;
                if (offsetDelta2 > 10) {
                    scrollOffset += offsetDelta2 / 10;
                } else if (offsetDelta2 > 0) {
                    scrollOffset++;
                } else if (offsetDelta2 < -10) {
                    scrollOffset += offsetDelta2 / 10;
                } else if (offsetDelta2 < 0) {
                    scrollOffset--;
                }
            }
        }
        waveformView.setParameters(startPosition, endPosition, scrollOffset);
        waveformView.invalidate();
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + getFormattedTime(startPosition));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + getFormattedTime(endPosition));
        // The start marker is drawn markerMinSpan to the left of its position so it lines up with
        // the waveform.
        int startX = (startPosition - scrollOffset) - markerMinSpan;
        // The marker stays shown while any part of it is on screen. Once it has scrolled fully off
        // the left edge it is hidden and pinned at x = 0.
        if (startMarker.getWidth() + startX >= 0) {
            // isTrimming tracks whether the start marker is shown, so alpha only changes when
            // visibility flips.
            if (!isTrimming) {
                // Showing is posted rather than applied directly, so it takes effect on a later
                // pass of the main looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorActivity.this.isTrimming = true;
                        EditorActivity.this.startMarker.setAlpha(255);
                    }
                }, 0);
            }
        } else {
            if (isTrimming) {
                startMarker.setAlpha(0);
                isTrimming = false;
            }
            startX = 0;
        }
        // The end marker is placed so its right edge sits at endPosition, shifted by
        // endMarkerOffset.
        int endX = ((endPosition - scrollOffset) - endMarker.getWidth()) + endMarkerOffset;
        if (endMarker.getWidth() + endX >= 0) {
            if (!endMarkerReady) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorActivity.this.endMarkerReady = true;
                        EditorActivity.this.endMarker.setAlpha(255);
                    }
                }, 0);
            }
            // If the end marker is off screen, i stays 0, so the hidden marker is parked at x = 0.
            i = endX;
        } else if (endMarkerReady) {
            endMarker.setAlpha(0);
            endMarkerReady = false;
        }
        // -2 is WRAP_CONTENT. The start marker's y comes from alpha.
        imageParams = new AbsoluteLayout.LayoutParams(-2, -2, startX, alpha);
        startMarker.setLayoutParams(imageParams);
        // Bottom-aligns the end marker within the waveform's measured height, lifted by blur.
        imageParams = new AbsoluteLayout.LayoutParams(-2, -2, i, waveformView.getMeasuredHeight() - endMarker.getHeight() - blur);
        endMarker.setLayoutParams(imageParams);
    }

    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // printStackTrace writes through println, so the auto-flushing writer has emptied into the
        // buffer before toString runs.
        e.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * Only starts a request when a network is reported. Otherwise a toast is shown and the dialog
     * state is left unchanged.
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
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            } else {
                // The dialog cannot be dismissed by the user, so it stays up until the next call
                // to this method.
                loadingDialog2 = new ProgressDialog(this, R.style.AlertDialogTheme);
                loadingDialog2.setCancelable(false);
                loadingDialog2.setCanceledOnTouchOutside(false);
                loadingDialog2.setMessage(getResources().getString(R.string.please_wait));
                loadingDialog2.show();
                loadingDialog2.setProgress(0);
                // This Handler binds to the calling thread's looper, so this method must run on a
                // thread that has one. The zero delay lets the dialog appear before the request is
                // built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpClient emojiClient = new AsyncHttpClient();
                        emojiClient.setTimeout(60000);
                        try {
                            URL url = new URL(serverUrl);
                            // subCategory is inserted into the JSON text exactly as given.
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

    private void refreshImageList() {
        imageNames.clear();
        myImageSelected.clear();
        enabledFlags.clear();
        // From here on, imageNames is the same list object as imagePaths, so a change to either
        // one shows in both.
        imageNames = imagePaths;
        // Every image starts selected, and only the first one is disabled. For example, three
        // paths give selected [true, true, true] and enabled [false, true, true]. An empty list
        // gives an empty adapter.
        for (int i = 0; i < imageNames.size(); i++) {
            myImageSelected.add(Boolean.valueOf(true));
            if (i == 0) {
                enabledFlags.add(Boolean.valueOf(false));
            } else {
                enabledFlags.add(Boolean.valueOf(true));
            }
        }
        // A fresh adapter is built each time so it wraps the current lists.
        imageAdapter = null;
        imageAdapter = new ImageListAdapter2(this, imageNames, myImageSelected, enabledFlags);
        imageAdapter.setClickListener(this);
        animationRecycler.setAdapter(imageAdapter);
    }

    /**
     * Only logs; none of the arguments are used in the message.
     */
    final void handleFatalError(CharSequence charSequence, CharSequence charSequence2, Exception e) {
        Log.i("Ringdroid", "handleFatalError");
    }

    private synchronized void stopPlayback() {
        // pause is only called while playing, so stopping an idle or absent player changes nothing
        // but the UI state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveformView.setPlayback(-1);
        // isPlaying is cleared before updatePlayButton, so the button reflects the stopped state.
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Offline mode loads local music in the background. Online mode reuses downloadedItems when it
     * has entries and otherwise fetches the ringtone list. downloadedItems must be non-null
     * whenever isOnlineMode is true.
     */
    private void loadContent() {
        if (!isOnlineMode) {
            new LocalMusicLoadTask().execute(new Void[0]);
        } else if (downloadedItems.size() > 0) {
            // 8 is GONE and 0 is VISIBLE; the online list replaces the alternate list.
            fontRecyclerAlt.setVisibility(8);
            downloadedRecycler.setVisibility(0);
            setupOnlineList();
            hideLoadingDialog();
        } else {
            loadRingtoneList();
        }
    }

    /**
     * Must run after the layout is set, because findViewById returns null before that. This also
     * publishes this activity through the static instance and resets hasUnsavedChanges for the new
     * session.
     */
    private void findViews() {
        EditorActivity editorActivity = this;
        editorActivity.instance = editorActivity;
        hasUnsavedChanges = false;
        stickerManager = AppState.getInstance();
        addPhotoButton = (ImageView) findViewById(R.id.AddPhoto);
        cameraButton = (ImageView) findViewById(R.id.btnECamera);
        galleryButton = (ImageView) findViewById(R.id.btnEGallary);
        cameraView = (LinearLayout) findViewById(R.id.cameraview);
        backButton = (ImageView) findViewById(R.id.Back_Iv);
        animationContainer = (RelativeLayout) findViewById(R.id.Rel_Dynamic);
        applyCropButton = (ImageView) findViewById(R.id.copy_Iv);
        iconMiddle = (ImageView) findViewById(R.id.Save_Iv);
        hideStickersButton = (ImageView) findViewById(R.id.Lock_Iv);
        ImageView arrow = (ImageView) findViewById(R.id.ivTemp);
        bottomScrollView = (HorizontalScrollView) findViewById(R.id.bottomlinear);
        previewImage = (ImageView) findViewById(R.id.MainImage_Iv);
        bottomOverlay = (FrameLayout) findViewById(R.id.flEditor);
        containerLayout = (RelativeLayout) findViewById(R.id.RelTransparencySeek);
        closeBrushButton = (ImageView) findViewById(R.id.Close_Transparency);
        opacitySeekBar = (SeekBar) findViewById(R.id.TransparencySeek);
        bottomPanel = (RelativeLayout) findViewById(R.id.RelBrushSize);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.SBBrushsize);
        brushLayout = (LinearLayout) findViewById(R.id.llDraw);
        musicLayout = (LinearLayout) findViewById(R.id.llMusic);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlMusic);
        editorLayout = (RelativeLayout) findViewById(R.id.linearList);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        closeButton = (ImageView) findViewById(R.id.Close);
        backgroundList = (RecyclerView) findViewById(R.id.recyclerviewBackground);
        colorList = (RecyclerView) findViewById(R.id.recyclerviewStickers);
        stickerList2 = (RecyclerView) findViewById(R.id.recyclerviewQuotes);
        brushRecycler = (RecyclerView) findViewById(R.id.recycleBrush);
        categoryRecycler = (RecyclerView) findViewById(R.id.recycleCategory);
        effectList = (RecyclerView) findViewById(R.id.recyclerviewAnimation);
        animationRecycler = (RecyclerView) findViewById(R.id.recycleImages);
        // Orientation 0 is HORIZONTAL, and the lists are not reversed.
        backgroundList.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        colorList.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        stickerList2.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        effectList.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        animationRecycler.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        categoryRecycler.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        brushRecycler.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        animationView = (ImageView) findViewById(R.id.DeleteSticker_Iv);
        clearSearchButton = (ImageView) findViewById(R.id.btnSClose);
        iconGallery = (ImageView) findViewById(R.id.btnSearch);
        musicPanel = (LinearLayout) findViewById(R.id.LinForSearch);
        searchEditText = (EditText) findViewById(R.id.inputSearch);
        bottomToolbar = (LinearLayout) findViewById(R.id.linearMCategiory);
        addPhotoLayout = (LinearLayout) findViewById(R.id.AddPhoto_Linear);
        addMusicLayout = (LinearLayout) findViewById(R.id.AddMusic_Linear);
        actionLayout = (LinearLayout) findViewById(R.id.Animation_Linear);
        songNameText = (TextView) findViewById(R.id.song_name);
        addMusicButton = (ImageView) findViewById(R.id.cancel_song);
        effectTab = (LinearLayout) findViewById(R.id.Sticker_Linear);
        backgroundLayout = (LinearLayout) findViewById(R.id.Background_Linear);
        brushLayout2 = (LinearLayout) findViewById(R.id.Brush_Linear);
        colorTab = (LinearLayout) findViewById(R.id.Effect_Linear);
        frameTab = (LinearLayout) findViewById(R.id.Text_Linear);
        quotesLayout = (LinearLayout) findViewById(R.id.Quotes_Linear);
        resetLayout = (LinearLayout) findViewById(R.id.Reset_Linear);
        applyButton = (ImageView) findViewById(R.id.btnreset);
        backgroundIcon = (ImageView) findViewById(R.id.BackgroundTab_Iv);
        stickerIcon = (ImageView) findViewById(R.id.Sticker_Iv);
        musicIcon = (ImageView) findViewById(R.id.AddMusic_Iv);
        animationIcon = (ImageView) findViewById(R.id.Animation_Iv);
        brushIcon = (ImageView) findViewById(R.id.Brush_Iv);
        textIcon = (ImageView) findViewById(R.id.Text_Iv);
        quotesIcon = (ImageView) findViewById(R.id.Quotes_Iv);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setStickerListener(this);
        stickerImageView = (StickerImageView) findViewById(R.id.sticker_Imageview);
        stickerImageView.setImageStickerListener(this);
        effectScroll = (HorizontalScrollView) findViewById(R.id.EffectScroll);
        closeEffectButton = (ImageView) findViewById(R.id.Close_Effect);
        effectButton1 = (ImageView) findViewById(R.id.img1);
        effectButton2 = (ImageView) findViewById(R.id.img2);
        effectButton3 = (ImageView) findViewById(R.id.img3);
        effectButton4 = (ImageView) findViewById(R.id.img4);
        effectButton5 = (ImageView) findViewById(R.id.img5);
        effectButton6 = (ImageView) findViewById(R.id.img6);
        effectButton7 = (ImageView) findViewById(R.id.img7);
        effectButton8 = (ImageView) findViewById(R.id.img8);
        effectButton9 = (ImageView) findViewById(R.id.img9);
        effectButton10 = (ImageView) findViewById(R.id.img10);
        effectButton11 = (ImageView) findViewById(R.id.img11);
        effectButton12 = (ImageView) findViewById(R.id.img12);
        effectButton13 = (ImageView) findViewById(R.id.img13);
        effectButton14 = (ImageView) findViewById(R.id.img14);
        effectButton15 = (ImageView) findViewById(R.id.img15);
        effectButton16 = (ImageView) findViewById(R.id.img16);
        effectButton17 = (ImageView) findViewById(R.id.img17);
        effectButton18 = (ImageView) findViewById(R.id.img18);
        mainLayout = (LinearLayout) findViewById(R.id.MainLinear);
        // 0 is VISIBLE.
        mainLayout.setVisibility(0);
        colorButton = (ImageView) findViewById(R.id.Color);
        overlayImage = (ImageView) findViewById(R.id.Typeface);
        TextView title = (TextView) findViewById(R.id.Titaltext);
        Typeface customFont = ResourcesCompat.getFont(editorActivity, R.font.montserratbold);
        title.setTypeface(customFont);
        Typeface regularFont = ResourcesCompat.getFont(editorActivity, R.font.montserrat);
        ((TextView) findViewById(R.id.txtBrushSize)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.txtTransparency)).setTypeface(regularFont);
    }

    /**
     * The extension match is case-sensitive, so ".MP3" returns false. Null or empty paths also
     * return false.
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
            // An empty folder yields an animation with no frames.
            final String[] assetList = assets.list("anim/" + folder + "/" + folder + index);
            for (int i = 0; i < assetList.length; i++) {
                frames.add(BitmapFactory.decodeStream(assets.open("anim/" + folder + "/" + folder + index + "/" + assetList[i])));
            }
            final AnimationDrawable animationDrawable = new AnimationDrawable();
            target.setScaleType(ImageView.ScaleType.MATRIX);
            new FrameAnimationWrapper(animationDrawable);
            for (int i2 = 0; i2 < frames.size(); i2++) {
                // defaultWidth must parse as an integer; it is used as each frame's duration in
                // milliseconds. A NumberFormatException is not caught by the handlers below.
                animationDrawable.addFrame(new BitmapDrawable(getResources(), frames.get(i2)), Integer.parseInt(defaultWidth));
            }
            // The animation loops until the drawable is replaced.
            animationDrawable.setOneShot(false);
            target.setImageDrawable(animationDrawable);
            // Starting is posted so the drawable is already set on the view when start runs.
            target.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        } catch (IOException e) {
            showToast(getString(R.string.cannot_add_more_animations));
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            showToast(getString(R.string.cannot_add_more_animations));
            e2.printStackTrace();
        }
    }

    private void loadAd() {
        AdHelper.showStartAppBanner(getApplicationContext(), (RelativeLayout) findViewById(R.id.ad_container));
    }
}
