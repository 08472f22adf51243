/*
 * Screen that shows one image in a square crop view and adds a saved file to the shared list
 * AppState.finalFramePaths, holding either the cropped square or the whole image. The image comes
 * from the shared AppUtils.cropUri when set, else from a fixed temp file. The isFromMain extra
 * picks the exit: in the main flow Done and Skip open EditorActivity and Back returns to
 * StartActivity; otherwise Done and Skip set RESULT_OK. onCreate finds views before wiring
 * listeners and loading the image, since both use them.
 */
package wa.vdostatus.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;

import write.main.cropper.view.ImageCropView;

public class CropActivity extends BaseActivity implements View.OnClickListener{

    private ImageCropView cropView;
    private ImageView doneButton, backButton;
    private TextView skipButton;
    private Bitmap bitmap;
    /**
     * This is read once from the intent in onCreate; true selects the main-flow navigation in
     * onClick and onBackPressed.
     */
    private Boolean isFromMain = false;
    private int screenHeight,screenWidth;
    private Uri imageUri;
    private File tempFile;

    private void setupAd(){
        RelativeLayout adcontainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(),adcontainer);
    }

    /**
     * Both sources end as a mutable ARGB_8888 copy passed through AppUtils.resizeBitmap with 750.
     * That bitmap is both shown and saved by Skip.
     */
    private void loadImage() {
        DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // A URI from AppUtils takes precedence. A read failure shows an error toast and closes the
        // screen before anything is shown.
        if(AppUtils.cropUri != null) {
            imageUri = AppUtils.cropUri;
            try {
                bitmap = BitmapUtils.decodeUri(getApplicationContext(),imageUri, screenHeight);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.read_error));
                finish();
                return;
            }
        }
        else {
            String fileName = "ivTempBackgroung.jpg";
            // The same file name is looked up on external storage when it is mounted, else in the
            // app's files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                tempFile = new File(Environment.getExternalStorageDirectory(), fileName);
            }else{
                tempFile = new File(getFilesDir(), fileName);
            }

            bitmap = BitmapUtils.decodeSampledFile(tempFile, screenHeight, screenWidth);
            // On this path the bitmap is turned by its EXIF rotation after decoding.
            bitmap = BitmapUtils.applyExifRotation(tempFile,bitmap);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        }
        bitmap = AppUtils.resizeBitmap(bitmap,750);
        cropView.setImageBitmap(bitmap);
    }

    void findViews(){
        cropView = findViewById(R.id.cropImageView);
        // A 1:1 ratio makes every crop square.
        cropView.setAspectRatio(1, 1);

        doneButton = findViewById(R.id.done);
        skipButton = findViewById(R.id.skip);
        backButton = findViewById(R.id.back);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void readIntentExtras(){
        isFromMain = getIntent().getBooleanExtra("isFromMain",false);
    }

    @Override
    protected void onDestroy() {
        // The keep-screen-on flag is cleared in pause, stop and destroy, so the screen may sleep
        // once the activity leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // From the main flow, back goes to StartActivity with CLEAR_TOP, which drops the
        // activities above it; otherwise this screen just closes.
        if(isFromMain){
            Intent openMainActivity = new Intent(CropActivity.this, StartActivity.class);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithTransition(openMainActivity);
        }
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_crop);
        readIntentExtras();
        findViews();
        setupListeners();
        loadImage();
        setupAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.skip:
                // Skip adds the whole image, as loaded, where Done adds the crop.
                AppState.finalFramePaths.add(AppUtils.saveBitmap(bitmap).getAbsolutePath());
                if(isFromMain){
                    // The shared URI is cleared so a later crop screen does not reload the same
                    // image.
                    AppUtils.cropUri = null;
                    Intent intent = new Intent(CropActivity.this,EditorActivity.class);
                    intent.putExtra("isFromMain",true);
                    startActivityWithTransition(intent);
                }
                else
                    setResult(RESULT_OK,new Intent());

                finish();
                break;
            case R.id.back:

                if(isFromMain){
                    Intent openMainActivity = new Intent(CropActivity.this, StartActivity.class);
                    openMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityWithTransition(openMainActivity);
                }
                finish();
                break;
            case R.id.done:
                // getCroppedImage supplies the square selected in cropView, and the saved file's
                // path joins the shared frame list before leaving.
                File file = AppUtils.saveBitmap(cropView.getCroppedImage());
                AppState.finalFramePaths.add(file.getAbsolutePath());
                if(isFromMain){
                    AppUtils.cropUri = null;
                    Intent intent = new Intent(CropActivity.this,EditorActivity.class);
                    intent.putExtra("isFromMain",true);
                    startActivityWithTransition(intent);
                    finish();
                }
                else {
                    // Unlike Skip, Done clears the shared URI on both exits.
                    AppUtils.cropUri = null;
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
                break;
        }
    }
}
