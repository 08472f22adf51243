/*
 * Lets the user review the picked images in a two-column grid, delete entries from the shared
 * MakerApplication.uris list, and then turn each image into a numbered JPEG frame. Pressing Next
 * starts a chain driven by callbacks: prepareImage loads image currentIndex and may hand it to
 * ProcessImageTask, and saveFrame writes it and calls processNext, which either loads the
 * following image or ends with SaveFolderTask. The working image travels between these steps in
 * the bitmap field, and each image is loaded only after the previous one is written. Written paths
 * are appended to AppState.framePaths, and in the custom frame mode they are copied to
 * AppState.finalFramePaths before EditorActivity opens.
 */
package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import wa.vdostatus.maker.adapters.GridAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.h.ItemTouchCallback;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.DisplayInfo;
import wa.vdostatus.maker.utils.MakerApplication;
import wa.vdostatus.maker.utils.PreferenceManager;

public class ImageArrangeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Refers to the activity itself; it is used for the progress dialog and for deleting the temp
     * folder.
     */
    private Context context = this;
    private ImageView backButton, nextButton, addButton, fillButton;
    private Uri imageUri;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    private GridAdapter adapter;
    /**
     * Chooses how each image becomes a frame, as read in prepareImage. It is static and public, so
     * its value is shared by every instance and visible outside this class; initViews resets it to
     * 1 on each creation.
     */
    public static int fitMode;

    private ProgressDialog progressDialog;
    /**
     * Root output folder, made of the external storage root plus the app folder name string. It is
     * static, so it outlives a single instance; saveFrame and SaveFolderTask rebuild it if it is
     * still null.
     */
    private static String folderPath = null;
    /**
     * When null, frames go to the edittmp folder under folderPath and SaveFolderTask may open the
     * editor; when set, frames go to that folder and no screen is started.
     */
    private String subFolder = null;
    /**
     * Count of images in the current run, fixed when Next is pressed; processNext divides by it,
     * and the zero check in onClick returns before any run starts.
     */
    private int totalImages = 0;
    /**
     * Zero-based index of the image being processed; prepareImage reads it and processNext
     * advances it.
     */
    private int currentIndex = 0;
    /**
     * Working image passed from prepareImage through ProcessImageTask to saveFrame; each step
     * replaces it, and SaveFolderTask recycles the last one.
     */
    private Bitmap bitmap = null;
    /**
     * One-based number used in frame file names; it is reset to 1 on each Next press, so a run
     * starts at 00001.
     */
    private int frameIndex = 1;

    /**
     * Finds the views and sets up the two-column grid. Several lookups are held only in locals and
     * get no listeners; only the four fields get click handling, in setListeners, which must run
     * after this.
     */
    private void initViews() {
        backButton = findViewById(R.id.ivBtnBack);
        ImageView tempImage = findViewById(R.id.ivBivTemp);
        nextButton = findViewById(R.id.ivBtnNext);
        addButton = findViewById(R.id.ivBtnAdd);
        Button btn_options = this.findViewById(R.id.btn_options);



        LinearLayout lnr_original = findViewById(R.id.lnr_original);
        LinearLayout lnr_square = findViewById(R.id.lnr_square);
        LinearLayout lnr_fill = findViewById(R.id.lnr_fill);
        ImageButton ibt_original = findViewById(R.id.imgbtn_original);
        ImageButton ibt_sqaure = findViewById(R.id.imgbtn_sqaure);
        fillButton = findViewById(R.id.imagbtn_fill);

        recyclerView = findViewById(R.id.recyclerSwap);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" +
                getResources().getString(R.string.app_folder_name);
        fitMode = 1;
    }

    /**
     * Puts a banner ad into the ad_container layout, using the application context.
     */
    private void loadAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    private void initAds() {
        setupWindow();
        AdHelper.loadStartAppAd(this);
    }

    /**
     * Stores the screen width in the shared DisplayInfo.widthPixels, then shows the long-press
     * hint dialog; both happen once per onCreate.
     */
    private void initScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        DisplayInfo.widthPixels = displaymetrics.widthPixels;
        showLongPressHint();
    }

    /**
     * Loads image index from MakerApplication.uris and, once Glide reports it ready, decodes the
     * file again at a reduced size, fixes its orientation and continues the chain. The index must
     * be within the list; callers keep it below totalImages, which is read from the same list when
     * Next is pressed.
     */
    private void prepareImage(final int index) {
        Log.e("prepare", "====prepare image ===Size" + MakerApplication.uris.size());
        Log.e("Actual Path:", "" + MakerApplication.uris.get(index).toString());
        imageUri = MakerApplication.uris.get(index);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(imageUri);

        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int newSize = AppUtils.getScreenWidth();
                Log.e("Came ", "=== Came " + fitMode);

                // The loaded resource is not used; the file is decoded again with sampling.
                String path = imageUri.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only reads the dimensions into options and yields no bitmap; the
                // sample size is then picked for a square of the screen width, and the second pass
                // decodes the reduced image.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, newSize, newSize);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
                // Rotates by the file's EXIF orientation, so cropping and letterboxing work on the
                // upright image.
                bitmap = BitmapUtils.applyExifRotation(new File(path), bitmap);

                // fitMode picks the route. With 1, the image is center-cropped to a
                // screen-width square and saved as is. With 0, it is letterboxed into 640x640 by
                // ProcessImageTask before saving.
                if (fitMode == 1) {
                    Log.e("", "=== Size " + fitMode);
                    bitmap = BitmapUtils.centerCrop(bitmap, newSize, newSize);
                }

                if (fitMode == 0) {
                    new ProcessImageTask().execute();
                } else if(fitMode==1){
                    saveFrame();
                }


            }
        });
    }

    /**
     * Writes the working bitmap as a JPEG at quality 70 and records its absolute path. processNext
     * is called whether or not the write succeeded, so one failed file does not stop the run.
     */
    private void saveFrame() {

        if (folderPath == null) {
            folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" +
                    getResources().getString(R.string.app_folder_name);
        }

        File appFolder = null;

        // Without a subFolder, frames go to edittmp under the app folder; mkdirs below creates any
        // missing parent folders too.
        if (subFolder == null) {
            appFolder = new File(folderPath + "/edittmp");
        } else {
            appFolder = new File(folderPath + "/" + subFolder);
        }


        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        File file = null;
        // Names differ by frame mode: frame 7 becomes frame_00007.jpg, or frame123_00007.jpg in
        // custom mode. %05d pads to five digits, and Locale.US keeps the digits ASCII.
        if(!AppState.frameMode.equals("custom")) {
            file = new File(appFolder, "frame_" + String.format(Locale.US, "%05d", frameIndex) + ".jpg");

        }else{
            file = new File(appFolder, "frame123_" + String.format(Locale.US, "%05d", frameIndex) + ".jpg");

        }
        Log.e("", "File name ====>>" + file);
        // frameIndex advances before writing, so a frame whose write fails keeps its name; its
        // path is recorded only once it is written.
        frameIndex++;
        // try-with-resources closes the stream whether the compress succeeds or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            AppState.framePaths.add(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        processNext();
    }

    private void setListeners() {

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        fillButton.setOnClickListener(this);
    }

    /**
     * Shows a non-cancelable dialog with one button; the OK handler is empty, so pressing it only
     * dismisses the dialog.
     */
    private void showLongPressHint() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(R.string.long_press_on_the_image_to_make_arrangements)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    /**
     * Asks before removing entry position from the shared uri list. On Yes the whole grid is
     * rebuilt by refreshList instead of notifying the existing adapter; No just closes the dialog.
     */
    private void confirmDelete(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        MakerApplication.uris.remove(position);
                        refreshList();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    // Scales the image into a 640x640 frame filled with the chosen background colour.
    class ProcessImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Paint paint = new Paint();

            Log.e("", "=====Get Color " + PreferenceManager.getBackgroundColor());
            // The background colour comes from PreferenceManager: each listed value selects a
            // fixed paint colour, and any other stored value is applied directly.
            if (PreferenceManager.getBackgroundColor() == Color.BLACK) {

                paint.setColor(Color.parseColor("#000000"));

            } else if (PreferenceManager.getBackgroundColor() == Color.WHITE) {

                paint.setColor(Color.parseColor("#FFFFFF"));

            } else if (PreferenceManager.getBackgroundColor() == Color.BLUE) {

                paint.setColor(Color.parseColor("#0000FF"));

            } else if (PreferenceManager.getBackgroundColor() == Color.RED) {

                paint.setColor(Color.parseColor("#ff0000"));

            } else if (PreferenceManager.getBackgroundColor() == Color.GREEN) {

                paint.setColor(Color.parseColor("#008000"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#800080")) {

                paint.setColor(Color.parseColor("#800080"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#ffa500")) {

                paint.setColor(Color.parseColor("#ffa500"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#ffff00")) {

                paint.setColor(Color.parseColor("#ffff00"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#FF69B4")) {

                paint.setColor(Color.parseColor("#FF69B4"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#EE82EE")) {

                paint.setColor(Color.parseColor("#EE82EE"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#FA8072")) {

                paint.setColor(Color.parseColor("#FA8072"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#F0E68C")) {

                paint.setColor(Color.parseColor("#F0E68C"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#9ACD32")) {

                paint.setColor(Color.parseColor("#9ACD32"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#20B2AA")) {

                paint.setColor(Color.parseColor("#20B2AA"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#F0E68C")) {

                paint.setColor(Color.parseColor("#F0E68C"));

            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#8B4513")) {

                paint.setColor(Color.parseColor("#8B4513"));

            } else {

                paint.setColor(PreferenceManager.getBackgroundColor());

            }


            // The longer side is scaled to 640 and the shorter side is centered. For example,
            // 1280x720 gives a height of 360 and yPos (640-360)/2 = 140. 720x1280 gives a width of
            // 360 and xPos 140. A square image fills the frame at offset 0. Integer division
            // truncates odd remainders.
            int imgwidth = bitmap.getWidth();
            int imgheight = bitmap.getHeight();
            int deviceWidth = AppUtils.getScreenWidth();
            int actualHeight = AppUtils.getScreenHeight();
            int finalHeight = 640;
            int finalWidth = 640;
            int xPos, yPos, width, height;

            Log.e("", "width" + imgwidth);
            Log.e("", "width" + imgheight);
            if (imgwidth > imgheight) {
                Log.e("", "case1");
                finalHeight = (imgheight * 640) / imgwidth;
                xPos = 0;
                yPos = ((640 - finalHeight) / 2);
                width = 640;
                height = finalHeight;


                Log.e("", "imgheight" + imgheight);
                Log.e("", "imgwidth" + imgwidth);
                Log.e("", "device width" + deviceWidth);
                Log.e("", "final height" + finalHeight);
                Log.e("", "new Width" + finalWidth);


            } else {
                Log.e("", "case2");
                finalWidth = (imgwidth * 640) / imgheight;
                xPos = ((640 - finalWidth) / 2);
                yPos = 0;
                width = finalWidth;
                height = 640;
                Log.e("", "X POS" + xPos);
                Log.e("", "Y POS" + yPos);
                Log.e("", "width" + finalWidth);
                Log.e("", "height" + 640);
            }
            Bitmap outputBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(outputBitmap);
            // The canvas is filled with the background first and the scaled image is drawn over it
            // at its offset, so the uncovered bands show the background colour.
            canvas.drawRect(0, 0, 640, 640, paint);
            // Passing false skips filtering while scaling, which is faster but can look blocky.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            canvas.drawBitmap(bitmap, xPos, yPos, null);

            bitmap = outputBitmap;

            if (bitmap != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so saveFrame and the next Glide load start from there; a
            // false result skips saving and moves to the next image.
            if (result) {
                saveFrame();
            } else {
                processNext();
            }
        }
    }

    /**
     * Final step of a run: it makes sure the output folder exists in the background, then on the
     * main thread closes the progress dialog, frees the last bitmap and decides whether to open
     * the editor.
     */
    class SaveFolderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                if (folderPath == null) {
                    folderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" +
                            getResources().getString(R.string.app_folder_name);
                }

                File appFolder = null;

                if (subFolder == null) {
                    appFolder = new File(folderPath + "/edittmp");
                } else {
                    appFolder = new File(folderPath + "/" + subFolder);
                }

                if (!appFolder.exists()) {
                    appFolder.mkdirs();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Resets the index so a later Next press starts again from the first image.
            currentIndex = 0;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Recycling frees the pixel memory; prepareImage assigns a new bitmap before the next
            // use.
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }

            if (subFolder != null) {
                Log.e("", "===Main Activity");

            } else {
                Log.e("", "===Video Maker");


                // Only the custom frame mode opens EditorActivity from here; in any other mode the
                // dialog closes and this screen stays.
                if(AppState.frameMode.equals("custom")) {
                    // finalFramePaths is cleared when Next is pressed, so it is normally empty
                    // here and receives the framePaths entries in order; if it already holds
                    // paths, nothing is copied.
                    if (AppState.finalFramePaths.size() == 0) {
                        for (int index = 0; index < AppState.framePaths.size(); index++) {
                            AppState.finalFramePaths.add(AppState.framePaths.get(index));
                        }
                    }

                    Intent intent = new Intent(ImageArrangeActivity.this, EditorActivity.class);
                    // CLEAR_TOP with NEW_TASK drops activities above an existing EditorActivity,
                    // and finish removes this screen from the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }

    /**
     * Reports progress for the image just finished, then loads the next one or ends the run.
     * Progress is taken before the increment: with 4 images it shows 0, 25, 50 and 75, and
     * SaveFolderTask dismisses the dialog without it reaching 100.
     */
    void processNext() {
        int progress = ((currentIndex * 100) / totalImages);
        progressDialog.setProgress(progress);

        currentIndex++;

        if (currentIndex < totalImages) {
            prepareImage(currentIndex);
        } else {
            new SaveFolderTask().execute();
        }
    }

    /**
     * Rebuilds the grid from MakerApplication.uris with a new adapter on each call. Any item
     * action goes to confirmDelete, and a fresh ItemTouchHelper built from ItemTouchCallback over
     * the new adapter handles touch gestures on the grid.
     */
    public void refreshList() {
        Log.e("", "===Size of Array " + MakerApplication.uris.size());
        Log.e("", "Original i value " + fitMode);


        adapter = new GridAdapter(this, MakerApplication.uris);
        recyclerView.setAdapter(adapter);


        adapter.setClickListener(new ActionListener() {
            @Override
            public void onAction(int position, View v, String action, boolean state) {
                confirmDelete(position);

            }
        });
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 99 rebuilds the grid; other results leave it
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 99) {
            for (int q = 0; q < MakerApplication.uris.size(); q++) {
                Log.e("", "==Above==" + String.valueOf(MakerApplication.uris.get(q)));
            }
            refreshList();
        }

    }

    /**
     * Leaving discards the session: the ivTempfiles temp folder is deleted and the shared uri list
     * cleared, then StartActivity is brought up with the activities above it cleared.
     */
    @Override
    public void onBackPressed() {
        AppUtils.deleteFolder(context, "ivTempfiles");
        MakerApplication.uris.clear();
        Intent intent = new Intent(ImageArrangeActivity.this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imagbtn_fill:
            case R.id.ivBtnAdd:
            case R.id.ivBtnBack:
                onBackPressed();
                break;
            // Starts a run: it fixes the image count, shows a non-cancelable horizontal progress
            // dialog 120dp high, resets frame numbering and the final path list, then loads image
            // 0.
            case R.id.ivBtnNext:
                totalImages = MakerApplication.uris.size();
                if (totalImages == 0) {
                    showToast(getResources().getString(R.string.select_at_least_2_images) + " ..");
                    return;
                }
                currentIndex = 0;
                progressDialog = new ProgressDialog(context, R.style.AlertDialogTheme);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = progressDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.height = AppUtils.dpToPx(120);
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                frameIndex = 1;

                AppState.finalFramePaths.clear();
                prepareImage(currentIndex);

                break;


        }
    }

    /**
     * setContentView must come before initViews, whose findViewById calls need the layout, and
     * setListeners must follow initViews because it uses the buttons found there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_albumarrage);

        initViews();
        setListeners();
        initScreenSize();
        loadAd();
        initAds();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears keep-screen-on whenever this screen leaves the foreground; onStop and onDestroy
        // clear it again.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume so the grid matches MakerApplication.uris after
        // another screen has changed it.
        for (int q = 0; q < MakerApplication.uris.size(); q++) {
            Log.e("", "Value of url on Resume " + String.valueOf(MakerApplication.uris.get(q)));
        }

        refreshList();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
