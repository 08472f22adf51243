/*
 * Shows a full-screen preview of the first image in AppState.finalFramePaths and lets the user
 * either go on to EditorActivity or go back to StartActivity. onCreate binds the views and
 * listeners, decodes the image into the main ImageView, and then loads the banner and interstitial
 * ads. Both exits start the next activity with NEW_TASK and CLEAR_TOP, show the interstitial and
 * finish this one. Only the back path empties the shared frame list.
 */
package wa.vdostatus.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;

import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.f.BitmapUtils;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;

public class PreviewCameraActivity extends BaseActivity {
    private ImageView backButton;
    private ImageView mainImageView;
    private AppState appState;
    private ImageView saveButton;

    private void loadInterstitialAd() {
        AdHelper.loadStartAppAd(this);
    }

    private void loadBackgroundPreview() {
        File imageFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageFile = new File(Environment.getExternalStorageDirectory(), "ivTempBackgroung.jpg");
        } else {
            imageFile = new File(getFilesDir(), "ivTempBackgroung.jpg");
        }

        // Needs at least one entry in the shared image paths, or get(0) throws. The image is
        // decoded to AppState.maxWidth by maxHeight.
        Bitmap decodedBitmap = BitmapUtils.decodeSampledFile(new File(AppState.finalFramePaths.get(0)), AppState.maxWidth, AppState.maxHeight);
        // The same first path is passed again along with the decoded bitmap. The ImageView shows
        // the bitmap this call returns, not the decoded one.
        Bitmap rotatedBitmap = BitmapUtils.applyExifRotation(new File(AppState.finalFramePaths.get(0)), decodedBitmap);
        mainImageView.setImageBitmap(rotatedBitmap);
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any sample picked earlier and pairs with the fromsample extra of false,
                // so the editor is opened with no sample selected.
                AppUtils.selectedSample = null;
                Intent intent = new Intent(PreviewCameraActivity.this, EditorActivity.class);
                intent.putExtra("fromsample", false);
                // If an EditorActivity is already in the task, CLEAR_TOP closes the activities
                // above it rather than stacking a new one over them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The interstitial is requested after the editor is started and before finish, in
                // the same order the back path uses.
                showInterstitialAd();
                finish();
            }
        });
    }

    private void showInterstitialAd() {
        AdHelper.showStartAppInterstitial(this);
    }

    private void bindViews() {
        appState = AppState.getInstance();
        mainImageView = findViewById(R.id.MainImage_Iv);
        backButton = findViewById(R.id.Back_Iv);
        saveButton = findViewById(R.id.Save_Iv);

        TextView titleText = findViewById(R.id.Titaltext);
        TextView tvTemp = findViewById(R.id.TxtivTemp);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.montserratbold);
        Typeface fontNormal = ResourcesCompat.getFont(this, R.font.montserrat);

        titleText.setTypeface(typeface);
        tvTemp.setTypeface(fontNormal);
    }

    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity leaves through StartActivity instead.
        // Back discards the picked frames, while the save path leaves them in place.
        AppState.finalFramePaths.clear();
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        showInterstitialAd();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        setContentView(R.layout.activity_preview_camera_);

        // bindViews must run first, because the listener setup and the preview both use the views
        // it assigns and would hit null fields otherwise.
        bindViews();
        setupClickListeners();
        loadBackgroundPreview();
        loadAdBanner();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // FLAG_KEEP_SCREEN_ON is cleared in onPause, onStop and onDestroy alike, so the screen may
        // turn off once this activity is no longer in front, whichever of them runs.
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, so the bars hide
        // again after a dialog or another window took focus and the system showed them.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
