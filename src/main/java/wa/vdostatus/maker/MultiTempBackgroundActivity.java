/*
 * Shows a three-column grid of sample wallpapers, bundled images under stickers/sample followed by
 * entries fetched from a web service, and lets the user mark up to six of them. sampleItems,
 * assetFlags and selectedFlags are parallel lists indexed by grid position, so every add or clear
 * touches all three together. When Done is tapped, each marked image is loaded through Glide,
 * written to a temp file, and its path is collected in AppState.finalFramePaths. Ten seconds
 * later, the number of collected paths decides between EditorActivity, ImageArrangeActivity or a
 * toast. Tapping a tile reaches onAction, which flips its flag and keeps the running count.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.adapters.MultiSelectAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.FileItem;
import wa.vdostatus.maker.utils.MakerApplication;
import wa.vdostatus.maker.utils.MediaItem;

public class MultiTempBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener, ActionListener {
    /**
     * Static so the next screen can read it; onItemClick also copies it into
     * AppUtils.sharedBitmap.
     */
    public static Bitmap previewBitmap;
    /**
     * Static list shared across instances; setupSampleGrid and onBackPressed clear it, and the
     * server response appends to it after the bundled assets.
     */
    public static List<MediaItem> sampleItems = new ArrayList<>();
    private MultiSelectAdapter adapter;
    private String appName;
    /**
     * Asset paths with the stickers/sample prefix, indexed like the first entries of sampleItems;
     * onItemClick decodes the one at the tapped position.
     */
    private String[] assetPaths;
    private final Context context = this;
    private DisplayMetrics displayMetrics;
    private ImageView doneButton;
    /**
     * Parallel to sampleItems; every entry, bundled or remote, is set to true when added.
     */
    private List<Boolean> assetFlags = new ArrayList();
    private ArrayList<FileItem> items = new ArrayList<>();
    private ImageView navBack;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Parallel to sampleItems, where false means the tile is chosen: all start as true, onAction
     * flips them, and Done saves only those that are false.
     */
    private List<Boolean> selectedFlags = new ArrayList();
    /**
     * Number of tiles currently chosen; onAction lets it grow to at most 6.
     */
    private int selectedCount = 0;
    private String serverUrl;
    private String requestFormat = "json";
    /**
     * Fixed JSON body that RequestBuilder turns into the POST payload for the sample list request.
     */
    private String requestBody = "{\"name\":\"wallpaper\",\"category\":\"sample\"}";
    private List<String> imageUrls = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        serverUrl = getString(R.string.web_service_url);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_sample_);
        setupSampleGrid();
        setupClickListeners();
        setupPlaceholder();
        // initDisplayMetrics sets appName; getTempFilePath reads it only on a later Done tap, so
        // running it after the grid setup is enough.
        initDisplayMetrics();
        loadBannerAd();
        loadInterstitialAd();
    }

    private void setupSampleGrid() {
        try {
            getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

        getIntent().getStringExtra("folderName");

        TextView textView = findViewById(R.id.text);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/2.ttf"));

        navBack = findViewById(R.id.nav_back);
        doneButton = findViewById(R.id.Done_Iv);
        recyclerView = findViewById(R.id.recyclerviewSample);
        // Three tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // All four lists are cleared first because sampleItems is static and may still hold items
        // from an earlier instance.
        sampleItems.clear();
        imageUrls.clear();
        assetFlags.clear();
        selectedFlags.clear();

        // Load sample wallpaper assets
        String[] assetList = listAssetPaths("stickers/sample");
        assetPaths = assetList;

        for (String assetPath : assetList) {
            imageUrls.add("file:///android_asset/" + assetPath);
            assetFlags.add(true);
        }

        // Populate sample items and selection flags
        for (int i = 0; i < imageUrls.size(); i++) {
            // Bundled items are named walpaper0, walpaper1 and so on by index, with the same URL
            // as both paths and true as the last argument; remote items later pass false.
            MediaItem mediaItem = new MediaItem("walpaper" + i, imageUrls.get(i), imageUrls.get(i), true);
            sampleItems.add(mediaItem);
            selectedFlags.add(true);
        }

        // Set up adapter for the RecyclerView
        adapter = new MultiSelectAdapter(this, sampleItems, assetFlags, selectedFlags);
        // This activity is the click listener, so tile taps come back through onAction.
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Load remote samples from the server
        fetchRemoteSamples("sample");
    }

    private void setupPlaceholder() {
    }

    private void setupClickListeners() {
        navBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // The dialog stays up for the whole fixed wait below and is dismissed in the
                // delayed runnable.
                final ProgressDialog progress = new ProgressDialog(MultiTempBackgroundActivity.this, R.style.AlertDialogTheme);
                progress.setMessage(getResources().getString(R.string.app_name));
                progress.show();
                for (int index = 0; index < sampleItems.size(); index++) {
                    // false marks a chosen tile, so only chosen items are saved.
                    if (!selectedFlags.get(index)) {
                        // Glide loads each bitmap asynchronously and delivers it to the target's
                        // callback on the main thread, where it is saved.
                        com.bumptech.glide.RequestBuilder<Bitmap> request = Glide.with(MultiTempBackgroundActivity.this).asBitmap();
                        request.load(Uri.parse(sampleItems.get(index).getPath()));
                        // Copied to a final local so the anonymous target can use the index for
                        // the file name SNAP_<index>.png.
                        final int position = index;
                        request.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                String savedPath = saveBitmapToFile(bitmap, position);
                                // An image that could not be written is left out.
                                if (savedPath != null) {
                                    AppState.finalFramePaths.add(savedPath);
                                }
                            }
                        });
                    }
                }
              // Waits a fixed 10000 ms rather than on the loads themselves; only paths added by
              // then are counted in the checks below.
              new Handler().postDelayed(new Runnable() {

                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Zero paths shows a toast and stays on this screen.
                        if (AppState.finalFramePaths.size() <= 0) {
                            showToast(getResources().getString(R.string.please_select_image));
                        } else if (AppState.finalFramePaths.size() == 1) {
                            Intent intent  = new Intent(MultiTempBackgroundActivity.this, EditorActivity.class);
                            intent.putExtra("fromsample", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MultiTempBackgroundActivity.this.startActivity(intent);
                            finish();
                        } else {
                            // Two or more paths are turned into file Uris in
                            // MakerApplication.uris, e.g. three saved frames add three Uris, and
                            // frameMode becomes custom before ImageArrangeActivity opens.
                            for (int i = 0; i < AppState.finalFramePaths.size(); i++) {
                                MakerApplication.uris.add(Uri.fromFile(new File(AppState.finalFramePaths.get(i))));
                            }
                            Log.e("TAG##", "##   mItems.size()   ###" + MakerApplication.uris.size());
                            AppState.frameMode = "custom";
                            Intent intent = new Intent(MultiTempBackgroundActivity.this, ImageArrangeActivity.class);
                            intent.putExtra("intVariableName", 1);
                            intent.putExtra("fromsample", true);
                            setResult(RESULT_OK, intent);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MultiTempBackgroundActivity.this.startActivity(intent);
                            finish();
                        }
                    }
                }, 10000);
            }
        });
    }

    private void initDisplayMetrics() {
        // appName names the folder that getTempFilePath creates on external storage.
        this.appName = getResources().getString(R.string.app_name);
        this.displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the size of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    private void loadBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_container);

        AdHelper.showStartAppBanner(getApplicationContext(), relativeLayout);
    }

    private void loadInterstitialAd() {
        AdHelper.loadStartAppAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_KEEP_SCREEN_ON is cleared on pause, stop and destroy alike.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Clears the static sample list so the next visit starts empty, then starts StartActivity with
     * CLEAR_TOP so activities above an existing instance are removed.
     */
    public void onBackPressed() {
        super.onBackPressed();
        sampleItems.clear();

        Intent intent  = new Intent(MultiTempBackgroundActivity.this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Looks up the tapped entry in items by grid position; only a selected entry opens the
        // preview.
        FileItem fileItem = this.items.get(position);
        new File(fileItem.path);
        if (fileItem.selected) {
            try {
                // Decodes the bundled asset at the same position; the next line decodes it a
                // second time just to log it.
                previewBitmap = BitmapFactory.decodeStream(getAssets().open(this.assetPaths[position]));
                Log.i(">>Names>>>>", "" + BitmapFactory.decodeStream(getAssets().open(this.assetPaths[position])).toString());
            } catch (Exception e) {
                previewBitmap = BitmapFactory.decodeFile(fileItem.path.replace("file://", ""));
            }
            // The bitmap is also stored in AppUtils.sharedBitmap before SampleSwipeActivity starts
            // with the path and position as extras.
            AppUtils.sharedBitmap = previewBitmap;

            Intent intent  = new Intent(MultiTempBackgroundActivity.this, SampleSwipeActivity.class);

            intent.putExtra("ImagePath", "" + fileItem.path);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the temp path for index and returns that path,
     * or null if writing or the media scan throws; e.g. index 2 gives <external
     * storage>/<appName>/tempfiles/SNAP_2.png.
     */
    protected String saveBitmapToFile(Bitmap bitmap, int index) {
        File fileImage = new File(getTempFilePath(index));
        // A file left by an earlier save of the same index is removed first, so each index holds
        // one image.
        if (fileImage.exists()) {
            fileImage.delete();
        }
        try {
            // try-with-resources closes the stream after the flush, and also when compress throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileImage)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // Both scanFile and refreshGallery are called for the same file.
            MediaScannerConnection.scanFile(this, new String[]{fileImage.getAbsolutePath()}, new String[]{"image/jpg"}, null);
            AppUtils.refreshGallery(context, fileImage);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Recomputes the same path instead of reusing fileImage; the directory check inside runs
        // again but finds it present.
        return getTempFilePath(index);
    }

    /**
     * Builds the temp path and creates the tempfiles directory, with any missing parents, on first
     * use; the file itself is not created here.
     */
    private String getTempFilePath(int index) {
        String dirPath = Environment.getExternalStorageDirectory() + "/" + this.appName + "/tempfiles";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return Environment.getExternalStorageDirectory() + "/" + this.appName + "/tempfiles/" + ("SNAP_" + index + ".png");
    }

    @Override
    public void onAction(int position, View view, String value, boolean flag) {
        // Only taps on the ImgSample view change selection. A chosen tile (flag false) is always
        // unchosen and the count drops; an unchosen tile is chosen only while fewer than 6 are
        // chosen, so with 6 chosen a seventh tap shows a toast and nothing changes.
        if (view.getId() == R.id.ImgSample) {
            if (!this.selectedFlags.get(position)) {
                this.selectedFlags.set(position, !this.selectedFlags.get(position));
                this.adapter.notifyItemChanged(position);
                this.selectedCount--;
            } else if (this.selectedCount < 6) {
                this.selectedFlags.set(position, !this.selectedFlags.get(position));
                this.adapter.notifyItemChanged(position);
                this.selectedCount++;
            } else {
                showToast(getString(R.string.select_only_one_image));
            }
        }
    }

    /**
     * Returns the folder's entries prefixed with the folder, e.g. a.png in stickers/sample becomes
     * stickers/sample/a.png.
     */
    private String[] listAssetPaths(String folder) {
        String[] list = null;
        try {
            list = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.length; i++) {
            list[i] = folder + "/" + list[i];
        }
        return list;
    }

    /**
     * Shows a non-cancelable progress dialog and POSTs the request body to serverUrl; without a
     * network it only shows a toast, and the grid keeps just the bundled items.
     */
    private void fetchRemoteSamples(String category) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                progressDialog.setProgress(0);

                // The request is posted to the main-thread queue with no delay, so it starts after
                // the current call returns, with the dialog already showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpClient client = new AsyncHttpClient();
                        // Sixty-second timeout for the request.
                        client.setTimeout(60000);

                        try {
                            // Building a URL checks serverUrl's format; a malformed one is printed
                            // and no request is sent.
                            URL url = new URL(serverUrl);
                            client.post(MultiTempBackgroundActivity.this, url.toString(), RequestBuilder.build(requestFormat, requestBody), new WallpaperListHandler(category));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0);
            } else {
                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Response callbacks for the sample list request; success, failure and finish each dismiss the
     * progress dialog.
     */
    private class WallpaperListHandler extends AsyncHttpResponseHandler {
        public WallpaperListHandler(String category) {
        }

        @Override
        public void onFailure(Throwable th, String response) {
            // On failure the dialog closes and a generic error toast is shown; the grid keeps the
            // bundled items.
            super.onFailure(th, response);
            progressDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The null check is needed because onSuccess sets the dialog field to null after
            // dismissing it.
            if (progressDialog != null) {
                progressDialog.dismiss();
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
                        // Expects an object with a result array whose entries each carry id and
                        // wal_file_thumb_path; a missing key throws into the catch below, which
                        // skips the rest of the array but leaves entries already added in the
                        // lists.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject entry = jsonArray.getJSONObject(index);

                            String id = entry.getString("id");
                            // Spaces are encoded so the path works as a URL, e.g. my pic.jpg
                            // becomes my%20pic.jpg.
                            String thumbPath = entry.getString("wal_file_thumb_path").replace(" ", "%20");

                            // Remote items are named walpaper plus the server id and appended
                            // after the bundled ones, so bundled items keep their grid positions.
                            MediaItem mediaItem = new MediaItem("walpaper" + id, thumbPath, thumbPath, false);

                            sampleItems.add(mediaItem);
                            // Both flags are added in step with sampleItems so all three lists
                            // stay the same length; the new tile starts unchosen.
                            assetFlags.add(true);
                            selectedFlags.add(true);
                        }

                        // A new adapter over the grown lists replaces the old one and gets this
                        // activity as its listener again.
                        adapter = new MultiSelectAdapter(MultiTempBackgroundActivity.this, sampleItems, assetFlags, selectedFlags);
                        adapter.setClickListener(MultiTempBackgroundActivity.this);
                        recyclerView.setAdapter(adapter);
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
        }
    }
}
