package wa.vdostatus.maker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.apache.commons.io.FileUtils;

import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.BrushListAdapter;
import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.adapters.UnusedAdapter;
import wa.vdostatus.maker.adapters.UnusedAdapterB;
import wa.vdostatus.maker.adapters.UnusedAdapterC;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.imagesticker.TextSticker;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.models.ImageItem;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.MediaItem;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

/**
 * Editor screen. onAction routes every row tap by the tapped view's id; the other interfaces
 * receive sticker, clip, marker and waveform events.
 */
public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener,
        StickerImageView.StickerImageListener
        ,ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener{

    /**
     * This is static, so the current brush outlives this activity instance and is shared with any
     * other. Every brush pick replaces it.
     */
    public static Drawable brushDrawable;
    public static boolean hasUnsavedChanges = false;
    private StickerImageView stickerImageView;
    private Bitmap backgroundBitmap;
    private RelativeLayout animationContainer;
    private ImageView previewImage;
    private UnusedAdapter editorPanel;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private LinearLayout optionsLayout;
    private RelativeLayout rootLayout;
    private CategoryListAdapter categoryAdapter2;
    private boolean isCompleting;
    private ImageView animationView;
    private int startPosition;
    private ImageListAdapter2 imageAdapter;
    private int endPosition;
    private LinearLayout brushLayout;
    private String[] brushAssets;
    private UnusedAdapterC audioHelper;
    private int currentIndex;
    private BrushListAdapter brushAdapter;
    private UnusedAdapterB fontHelper;
    public FrameLayout fragmentContainer;
    protected BrushDrawView brushView;
    private String[] backgroundAssets;
    private ImageView addPhotoButton;
    private BackgroundListAdapter backgroundAdapter;
    private EmojiAdapter editorController;
    private String appFolderName;
    /**
     * Flag lists follow the rule in onAction: a false entry marks the chosen row. Each list needs
     * one entry per row that can be tapped.
     */
    private List<Boolean> quotesSelected = new ArrayList<>();
    private List<Boolean> backgroundSelected = new ArrayList<>();
    private List<Boolean> bottomWallpaperChecked = new ArrayList<>();
    private List<Boolean> categoryChecked = new ArrayList<>();
    private List<Boolean> backgroundThumbSelected = new ArrayList<>();
    private List<Boolean> bottomWallpaperEnabled = new ArrayList<>();
    private List<Boolean> quotesThumbSelected = new ArrayList<>();
    private List<Boolean> categoryTwoEnabled = new ArrayList<>();
    private List<Boolean> categoryThreeEnabled = new ArrayList<>();
    private List<Boolean> categoryOneEnabled = new ArrayList<>();
    /**
     * This starts at 1. llLatest treats 1 and 2 specially and any other value as the third mode.
     */
    private int currentMode = 1;
    private List<Boolean> myImageSelected = new ArrayList<>();
    private List<Boolean> enabledFlags = new ArrayList<>();
    private List<MediaItem> animationItems2 = new ArrayList<>();
    private List<MediaItem> backgroundItems = new ArrayList<>();
    private List<MediaItem> bottomWallpapers = new ArrayList<>();
    private List<CategoryItem> brushItems2 = new ArrayList<>();
    private int backgroundCounter = 0;
    private int countD1 = 0;
    private int brushCounter = 0;
    private int animationCounter = 0;
    private List<Boolean> deletedFlags;
    private List<Boolean> brushListSelected;
    private List<MediaItem> brushItems;
    private List<Boolean> brushSelected;
    private List<Boolean> brushThumbSelected;
    private int categoryType;
    private String defaultTopWallpaper;
    private String defaultBottomWallpaper;
    private String defaultCategory;
    private List<ImageItem> animationItems;

    /**
     * position indexes the lists tied to the tapped view. tag is read only by ivDelete and
     * ivRowDynamic, and locked is not read here.
     */
    @Override
    public void onAction(int position, View view, String tag, boolean locked) {
        switch (view.getId()) {
            case R.id.ivRowBackground:
                // Selection rule shared by every flag list below: a false entry marks the chosen
                // row. The loop turns only the first false entry back to true, so it clears the
                // previous choice only while at most one entry is false. If no entry is false, it
                // changes nothing. Position must be less than the list size, or set throws
                // IndexOutOfBoundsException.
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

                    backgroundAdapter.notifyDataSetChanged();
                    String url = backgroundItems.get(position).getPath();
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    // Both branches build the same request from Uri.parse(url), so entries marked
                    // local must still hold a URI string that the loader can open.
                    if (backgroundItems.get(position).isLoaded()) {
                        RequestBuilder<Bitmap> thumbnail = Glide.with(this)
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

                                // The false mark in backgroundSelected lasts only while the image
                                // loads. The failure and ready callbacks both set it back to true
                                // and refresh that row, while backgroundThumbSelected keeps
                                // position false.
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
                        // On success the bitmap replaces the preview, stretched with FIT_XY to
                        // fill the view whatever its aspect ratio.
                        thumbnail.into(
                                        new SimpleTarget<Bitmap>(
                                                Integer.MIN_VALUE,
                                                Integer.MIN_VALUE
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
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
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
                                new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        previewImage.setImageBitmap(resource);
                                    }
                                });
                    }

                    // An ad shows on every (interval + 1)th pick, not every interval-th. With
                    // adInterval "3" the counter runs 0, 1, 2, 3; the fourth pick finds 3 >= 3,
                    // resets to 0 and calls showAdAndProceed. adInterval is parsed on every tap,
                    // so a non-numeric value throws NumberFormatException here. Each panel keeps
                    // its own counter, so picks in one panel never count toward another.
                    if (backgroundCounter >= Integer.parseInt(AdHelper.clickCount)) {
                        backgroundCounter = 0;
                        showAdAndProceed();
                    } else {
                        backgroundCounter++;
                    }
                break;

            case R.id.ivBackground:
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundBitmap = loadBitmapAsset(this, backgroundAssets[position]);
                previewImage.setImageBitmap(backgroundBitmap);
                break;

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
                // The animation container is hidden before the clip at position is loaded.
                animationContainer.setVisibility(View.INVISIBLE);
               loadClipAt(position);
                break;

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

                    // The quotes and sticker panels advance no ad counter.
                    fontHelper.notifyDataSetChanged();
                    String urlA = animationItems2.get(position).getPath();
                    RequestOptions requestOptionsA = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    if (animationItems2.get(position).isLoaded()) {
                        RequestBuilder<Bitmap> thumbnailA = Glide.with(this)
                                .asBitmap();
                        thumbnailA.load(Uri.parse(urlA));
                        thumbnailA.apply(requestOptionsA);
                        thumbnailA.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                quotesSelected.set(
                                        position,
                                        Boolean.TRUE);
                                fontHelper.notifyItemChanged(position);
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
                                fontHelper.notifyItemChanged(position);
                                return false;
                            }
                        });
                        thumbnailA.into(
                                        new SimpleTarget<Bitmap>(
                                                Integer.MIN_VALUE,
                                                Integer.MIN_VALUE
                                        ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        // The loaded bitmap is kept in AppUtils.currentBitmap, a
                                        // static slot that each later pick overwrites, and then
                                        // added as a new sticker.
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                }
                        );
                    } else {
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                                .asBitmap();
                        requestBuilder.load(Uri.parse(urlA));
                        requestBuilder.apply(requestOptionsA);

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
                                fontHelper.notifyItemChanged(position);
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
                                fontHelper.notifyItemChanged(position);
                                return false;
                            }
                        });
                        requestBuilder.into(
                                new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {
                                        AppUtils.currentBitmap = resource;
                                        addBitmapSticker(AppUtils.currentBitmap);
                                    }
                                });
                    }
                break;

            case R.id.ivRecycler:
                // This uses the same asset array as ivBackground, but the bitmap becomes a sticker
                // instead of replacing the preview.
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
                audioHelper.notifyDataSetChanged();

                try {
                    // load brush
                    brushDrawable = Drawable.createFromStream(getAssets().open("brush/" +  brushAssets[position]), null);
                    // set background
                    brushLayout.setBackground(new BitmapDrawable(getResources(), captureBitmap()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The old BrushDrawView is dropped and a fresh one is appended to brushLayout,
                // rather than the old one being cleared in place.
                if (brushView != null) {
                    brushLayout.removeView(brushView);
                    brushView = new BrushDrawView(this);
                    brushLayout.addView(brushView);
                }
                brushView.reset();
                break;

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
                    String urlB = brushItems.get(position).getPath();
                     // This ad check runs before the load starts, whereas the background panel
                     // checks only after its load is issued.
                     if (brushCounter >= Integer.parseInt(AdHelper.clickCount)) {
                         brushCounter = 0;
                         showAdAndProceed();
                     } else {
                         brushCounter++;
                     }
                     RequestBuilder<Bitmap> requestBuilder =
                            Glide.with(this)
                                    .asBitmap();
                    requestBuilder.load(Uri.parse(urlB));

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
                            new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                           Transition<? super Bitmap> transition) {
                                    // This follows the same sequence as the asset brush, but the
                                    // brush comes from the loaded bitmap. It runs only when the
                                    // ready target is called, so a failed load leaves
                                    // brushDrawable and the view unchanged.
                                    brushDrawable = new BitmapDrawable(getResources(), resource);
                                    // set background
                                    brushLayout.setBackground(new BitmapDrawable(getResources(), captureBitmap()));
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

                // Category types other than 1, 2 and 3 update only categoryChecked.
                if (categoryType == 1) {
                    for (int i = 0; i < categoryOneEnabled.size(); i++) {
                        if (categoryOneEnabled.get(i)) {
                            continue;
                        }
                        categoryOneEnabled.set(i, true);
                        break;
                    }
                    categoryOneEnabled.set(position, false);
                } else if (categoryType == 2) {
                    for (int i = 0; i < categoryTwoEnabled.size(); i++) {
                        if (categoryTwoEnabled.get(i)) {
                            continue;
                        }
                        categoryTwoEnabled.set(i, true);
                        break;
                    }
                    categoryTwoEnabled.set(position, false);
                } else if (categoryType == 3) {
                    for (int i = 0; i < categoryThreeEnabled.size(); i++) {
                        if (categoryThreeEnabled.get(i)) {
                            continue;
                        }
                        categoryThreeEnabled.set(i, true);
                        break;
                    }
                    categoryThreeEnabled.set(position, false);
                }
                // This is cleared on every category pick. hasUnsavedChanges is static, so the
                // value is shared by every instance of this activity.
                hasUnsavedChanges = false;
                categoryAdapter2.notifyDataSetChanged();
                    if (countD1 >= Integer.parseInt(AdHelper.clickCount)) {
                        countD1 = 0;
                        showAdAndProceed();
                    } else {
                        countD1++;
                    }
                // Modes 1 and 2 each have their own loader, and any other mode falls through to
                // fetchIfOnline. The picked name is stored as that mode's default.
                if (currentMode == 1) {
                    defaultTopWallpaper = brushItems2.get(position).getName();
                    showCategory(defaultTopWallpaper);
                } else if (currentMode == 2) {
                    defaultBottomWallpaper = brushItems2.get(position).getName();
                    loadSubCategory(defaultBottomWallpaper);
                } else {
                    defaultCategory = brushItems2.get(position).getName();
                    fetchIfOnline(defaultCategory);
                }
                break;

            case R.id.ivDelete:
                // Children are matched by tag plus position. For example, tag "s" with position 12
                // gives "s12", and tag "s1" with position 2 gives the same id. Every child tag
                // must be a String or null, or the cast throws ClassCastException. Objects.equals
                // lets null tags pass without matching.
                final String id = tag + position;
                for (int i = 0; i < animationContainer.getChildCount(); i++) {
                    String str = (String) animationContainer.getChildAt(i).getTag();
                    if (Objects.equals(str, id)) {
                        animationContainer.removeView(animationContainer.getChildAt(i));
                    }
                }
                // A true entry in deletedFlags marks a removed entry. ivRowDynamic sets it back to
                // false when the entry is added again, and both paths refresh that row.
                deletedFlags.set(position, true);
                editorPanel.notifyItemChanged(position);
                showAdAndProceed();
                break;

            case R.id.ivRowDynamic:
                addStaticSticker(position, tag);
                animationView.setVisibility(View.VISIBLE);
                deletedFlags.set(position, false);
                editorPanel.notifyItemChanged(position);
                break;

            case R.id.ImgSticker:
                for (int i = 0; i < bottomWallpaperChecked.size(); i++) {
                    if (bottomWallpaperChecked.get(i)) {
                        continue;
                    }
                    bottomWallpaperChecked.set(i, true);
                    break;
                }
                bottomWallpaperChecked.set(position, false);

                for (int i = 0; i < bottomWallpaperEnabled.size(); i++) {
                    if (bottomWallpaperEnabled.get(i)) {
                        continue;
                    }
                    bottomWallpaperEnabled.set(i, true);
                    break;
                }
                bottomWallpaperEnabled.set(position, false);

                editorController.notifyDataSetChanged();
                String urlBWP = bottomWallpapers.get(position).getPath();

                    RequestOptions requestOptionsBWP = new RequestOptions()
                            .placeholder(R.drawable.image_thumb);
                    if (bottomWallpapers.get(position).isLoaded()) {
                        RequestBuilder<Bitmap> thumbnailA = Glide.with(this)
                                .asBitmap();
                        thumbnailA.load(Uri.parse(urlBWP));
                        thumbnailA.apply(requestOptionsBWP);
                        thumbnailA.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                bottomWallpaperChecked.set(
                                        position,
                                        Boolean.TRUE);
                                editorController.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                bottomWallpaperChecked.set(
                                        position,
                                        Boolean.TRUE);
                                editorController.notifyItemChanged(position);
                                return false;
                            }
                        });
                        thumbnailA.into(
                                        new SimpleTarget<Bitmap>(
                                                Integer.MIN_VALUE,
                                                Integer.MIN_VALUE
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
                        RequestBuilder<Bitmap> requestBuilderBWP = Glide.with(this)
                                .asBitmap();
                        requestBuilderBWP.load(Uri.parse(urlBWP));
                        requestBuilderBWP.apply(requestOptionsBWP);

                        requestBuilderBWP.listener(new RequestListener<Bitmap>() {

                            // load failed
                            @Override
                            public boolean onLoadFailed(GlideException errorObj,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {

                                bottomWallpaperChecked.set(
                                        position,
                                        Boolean.TRUE);
                                editorController.notifyItemChanged(position);
                                return false;
                            }

                            // resource ready
                            @Override
                            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {

                                bottomWallpaperChecked.set(
                                        position,
                                        Boolean.TRUE);
                                editorController.notifyItemChanged(position);
                                return false;
                            }
                        });
                        requestBuilderBWP.into(
                                new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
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
                // Folder and file name are joined with no separator, and the result gets a leading
                // dot. Example: folder "love/" and name "a.zip" give ".love/a.zip" under the files
                // dir plus "/." + appFolderName.
                String info = "." + animationItems.get(position).getFolder() + animationItems.get(position).getFileName();
                File file = new File(getFilesDir() + "/." + appFolderName
                        , info);
                // The counter advances before the existence check, so stored and fetched
                // animations count alike toward the next ad.
                if (animationCounter >= Integer.parseInt(AdHelper.clickCount)) {
                    animationCounter = 0;
                    showAdAndProceed();
                } else {
                    animationCounter++;
                }
                // If the file exists, AnimationLoadTask gets the folder, name and URL. Otherwise
                // LoadFramesTask gets only the position and URL.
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

    @Override
    public void onMarkerNudgeBack(MarkerView markerView, int deltaX) {
        isCompleting = true;
        if (markerView == startMarker) {
            int tempStart1 = startPosition;
            // Moving the start marker drags the whole range. End shifts by the distance start
            // actually moved after clampToMax, not by deltaX. Example: start 100, end 300 and
            // deltaX -20 give start 120 and end clampToMax(320). A positive deltaX lowers the
            // positions.
            startPosition = clampToMax(startPosition - deltaX);
            endPosition = clampToMax(endPosition - (tempStart1 - startPosition));
            centerOnEndMarker();
        }
        if (markerView == endMarker) {
            // While the range is collapsed, dragging the end marker moves start and keeps end
            // equal to it. Otherwise only end moves.
            if (endPosition == startPosition){
                startPosition = clampToMax(startPosition - deltaX);
                endPosition = startPosition;
            }
            else {
                endPosition = clampToMax(endPosition - deltaX);
            }
            moveMarkerToPlayback();
        }
        updateMarkers();
    }

    public void deleteFolder(String folderPath) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + folderPath;
            File file = new File(path);
            // listFiles returns null when the path is missing or is not a directory. The loop then
            // throws NullPointerException, the catch logs it, and nothing is removed. Only direct
            // children go through removeFromMediaStore.
            for (File files: file.listFiles()) {
                EditorActivity.removeFromMediaStore(getContentResolver(), files);
            }
            // This is reached only after every direct child has gone through removeFromMediaStore.
            // An exception from any child skips this call.
            FileUtils.deleteDirectory(file);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Every call adds a new sticker, and earlier stickers stay. The lock and constraint flags are
     * set on the view before the sticker is added.
     */
    protected void addBitmapSticker(Bitmap bitmap) {
        stickerImageView.setLocked(false);
        stickerImageView.setConstrained(true);
        // create a new sticker
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerImageView.addSticker(new TextSticker(drawable));
    }
}
