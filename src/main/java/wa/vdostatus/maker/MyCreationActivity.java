/*
 * Lists the exported videos, grouped by subfolder of FinalVideos on external storage, in a grid
 * and lets the user share, open or delete each group. onCreate starts LoadCreationsTask, which
 * scans the folders on a background thread, builds CreationItem objects and sorts them. Its
 * onPostExecute then shows either the grid with a MyCreationsAdapter or the empty layout. The
 * adapter calls back through ItemActionListener: share sends the item's file through a
 * FileProvider Uri, open hands the video list and folder name to FinalVideoActivity through static
 * AppUtils fields, and delete asks for confirmation first. Back and Create both return to
 * StartActivity.
 */
package wa.vdostatus.maker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import wa.vdostatus.maker.adapters.MyCreationsAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.models.CreationItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;

public class MyCreationActivity extends BaseActivity {
    private GridView creationGrid;
    private MyCreationsAdapter creationAdapter;
    /**
     * Filled on the background thread by LoadCreationsTask and read in onPostExecute on the main
     * thread.
     */
    private ArrayList<CreationItem> creations;
    private final Context context = this;
    private ImageView navBack;
    private Button createButton;
    private LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity();
        AppUtils.prepareActivity(this);

        setContentView(R.layout.activity_my_creation_);

        // Starting the task before initViews works because onPostExecute runs on the main thread,
        // which cannot handle it until onCreate has returned, so the grid and empty layout are
        // assigned by then.
        loadCreations();
        initViews();
        setupClickListeners();
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Looks up the views and applies the bold font to the title and Create button and the regular
     * font to the two empty-state texts.
     */
    private void initViews() {
        creationGrid = findViewById(R.id.MyCreationGrid_gd);
        navBack = findViewById(R.id.nav_back);
        createButton = findViewById(R.id.Create);
        emptyLayout = findViewById(R.id.ivTempLinear);
        TextView titleText = findViewById(R.id.Titaltext);
        TextView emptyText = findViewById(R.id.Text);
        TextView emptyHintText = findViewById(R.id.Text1);
        Typeface bold = ResourcesCompat.getFont(this, R.font.montserratbold);
        titleText.setTypeface(bold);
        createButton.setTypeface(bold);
        Typeface regular = ResourcesCompat.getFont(this, R.font.montserrat);
        emptyText.setTypeface(regular);
        emptyHintText.setTypeface(regular);
    }

    private void loadBannerAd() {
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        getBaseActivity();
        AdHelper.loadFacebookBanner(this, bannerContainer);
    }

    private void loadInterstitialAd() {
        getBaseActivity();
        AdHelper.loadFacebookInterstitial(this);
    }

    private void loadCreations() {
        new MyCreationActivity.LoadCreationsTask().execute();
    }

    private void setupClickListeners() {
        navBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Create goes back to StartActivity, clearing the activities above it, and closes
                // this screen.
                Intent intent = new Intent(MyCreationActivity.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                MyCreationActivity.this.startActivity(intent);
                finish();

            }
        });
    }

    private void destroyAds() {
        AdHelper.releaseAds();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, StartActivity is started explicitly; ads are released
        // last, after finish.
        Intent intent  = new Intent(MyCreationActivity.this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        destroyAds();
    }

    /**
     * Scans the creations off the main thread and builds the adapter afterwards on it.
     */
    class LoadCreationsTask extends AsyncTask<Void, Void, Boolean> {
        LoadCreationsTask() {}

        protected Boolean doInBackground(Void... params) {
            // The path is <external storage>/<app_folder_name>/FinalVideos, where the export saves.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + MyCreationActivity.this.getResources().getString(R.string.app_folder_name) + "/FinalVideos";
            // A new list replaces any earlier one each time the task runs.
            MyCreationActivity.this.creations = new ArrayList<>();
            File file = new File(path);
            File[] folders = file.listFiles();
            // listFiles returns null when the FinalVideos folder is missing, leaving the list
            // empty so the empty layout shows.
            if (folders != null) {
                Log.e("Size", "" + folders.length);
                for (int i = 0; i < folders.length; i++) {
                    // Each entry is listed again as a folder; a plain file gives null and is
                    // skipped, so only directories become creations.
                    File[] videoFiles = new File(file, folders[i].getName()).listFiles();
                    ArrayList<String> videoPaths = new ArrayList<>();
                    String thumb = "";
                    if (videoFiles != null) {
                        Log.e("sub Dir Size", "" + videoFiles.length);
                        for (int inner = 0; inner < videoFiles.length; inner++) {
                            // The extension check ignores case, so CLIP.MP4 counts as well as
                            // clip.mp4; other files are left out.
                            if (videoFiles[inner].getName().toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
                                Log.e("Actual Path", "" + videoFiles[inner].getAbsolutePath());
                                // The thumb is the first .mp4 of the listing.
                                if (thumb.isEmpty()){
                                    thumb=videoFiles[inner].getAbsolutePath();
                                }
                                videoPaths.add(videoFiles[inner].getAbsolutePath());
                            }
                        }
                        // A folder with no .mp4 files still becomes an item, with an empty thumb
                        // and an empty video list.
                        CreationItem item = new CreationItem(thumb, folders[i].getName(), videoPaths);
                        MyCreationActivity.this.creations.add(item);
                    }
                }
            }
            // Sorts by folder name in reverse, ignoring case: folders b, A, c end up as c, b, A.
            Collections.sort(MyCreationActivity.this.creations, new Comparator<CreationItem>() {
                

                public int compare(CreationItem o1, CreationItem o2) {
                    return o2.getFolderName().compareToIgnoreCase(o1.getFolderName());
                }
            });
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // Shows the grid or the empty layout.
            if (MyCreationActivity.this.creations.size() > 0) {
                MyCreationActivity.this.creationGrid.setVisibility(View.VISIBLE);
                MyCreationActivity.this.emptyLayout.setVisibility(View.GONE);
                creationAdapter = new MyCreationsAdapter(MyCreationActivity.this, MyCreationActivity.this.creations);
                MyCreationActivity.this.creationGrid.setAdapter(MyCreationActivity.this.creationAdapter);
                creationAdapter.setListener(new MyCreationsAdapter.ItemActionListener() {


                    @Override
                    public void onShare(int position) {
                        CreationItem item = creationAdapter.getFileItem(position);

                        File videoFile = new File(item.getPath());
                        String appName = getResources().getString(R.string.app_name);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        Uri uri = FileProvider.getUriForFile(context, "wa.vdostatus.maker.provider", videoFile);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Share Image"));

                    }

                    @Override
                    public void onOpen(int position) {
                        CreationItem item = creationAdapter.getFileItem(position);

                        Intent intent  = new Intent(context, FinalVideoActivity.class);
                        // The item's toString goes into image_Path; the video list and folder name
                        // travel in static AppUtils fields that are set before the activity
                        // starts.
                        intent.putExtra("image_Path", "" + item.toString());
                        intent.putExtra("IS_FROM_CREATION", true);
                        AppUtils.videoPathList=item.getVideoList();
                        AppUtils.finalVideoFolderName=item.getFolderName();

                        startActivity(intent);
                        // This screen closes once FinalVideoActivity is started.
                        finish();


                    }

                    @Override
                    public void onDelete(int position) {
                        // Deleting goes through a confirmation dialog instead of removing the item
                        // at once.
                        showDeleteDialog(position);
                    }
                });
                return;
            }
            // Reached only when the scan found no creations.
            creationGrid.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before removal; the positive button removes the item at index through the adapter.
     */
    private void showDeleteDialog(final int index) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Any other button leaves the item in place.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    creationAdapter.deleteItem(index);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.delete_photo_warning_message));
        builder.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener);
        builder.setNegativeButton(getResources().getString(R.string.no), dialogClickListener);
        builder.show();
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
}
