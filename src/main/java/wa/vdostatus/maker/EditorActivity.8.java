package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.BrushListAdapter;
import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.adapters.ImageListAdapter;
import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.ColorFilterUtils;
import wa.vdostatus.maker.utils.MediaItem;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.BrushDrawView;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener,
        StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Loads the numbered frame files of one animated sticker from a hidden folder under the app's
     * files directory and hands the resulting AnimationDrawable to addAnimatedSticker at the given
     * position.
     */
    class AnimationLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder listing, the bitmap decoding and the addFrame calls all run inside this
            // Runnable on the UI thread, not on the AsyncTask worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animation = new AnimationDrawable();

                    // Both the app folder and the sticker folder begin with a dot, so the path has
                    // the form filesDir/.<app_name>/.<folderPrefix><folderSuffix>.
                    String path = getFilesDir().getPath() + "/." + getResources().getString(R.string.app_name) + "/." + folderPrefix + folderSuffix;

                    final File file = new File(path);
                    if (file.exists()) {
                        String[] arrrr = file.list();
                        // Frame files are named by their number; sort them numerically
                        Arrays.sort(arrrr, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Every file name must reduce to a plain integer once ".null" and
                                // ".xyz" are removed, otherwise Integer.valueOf throws
                                // NumberFormatException. With numeric ordering "9.xyz" comes
                                // before "10.xyz", whereas string order would put "10" first.
                                lhs = lhs.replace(".null", "");
                                lhs = lhs.replace(".xyz", "");
                                rhs = rhs.replace(".null", "");
                                rhs = rhs.replace(".xyz", "");
                                return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
                            }
                        });
                        for (String aArrrr : arrrr) {
                            File abc = new File(file.getPath() + "/" + aArrrr);
                            // Only names ending in "xyz" become frames; ".null" entries still take
                            // part in the sort but are skipped here.
                            if (abc.getName().endsWith("xyz")) {
                                try {
                                    // OutOfMemoryError is an Error, not an Exception, so it needs
                                    // its own catch. A frame that is too large is dropped and
                                    // loading goes on with the next file.
                                    Bitmap resizedBitmap = ((BitmapDrawable) (BitmapDrawable.createFromStream(new FileInputStream(abc), null))).getBitmap();
                                    resizedBitmap = AppUtils.resizeBitmap(resizedBitmap, defaultDuration);
                                    // frameDuration is parsed again for every frame; if it is not
                                    // numeric, each addFrame throws, the generic catch swallows
                                    // it, and the animation ends up with no frames.
                                    animation.addFrame(new BitmapDrawable(getResources(), resizedBitmap), Integer.parseInt(frameDuration));
                                } catch (OutOfMemoryError we) {
                                    we.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed only while it is showing, because onPreExecute may have
            // failed to show it.
            if (dialog.isShowing())
                dialog.dismiss();
            addAnimatedSticker(position, folderPrefix, animation);
            animationView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
                // The dialog cannot be cancelled, so the user cannot touch the editor while the
                // frames are being loaded.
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
     * Saves the current canvas, clears every sticker and then makes the image at the given
     * position in imagePaths the new background.
     */
    class ClipLoadTask extends AsyncTask<Object, Object, Object> {
        public ClipLoadTask(int position) {
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Saving runs first, on the worker thread, so the current stickers are written out
            // before onPostExecute clears them.
            saveImageToFile();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog != null) {
                dialog.dismiss();
            }

            // Both sticker lists are static, so clearing them here empties them for every
            // StickerView and StickerImageView instance.
            StickerView.stickers.clear();
            stickerView.invalidate();

            StickerImageView.stickers.clear();
            stickerImageView.invalidate();

            // If decoding throws IOException, backgroundBitmap keeps the previous image, and that
            // image is shown again.
            try {
                File f = new File(imagePaths.get(position));
                Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(f));
                backgroundBitmap = b;
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewImage.setImageBitmap(backgroundBitmap);
            // The item at the old index is refreshed before currentImageIndex2 moves to the new
            // position. Swapping these two lines would refresh the new item and leave the old one
            // still marked.
            imageAdapter.notifyItemChanged(currentImageIndex2);
            currentImageIndex2 = position;
            animationContainer.setVisibility(View.VISIBLE);

            // Performing a click on the apply button runs its click handler for the freshly loaded
            // background.
            applyButton.performClick();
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
     * Applies colour filter number filterType to the bitmap on a worker thread, then resizes it
     * and shows it in previewImage.
     */
    class ColorFilterTask extends AsyncTask<Object, Object, Object> {
        public ColorFilterTask(Bitmap bitmap, int filterType) {
            this.bitmap = bitmap;
            this.filterType = filterType;
        }

        @Override
        protected Object doInBackground(Object... params) {
            switch (filterType) {
                // Filter 1 and any value outside 2 to 18 leave the bitmap unchanged but still go
                // through the resize in onPostExecute.
                case 1:
                    break;
                case 2:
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
                    // Filter 6 is the only one that uses applyDefaultFilter instead of a tint
                    // colour.
                    bitmap = ColorFilterUtils.applyDefaultFilter(bitmap);
                    break;
                case 7:
                    // Filters 4 and 7 pass the same colour.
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
            // Square images count as landscape. A 1000x1000 bitmap goes through resizeBitmap with
            // 1100, while a 600x1000 one goes through it with 750.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bitmap = AppUtils.resizeBitmap(bitmap, 1100);
            } else {
                bitmap = AppUtils.resizeBitmap(bitmap, 750);
            }
            previewImage.setImageBitmap(bitmap);
            // The task drops its own reference once the bitmap has been handed to the ImageView.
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

    private StickerView stickerView;
    private StickerImageView stickerImageView;
    protected BrushDrawView brushView;
    private ImageView previewImage, applyButton;
    private ImageListAdapter effectHelper;
    private BrushListAdapter brushAdapter;
    private BackgroundListAdapter backgroundAdapter;
    private ImageListAdapter2 imageAdapter;
    private CategoryListAdapter categoryAdapter2;
    private EmojiAdapter editorController;
    private LinearLayout linearLayout;
    private RecyclerView colorList, brushRecycler, downloadedRecycler, categoryRecycler, backgroundList;
    private RelativeLayout animationContainer;
    private ImageView animationView;
    private ArrayList<StatusInfo> localMusicItems;
    private ArrayList<StatusInfo> downloadedItems;

    private List<MediaItem> brushItems;
    private List<Boolean> brushSelected;
    private List<Boolean> brushThumbSelected;

    /**
     * Each List<Boolean> runs parallel to an item list and must have the same length, because the
     * adapters receive both and read them by position. The callbacks clear and refill them
     * together.
     */
    private List<Boolean> bottomWallpaperChecked = new ArrayList<Boolean>();
    private List<Boolean> categoryChecked = new ArrayList<Boolean>();
    private List<Boolean> backgroundSelected = new ArrayList<Boolean>();
    private List<Boolean> backgroundThumbSelected = new ArrayList<Boolean>();

    private List<Boolean> bottomWallpaperEnabled = new ArrayList<Boolean>();
    private List<Boolean> categoryTwoEnabled = new ArrayList<Boolean>();
    private List<Boolean> categoryThreeEnabled = new ArrayList<Boolean>();
    private List<Boolean> categoryOneEnabled = new ArrayList<Boolean>();

    private List<String> itemNames = new ArrayList<String>();

    private List<MediaItem> animationItems2 = new ArrayList<MediaItem>();
    private List<MediaItem> bottomWallpapers = new ArrayList<MediaItem>();
    private List<CategoryItem> brushItems2 = new ArrayList<CategoryItem>();

    private List<String> imagePaths = new ArrayList<String>();
    private Bitmap backgroundBitmap;
    private Bitmap cachedBitmap;

    /**
     * currentImageIndex2 holds the position in imagePaths of the background that is currently
     * shown.
     */
    private int adCounter2, bitmapHeight, frameOffset, iconIndex, dragStartPosition, currentImageIndex2, scrollOffset;
    private ProgressDialog loadingDialog2;
    private ProgressDialog fetchDialog;
    private AppState stickerManager;
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    private int categoryType;
    private String defaultTopWallpaper, defaultBottomWallpaper, defaultCategory;
    private float brushAlpha;
    private int defaultDuration;

    /**
     * Handles the category list response. It fills brushItems2 and the check lists for the section
     * chosen by categoryType (1, 2 or 3), then opens the default category for that section.
     */
    private class CategoryListCallback extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            loadingDialog2.dismiss();
            showToast(getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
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
            // A null or empty response adds nothing, but the default-category step below still
            // runs.
            if (response != null) {
                try {
                    if (response.length() > 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cat_json = jsonArray.getJSONObject(i);
                            String category = cat_json.getString("cat_category");
                            // Spaces in the thumbnail path are encoded as %20 so the URL can be
                            // requested.
                            String path = cat_json.getString("cat_file_thumb_path").replace(" ", "%20");
                            CategoryItem item = new CategoryItem(category, path);
                            // brushItems2 and categoryChecked are only appended to and never
                            // cleared, so every successful response adds to the entries already
                            // there.
                            brushItems2.add(item);
                            // The adapter is rebuilt on every pass through the loop; only the one
                            // built for the last item is attached below.
                            categoryAdapter2 = null;
                            switch (categoryType) {
                                case 1:
                                    // The first category (i == 0) is stored as unchecked and
                                    // disabled, and all later ones as checked and enabled.
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        categoryOneEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        categoryOneEnabled.add(false);
                                    }
                                    categoryAdapter2 = new CategoryListAdapter(EditorActivity.this, brushItems2, categoryChecked, categoryOneEnabled);
                                    break;
                                case 2:
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        categoryTwoEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        categoryTwoEnabled.add(false);
                                    }
                                    categoryAdapter2 = new CategoryListAdapter(EditorActivity.this, brushItems2, categoryChecked, categoryTwoEnabled);
                                    break;
                                case 3:
                                    if (i != 0) {
                                        categoryChecked.add(true);
                                        categoryThreeEnabled.add(true);
                                    } else {
                                        categoryChecked.add(false);
                                        categoryThreeEnabled.add(false);
                                    }
                                    categoryAdapter2 = new CategoryListAdapter(EditorActivity.this, brushItems2, categoryChecked, categoryThreeEnabled);
                                    break;
                            }
                        }
                        // This needs categoryType to be 1, 2 or 3 so that an adapter was built;
                        // any other value reaches here with null, and the exception is caught
                        // below.
                        categoryAdapter2.setOnItemClickListener(EditorActivity.this);
                        categoryRecycler.setAdapter(categoryAdapter2);

                        // The dialog is set to null after success, so the null check in onFinish
                        // skips a second dismiss.
                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                }
            }
            // The saved default is used when it is set; otherwise the first fetched category is
            // used, so brushItems2 must not be empty at that point. Type 1 shows the category,
            // type 2 loads its subcategory, and any other type fetches it when online.
            if (categoryType == 1) {
                if (!TextUtils.isEmpty(defaultTopWallpaper)) {
                    showCategory(defaultTopWallpaper);
                } else {
                    showCategory(brushItems2.get(0).getName());
                }
            } else if (categoryType == 2) {
                if (!TextUtils.isEmpty(defaultBottomWallpaper)) {
                    loadSubCategory(defaultBottomWallpaper);
                } else {
                    loadSubCategory(brushItems2.get(0).getName());
                }
            } else {
                if (!TextUtils.isEmpty(defaultCategory)) {
                    fetchIfOnline(defaultCategory);
                } else {
                    fetchIfOnline(brushItems2.get(0).getName());
                }
            }
        }
    }

    /**
     * Replaces the brush list with the wallpapers in the response and attaches a new
     * BrushListAdapter.
     */
    private class CategoryCallback extends AsyncHttpResponseHandler {

        public CategoryCallback(String category) {
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            loadingDialog2.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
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
                        // The three lists are cleared together before parsing so they keep the
                        // same length. If parsing then fails, they stay empty until the next
                        // response.
                        brushItems.clear();
                        brushSelected.clear();
                        brushThumbSelected.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cat_json = jsonArray.getJSONObject(i);
                            String category = cat_json.getString("id");
                            String path = cat_json.getString("wal_file_thumb_path").replace(" ", "%20");
                            // The id is given the prefix "walpaper", and the thumbnail path is
                            // used for both path arguments; id 12 becomes "walpaper12".
                            MediaItem item = new MediaItem("walpaper" + category, path, path, false);
                            brushItems.add(item);
                            brushSelected.add(true);
                            brushThumbSelected.add(true);

                        }
                        // A new adapter is built and attached on each response instead of updating
                        // the old one.
                        brushAdapter = null;
                        brushAdapter = new BrushListAdapter(EditorActivity.this, brushItems, brushSelected, brushThumbSelected);
                        brushAdapter.setOnItemClickListener(EditorActivity.this);
                        brushRecycler.setAdapter(brushAdapter);

                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Same parsing as CategoryCallback, but the results go into animationItems2 and the
     * BackgroundListAdapter.
     */
    private class SubCategoryCallback extends AsyncHttpResponseHandler {
        public SubCategoryCallback(String category) {
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            loadingDialog2.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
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
                        // itemNames is cleared along with the background lists, even though
                        // nothing here refills it.
                        animationItems2.clear();
                        itemNames.clear();
                        backgroundSelected.clear();
                        backgroundThumbSelected.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cat_json = jsonArray.getJSONObject(i);
                            String category = cat_json.getString("id");
                            String path = cat_json.getString("wal_file_thumb_path").replace(" ", "%20");
                            MediaItem item = new MediaItem("walpaper" + category, path, path, false);
                            animationItems2.add(item);
                            backgroundSelected.add(true);
                            backgroundThumbSelected.add(true);

                        }
                        backgroundAdapter = null;
                        backgroundAdapter = new BackgroundListAdapter(EditorActivity.this, animationItems2, backgroundSelected, backgroundThumbSelected);
                        backgroundAdapter.setOnItemClickListener(EditorActivity.this);
                        backgroundList.setAdapter(backgroundAdapter);

                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Fills the emoji list from the response. A failure shows the emoji-specific no-connection
     * message instead of the generic one.
     */
    private class EmojiListCallback extends AsyncHttpResponseHandler {

        public EmojiListCallback(String category){
        }

        @Override
        public void onFailure(Throwable throwable, String response) {
            super.onFailure(throwable, response);
            loadingDialog2.dismiss();
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog2 != null)
                loadingDialog2.dismiss();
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
                        // bottomWallpapers and its two flag lists are cleared together; every new
                        // entry is stored as checked and enabled.
                        bottomWallpapers.clear();
                        itemNames.clear();
                        bottomWallpaperChecked.clear();
                        bottomWallpaperEnabled.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cat_json = jsonArray.getJSONObject(i);
                            String category = cat_json.getString("id");
                            String path = cat_json.getString("wal_file_thumb_path").replace(" ", "%20");
                            MediaItem item = new MediaItem("walpaper" + category, path, path, false);
                            bottomWallpapers.add(item);
                            bottomWallpaperChecked.add(true);
                            bottomWallpaperEnabled.add(true);
                        }
                        // A new EmojiAdapter is built and attached to colorList on each response.
                        editorController = null;
                        editorController = new EmojiAdapter(EditorActivity.this, bottomWallpapers, bottomWallpaperChecked, bottomWallpaperEnabled);
                        editorController.setOnItemClickListener(EditorActivity.this);
                        colorList.setAdapter(editorController);

                        if (loadingDialog2 != null) {
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog2 != null)
                        loadingDialog2.dismiss();
                }
            }
        }
    }
}
