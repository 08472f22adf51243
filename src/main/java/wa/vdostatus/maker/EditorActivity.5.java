package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpClient;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.stickers.StickerGroup;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.stickers.TextStickerItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.DragTouchListener;
import wa.vdostatus.maker.utils.MakerApplication;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener, StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Static, so it holds the last captured frame after this activity is gone and other classes
     * can read it.
     */
    public static Bitmap savedBitmap = null;

    private StickerImageView stickerImageView;
    private Bitmap baseBitmap;
    private Bitmap backgroundBitmap;
    private RelativeLayout animationContainer;
    private ImageView closeButton;
    private MarkerView startMarker;
    private ImageView iconMiddle;
    private LinearLayout toolLayout;
    private RelativeLayout bottomLayout;
    private RecyclerView backgroundList;
    private ImageView iconGallery;
    private RecyclerView stickerList2;
    private RecyclerView effectList;
    private ImageView backgroundIcon;
    private ImageView applyButton;
    private ImageView musicIcon;
    private ImageView brushIcon;
    private RecyclerView colorList;
    private StickerView stickerView;
    private ImageView stickerIcon;
    private int iconIndex;
    private ImageView quotesIcon;
    private RecyclerView brushRecycler;
    private RangeSeekBar rangeSeekBar;
    private RelativeLayout bottomPanel;
    private ImageView animationIcon;
    private ImageView textIcon;
    private LinearLayout musicPanel;
    private ImageView previewImage;
    private RelativeLayout editorLayout;
    public FrameLayout fragmentContainer;
    private HorizontalScrollView effectScroll;
    private MarkerView endMarker;
    private WaveformView waveformView;
    Handler handler;
    private boolean isPlaying;
    private MediaPlayer mediaPlayer;
    private int maxFrame;
    private int gridSize;
    private boolean scrolling;
    private int frameOffset;
    private int scrollOffset;
    private float dragStartX;
    private int pixelHeight;
    private int endMarkerStart;
    private int adCounter2;
    private long duration;
    private int endPosition;
    private int startPosition;
    private int currentTab;
    private int dragStartPosition;
    private ProgressDialog loadingDialogAlt;
    private boolean isCompleting;
    private File cacheFile;
    private String outputPath;
    private int hueValue;
    private AppState stickerManager;
    private ProgressDialog loadingDialog2;
    private int categoryType;
    private List<Boolean> categoryThreeEnabled = new ArrayList<>();
    private List<Boolean> categoryOneEnabled = new ArrayList<>();
    private String serverUrl = "http://videoapp.example/webservice/webservice.php";
    private String responseFormat = "json";
    private String backgroundQuery = "{\"name\":\"sur_categories\",\"category\":\"background\"}";
    private String animationQuery = "{\"name\":\"sur_categories\",\"category\":\"animation\"}";
    private String stickerQuery = "{\"name\":\"sur_categories\",\"category\":\"sticker\"}";
    private BackgroundListAdapter backgroundAdapter;
    private EmojiAdapter editorController;
    private int adCounter = 0;
    private List<String> imagePaths = new ArrayList<>();
    private int currentImageIndex = 0;
    private int folderIndex = 0;
    private int currentImageIndex2;
    private int currentTool;
    private boolean fitToScreen;
    private ArrayList<StatusInfo> downloadedItems;

    // Toggles the loading dialog; when it is opened, requests the category list for the current type.
    private void loadCategoriesFromServer(){
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                // This method toggles. If the dialog is already up, the call only dismisses it and
                // sends no request.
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
                    // Posting with zero delay lets the dialog be shown before the request is
                    // built.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            httpClient.setTimeout(60000);
                            try {
                                URL url = new URL(serverUrl);
                                // categoryType 1 requests backgrounds and 2 requests animations.
                                // Any other value requests stickers.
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


    private void showAdAndProceed() {
        getBaseActivity();
        AdHelper.showStartAppInterstitial(this);
    }

    @Override
    public void onMarkerFocus(MarkerView marker) {

        isCompleting = false;

        if (marker == startMarker) {
            centerOnStartMarker();
        } else {
            centerOnPlayback();
        }
        // The marker refresh is deferred 100 ms so it runs after the centering step has been
        // queued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMarkers();
            }
        }, 100);
    }

    @Override
    public void onTouchDown(float f) {
        scrolling = true;
        dragStartX = f;
        dragStartPosition = scrollOffset;
        frameOffset = 0;
        duration = System.currentTimeMillis();
    }

    public void refreshStickerView() {
        // The shared editing flag is cleared before invalidate so the redraw sees it off.
        StickerView.isEditMode = false;
        stickerView.invalidate();
    }

    @Override
    public void onWaveformLayout() {
        currentTool = waveformView.getMeasuredWidth();
        // When the offset has not changed since the last gesture ended, or a marker scroll is
        // under way, markers are redrawn only while playing or while frameOffset is nonzero.
        // Otherwise they are always redrawn.
        if (adCounter2 == scrollOffset || isCompleting) {
            if (isPlaying) {
                updateMarkers();
                return;
            } else if (frameOffset != 0) {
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
        // deltaX is measured from the drag start, not the previous move, so the positions recorded
        // in onMarkerDragStart must be used as the base.
        float deltaX = currentX - dragStartX;
        if (marker == startMarker) {
            // Dragging the start marker shifts both ends by the same delta, which keeps the
            // selection length. For example, start 100, end 250 and delta +30 give 130 and 280.
            startPosition = clampToMax((int) (pixelHeight + deltaX));
            endPosition = clampToMax((int) (endMarkerStart + deltaX));
        } else {
            endPosition = clampToMax((int) (endMarkerStart + deltaX));
            // The end marker can never be dragged before the start marker.
            if (endPosition < startPosition) {
                endPosition = startPosition;
            }
        }
        updateMarkers();
    }

    @Override
    public void onMarkerRelease() {
        isCompleting = false;
        updateMarkers();
    }

    public void refreshImageSticker() {
        // The shared editing flag is cleared before invalidate so the redraw sees it off.
        StickerImageView.isEditMode = false;
        stickerImageView.invalidate();
    }

    public boolean hasSelectedImage() {
        if (backgroundBitmap == null) {
            showToast(getString(R.string.pleasE_select_image));
            return false;
        }
        return true;
    }

    @Override
    public void onMarkerDragStart(MarkerView marker, float currentX) {
        scrolling = true;
        dragStartX = currentX;
        // Records both positions at drag start. onMarkerDrag adds the total delta to these, not
        // to the current values.
        pixelHeight = startPosition;
        endMarkerStart = endPosition;
    }

    @Override
    public void onStickerTextEdit(StickerGroup sticker) {
        Intent i2 = new Intent(this, EditTextActivity.class);
        // indexOf returns -1 when there is no current sticker. Only text stickers open the editor.
        int currentIndex = StickerView.stickers.indexOf(stickerView.selectedSticker);
        if (currentIndex >= 0 && StickerView.stickers.get(currentIndex) != null && (StickerView.stickers.get(currentIndex) instanceof TextStickerItem)) {
            Log.e("Fonts Flagdone=1", "1");
            TextStickerItem temp = (TextStickerItem) StickerView.stickers.get(currentIndex);
            i2.putExtra("Msg", temp.getText());
            // The style is passed through EditTextActivity's static fields, so they must be set
            // before the activity starts. Only the text, multi-line flag and line count go in the
            // intent.
            EditTextActivity.gradientStartColor = temp.getGradientStartColor();
            EditTextActivity.textSize = ((int) temp.getTextSize());
            EditTextActivity.currentTypeface = temp.getTypeface();
            EditTextActivity.textAlpha = temp.getTextAlpha();
            EditTextActivity.gradientEndColor = temp.getGradientEndColor();
            EditTextActivity.shadowColor = temp.getShadowColor();
            Log.e("Multi", "" + temp.isMultiLine());

            if (temp.isMultiLine()) {
                i2.putExtra("isfrommulti", true);
            }
            EditTextActivity.shadowOffsetX = temp.getShadowOffsetX();
            EditTextActivity.shadowOffsetY = temp.getShadowOffsetY();
            i2.putExtra("lineCount", temp.getLineCount());
            // Request code 4 identifies this text edit when the result comes back.
            startActivityForResultWithTransition(i2, 4);
        }
    }

    @Override
    public void onMarkerNudge(MarkerView marker, int scrollFactor) {
        // Stays true until a touch-up handler clears it. While it is set, onWaveformLayout skips
        // some redraws.
        isCompleting = true;
        if (marker == startMarker) {
            int oldStart = startPosition;
            startPosition += scrollFactor;
            if (startPosition > maxFrame) {
                startPosition = maxFrame;
            }
            // The end moves by the start's actual shift after clamping. For example, with maxFrame
            // 500, start 490, end 495 and scroll +20: start clamps to 500 and end becomes 505,
            // then clamps to 500.
            endPosition += startPosition - oldStart;
            if (endPosition > maxFrame) {
                endPosition = maxFrame;
            }
            centerOnEndMarker();
        }
        if (marker == endMarker) {
            endPosition += scrollFactor;
            if (endPosition > maxFrame) {
                endPosition = maxFrame;
            }
            moveMarkerToPlayback();
        }
        updateMarkers();
    }

    @Override
    public void onTouchMove(float currentX) {
        // Dragging left increases the offset. For example, a start offset of 200, touch down at
        // 300 and a current x of 250 give 250, passed through clampToMax.
        scrollOffset = clampToMax((int) (dragStartPosition + (dragStartX - currentX)));
        updateMarkers();
    }

    @Override
    public void onTouchUp() {
        scrolling = false;
        // Stores the settled offset so onWaveformLayout can tell whether the view has moved since
        // the last gesture ended.
        adCounter2 = scrollOffset;
        // A short touch counts as a tap: seek within the playing range or start playback there.
        if (System.currentTimeMillis() - duration < 300) {
            if (isPlaying) {
                // The tap point in waveform pixels is scroll offset plus touch x. For example,
                // offset 400 and x 120 give pixel 520, which pixelsToMillisecs then turns into
                // milliseconds.
                int playbackOffset = (int) (scrollOffset + dragStartX);
                playbackOffset = waveformView.pixelsToMillisecs(playbackOffset);
                // A tap outside [gridSize, iconIndex) stops playback. Inside that range, the
                // player seeks to the tapped time less hueValue.
                if (playbackOffset < gridSize || playbackOffset >= iconIndex) {
                    stopPlayback();
                    return;
                } else {
                    mediaPlayer.seekTo(playbackOffset - hueValue);
                    return;
                }
            }
            startPlaybackSync((int) (scrollOffset + dragStartX));
        }
    }

    @Override
    public void onMarkerDragEnd(MarkerView marker) {
        scrolling = false;
        if (marker == startMarker) {
            centerOnEndMarker();
        } else {
            moveMarkerToPlayback();
        }
    }

    public void addStaticSticker(int position, String folder) {
        ImageView stickerImage = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerImage.setLayoutParams(layoutParams);
        stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag is the folder followed by the position, e.g. folder "a" and position 3 give
        // "a3". It lets the view be found later in animationContainer.
        stickerImage.setTag(folder + position);
        playFrameAnimation(stickerImage, position, folder);
        stickerImage.setOnTouchListener(new DragTouchListener());
        animationContainer.addView(stickerImage);
    }

    public void showEditorTools() {
        // Playback is stopped and dragging locked before the panels are hidden, so nothing keeps
        // moving behind the reset toolbar.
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

        musicPanel.setVisibility(View.GONE);
        iconGallery.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        toolLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        backgroundList.setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
        stickerList2.setVisibility(View.GONE);
        brushRecycler.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        effectScroll.setVisibility(View.GONE);
        editorLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);

        // AdHelper.clickCount must parse as an int, or this throws. With "3", calls 1 to 3 only
        // count up and the ad shows on the 4th call, which resets the counter.
        if (adCounter >= Integer.parseInt(AdHelper.clickCount)) {
            adCounter = 0;
            showAdAndProceed();
        } else {
            adCounter++;
        }
    }

    public void addAnimatedSticker(int position, String folder, AnimationDrawable animationDrawable) {
        ImageView stickerImage = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerImage.setLayoutParams(layoutParams);
        stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stickerImage.setTag(folder + position);
        stickerImage.setImageDrawable(animationDrawable);
        // Non-one-shot, so the animation loops until it is stopped.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        stickerImage.setOnTouchListener(new DragTouchListener());
        animationContainer.addView(stickerImage);
    }

    protected boolean saveImageToFile() {
        outputPath = AppState.finalFramePaths.get(currentImageIndex2);
        cacheFile = new File(outputPath);
        // Any previous file at this path is removed before the new frame is written.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            savedBitmap = captureViewBitmap();
            Uri imagePath = Uri.parse(AppState.finalFramePaths.get(currentImageIndex2));
            FileOutputStream fOut = new FileOutputStream(cacheFile);
            // The frame is saved as JPEG at quality 100. Any exception makes the method return
            // false.
            savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The media scanner is told about the new file so it can appear in galleries.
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
        // Both indices advance together for each further image, and the pending frames are cleared
        // before the next image loads.
        if (currentImageIndex < imagePaths.size() - 1) {
            loadingDialogAlt.dismiss();
            loadingDialogAlt.setProgress(0);
            stickerManager.videoFramePaths.clear();
            currentImageIndex++;
            folderIndex++;
            if (fitToScreen) {
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Bitmap decodedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(currentImageIndex)),
                    AppState.maxWidth, AppState.maxHeight);
            backgroundBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(0)), decodedBitmap);
            previewImage.setImageBitmap(backgroundBitmap);
            iconMiddle.performClick();
        } else {
            // These lists and the sticker collections are static or shared, so they must be
            // emptied here or the next editing session starts with leftovers.
            AppState.finalFramePaths.clear();
            stickerManager.videoFramePaths.clear();
            MakerApplication.paths.clear();
            StickerView.stickers.clear();
            stickerView.invalidate();
            stickerManager.setMusic(null);
            StickerImageView.stickers.clear();
            stickerImageView.invalidate();

            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            // Playback -1 removes the playback position from the waveform.
            waveformView.setPlayback(-1);
            isPlaying = false;
            updatePlayButton();
            Intent i = new Intent(this, FinalVideoActivity.class);
            i.putExtra("IS_FROM_CREATION", false);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The result activity opens with NEW_TASK and CLEAR_TOP, and finish() stops Back from
            // returning to this editor.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(Intent.EXTRA_TEXT, filePath);
            startActivityWithTransition(i);
            showAdAndProceed();
            finish();
        }
    }

}
