/*
 * StartActivity is the launch screen. On creation it binds the tappable views, picks a temp image
 * file and asks for storage and camera permission; once that is granted it resets the shared
 * static selection state, copies the bundled music and clears old .jpg files. In parallel it posts
 * for a ringtone list that fills the static itemPaths and starts CreateMusicService. It also loads
 * the ad config, fetching it only when the stored date differs from today and otherwise reading
 * the cached response. Camera and gallery taps come back through onActivityResult under request
 * codes 1 and 2, and both open CropActivity and finish this screen.
 */
package wa.vdostatus.maker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.dialog.AdDialogHelper;
import wa.vdostatus.maker.network.RequestBuilder;
import wa.vdostatus.maker.services.CreateMusicService;
import wa.vdostatus.maker.utils.ActivityHelper;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.GlobalFlags;
import wa.vdostatus.maker.utils.MakerApplication;
import wa.vdostatus.maker.utils.PrefUtils;
import wa.vdostatus.maker.utils.PreferenceManager;

public class StartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity, which finishes on most navigation; it is cleared and
     * refilled on each successful ringtone-list response.
     */
    public static List<String> itemPaths = new ArrayList<>();

    /**
     * Set in bindViews to the most recently created StartActivity.
     */
    public static StartActivity instance;
    /**
     * Static and shared by the My Creation and Sample taps, so the count carries across new
     * instances of this screen within the process.
     */
    private static int clickCount;
    /**
     * Computed lazily by deleteJpgFiles on its first call, then reused.
     */
    private String appFolderPath = null;
    private int limit = 5;

    private LinearLayout cameraLayout;
    private LinearLayout galleryLayout;
    private LinearLayout sampleLayout, myCreationLayout;
    private AppState appState;
    private ProgressDialog progressDialog;
    /**
     * Chosen in initTempFile and handed to the camera app through FileProvider as the capture
     * output, so each capture overwrites the same file.
     */
    private File tempImageFile;
    private Uri picUri;

    /**
     * Stored by checkPermissionsThen so onRequestPermissionsResult can run it after the
     * asynchronous permission answer.
     */
    private PermissionCallback permissionCallback;
    private ImageView moreButton;

    /**
     * Created fresh on each More tap; the popup rows and the default onClick branch dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * Either permission alone is enough: with storage granted and camera denied this returns true,
     * and checkPermissionsThen runs its callback right away.
     */
    private boolean hasStoragePermissions() {
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies in 1 KB chunks until read returns -1 and leaves closing to the caller's
     * try-with-resources; a 2500-byte asset is written as 1024, 1024 and 452 bytes.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return;
            }
            outputStream.write(buffer, 0, read);
        }
    }

    // Copies the bundled music assets into the external music folder and registers them with the media scanner
    private void copyMusicAssets(String folderName) {
        // Each asset lands at external storage/<Music_folder_name>/<folderName>/<assetName>; a
        // failure on one file is logged and the loop moves to the next.
        AssetManager assets = getAssets();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String[] assetNames;
            try {
                assetNames = assets.list("music/mymusic");
            } catch (IOException e) {
                Log.e("ERROR", "Failed to get asset file list.", e);
                assetNames = null;
            }
            for (String assetName : assetNames) {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.Music_folder_name) + "/" + folderName);
                // Checked for every asset; if the folder cannot be created, that asset is skipped
                // without a log entry.
                if (file.exists() || file.mkdirs()) {
                    try (InputStream in = assets.open("music/mymusic/" + assetName);
                         OutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.Music_folder_name) + "/" + folderName + "/" + assetName)) {
                        Log.i("WEBVIEW", Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.Music_folder_name) + "/" + folderName + "/" + assetName);
                        copyStream(in, outputStream);
                        outputStream.flush();
                        // Scanning makes the copied file visible to media apps right away instead
                        // of after the next system scan.
                        MediaScannerConnection.scanFile(this, new String[]{new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.Music_folder_name) + "/" + folderName + "/" + assetName).getAbsolutePath()}, new String[]{"mp3"}, null);
                    } catch (IOException e) {
                        Log.e("ERROR", "Failed to copy asset file: " + assetName, e);
                    }
                }
            }
        } else {
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
    }

    // Creates the app folder, or removes leftover .jpg files from it
    private void deleteJpgFiles() {
        // The path is the external storage root plus app_folder_name and is built only once per
        // instance.
        if (this.appFolderPath == null) {
            this.appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        File file = new File(this.appFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    // The match is case-sensitive and not recursive, so "a.JPG" and .jpg files in
                    // subfolders are kept.
                    if (child.getName().endsWith(".jpg")) {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * A call made while a dialog is still held dismisses it and returns without sending a request;
     * otherwise it shows a non-cancelable wait dialog and sends the request.
     */
    private void fetchAds() {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    return;
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                progressDialog.setProgress(0);
                // With a delay of 0, the request is still posted behind the current message, so
                // the dialog is shown before the network call starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        // The 60000 ms timeout means a silent server keeps the wait dialog up for
                        // up to a minute before onFailure runs.
                        httpClient.setTimeout(60000);
                        try {
                            URL url = new URL("https://ads.example/index.php/api/get_ads");
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("device_id", AppUtils.getDeviceId(StartActivity.this));
                            requestParams.put("token", "YOUR_API_TOKEN");
                            requestParams.put("application_name", "VDO status maker");
                            httpClient.post(url.toString(), requestParams, new AdRequestCallback());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0);
                return;
            }
            // Reached only when the network check fails.
            showToast(getResources().getString(R.string.no_internet_connection_with_emoji));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id looked up here must exist in R.layout.start, because setClickListeners dereferences
     * each field without a null check.
     */
    private void bindViews() {
        appState = AppState.getInstance();

        instance = this;

        new ActivityHelper(this);

        getResources().getString(R.string.app_name);
        cameraLayout = findViewById(R.id.Rel_Camera);
        galleryLayout = findViewById(R.id.Rel_Gallery);
        sampleLayout = findViewById(R.id.Iv_Sample);
        myCreationLayout = findViewById(R.id.Iv_MyCreation);
        moreButton = findViewById(R.id.More_Iv);
    }

    /**
     * Two of the listener's callbacks log their message under the "ffmpeg" tag and the other three
     * do nothing. The checked exception is caught in resetAppState.
     */
    private void initFfmpeg() throws c.e.a.j.a_2 {
        c.e.a.c_2.a(this).b(new c.e.a.d_2() {
            @Override
            public void a(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void d(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void e() {
            }
        });
    }

    private void resetAppState() {
        // The disk cache is cleared on a separate thread because Glide requires clearDiskCache to
        // run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(StartActivity.this).clearDiskCache();
            }
        }).start();

        // Clears the static selections left over from a previous session so a new creation starts
        // empty.
        AppUtils.selectedText = "";
        AppState.framePaths.clear();
        AppState.finalFramePaths.clear();
        MakerApplication.uris.clear();
        AppUtils.selectedList.clear();
        AppUtils.selectedPosition = 0;
        AppUtils.selectedPath = "";
        PreferenceManager.setMusicEnabled(Boolean.FALSE);
        copyMusicAssets("music");
        MakerApplication.uris.clear();

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            int value = PreferenceManager.getVersionCode();
            // The stored version code is only brought up to date here; nothing in this method acts
            // on the difference.
            if (value != info.versionCode) {
                PreferenceManager.setVersionCode(info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If only camera permission was held, this asks again under code 201, and a grant there
        // runs permissionCallback again, which repeats this reset.
        if (checkStoragePermission()) {
            try {
                // initFfmpeg comes first, so if it throws, deleteJpgFiles is skipped for this
                // launch.
                initFfmpeg();
                deleteJpgFiles();
            } catch (c.e.a.j.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    private void initTempFile() {
        // Resets the shared rotation so the next image starts unrotated.
        AppUtils.imageRotation = 0f;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Falls back to the app's internal files directory when external storage is not
            // mounted.
            tempImageFile = new File(Environment.getExternalStorageDirectory(), "ivTempBackgroung.jpg");
        } else {
            tempImageFile = new File(getFilesDir(), "ivTempBackgroung.jpg");
        }
    }

    private void setClickListeners() {
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        myCreationLayout.setOnClickListener(this);
        sampleLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied each time focus returns, because dialogs and popups can bring the system
            // bars back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void showExitDialog() {
        // The flag gates the confirmation: with it true, the first back press shows the dialog and
        // sets it false, so later presses show AdDialogHelper instead until other code sets it
        // again.
        if (GlobalFlags.enabled) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only Yes acts; No just closes the dialog. Yes clears the shared URI list,
                    // finishes and ends the process.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MakerApplication.uris.clear();
                        finish();
                        System.exit(0);
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure, You want to exit?").setPositiveButton("Yes", onClickListener).setNegativeButton("No", onClickListener).show();
            GlobalFlags.enabled = false;
        } else
            AdDialogHelper.show(StartActivity.this, null);

    }

    /**
     * Either write or read permission counts as granted. Otherwise it requests both under code 201
     * and returns false at once, because the answer arrives later in onRequestPermissionsResult.
     */
    boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
        return false;
    }

    /**
     * The callback is kept for onRequestPermissionsResult, which runs it once the request is
     * granted.
     */
    public void checkPermissionsThen(PermissionCallback callback) {
        permissionCallback = callback;
        // On API 23 and above without permission, it asks for storage and camera under code 1.
        // Otherwise it calls the callback directly, and a null callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results do nothing and this screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // With EXTRA_OUTPUT, the camera writes to tempImageFile and data may be null, so
                // cropUri is cleared rather than read from the intent.
                AppUtils.cropUri = null;
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("isFromMain", true);
                startActivity(intent);
                finish();
            } else if (requestCode == 2) {
                // The gallery returns the picked image's content URI in data, and it is shared
                // through AppUtils.cropUri.
                picUri = data.getData();
                AppUtils.cropUri = picUri;
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("isFromMain", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // One handler serves both the main views and the popup rows, because setClickListeners and
        // the More branch both register this activity.
        switch (view.getId()) {
            case R.id.Iv_MyCreation:
                startActivityWithTransition(new Intent(getApplicationContext(), MyCreationActivity.class));
                // With limit 5, taps one to five raise clickCount from 0 to 5, and the sixth tap
                // finds 5, resets it to 0 and shows the interstitial.
                if (clickCount >= limit) {
                    clickCount = 0;
                    AdHelper.showStartAppInterstitial(this);
                } else {
                    clickCount++;
                }
                // Finishing removes this screen from the back stack, but the static counter keeps
                // its value.
                finish();
                break;

            case R.id.Iv_Sample:
                startActivityWithTransition(new Intent(getApplicationContext(), LibraryActivity.class));
                if (clickCount >= limit) {
                    clickCount = 0;
                    AdHelper.showStartAppInterstitial(this);
                } else {
                    clickCount++;
                }
                finish();
                break;

            case R.id.More_Iv:
                popupWindow = new PopupWindow(StartActivity.this);
                // A 1x1 bitmap gives the popup a non-null background, which lets outside taps
                // dismiss it on older platform versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext()
                        .getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

                View popupView = getLayoutInflater().inflate(R.layout.popup_window, null);

                popupWindow.setContentView(popupView);

                LinearLayout llRate = popupView.findViewById(R.id.llRate);
                LinearLayout llShare = popupView.findViewById(R.id.llShare);
                LinearLayout llMoreApp = popupView.findViewById(R.id.llMoreApp);

                // The rows reuse this onClick, so their ids are handled by the cases below.
                llRate.setOnClickListener(this);
                llShare.setOnClickListener(this);
                llMoreApp.setOnClickListener(this);

                popupWindow.setFocusable(true);
                popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(moreButton, 0, 0);
                break;

            case R.id.Rel_Camera:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority must match the FileProvider declared in the manifest, and
                // tempImageFile must lie under one of its configured paths, or getUriForFile
                // throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "wa.vdostatus.maker.provider", tempImageFile));
                startActivityForResultWithTransition(intent, 1);
                break;

            case R.id.Rel_Gallery:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setDataAndType keeps the same URI and adds the image MIME type so that only
                // image pickers match.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResultWithTransition(intent, 2);
                Log.d("alfafa", "RESULT_FROM_GALLERY");
                break;
            case R.id.llMoreApp:
                String developerId = getString(R.string.developer_id);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + developerId));
                startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.llRate:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.llShare:
                // If starting the chooser fails, the exception is ignored and the popup is still
                // dismissed below.
                try {
                    String appName = getString(R.string.app_name);
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download " + appName + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(intent, "Share Application"));
                } catch (Exception e) {

                }
                popupWindow.dismiss();
                break;
            default:
                // Reached for any id not listed above.
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.start);
        // Views are bound before listeners are set, and the temp file is chosen before any camera
        // tap can use it.
        bindViews();
        setClickListeners();
        initTempFile();
        // The start's reset runs once storage and camera are held, so it asks for them once.
        checkPermissionsThen(new PermissionCallback() {
            @Override
            public void onGranted() {
                resetAppState();
            }

            @Override
            public void onDenied() {
            }
        });
        // The content service's ringtone list names the songs CreateMusicService downloads.
        if (AppUtils.isNetworkAvailable(this)) {
            new AsyncHttpClient().post(this, getString(R.string.web_service_url),
                    RequestBuilder.build("json", "{\"name\":\"sur_ringtones\"}"), new RingtoneListCallback());
        }
        // Dates are compared as "dd MM yyyy" strings; the stored default "-1" never matches, so
        // the first launch fetches.
        String format = AppUtils.getCurrentDate("dd MM yyyy");
        // Ad config is fetched at most once a day; otherwise the cached response is used
        if (!PrefUtils.getPreference(getApplicationContext(), "sCURRENT_DATE", "-1").equals(format)) {
            if (AppUtils.isNetworkAvailable(this))
                fetchAds();
            // On a new day this returns before StartAppSDK.init. The SDK is then set up only in
            // AdRequestCallback.onSuccess after a non-empty response, so an offline first launch
            // of the day skips it.
            return;
        }
        // If the cache is empty, the ad id stays empty and the built-in default id is passed to
        // init.
        AdHelper.parseConfig(PrefUtils.getPreference(getApplicationContext(), "sADS_RESPONSE", ""));
        StartAppSDK.init(this, !TextUtils.isEmpty(AdHelper.startAppAdId) ? AdHelper.startAppAdId : "YOUR_STARTAPP_APP_ID");
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        StartAppSDK.setTestAdsEnabled(false);

    }

    @Override
    protected void onDestroy() {
        // The keep-screen-on flag is cleared on destroy, and likewise in onPause and onStop.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This handles both request code 1 and 201 without checking which. In both requests index
        // 0 is WRITE_EXTERNAL_STORAGE and index 1 is READ_EXTERNAL_STORAGE, so a granted read
        // alone counts as success.
        // A request cut short comes back with empty arrays and changes nothing.
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            System.out.println("REQUEST_READ_SMS_PERMISSION Permission Granted");
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            permissionCallback = null;
            // The user is asked again only through this dialog's positive button, which calls
            // checkPermissionsThen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("Read all permission are necessary");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermissionsThen(permissionCallback);
                }
            });
            builder.create().show();
            if (permissionCallback != null) {
                permissionCallback.onDenied();
            }
        }
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * onGranted runs either directly from checkPermissionsThen or after a granted request;
     * onDenied is called only from the denial branch of onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Fills itemPaths with the listed songs' URLs, in the list's order, then starts their download. */
    private class RingtoneListCallback extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            try {
                // The body must be an object with a "result" array whose items each carry
                // "ring_file_thumb_path".
                JSONArray songs = new JSONObject(content).getJSONArray("result");
                itemPaths.clear();
                for (int i = 0; i < songs.length(); i++) {
                    // Spaces are escaped so the path works as a URL: "my song.mp3" becomes
                    // "my%20song.mp3". If an item lacks the key, earlier entries stay in the list
                    // and the service is not started.
                    itemPaths.add(songs.getJSONObject(i).getString("ring_file_thumb_path").replace(" ", "%20"));
                }
                startService(new Intent(StartActivity.this, CreateMusicService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the daily ad-config request that fetchAds sends and owns closing its wait dialog.
     */
    private class AdRequestCallback extends AsyncHttpResponseHandler {
        private AdRequestCallback() {
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Setting the field to null here means onFinish does not dismiss the dialog a
                // second time.
                progressDialog = null;
            }
            try {
                if (response != null) {
                    // A null or empty body stores nothing and leaves the date unstamped, so the
                    // next launch fetches again.
                    if (response.length() > 0) {
                        PrefUtils.setPreference(StartActivity.this, "sADS_RESPONSE", response);
                        AdHelper.parseConfig(response);
                        String today = AppUtils.getCurrentDate("dd MM yyyy");
                        // Both daily click counters restart at "0" whenever a new day's config
                        // arrives.
                        PrefUtils.setPreference(StartActivity.this, "sTODAYS_CLICK", "0");
                        PrefUtils.setPreference(StartActivity.this, "sBANNER_TODAYS_CLICK", "0");
                        // Stamping today's date sends later launches on the same day down the
                        // cached path in onCreate.
                        PrefUtils.setPreference(StartActivity.this, "sCURRENT_DATE", today);
                        // This repeats the SDK setup from onCreate's same-day path, so the SDK is
                        // set up on at most one of the two paths per launch.
                        StartAppSDK.init(StartActivity.this, !TextUtils.isEmpty(AdHelper.startAppAdId) ? AdHelper.startAppAdId : "YOUR_STARTAPP_APP_ID");
                        StartAppAd.disableSplash();
                        StartAppAd.disableAutoInterstitial();
                        StartAppSDK.setTestAdsEnabled(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(Throwable th, String response) {
            super.onFailure(th, response);
            // The error toast is shown after the dialog is dismissed; the cached config and date
            // stay unchanged.
            progressDialog.dismiss();
            StartActivity.this.showToast(StartActivity.this.getResources().getString(R.string.something_went_wrong_message));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Dismisses the dialog on every outcome, but skips it when onSuccess has already
            // cleared the field.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }
}
