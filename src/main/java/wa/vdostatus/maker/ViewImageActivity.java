/*
 * Shows one image file full screen and lets the user share it, delete it, or leave for the
 * creations list or the start screen. onCreate reads the path and a from-creation flag from the
 * launching intent, binds the views and wires the buttons. The flag then picks where back and
 * delete lead, and it hides the creations button. Each share button wraps the same file in a
 * FileProvider content URI and sends an ACTION_SEND chooser. All but the generic share are limited
 * by package to one app. Leaving the screen starts the target with NEW_TASK and CLEAR_TOP, tries
 * an interstitial, then finishes.
 */
package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.ads.InterstitialAd;

import java.io.File;

import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.TouchImageView;

public class ViewImageActivity extends BaseActivity {

    /**
     * Set from the IS_FROM_CREATION extra. True sends back and delete to MyCreationActivity and
     * hides the creations button; false sends them to StartActivity.
     */
    private boolean fromCreation = false;
    /**
     * File path from the image_Path extra. It is parsed as a URI for display and wrapped again as
     * a File for deletion.
     */
    private String imagePath;
    /**
     * Built in loadImage and read by every share listener at click time, so loadImage must have
     * run before any share button is tapped.
     */
    private File imageFile;

    private TouchImageView touchImage;

    private ImageView backButton;
    private ImageView myCreationButton;
    private ImageView deleteButton;
    private ImageView whatsappButton;
    private ImageView moreButton;
    private ImageView twitterButton;
    private ImageView facebookButton;
    private ImageView instagramButton;
    
    /**
     * Read only by showInterstitialAd, which skips a null value.
     */
    private InterstitialAd interstitialAd;

    /**
     * Bundle.getBoolean returns false when IS_FROM_CREATION is absent, so a missing flag takes the
     * StartActivity path.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("image_Path");
        fromCreation = extras.getBoolean("IS_FROM_CREATION");
    }

    /**
     * Needs setContentView to have run first; otherwise every lookup returns null and the listener
     * setup fails.
     */
    private void bindViews() {
        backButton = findViewById(R.id.Back_Iv);
        myCreationButton = findViewById(R.id.MyCreation_Iv);
        deleteButton = findViewById(R.id.ivDelete);
        touchImage = findViewById(R.id.ViewImage_Iv);
        whatsappButton = findViewById(R.id.Whatsapp);
        moreButton = findViewById(R.id.more);
        twitterButton = findViewById(R.id.twitter);
        facebookButton = findViewById(R.id.fb);
        instagramButton = findViewById(R.id.insta);
    }

    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    private void loadStartAppAd() {
        getBaseActivity();
        AdHelper.loadStartAppAd(this);
    }

    private void updateMyCreationVisibility() {
        if (fromCreation) {
            myCreationButton.setVisibility(View.GONE);
        } else {
            myCreationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps imageFile for the share buttons, while the view itself is fed the path through
     * Uri.parse.
     */
    private void loadImage() {
        imageFile = new File(imagePath);
        if (imagePath != null) {
            touchImage.setImageURI(Uri.parse(imagePath));
        }
    }

    private void applyCustomFont() {
        TextView textView = findViewById(R.id.Edittext_tv);
        // Loads the typeface from the app's assets on each call, so a missing fonts/2.ttf makes
        // createFromAsset throw here, during onCreate.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/2.ttf"));
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Generic share: no package is set, so the chooser lists every app that accepts an
                // image/jpg stream. Unlike the other share buttons, this one catches no
                // ActivityNotFoundException.
                String appName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The authority string must match the provider declared in the manifest, and the
                // file must lie under one of that provider's configured paths; otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this, "wa.vdostatus.maker.provider", imageFile);
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivityWithTransition(Intent.createChooser(shareIntent, "Share Image"));
            }
        });

        myCreationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ViewImageActivity.this, MyCreationActivity.class);
                // CLEAR_TOP reuses a MyCreationActivity already in the task and drops the screens
                // above it; finish then removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityWithTransition(intent);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDelete();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String appName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this, "wa.vdostatus.maker.provider", imageFile);
                // setPackage limits the send to WhatsApp. If nothing can take it, the
                // ActivityNotFoundException becomes a toast instead of a crash.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    startActivityWithTransition(Intent.createChooser(shareIntent, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.whats_app_have_not_been_installed));
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String appName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this, "wa.vdostatus.maker.provider", imageFile);
                shareIntent.setType("image/jpg");
                // Same pattern as WhatsApp, with the Facebook package and its own not-installed
                // toast.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    startActivityWithTransition(Intent.createChooser(shareIntent, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.facebook_have_not_been_installed));
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String appName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this, "wa.vdostatus.maker.provider", imageFile);
                shareIntent.setType("image/jpg");
                // Same pattern, with the Instagram package and its own toast.
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    startActivityWithTransition(Intent.createChooser(shareIntent, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.instagram_have_not_been_installed));
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String appName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this, "wa.vdostatus.maker.provider", imageFile);
                shareIntent.setType("image/jpg");
                // Same pattern, with the Twitter package and its own toast.
                shareIntent.setPackage("com.twitter.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    startActivityWithTransition(Intent.createChooser(shareIntent, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.twitter_have_not_been_installed));
                }
            }
        });
    }

    /**
     * Shows the interstitial only when one exists, has loaded and is not invalidated; otherwise it
     * does nothing. Callers can therefore call it unconditionally before finishing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();
        }
    }

    /**
     * Asks before deleting. Yes deletes the image and then leaves for the screen that fromCreation
     * picks; No only cancels the dialog and keeps the image on screen.
     */
    private void confirmDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.confirm_delete);
        alertDialogBuilder.setMessage(R.string.delte_file_warning_message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // deleteImage runs first, so the file is already gone, and its own
                // MyCreationActivity start is issued before the branch below starts its target.
                deleteImage();
                if (fromCreation) {
                    Intent intent = new Intent(ViewImageActivity.this, MyCreationActivity.class);
                    // Same flag pair as the creations button.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityWithTransition(intent);
                    showInterstitialAd();
                    finish();
                } else {
                    Intent intent = new Intent(ViewImageActivity.this, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityWithTransition(intent);
                    showInterstitialAd();
                    finish();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Deletes through a fresh File of imagePath only when that file exists, then passes it to
     * AppUtils.removeFromMediaStore. The success toast and the MyCreationActivity start happen
     * even when the file was already missing.
     */
    public void deleteImage() {
        getApplicationContext().getResources().getString(R.string.app_name);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            imageFile.delete();
            AppUtils.removeFromMediaStore(getApplicationContext().getContentResolver(), imageFile);
        }
        showToast(getString(R.string.deleted_successfully));
        startActivityWithTransition(new Intent(getApplicationContext(), MyCreationActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so back always starts a fresh
        // navigation to the chosen screen rather than returning to whatever lay below.
        if (fromCreation) {
            Intent intent = new Intent(this, MyCreationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityWithTransition(intent);
            showInterstitialAd();
            finish();
            return;
        }
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityWithTransition(intent);
        showInterstitialAd();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. setContentView comes before bindViews, readIntentExtras before
        // loadImage and updateMyCreationVisibility, and bindViews before the font and listener
        // setup.
        super.onCreate(savedInstanceState);
        getBaseActivity();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_view_image_);

        readIntentExtras();
        bindViews();
        applyCustomFont();
        setClickListeners();
        loadImage();
        updateMyCreationVisibility();
        loadAdBanner();
        loadStartAppAd();
    }

    @Override
    protected void onDestroy() {
        // Clearing FLAG_KEEP_SCREEN_ON in onPause, onStop and onDestroy lets the screen sleep once
        // this activity leaves the foreground; clearing a flag that is not set has no effect.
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
}
