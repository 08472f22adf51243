package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wa.vdostatus.maker.adapters.AnimationAdapter;
import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.EffectListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.g.DrawConfig;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.imagesticker.TextSticker;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.stickers.Sticker;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.stickers.TextStickerItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.DragTouchListener;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * Main editing screen. Its public static views and flags are read and written from other classes.
 * The static fields of EditTextActivity, StickerView and StickerImageView act as shared state
 * between this screen and the text editor.
 */
public class EditorActivity extends BaseActivity
   implements ActionListener, StickerView.StickerListener, StickerImageView.StickerImageListener,
            ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
        public static ImageView overlayImage;
        public static ImageView colorButton;
        public static RelativeLayout containerLayout;
        public static ImageView applyCropButton;
        /**
         * Set to true by any edit in the search box and back to false by the clear-search button.
         * Nothing else shown here changes it.
         */
        public static boolean hasUnsavedChanges = false;
        /**
         * Video length in seconds, always 10, 20 or 30. It is set by the save dialog just before
         * the save task starts.
         */
        public static int maxSeconds = 10;
        private File mediaFile;
        private StickerImageView stickerImageView;
        private boolean isShadowMode;
        private Uri imageUri;
        private HorizontalScrollView effectScroll;
        private HorizontalScrollView bottomScrollView;
        private Bitmap cachedBitmap;
        private ImageView closeEffectButton;
        private Bitmap baseBitmap;
        private ImageView effectButton1;
        private int bitmapWidth;
        private ImageView effectButton2;
        private int bitmapHeight;
        private ImageView effectButton3;
        private ImageView effectButton4;
        private ImageView effectButton5;
        private int currentPosition;
        private ImageView effectButton6;
        private Bitmap backgroundBitmap;
        private ImageView backButton;
        private ImageView effectButton7;
        private RelativeLayout animationContainer;
        private ImageView saveButton;
        private ImageView effectButton8;
        private ImageView hideStickersButton;
        private ImageView effectButton9;
        private ImageView closeButton;
        private ImageView effectButton10;
        private ImageView effectButton11;
        private ImageView addMusicButton;
        private FrameLayout editorFrame;
        private ImageView effectButton12;
        private ImageView previewImage;
        private ImageView effectButton13;
        private AnimationAdapter editorPanel;
        private RelativeLayout editorLayout;
        private ImageView effectButton14;
        private LinearLayout musicControls;
        private ImageView effectButton15;
        private LinearLayout bottomToolbar;
        private RelativeLayout bottomLayout;
        private ImageView effectButton16;
        private CategoryListAdapter categoryAdapter2;
        private RecyclerView backgroundRecyclerView;
        private ImageView effectButton17;
        private ImageView clearSearchButton;
        private RecyclerView stickerList2;
        private ImageView effectButton18;
        private ImageView iconGallery;
        private RecyclerView colorList;
        private ImageView animationView;
        private RecyclerView animationList;
        private LinearLayout musicPanel;
        private RecyclerView effectList;
        private EditText searchEditText;
        private RelativeLayout brushLayout2;
        private RecyclerView brushRecyclerView2;
        private SeekBar brushSizeSeekBar;
        private LinearLayout addPhotoLayout;
        private LinearLayout brushLayout;
        private LinearLayout addMusicLayout;
        private ImageView clearBrushButton;
        private LinearLayout actionLayout;
        private int currentTab;
        private LinearLayout colorTab;
        private ImageView backgroundIcon;
        private LinearLayout backgroundLayout;
        private ImageView musicIcon;
        private LinearLayout effectTab;
        private ImageView stickerIcon;
        private LinearLayout frameTab;
        private ImageView actionIcon;
        private LinearLayout addTextLayout;
        private ImageView brushIcon;
        private LinearLayout addQuotesLayout;
        private int selectedPosition;
        private LinearLayout resetLayout;
        private ImageView toolIcon;
        private EffectListAdapter effectListAdapter;
        public FrameLayout fragmentContainer;
        protected BrushDrawView brushView;
        private float brushAlpha;
        private ImageView addPhotoButton;
        private ProgressDialog loadingDialog2;
        private ImageView cameraButton;
        private ImageView galleryButton;
        private BackgroundListAdapter backgroundAdapter;
        private LinearLayout cameraView;
        private EmojiAdapter emojiAdapter;
        private MediaPlayer mediaPlayer;
        private AppState stickerManager;
        private ImageView closeBrushButton;
        private StickerView stickerView;
        private SeekBar opacitySeekBar;
        private ArrayList<String> selectedPaths = new ArrayList<>();
        private boolean isEnabled = true;
        private List<Boolean> selectedImages = new ArrayList<>();
        private List<Boolean> selectedBrush2 = new ArrayList<>();
        private List<Boolean> selectedCategory2 = new ArrayList<>();
        private List<Boolean> thumbQuotlist = new ArrayList<>();
        private List<Boolean> selectedBrush3 = new ArrayList<>();
        private List<Boolean> selectedQuotes = new ArrayList<>();
        private List<Boolean> selectedImages2 = new ArrayList<>();
        private List<Boolean> selectedImages3 = new ArrayList<>();
        private int currentMode = 1;
        private List<String> itemNames = new ArrayList<>();
        private List<CategoryItem> itemList2 = new ArrayList<>();
        private int adCounter = 0;
        private List<String> imagePaths = new ArrayList<>();
        private int currentImageIndex = 0;
        private List<Boolean> deletedFlags;
        private int categoryType;
        private boolean fitToScreen;
        private String selectedCategory;

        /**
         * Wires every control on the screen. Every view field used here must already be bound, or
         * the first listener registration throws a NullPointerException.
         */
        private void setupClickListeners() {
            addPhotoButton.setOnClickListener(v -> {
                containerLayout.setVisibility(View.GONE);
                // The plus button turns 45 degrees to open the menu and back to 0 to close it.
                // Fill-after keeps the end angle, so the button stays turned between taps.
                RotateAnimation rotateAnimation1 = new RotateAnimation(0, 45,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation1.setDuration(200);
                rotateAnimation1.setFillAfter(true);
                rotateAnimation1.setInterpolator(new LinearInterpolator());
                RotateAnimation rotateAnimation2 = new RotateAnimation(45, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation2.setDuration(200);
                rotateAnimation2.setFillAfter(true);
                rotateAnimation2.setInterpolator(new LinearInterpolator());
                // The camera button's visibility is the open/closed state of this small menu.
                if (cameraButton.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.leftslide);
                    animation.setFillAfter(true);
                    Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    anim1.setFillAfter(true);
                    AnimationSet animationSet2 = new AnimationSet(false);
                    animationSet2.addAnimation(animation);
                    cameraButton.startAnimation(animationSet2);
                    galleryButton.startAnimation(animationSet2);
                    addPhotoButton.startAnimation(rotateAnimation2);
                    // Visibility is removed 180 ms later rather than at once, so the slide-out can
                    // play before the buttons vanish.
                    new Handler().postDelayed(() -> {
                        cameraButton.setVisibility(View.INVISIBLE);
                        galleryButton.setVisibility(View.INVISIBLE);
                    }, 180);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rightslide);
                    animation.setFillAfter(true);
                    Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    anim1.setFillAfter(true);
                    AnimationSet animationSet2 = new AnimationSet(false);
                    animationSet2.addAnimation(animation);
                    cameraButton.startAnimation(animationSet2);
                    galleryButton.startAnimation(animationSet2);
                    // On opening, the buttons become visible at once so the slide-in can be seen.
                    cameraButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    addPhotoButton.startAnimation(rotateAnimation1);
                }
            });
            cameraButton.setOnClickListener(v -> {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo into mediaFile through a content URI. The
                // authority string must match a FileProvider declared for this app, and mediaFile
                // must be non-null.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.facebook.ads.provider", mediaFile));
                // Request codes used on this screen: 1 camera, 2 gallery, 3 text editor, 6 quotes.
                // The result handling must use the same numbers.
                startActivityForResultWithTransition(takePictureIntent, 1);
            });
            galleryButton.setOnClickListener(v -> {
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhotoIntent.setType("image/*");
                startActivityForResultWithTransition(pickPhotoIntent, 2);
            });

            // Brush size is progress + 30. The 0..90 range gives sizes 30..120, so a progress of
            // 45 gives 75.
            brushSizeSeekBar.setMax(90);
            brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Whatever captureBitmap() returns becomes the layout background before the
                    // drawing view is swapped for a new one. The new view therefore sits over that
                    // image.
                    brushLayout.setBackground(new BitmapDrawable(getResources(), captureBitmap()));
                    if (brushView != null) {
                        brushLayout.removeView(brushView);
                        brushView = new BrushDrawView(EditorActivity.this);
                        brushLayout.addView(brushView);
                    }
                    // brushView must already exist here. The null check above only skips the swap;
                    // it does not create a view.
                    brushView.setBrushSize(progress * 1 + 30);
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

            addMusicButton.setOnClickListener(v -> {
                // The chosen song is cleared before the music panel opens.
                stickerManager.setMusic(null);
                fragmentContainer.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.INVISIBLE);
                showEditorTools();
                // Mode 4 and category type 4 are set before loadContent() runs.
                currentMode = 4;
                categoryType = 4;
                musicIcon.setImageResource(R.drawable.ic_pressed_add_music);
                musicControls.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                loadContent();
            });

            iconGallery.setOnClickListener(v -> {
                musicPanel.setVisibility(View.VISIBLE);
                iconGallery.setVisibility(View.GONE);
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (categoryAdapter2 != null) {
                        // The query is lower-cased with the device locale. It is ignored until
                        // categoryAdapter2 exists.
                        String searchText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                        hasUnsavedChanges = true;
                        categoryAdapter2.filter(searchText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            clearSearchButton.setOnClickListener(v -> {
                musicPanel.setVisibility(View.GONE);
                iconGallery.setVisibility(View.VISIBLE);
                // Clearing the text fires onTextChanged, which sets hasUnsavedChanges to true.
                // That is why the flag is reset to false on the next line, after the clear.
                searchEditText.setText("");
                hasUnsavedChanges = false;
                AppUtils.hideKeyboard(this);
            });

            applyCropButton.setOnClickListener(v -> {
                // Assumes a sticker is selected and its drawable is a BitmapDrawable. Otherwise
                // this line throws.
                Bitmap croppedBitmap =
                        ((BitmapDrawable) stickerImageView.selectedSticker.getDrawable()).getBitmap();
                // The bitmap is also kept in AppUtils.selectedBitmap for use outside this
                // listener.
                AppUtils.selectedBitmap = croppedBitmap;
                addBitmapSticker(croppedBitmap);
            });

            animationView.setOnClickListener(v -> {
                // Works like undo for animations: it removes only the most recently added child.
                // The button hides itself once the container is empty.
                if (animationContainer.getChildCount() > 0) {
                    animationView.setVisibility(View.VISIBLE);
                    if (animationContainer.getChildAt(animationContainer.getChildCount() - 1) != null) {
                        animationContainer.removeViewAt(animationContainer.getChildCount() - 1);
                        if (animationContainer.getChildCount() <= 0) {
                            animationView.setVisibility(View.GONE);
                        }
                        showToast(getString(R.string.animation_deleted));
                    } else {
                        showToast(getString(R.string.please_select_image));
                    }
                } else {
                    animationView.setVisibility(View.GONE);
                }

            });

            saveButton.setOnClickListener(view -> {
                final String[] timeOptions = {"10 Seconds", "20 Seconds", "30 Seconds"};

                // A one-element array, so the lambda below can change the chosen option. The
                // default is the first entry, which matches checked index 0.
                final String[] selectedTime = {timeOptions[0]};

                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);

                builder.setTitle("Choose Video Time ");

                builder.setSingleChoiceItems(timeOptions, 0, (dialog, which) -> selectedTime[0] = timeOptions[which]);
                builder.setPositiveButton("Done", (dialog, which) -> {
                    // Each length pairs with a DrawConfig.defaultSize: 30 s gives 300, 20 s gives
                    // 180, and any other choice falls back to 10 s and 120.
                    if (selectedTime[0] == "30 Seconds") {
                        maxSeconds = 30;
                        DrawConfig.defaultSize = 300;
                        showToast(getString(R.string.thirty_seconds));
                    } else if (selectedTime[0] == "20 Seconds") {
                        showToast(getString(R.string.twenty_seconds));
                        maxSeconds = 20;
                        DrawConfig.defaultSize = 180;
                    } else {
                        showToast(getString(R.string.ten_seconds));
                        maxSeconds = 10;
                        DrawConfig.defaultSize = 120;
                    }
                    cameraView.setVisibility(View.GONE);
                    // Nothing is saved without a background bitmap; only a toast is shown. The
                    // dialog is closed in both cases.
                    if (backgroundBitmap == null) {
                        showToast(getResources().getString(R.string.please_select_image));
                    } else {
                        effectScroll.setVisibility(View.GONE);
                        hideStickersButton.setVisibility(View.GONE);
                        // Edit mode is turned off in both sticker views and both are redrawn
                        // before SaveVideoTask starts. They then render without edit mode while
                        // the task runs.
                        StickerView.isEditMode = false;
                        stickerView.invalidate();
                        StickerImageView.isEditMode = false;
                        stickerImageView.invalidate();
                        final int index = currentImageIndex;
                        SaveVideoTask saveImageTask = new SaveVideoTask();
                        saveImageTask.execute();
                    }
                    dialog.dismiss();
                });
                builder.create().show();
            });

            closeBrushButton.setOnClickListener(view -> containerLayout.setVisibility(View.GONE));

            // The bar maps directly to an alpha from 0 to 255 and starts fully opaque.
            opacitySeekBar.setMax(255);
            opacitySeekBar.setProgress(255);
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Acts only on drags by the user, and only if a sticker was selected when the
                    // drag began; see onStartTrackingTouch.
                    if (fromUser && isShadowMode) {
                        stickerImageView.selectedSticker.getDrawable();
                        List<?> stickers = StickerImageView.stickers;
                        if (stickers.size() != 0) {
                            // indexOf returns -1 when the selected sticker is not in the static
                            // list. In that case nothing changes.
                            int position = stickers.indexOf(stickerImageView.selectedSticker);
                            if (position >= 0) {
                                if (stickers.get(position) != null && stickers.get(position) instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) stickers.get(position);
                                    // Storing the sticker's bitmap in AppUtils.filterBitmap
                                    // redirects later effect buttons to filter this bitmap instead
                                    // of the background.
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

                    // Decides once per drag whether progress changes apply. The flag keeps its
                    // last value until the next drag starts.
                    if (stickerImageView.selectedSticker != null) {
                        isShadowMode = true;
                    } else {
                        showToast(getString(R.string.please_check_the_stickers));
                        isShadowMode = false;
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            hideStickersButton.setOnClickListener(v -> {
                // Toggles whether the preview image takes input. isEnabled mirrors its current
                // enabled state.
                if (isEnabled) {
                    previewImage.setEnabled(false);
                    isEnabled = false;
                } else {
                    previewImage.setEnabled(true);
                    isEnabled = true;
                }
            });


            addPhotoLayout.setOnClickListener(v -> {
                showAddPhotoOptions();
            });

            addMusicLayout.setOnClickListener(v -> {
                showEditorTools();
                currentMode = 4;
                categoryType = 4;
                bottomToolbar.setVisibility(View.GONE);
                editorLayout.setVisibility(View.GONE);
                // Brush touch is off in every mode except the brush tab, which turns it on.
                BrushDrawView.setTouch(false);
                showEditorTools();
                musicIcon.setImageResource(R.drawable.ic_pressed_add_music);
                musicControls.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                loadContent();
            });


            actionLayout.setOnClickListener(v -> {
                currentMode = 2;
                showEditorTools();
                BrushDrawView.setTouch(false);
                // Only the action mode clears DragTouchListener.locked.
                DragTouchListener.locked = false;
                effectList.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.press_effect);
                effectScroll.setVisibility(View.GONE);
                iconGallery.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
                brushLayout.setEnabled(false);
                // Each category tab clears the shared lists and sets its own categoryType before
                // loading. With no network only a toast is shown, so the lists stay empty.
                itemList2.clear();
                itemNames.clear();
                selectedCategory2.clear();
                categoryType = 2;
                // Nulled before loading, so the server load starts with no dialog left over from
                // another tab.
                loadingDialog2 = null;
                if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                    loadCategoriesFromServer();
                } else {
                    showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
                }
            });
            effectTab.setOnClickListener(v -> {
                BrushDrawView.setTouch(true);
                showEditorTools();
                bottomToolbar.setVisibility(View.GONE);
                brushIcon.setImageResource(R.drawable.press_brus);
                brushRecyclerView2.setVisibility(View.VISIBLE);
                brushLayout2.setVisibility(View.VISIBLE);
                clearBrushButton.setVisibility(View.VISIBLE);
                effectScroll.setVisibility(View.GONE);
                fetchCategory("sample");
            });
            colorTab.setOnClickListener(v -> {
                currentMode = 3;
                showEditorTools();
                BrushDrawView.setTouch(false);
                stickerImageView.setEditMode(false);
                stickerList2.setVisibility(View.VISIBLE);
                stickerIcon.setImageResource(R.drawable.press_sticker);
                bottomToolbar.setVisibility(View.VISIBLE);
                effectScroll.setVisibility(View.GONE);
                iconGallery.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.VISIBLE);
                itemList2.clear();
                itemNames.clear();
                selectedCategory2.clear();
                categoryType = 3;
                loadingDialog2 = null;
                if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                    loadCategoriesFromServer();
                } else {
                    showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
                }
            });

            backgroundLayout.setOnClickListener(v -> {
                currentMode = 1;
                showEditorTools();
                BrushDrawView.setTouch(false);
                backgroundRecyclerView.setVisibility(View.VISIBLE);
                iconGallery.setVisibility(View.VISIBLE);

                iconGallery.setVisibility(View.VISIBLE);

                backgroundIcon.setImageResource(R.drawable.background_click);
                effectScroll.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.VISIBLE);
                itemList2.clear();
                itemNames.clear();
                selectedCategory2.clear();
                categoryType = 1;
                loadingDialog2 = null;
                if (AppUtils.isNetworkAvailable(EditorActivity.this)) {
                    loadCategoriesFromServer();
                } else {
                    showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
                }
            });

            frameTab.setOnClickListener(view -> {
                // The effects strip opens only when hasSelectedImage() reports an image.
                if (hasSelectedImage()) {
                    effectScroll.setVisibility(View.VISIBLE);
                    editorLayout.setVisibility(View.GONE);
                }
            });

            addTextLayout.setOnClickListener(view -> {

                // AdHelper.clickCount must hold an integer, or parseInt throws. With a value of 3,
                // taps one to three only count, and the fourth shows the ad and resets the
                // counter. The text editor opens on every tap, whether or not the ad branch ran.
                if (adCounter >= Integer.parseInt(AdHelper.clickCount)) {

                    adCounter = 0;
                    showAdAndProceed();
                } else {
                    adCounter++;
                }


                BrushDrawView.setTouch(false);
                effectScroll.setVisibility(View.GONE);
                // The shared text style is reset to defaults before the editor opens: no shadow
                // offset, black colours, full alpha and the default typeface. A new text therefore
                // does not inherit the last one's style.
                EditTextActivity.shadowOffsetX = 0;
                EditTextActivity.shadowOffsetY = 0;
                EditTextActivity.gradientStartColor = Color.BLACK;
                EditTextActivity.gradientEndColor = Color.BLACK;
                EditTextActivity.textAlpha = 255;
                EditTextActivity.currentTypeface = Typeface.DEFAULT;
                Intent intent = new Intent(EditorActivity.this, EditTextActivity.class);
                startActivityForResultWithTransition(intent, 3);
            });
            addQuotesLayout.setOnClickListener(view -> {
                BrushDrawView.setTouch(false);
                effectScroll.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                // Same style reset as for text, so a new quote starts from the defaults.
                EditTextActivity.shadowOffsetX = 0;
                EditTextActivity.shadowOffsetY = 0;
                EditTextActivity.gradientStartColor = Color.BLACK;
                EditTextActivity.gradientEndColor = Color.BLACK;
                EditTextActivity.textAlpha = 255;
                EditTextActivity.currentTypeface = Typeface.DEFAULT;
                Intent intent = new Intent(EditorActivity.this, QuotesActivity.class);
                startActivityForResultWithTransition(intent, 6);
            });

            // Leaves an empty background and a fresh, empty BrushDrawView. The final refresh needs
            // brushView to be non-null. Reset reuses this listener through performClick.
            clearBrushButton.setOnClickListener(view -> {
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

            resetLayout.setOnClickListener(view -> {

                // Only the positive button acts. "No" falls through the switch and changes
                // nothing.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Both sticker lists are static, so clearing them empties the stickers
                            // for every user of those classes.
                            StickerView.stickers.clear();
                            StickerView.isEditMode = false;
                            stickerView.invalidate();
                            StickerImageView.stickers.clear();
                            StickerImageView.isEditMode = false;
                            stickerImageView.invalidate();
                            stickerManager.setMusic(null);
                            animationContainer.removeAllViews();
                            // deletedFlags must be non-null here. Every entry is marked true.
                            for (int j = 0; j < deletedFlags.size(); j++) {
                                deletedFlags.set(j, true);
                            }
                            animationView.setVisibility(View.GONE);
                            clearBrushButton.setVisibility(View.GONE);
                            if (editorPanel != null) {
                                editorPanel.notifyDataSetChanged();
                            }
                            // fitToScreen stretches the image to the view; otherwise it is
                            // centre-cropped.
                            if (fitToScreen) {
                                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // Reloads the first image path, downsampled to AppState's maximum size
                            // and then rotated by its EXIF data. imagePaths must not be empty.
                            final Bitmap mResizedBitmap = BitmapUtils.decodeSampledFile(new File(imagePaths.get(0)), AppState.maxWidth, AppState.maxHeight);
                            backgroundBitmap = BitmapUtils.applyExifRotation(new File(imagePaths.get(0)), mResizedBitmap);
                            previewImage.setImageBitmap(backgroundBitmap);
                            bottomScrollView.scrollTo(0, 0);
                            backgroundRecyclerView.scrollToPosition(0);
                            clearBrushButton.performClick();
                            // Resets the flags so only the first entry is false. A list of three
                            // becomes [false, true, true].
                            for (int i = 0; i < thumbQuotlist.size(); i++) {
                                if (i == 0) {
                                    thumbQuotlist.set(i, false);
                                } else {
                                    thumbQuotlist.set(i, true);
                                }
                            }
                            if (backgroundAdapter != null) {
                                backgroundAdapter.notifyDataSetChanged();
                                // Reopening the background tab also sets mode 1 and reloads its
                                // categories.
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
            // source is AppUtils.filterBitmap when it is set (the opacity bar sets it), otherwise
            // the background bitmap. Each button then closes the strip.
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

            overlayImage.setOnClickListener(v -> {
                // Works on the static sticker list. It does nothing when no sticker is selected,
                // when the selection is not in the list, or when the selected sticker is not a
                // TextStickerItem.
                List<?> stickers = StickerView.stickers;
                if (stickers.size() != 0) {
                    int position = stickers.indexOf(stickerView.selectedSticker);
                    if (position >= 0) {
                        if (stickers.get(position) != null && stickers.get(position) instanceof TextStickerItem) {
                            TextStickerItem textSticker = (TextStickerItem) stickers.get(position);
                            // Applies the shared start colour and typeface from EditTextActivity
                            // to the selected text sticker.
                            textSticker.setTextColor(EditTextActivity.gradientStartColor);
                            textSticker.setTypeface(EditTextActivity.currentTypeface);
                            // The shadow offsets are written back with their own values; only the
                            // colour changes. The shadow colour follows the text colour only while
                            // the shadow is on, but the shadow is refreshed in both cases.
                            textSticker.setShadowOffsetX(textSticker.getShadowOffsetX());
                            textSticker.setShadowOffsetY(textSticker.getShadowOffsetY());
                            if (textSticker.isShadowEnabled()) {
                                textSticker.setShadowColor(EditTextActivity.gradientStartColor);
                                textSticker.refreshShadow();
                            } else {
                                textSticker.refreshShadow();
                            }
                            // Text is rebuilt before the sticker is replaced, so the view stores
                            // the updated sticker.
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
                // Same as the overlay button, but it leaves the shadow colour alone and does not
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
}
