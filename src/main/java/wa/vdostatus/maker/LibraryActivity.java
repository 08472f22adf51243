/*
 * Shows a horizontal strip of background categories and a three-column grid of sample images
 * fetched from a web service, lets the user pick up to maxSelectable samples, then downloads the
 * picks and passes them to the next screen. onCreate binds views and calls loadCategories, whose
 * POST reply fills the category lists and then loads the first category's samples through
 * loadSamples and fetchSamples. Taps from both adapters arrive in onAction, which moves the
 * category highlight or toggles a sample. The Done path runs SaveSamplesTask to download, save and
 * forward the chosen files. One progressDialog field is shared by these steps, and
 * fetchCategories, the category callback and onAction each dismiss and clear a dialog they find
 * still held instead of starting a load.
 */
package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.MultiSelectAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.FileItem;
import wa.vdostatus.maker.utils.MediaItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.MakerApplication;

/**
 * Receives taps from the category adapter and the sample grid through ActionListener.onAction, and
 * grid item clicks through onItemClick.
 */
public class LibraryActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        ActionListener 
{
    /**
     * Shared by the category load, the sample load and category taps; whether it is null decides
     * whether those paths start a new request or only close the current dialog.
     */
    private ProgressDialog progressDialog;
    private final Context context = this;
    private ArrayList<FileItem> mediaItems = new ArrayList<>();

    private ImageView backButton, doneButton;
    private DisplayMetrics displayMetrics;
    private String[] sampleAssetPaths;
    private String appFolderName;

    private MultiSelectAdapter sampleAdapter;
    /**
     * Set by onItemClick and also copied into AppUtils.sharedBitmap before SampleSwipeActivity is
     * started.
     */
    public static Bitmap selectedBitmap;
    private CategoryListAdapter adapter;

    /**
     * Counts samples picked in the current category; onAction keeps it between 0 and
     * maxSelectable, and loadSamples resets it to 0 when a category loads.
     */
    private int selectedCount = 0;
    /**
     * Upper limit on picks; with 1, SaveSamplesTask normally ends with one saved path and opens
     * EditorActivity.
     */
    private int maxSelectable = 1;

    private ImageView closeSearchButton, searchButton;
    private EditText searchInput;
    private LinearLayout searchLayout;

    private RecyclerView categoryRecycler, sampleRecycler;
    private TextView nextText, countText;

    private String apiUrl;
    private String apiAction = "json";
    /**
     * Request body for the category list; the sample request in fetchSamples uses the same
     * category value.
     */
    private String apiParams = "{\"name\":\"sur_categories\",\"category\":\"background\"}";

    /**
     * sampleEnabled and sampleSelected are index-aligned with sampleItems, one entry per sample,
     * and all three are cleared together in loadSamples.
     */
    private List<Boolean> sampleEnabled = new ArrayList<>();
    private List<Boolean> sampleSelected = new ArrayList<>();
    public List<MediaItem> sampleItems = new ArrayList<>();
    
    /**
     * Handles the category list reply; it is only created by fetchCategories, which shows
     * progressDialog before the request goes out.
     */
    private class CategoryListCallback extends AsyncHttpResponseHandler
    {
        public void onFailure(Throwable th, String response) {
            super.onFailure(th, response);
            progressDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        public void g() {
            super.onFinish();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        public void onStart() {
            super.onStart();
        }

        /**
         * Builds one CategoryItem per "result" entry, installs the category adapter, then starts
         * the first category's samples; a parse error is printed and the dialog dismissed.
         */
        public void onSuccess(String content) {
            super.onSuccess(content);
            if (content != null) {
                try {
                    if (content.length() > 0) {
                        Log.e("api response", "Dst File details:" + content);
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            String categoryName = entry.getString("cat_category");
                            // Spaces in the thumbnail path are escaped for use in a URL, so "bg
                            // one.jpg" becomes "bg%20one.jpg".
                            String thumbPath = entry.getString("cat_file_thumb_path").replace(" ", "%20");
                            Log.e("Path :- ", "" + thumbPath);
                            CategoryItem item = new CategoryItem(categoryName, thumbPath);
                            categoryItems.add(item);
                            // Entry 0 starts as the highlighted category, matching the samples
                            // loaded for categoryItems.get(0) at the end of this method.
                            if (i != 0) {
                                categorySelected.add(true);
                                categoryChecked.add(true);
                            } else {
                                categorySelected.add(false);
                                categoryChecked.add(false);
                            }
                        }
                        // The adapter is given the same list objects, so the later set calls in
                        // onAction change what it shows once notifyDataSetChanged runs.
                        adapter = new CategoryListAdapter( LibraryActivity.this,categoryItems, categorySelected, categoryChecked);
                        adapter.setOnItemClickListener(LibraryActivity.this);
                        categoryRecycler.setAdapter(adapter);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
            // No category came: nothing to open.
            if (categoryItems.isEmpty()) {
                return;
            }
            Log.e("getCategoryName", "" + categoryItems.get(0).getName());
            // After a normal parse the dialog was cleared above, so a fresh dialog is shown for
            // the sample load; a dialog still held here, as after a parse error, is closed and no
            // samples are requested.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            } else {
                progressDialog = new ProgressDialog(LibraryActivity.this, R.style.AlertDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                progressDialog.setProgress(0);
                // The dialog created here is dismissed and cleared by WallpaperListCallback, or by
                // loadSamples when offline.
                loadSamples(categoryItems.get(0).getName());
            }
        }
    }

    /**
     * Starts the category request only when progressDialog is null; called with a dialog still
     * held, it just closes that dialog and sends nothing.
     */
    private void fetchCategories() {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.show();
                    progressDialog.setProgress(0);

                    // A zero delay posts the request to the main looper, so it goes out after this
                    // method returns and the dialog is already showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            // 60000 ms is a 60-second timeout for the request.
                            httpClient.setTimeout(60000);

                            try {
                                // A malformed web_service_url string is caught below, and the
                                // dialog stays open with no request sent.
                                URL url = new URL(apiUrl);

                                httpClient.post(
                                        LibraryActivity.this,
                                        url.toString(),
                                        RequestBuilder.build(apiAction, apiParams),
                                        new CategoryListCallback()
                                );
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                }
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pendingCategoryNames is cleared together with the category lists in loadCategories.
     */
    private List<String> pendingCategoryNames = new ArrayList<>();
    /**
     * Counts category taps since the last interstitial; onAction compares it with adInterval.
     */
    private int adCounter = 0;

    /**
     * categoryItems, categoryChecked and categorySelected are index-aligned, one entry per
     * category, and filled in the same loop in CategoryListCallback.onSuccess.
     */
    private List<CategoryItem> categoryItems= new ArrayList<>();
    private List<Boolean> categoryChecked = new ArrayList<>();
    private List<Boolean> categorySelected = new ArrayList<>();
    private int adInterval = 5;

    /**
     * Empties the lists first, so the reply appends to fresh lists instead of adding to the
     * entries of an earlier load.
     */
    private void loadCategories()
    {
        categoryItems.clear();
        pendingCategoryNames.clear();
        categorySelected.clear();
        categoryChecked.clear();
        if (AppUtils.isNetworkAvailable(this)) {
            fetchCategories();
        } else {
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the temp path for this position and returns
     * that path, or null if any step throws, including a null bitmap from a failed download.
     */
    protected String saveBitmapToFile(Bitmap bitmap, int position) {
        File tempImageFile = new File(getTempImagePath(position));

        // An older file at the same path is removed first; paths are keyed only by position, so
        // position 3 always maps to SNAP_3.
        if (tempImageFile.exists()) {
            tempImageFile.delete();
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(tempImageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // The saved file is registered with the media scanner and the gallery refresh helper
            // so it appears to other apps.
            MediaScannerConnection.scanFile(this, new String[]{tempImageFile.getAbsolutePath()}, new String[]{"image/jpg"}, null);
            AppUtils.refreshGallery(context, tempImageFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getTempImagePath(position);
    }

    /**
     * Downloads and saves every picked sample off the main thread, then picks the next screen by
     * how many paths were saved.
     */
    private class SaveSamplesTask extends AsyncTask {
        /**
         * This dialog belongs to the task and is separate from the activity's progressDialog
         * field.
         */
        ProgressDialog progressDialog;
        private SaveSamplesTask() {
        }

        /**
         * Reads sampleItems and sampleSelected from the background thread, so they are expected to
         * stay unchanged while the task runs.
         */
        protected Object doInBackground(Object[] params) {
            for (int i = 0; i < sampleItems.size(); i++) {
                // A false entry is a picked sample, so only those are downloaded; the loop index
                // is also the file name number.
                if (!sampleSelected.get(i)) {
                    String imageUrl = sampleItems.get(i).getPath();
                    Bitmap bitmap = downloadBitmap(imageUrl);
                    // A sample that could not be fetched or written is left out.
                    String savedPath = saveBitmapToFile(bitmap, i);
                    if (savedPath != null) {
                        AppState.finalFramePaths.add(savedPath);
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the downloads. The Done click cleared
         * AppState.finalFramePaths before starting the task, so the count here covers this run
         * only.
         */
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // No saved path, because nothing was picked or every download failed, leaves the user
            // on this screen with a prompt.
            if (AppState.finalFramePaths.size() <= 0) {
                showToast(getResources().getString(R.string.please_select_image));
            } else if (AppState.finalFramePaths.size() == 1) {
                Intent intent = new Intent(LibraryActivity.this, EditorActivity.class);
                intent.putExtra("fromsample", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LibraryActivity.this.startActivity(intent);
                showInterstitialAd();
                finish();
            }
            else
            {
                // With two or more paths, each is turned into a file Uri in MakerApplication.uris;
                // for example two picks give two Uris and open ImageArrangeActivity in "custom"
                // frame mode.
                for (int i = 0; i < AppState.finalFramePaths.size(); i++) {
                    MakerApplication.uris.add(Uri.fromFile(new File(AppState.finalFramePaths.get(i))));
                }
                Log.e("TAG##", "##   mItems.size()   ###" + MakerApplication.uris.size());
                AppState.frameMode = "custom";
                Intent intent = new Intent(LibraryActivity.this, ImageArrangeActivity.class);
                intent.putExtra("intVariableName", 1);
                intent.putExtra("fromsample", true);
                LibraryActivity.this.setResult(RESULT_OK, intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LibraryActivity.this.startActivity(intent);
                showInterstitialAd();
                finish();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is up while the downloads
         * run.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LibraryActivity.this, R.style.AlertDialogTheme);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
        }
    }

    /**
     * Resets the pick count and the three sample lists before each load, so the grid and counter
     * start empty for the new category.
     */
    private void loadSamples(String subCategory)
    {
        selectedCount = 0;
        sampleItems.clear();
        sampleEnabled.clear();
        sampleSelected.clear();
        if (AppUtils.isNetworkAvailable(this)) {
            fetchSamples(subCategory);
        } else {
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            // Closes the dialog that the caller opened before calling here, because no reply will
            // arrive to close it.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Handles the sample list reply for one category; the category passed to the constructor is
     * not kept.
     */
    private class WallpaperListCallback extends AsyncHttpResponseHandler {
        public WallpaperListCallback(String category) {
        }

        public void onFailure(Throwable th, String response) {
            super.onFailure(th, response);
            progressDialog.dismiss();
            // Nulled, so the next category tap loads again.
            progressDialog = null;
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        public void g() {
            super.onFinish();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        public void onStart() {
            super.onStart();
        }

        /**
         * Adds one MediaItem per "result" entry, using the escaped thumbnail path for both of its
         * path arguments, and installs a new MultiSelectAdapter over the index-aligned lists.
         */
        public void onSuccess(String content) {
            super.onSuccess(content);
            if (content != null) {
                try {
                    if (content.length() > 0) {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            String id = entry.getString("id");
                            String thumb = entry.getString("wal_file_thumb_path").replace(" ", "%20");
                            String path = entry.getString("wal_file_path").replace(" ", "%20");
                            String[] split = path.split(",");
                            for (String replace : split) {
                                replace.replace(" ", "%20");
                            }
                            // The item name is the prefix "walpaper" joined to the entry's id, and
                            // getPath on these items is what SaveSamplesTask downloads.
                            MediaItem mediaItem = new MediaItem(("walpaper" + id), thumb, thumb, false);
                            sampleItems.add(mediaItem);
                            sampleEnabled.add(true);
                            // Each sample starts unpicked (true); onAction flips it to false when
                            // picked.
                            sampleSelected.add(true);
                        }
                        sampleAdapter = new MultiSelectAdapter( LibraryActivity.this,sampleItems, sampleEnabled, sampleSelected);
                        sampleAdapter.setClickListener(LibraryActivity.this);
                        sampleRecycler.setAdapter(sampleAdapter);
                        // Clearing the field lets the next category tap in onAction open a dialog
                        // and load again, instead of only closing this one.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }
    }

    /**
     * Sends the sample request for one category name; unlike fetchCategories it does not check
     * progressDialog, which its callers handle.
     */
    private void fetchSamples(String category)
    {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(60000);
            try {
                URL url = new URL(apiUrl);
                // the category name is quoted so that it cannot break the request JSON
                String request = "{\"name\":\"wallpaper\",\"sub_category\":" + JSONObject.quote(category) + ",\"category\":\"background\"}";
                Log.e("paramsBackgrounds=>", "" + request);
                httpClient.post(LibraryActivity.this, url.toString(), RequestBuilder.build(apiAction, request), new WallpaperListCallback( category));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
                }},0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking download on the calling thread, so it is only called from
     * SaveSamplesTask.doInBackground. Returns null on an IOException; decodeStream also gives null
     * for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the ivTempfiles folder under external storage and the app-name folder if needed;
     * appFolderName must already be set by loadAppName. Position 2 gives <external>/<app
     * name>/ivTempfiles/SNAP_2.png.
     */
    private String getTempImagePath(int position) {
        String folderPath = Environment.getExternalStorageDirectory() + "/" + appFolderName + "/ivTempfiles";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + "/" + appFolderName + "/ivTempfiles/SNAP_" + position + ".png";
    }

    /**
     * Must run before setListeners, which attaches listeners to the views found here.
     */
    private void bindViews()
    {
        backButton = findViewById(R.id.nav_back);
        doneButton = findViewById(R.id.Done_Iv);
        nextText = findViewById(R.id.txtNext);
        countText = findViewById(R.id.textCount);
        // The counter starts at 0 picks out of maxSelectable, for example "0/1".
        countText.setText("0/" + maxSelectable);

        closeSearchButton = findViewById(R.id.btnSClose);
        searchButton = findViewById(R.id.btnSearch);
        searchLayout = findViewById(R.id.LinForSearch);
        searchInput = findViewById(R.id.inputSearch);

        categoryRecycler = findViewById(R.id.recycleCategory);
        sampleRecycler = findViewById(R.id.recyclerviewSample);

        // Categories scroll in a single horizontal row and samples fill a three-column grid.
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sampleRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        TextView titleText = findViewById(R.id.Titaltext);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.montserratbold);
        titleText.setTypeface(typeface);
        nextText.setTypeface(typeface);
    }

    private void loadBannerAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(),adContainer);
    }

    private void loadInterstitialAd() {
        AdHelper.loadStartAppAd(this);
    }

    /**
     * Wires back, Done, Next and the search bar; the views come from bindViews.
     */
    private void setListeners() {
        // Back press
        backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                onBackPressed();
            }
        });

        // Done button
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Paths from an earlier Done press are cleared so SaveSamplesTask only counts this
                // run's downloads.
                AppState.finalFramePaths.clear();
                new SaveSamplesTask().execute();
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Next reuses the Done path, so both start the same save task.
                doneButton.performClick();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        });

        // Search Text Changed
        searchInput.addTextChangedListener(new TextWatcher() {
            // Does nothing until CategoryListCallback has created the category adapter; the text
            // is lowercased with the default locale before filtering, so "Love" filters as "love".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    String inputSearch = searchInput.getText().toString();
                    inputSearch = inputSearch.toLowerCase(Locale.getDefault());
                    EditorActivity.isSearching = true;
                    adapter.filter(inputSearch);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Close Search Layout
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                // Clearing the text fires onTextChanged, which sets EditorActivity.isSearching to
                // true, so the false assignment has to come after this line.
                searchInput.setText("");
                EditorActivity.isSearching = false;

                AppUtils.hideKeyboard(LibraryActivity.this);
            }

        });
    }

    /**
     * Fills displayMetrics from the default display and resets the shared
     * EditorActivity.isSearching flag when the screen opens.
     */
    private void initDisplayInfo() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        try {
            getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String folderName = getIntent().getStringExtra("folderName");
        EditorActivity.isSearching = false;
    }

    private void loadAppName() {
        appFolderName = getResources().getString(R.string.app_name);
    }

    /**
     * Order matters: apiUrl must be read before loadCategories sends the request, bindViews must
     * come before setListeners, and appFolderName is set before any save can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiUrl = getString(R.string.web_service_url);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_multiselection);
        
        bindViews();
        setListeners();
        loadAppName();
        initDisplayInfo();
        loadCategories();
        loadBannerAd();
        loadInterstitialAd();
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag is cleared in onPause, onStop and onDestroy, so the screen can
        // sleep once this activity leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = mediaItems.get(position);
        File file = new File(item.path);
        String itemName = file.getName();
        if (item.selected) {
            try {
                InputStream openInputStream = getAssets().open(sampleAssetPaths[position]);
                selectedBitmap = BitmapFactory.decodeStream(openInputStream);
                Log.i(">>NAmes>>>>", "" + BitmapFactory.decodeStream(getAssets().open(sampleAssetPaths[position])).toString());
            } catch (Exception unused) {
                selectedBitmap = BitmapFactory.decodeFile(item.path.replace("file://", ""));
            }
            AppUtils.sharedBitmap = selectedBitmap;
            Intent intent = new Intent(LibraryActivity.this, SampleSwipeActivity.class);
            intent.putExtra("ImagePath", "" + item.path);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAction(int position, View view, String toolName, boolean isShown) {
    // Sample image taps toggle a pick; llLatest taps switch the category; taps on any other view
    // id do nothing.
    if (view.getId() != R.id.ImgSample) {
        if (view.getId() == R.id.llLatest) {
            categoryRecycler.stopScroll();
            // a false entry marks the currently selected category
            for (int i = 0; i < categorySelected.size(); i++) {
                // Only one entry is false, so the first false entry found is the previous
                // highlight. Moving from category 0 to 2 turns [F,T,T] into [T,T,F].
                if (!categorySelected.get(i)){
                    categorySelected.set(i, true);
                    break;
                }
            }
            categorySelected.set(position, false);
            for (int i = 0; i < categoryChecked.size(); i++) {
                if (!categoryChecked.get(i)) {
                    categoryChecked.set(i, true);
                    break;
                }
            }
            categoryChecked.set(position, false);
            EditorActivity.isSearching = false;
            adapter.notifyDataSetChanged();
            // With adInterval 5 the counter climbs from 0 to 5 over five taps, and the sixth tap
            // shows the interstitial and resets it to 0.
            if (adCounter >= adInterval) {
                adCounter = 0;
                showInterstitialAd();
            } else {
                adCounter = adCounter + 1;
            }

            // A dialog still held means a sample load has not finished, so this tap only closes
            // it; a later tap starts the load.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            } else {
                progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                progressDialog.setProgress(0);
                // The one-second delay lets the highlight change draw before the grid is cleared
                // and refilled for the tapped category.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.e("getCategoryName", "" + categoryItems.get(position).getName());
                        countText.setText("0/" + maxSelectable);
                        loadSamples(categoryItems.get(position).getName());
                    }
                }, 1000);
            }
        }
    } else {
        // a false entry marks a selected sample
        if (!sampleSelected.get(position)) {
            // Unpicking a sample hides Next and lowers the count; with maxSelectable 1 the count
            // returns to 0.
            nextText.setVisibility(View.GONE);
            sampleSelected.set(position, !sampleSelected.get(position));
            sampleAdapter.notifyItemChanged(position);
            selectedCount--;
        } else if (selectedCount < maxSelectable) {
            nextText.setVisibility(View.VISIBLE);
            sampleSelected.set(position, !sampleSelected.get(position));
            sampleAdapter.notifyItemChanged(position);
            selectedCount++;
        } else {
            showToast("Select " + maxSelectable + " images only!");
        }
        countText.setText(selectedCount + "/" + maxSelectable);
    }
}

    /**
     * Clears the sample list and the ad counter, then opens StartActivity with CLEAR_TOP and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EditorActivity.isSearching = false;
        sampleItems.clear();
        adCounter = 0;
        Intent intent = new Intent(LibraryActivity.this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        showInterstitialAd();
        finish();
    }

    private void showInterstitialAd() {
        AdHelper.showStartAppInterstitial(this);
    }

}
