/*
 * Plays a finished video or a set of them, lets the user step through them with the player's
 * buttons or a horizontal thumbnail strip, share them all, or delete their output folder, then
 * returns to the start screen or the creation list. AppUtils.videoPathList is the shared state:
 * the player, the strip and the share action all read that list. position and two parallel flag
 * lists track the current item. onCreate runs initViews before the click listeners and ads.
 * Deletion goes from a confirm dialog to a background task, then clears the shared list and leaves
 * through the back button.
 */
package wa.vdostatus.maker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.FileUtils;

import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;

public class FinalVideoActivity extends BaseActivity implements EasyVideoCallback, ActionListener {
    /**
     * Index of the playing video in videoPaths. The step handlers and strip taps move it, and it
     * stays within 0..size-1 after each handler returns.
     */
    private int position;
    /**
     * Portrait player size, recorded once by the layout listener in initViews and reused when
     * rotating back from landscape; both are 0 until that first layout.
     */
    private int videoHeight;
    private int videoWidth;
    private EasyVideoPlayer videoPlayer;
    private ImageView imgDeleteVideo;
    private ImageView ivBtnBack;
    private ImageView ivBtnSave;
    /**
     * Created in DeleteVideoTask.onPreExecute and dismissed in onPostExecute or restartRunnable,
     * each time after a showing check.
     */
    private ProgressDialog progressDialog = null;
    private RecyclerView recycleImages;
    private RelativeLayout layoutToolbar;
    private ImageListAdapter2 imageListAdapter;
    /**
     * initViews ends by pointing this at AppUtils.videoPathList itself, so any change to that
     * shared list is seen here.
     */
    private List<String> videoPaths;
    private Context context = this;
    /**
     * Dismisses any progress dialog and restarts at StartActivity. It reads handler only when it
     * runs, so being declared before handler's initializer does no harm.
     */
    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Drops any further posts of this same runnable still queued on handler, so it runs
            // only once.
            FinalVideoActivity.this.handler.removeCallbacks(FinalVideoActivity.this.restartRunnable);
            Intent intent = new Intent(FinalVideoActivity.this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            FinalVideoActivity.this.startActivity(intent);
            FinalVideoActivity.this.finish();
        }
    };
    private Handler handler = new Handler();
    private ImageView ivMyCreation;
    /**
     * Read from the "IS_FROM_CREATION" extra. It picks where back leaves to and hides the creation
     * button when true.
     */
    private boolean fromMyCreation = false;
    /** Set once the videos are deleted: back then leaves even in landscape. */
    private boolean videosDeleted;
    private List<String> myImageList = new ArrayList<>();
    /**
     * Parallel to myImageList, one entry per video. In positionList, false marks the selected
     * item. In borderViewList, false marks the item drawn without a border. The handlers flip the
     * single false entry back to true before marking the new index.
     */
    private List<Boolean> positionList = new ArrayList<>();
    private List<Boolean> borderViewList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Both branches rotate to portrait first when in landscape, unless the videos were
        // deleted. Only the start-screen branch clears the shared selection; the creation-list
        // branch keeps it.
        if (this.fromMyCreation) {
            if (!videosDeleted && AppUtils.getScreenOrientation(FinalVideoActivity.this.context) == Configuration.ORIENTATION_LANDSCAPE) {
                FinalVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            // Playback is stopped before navigating so the video does not keep playing while the
            // next screen opens.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stop();
            }
            Intent intent = new Intent(this, MyCreationActivity.class);
            // CLEAR_TOP removes activities above the target in its task, so back from there does
            // not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitial();
            finish();
        } else {

            if (!videosDeleted && AppUtils.getScreenOrientation(FinalVideoActivity.this.context) == Configuration.ORIENTATION_LANDSCAPE) {
                FinalVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stop();
            }

            // Clearing the shared list means the next flow from the start screen begins with no
            // selected videos.
            AppUtils.selectedVideoPath = "";
            AppUtils.videoPathList.clear();

            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitial();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Landscape plays fullscreen without the toolbar; portrait restores the measured player size
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutToolbar.setVisibility(View.GONE);
            // Each branch sets one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN and clears the
            // other so they never both apply.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutToolbar.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Before the first layout both sizes are 0, so rotating back that early gives the
            // player a 0 by 0 frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.videoWidth, this.videoHeight);
            layoutParams.gravity = Gravity.CENTER;
            videoPlayer.setLayoutParams(layoutParams);
        }
    }

    private void setUpImageList() {
        this.myImageList.clear();
        this.positionList.clear();
        this.borderViewList.clear();
        this.myImageList = AppUtils.videoPathList;
        // For three paths this builds positionList [T,T,T] and borderViewList [F,T,T], so the
        // first thumbnail starts without a border while no item is yet marked selected.
        for (int i = 0; i < this.myImageList.size(); i++) {
            this.positionList.add(true);
            if (i == 0) {
                this.borderViewList.add(false);
            } else {
                this.borderViewList.add(true);
            }
        }
        Log.e("myImageList Size", "" + this.myImageList.size());
        this.imageListAdapter = null;
        // The adapter is given these list objects. The step and tap handlers change them in place
        // and then call notifyDataSetChanged to redraw.
        this.imageListAdapter = new ImageListAdapter2(this, this.myImageList, this.positionList, this.borderViewList);
        // Thumbnail taps come back through onAction.
        this.imageListAdapter.setClickListener(this);
        this.recycleImages.setAdapter(this.imageListAdapter);
    }

    private void initViews() {
        this.videoPlayer = findViewById(R.id.player);
        this.videoPlayer.setCallback(this);
        FrameLayout frameLayout = findViewById(R.id.frame_after_complete);
        ImageView imageView = findViewById(R.id.after_complete_background);
        this.ivMyCreation = findViewById(R.id.MyCreation_Iv);
        ImageView btnRestart = findViewById(R.id.btnRestart);
        ImageView btnPrevious = findViewById(R.id.btnPrevious);
        ImageView btnNext = findViewById(R.id.btnNext);
        TextView textView = findViewById(R.id.Titaltext);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.montserratbold));
        Intent intent = getIntent();
        if (intent.hasExtra("videourl")) {
            intent.getStringExtra("videourl");
            this.position = getIntent().getIntExtra("pos", 0);
            Log.d("arrayvideo122_real", String.valueOf(this.position));
            this.videoPaths = intent.getStringArrayListExtra("videoArray");

        } else {
            // The shared list is empty when the process was recreated: the video the editor
            // named is played alone.
            String named = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (AppUtils.videoPathList.isEmpty() && named != null) {
                AppUtils.videoPathList.add(named);
            }
            this.position = 0;
        }
        if (getIntent().getExtras() != null) {
            // With no extras at all, fromMyCreation keeps its default of false and the creation
            // button keeps its layout visibility.
            this.fromMyCreation = getIntent().getBooleanExtra("IS_FROM_CREATION", false);
            if (this.fromMyCreation) {
                ivMyCreation.setVisibility(View.INVISIBLE);
            } else {
                ivMyCreation.setVisibility(View.VISIBLE);
            }
        }
        // From here both branches share one source list. The first path is always the initial
        // video, whatever position was read above.
        this.videoPaths = AppUtils.videoPathList;
        this.videoPlayer.setThemeColor(Color.parseColor("#EF3E23"));
        this.videoPlayer.setSource(Uri.parse(this.videoPaths.get(0)));
        this.layoutToolbar = findViewById(R.id.layoutToolbar);
        this.ivBtnSave = findViewById(R.id.ivBtnSave);
        this.imgDeleteVideo = findViewById(R.id.imgDeleteVideo);
        this.ivBtnBack = findViewById(R.id.ivBtnBack);
        // The else-if means a one-item list with position 0 hides only the previous button here.
        if (this.position == 0) {
            this.videoPlayer.hidePreviousButton();
        } else if (this.position == this.videoPaths.size() - 1) {
            this.videoPlayer.hideNextButton();
        }
        // Without "videourl", both step buttons are hidden, so single-video mode offers no
        // stepping from the player.
        if (!intent.hasExtra("videourl")) {
            this.videoPlayer.hideNextButton();
            this.videoPlayer.hidePreviousButton();
        }
        // Remember the portrait player size once it has been laid out
        this.videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FinalVideoActivity.this.videoHeight = FinalVideoActivity.this.videoPlayer.getHeight();
                FinalVideoActivity.this.videoWidth = FinalVideoActivity.this.videoPlayer.getWidth();
                // Removing the listener keeps later layouts, such as the fullscreen landscape one,
                // from overwriting the recorded portrait size.
                FinalVideoActivity.this.videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        this.recycleImages = findViewById(R.id.recycleImages);
        this.recycleImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Must run after recycleImages is found and given its horizontal layout manager, since it
        // sets the adapter on that view.
        setUpImageList();
    }

    private void showBanner() {
        RelativeLayout adViewContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adViewContainer);
    }

    private void loadStartAppAd() {
        getBaseActivity();
        AdHelper.loadStartAppAd(FinalVideoActivity.this);

    }

    private void setupClickListeners() {
        this.ivMyCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In landscape this tap only rotates the screen and keeps the shared selection.
                if (AppUtils.getScreenOrientation(FinalVideoActivity.this.context) == Configuration.ORIENTATION_LANDSCAPE) {
                    FinalVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                // Leaving for the creation list in portrait drops the shared selection, unlike the
                // back path to the same screen.
                AppUtils.selectedVideoPath = "";
                AppUtils.videoPathList.clear();

                if (FinalVideoActivity.this.videoPlayer != null && FinalVideoActivity.this.videoPlayer.isPlaying()) {
                    FinalVideoActivity.this.videoPlayer.pause();
                    FinalVideoActivity.this.videoPlayer.stop();
                }

                Intent intent = new Intent(FinalVideoActivity.this, MyCreationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityWithTransition(intent);
                showInterstitial();
                finish();
            }
        });
        this.ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinalVideoActivity.this.onBackPressed();
            }
        });
        this.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the dialog means a cancelled delete leaves the video paused
                // rather than playing.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }

                FinalVideoActivity.this.showDeleteDialog();
            }
        });
        this.ivBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("", "==== share ====");

                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }

                // Sends every path in the shared list as a stream through the app's FileProvider; an
                // empty list still opens the chooser with no attachments.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < AppUtils.videoPathList.size(); i++) {
                        // FileProvider.getUriForFile throws when a path lies outside the
                        // provider's configured roots. The catch then skips putting EXTRA_STREAM,
                        // so the chooser opens with no attachments even if other paths were valid.
                        uris.add(FileProvider.getUriForFile(FinalVideoActivity.this, "wa.vdostatus.maker.provider", new File(AppUtils.videoPathList.get(i))));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The generic video type lets any app that accepts videos appear in the chooser.
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
            }
        });
    }

    private void showInterstitial() {
        getBaseActivity();
        AdHelper.showStartAppInterstitial(FinalVideoActivity.this);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(R.string.delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The task runs only on confirmation; cancelling just closes the dialog.
                new DeleteVideoTask().execute();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackNavigation() {
        // ActionListener callback, handled the same way as the system back button.
        onBackPressed();
    }

    /**
     * Deletes the external-storage folder app_folder_name/FinalVideos/<path>; each file goes
     * through AppUtils.removeFromMediaStore with the content resolver before the folder itself is
     * removed.
     */
    public boolean deleteFolderFiles(String path) {
        try {
            // For a folder name "abc" this becomes <external
            // storage>/<app_folder_name>/FinalVideos/abc. The method runs on DeleteVideoTask's
            // background thread.
            path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/FinalVideos/" + path;
            File folder = new File(path);
            // listFiles returns null for a missing folder or one that is not a directory; the loop
            // then throws and the catch below logs it and reports the failure.
            File[] files = folder.listFiles();
            // An empty folder skips the loop and is still deleted. True is returned only when
            // every step finishes without throwing.
            for (File file : files) {
                AppUtils.removeFromMediaStore(getContentResolver(), file);
            }
            FileUtils.deleteDirectory(folder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display awake while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initViews needs the inflated layout, and setupClickListeners needs the views initViews
        // found, so this order must stay.
        setContentView(R.layout.activity_final_video);
        initViews();

        setupClickListeners();
        showBanner();
        loadStartAppAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pausing when the activity leaves the screen keeps audio from continuing in the
        // background.
        this.videoPlayer.pause();
        super.onStop();
    }

    @Override
    public void onPreviousVideo(ImageButton pre) {
        // false in either list marks the current item.
        // The index is only used when it is still at least zero after the step.
        this.position--;
        // Example: at position 1 of three, this steps to 0, restores the previously false entries,
        // marks index 0 and loads the first path. At position 0 the step gives -1, which is reset
        // to 0 with nothing changed.
        if (this.position >= 0) {
            int i = 0;
            while (true) {
                if (i >= this.positionList.size()) {
                    break;
                } else if (!this.positionList.get(i)) {
                    this.positionList.set(i, true);
                    break;
                } else {
                    i++;
                }
            }
            this.positionList.set(this.position, false);
            int j = 0;
            while (true) {
                if (j >= this.borderViewList.size()) {
                    break;
                } else if (!this.borderViewList.get(j)) {
                    this.borderViewList.set(j, true);
                    break;
                } else {
                    j++;
                }
            }
            this.borderViewList.set(this.position, false);
            this.imageListAdapter.notifyDataSetChanged();
            this.videoPlayer.setSource(Uri.parse(this.videoPaths.get(this.position)));
        } else {
            this.position = 0;
        }
        // The passed previous button is made visible only in multi-video mode.
        if (!getIntent().hasExtra("videourl")) {
            pre.setVisibility(View.VISIBLE);
        }
        if (this.position == 0) {
            this.videoPlayer.hidePreviousButton();
        }
        // After any backward step, unless at the last index, the next button is shown again.
        if (this.position != this.videoPaths.size() - 1) {
            this.videoPlayer.showNextButton();
        }
    }

    @Override
    public void onVideoPrepared(EasyVideoPlayer easyVideoPlayer, Uri uri) {
        // Starts playback as soon as any source, including one set by a step or tap, is prepared.
        easyVideoPlayer.start();
    }

    @Override
    public void onPreparing(EasyVideoPlayer easyVideoPlayer) {
    }

    @Override
    public void onVideoComplete(EasyVideoPlayer easyVideoPlayer, ImageButton replay, ImageButton pre, ImageButton next) {
        this.videoPlayer = easyVideoPlayer;
        // Resets the player's static started flag and swaps in the restart icon so the user can
        // replay from the shown controls.
        EasyVideoPlayer.isPlaybackStarted = false;
        replay.setImageResource(R.drawable.ic_restart_svg);
        easyVideoPlayer.showControls();
    }

    @Override
    public void onCompletion(EasyVideoPlayer easyVideoPlayer) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer easyVideoPlayer) {
    }

    @Override
    public void onRetry(EasyVideoPlayer easyVideoPlayer, Uri uri) {
    }

    @Override
    public void onPlayerReady(EasyVideoPlayer easyVideoPlayer) {
        // Controls are enabled and shown as soon as the player reports ready.
        easyVideoPlayer.enableControls(true);
        easyVideoPlayer.showControls();
    }

    @Override
    public void onAction(int position, View view, String path, boolean flag) {
        int id = view.getId();
        // Only taps on the thumbnail image are handled; other views from the adapter are ignored.
        if (id == R.id.civRowMyImage) {
            // Clear the previous selection and mark the tapped item as selected
            int j = 0;
            while (true) {
                if (j >= this.positionList.size()) {
                    break;
                } else if (!this.positionList.get(j)) {
                    this.positionList.set(j, true);
                    break;
                } else {
                    j++;
                }
            }
            this.positionList.set(position, false);
            int k = 0;
            while (true) {
                if (k >= this.borderViewList.size()) {
                    break;
                } else if (!this.borderViewList.get(k)) {
                    this.borderViewList.set(k, true);
                    break;
                } else {
                    k++;
                }
            }
            this.borderViewList.set(position, false);
            this.imageListAdapter.notifyDataSetChanged();
            // The step buttons count on from the tapped video.
            this.position = position;
            // myImageList is the same shared list as videoPaths, so the tapped index names the
            // same video the step handlers use.
            this.videoPlayer.setSource(Uri.parse(this.myImageList.get(position)));
        }
    }

    @Override
    public void onPlayerError(EasyVideoPlayer easyVideoPlayer, Exception exception) {
    }

    @Override
    public void onPaused(EasyVideoPlayer easyVideoPlayer) {
    }

    @Override
    public void onNextVideo(ImageButton pre) {
        // Example: three videos at position 0 with positionList [T,T,T] and borderViewList
        // [F,T,T]. Position becomes 1, no false is found in positionList, and index 1 is marked,
        // giving [T,F,T]. The border at index 0 is restored and index 1 cleared, also giving
        // [T,F,T].
        this.position++;
        if (this.position < this.videoPaths.size()) {
            int i = 0;
            while (true) {
                if (i >= this.positionList.size()) {
                    break;
                } else if (!this.positionList.get(i)) {
                    this.positionList.set(i, true);
                    break;
                } else {
                    i++;
                }
            }
            this.positionList.set(this.position, false);
            int j = 0;
            while (true) {
                if (j >= this.borderViewList.size()) {
                    break;
                } else if (!this.borderViewList.get(j)) {
                    this.borderViewList.set(j, true);
                    break;
                } else {
                    j++;
                }
            }
            this.borderViewList.set(this.position, false);
            this.imageListAdapter.notifyDataSetChanged();
            this.videoPlayer.setSource(Uri.parse(this.videoPaths.get(this.position)));
        } else {
            // Stepping past the end clamps back to the last index and leaves the flags and source
            // unchanged.
            this.position = this.videoPaths.size() - 1;
        }

        // After any forward step the previous button is shown; the next button is hidden on
        // reaching the last index.
        pre.setVisibility(View.VISIBLE);
        if (this.position == this.videoPaths.size() - 1) {
            this.videoPlayer.hideNextButton();
        }
    }

    /**
     * The raw AsyncTask type makes doInBackground return a boxed Boolean, which onPostExecute
     * casts back.
     */
    private class DeleteVideoTask extends AsyncTask {
        private DeleteVideoTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work. The dialog cannot be cancelled, so
            // the user waits for the result.
            FinalVideoActivity.this.progressDialog = new ProgressDialog(FinalVideoActivity.this, R.style.AlertDialogTheme);
            FinalVideoActivity.this.progressDialog.setMessage(FinalVideoActivity.this.getResources().getString(R.string.deleting_video));
            FinalVideoActivity.this.progressDialog.setCancelable(false);
            FinalVideoActivity.this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Log.e("folderName ", " " + AppUtils.finalVideoFolderName);
            // The folder named by AppUtils.finalVideoFolderName is the one removed.
            return FinalVideoActivity.this.deleteFolderFiles(AppUtils.finalVideoFolderName);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On failure a toast is shown and the activity stays, with the shared list and
            // videosDeleted unchanged.
            if (!(Boolean) result) {
                AppUtils.showToast(getString(R.string.something_went_wrong_message), FinalVideoActivity.this);
                return;
            }
            AppUtils.selectedVideoPath = "";
            AppUtils.videoPathList.clear();
            // Leaves through the back button's handler, so the target depends on fromMyCreation;
            // it leaves in landscape too.
            videosDeleted = true;
            ivBtnBack.performClick();
        }
    }
}
