package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.adapters.ImageListAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.ImageItem;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.MarkerView;
import wa.vdostatus.maker.view.WaveformView;

public class EditorActivity extends BaseActivity implements ActionListener, StickerView.StickerListener, StickerImageView.StickerImageListener, ClipListener, MarkerView.MarkerListener, WaveformView.WaveformListener  {

    private ImageView cameraButton, galleryButton, addPhotoButton;
    private RecyclerView effectList;
    private ImageListAdapter effectHelper;
    private List<ImageItem> animationItems;
    private boolean clickEnabled;
    private String defaultWidth;
    private List<Boolean> animationFlags;
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private boolean autoSelectOnlineTrack;
    private AppState stickerManager;
    private String appFolderName;
    private LinearLayout frameTab, effectTab;
    private LinearLayout headerLayout;
    private int adCounter2, clickCount;
    private String mode;
    private StatusInfo musicData;
    private boolean isCancelled;
    private int durationSeconds;
    private OnlineMusicAdapter componentAdapter;
    private LocalMusicAdapter localMusicAdapter;
    private long duration;
    private int dragStartPosition;
    private ArrayList<StatusInfo> localMusicItems;
    private ArrayList<StatusInfo> downloadedItems;
    private RecyclerView fontRecyclerAlt, downloadedRecycler;
    private List<Boolean> componentFlags = new ArrayList<>();
    private RangeSeekBar seekBar;
    private int shortFact;
    private float paintSize;
    private int frameOffset;
    private ProgressDialog fetchDialog;

    /**
     * Downloads the track at position off the main thread behind a non-cancelable dialog. It
     * reloads audio afterwards only when the downloaded row differs from the previous selection.
     */
    private class MusicDownloadTask extends AsyncTask {
        ProgressDialog dialog;
        int position;
        int previousPosition;

        @Override
        protected Object doInBackground(Object[] params) {

            downloadAudio(position);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setTitle(getResources().getString(R.string.please_wait));
            dialog.setMessage(getString(R.string.downloading_music));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            seekBar.resetSelectedValues();
            dialog.dismiss();
            // The adapter's auto-select path passes -1 as the previous position, so the file just
            // downloaded is always loaded. A tap passes the adapter's last selected row, so
            // downloading that same row again skips the reload.
            if (previousPosition != position) {
                loadAudioFile();
            }
            previousPosition = position;
            isCancelled = true;
            try {
                componentAdapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        private MusicDownloadTask(int position, List<StatusInfo> musicItems, int pPosition, int id) {
            this.position = position;
            this.previousPosition = pPosition;
        }
    }

    /**
     * Parses a JSON body with a "result" array into animationItems and animationFlags, then
     * installs a new adapter on effectList.
     */
    private class StickerListCallback extends AsyncHttpResponseHandler {
        private String folderName;

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            loadingDialog2.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));
            Log.e("error", "error:" + error.getMessage());

        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog2.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            Log.e("len", "onSuccess" + content);

            // Null or empty content changes nothing here and does not dismiss loadingDialog2.
            if (content != null) {
                try {
                    if (content.length() > 0) {

                        // Both lists are cleared before parsing. A parse error part way through
                        // leaves them partly filled while effectList still holds the previous
                        // adapter.
                        animationItems.clear();
                        animationFlags.clear();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray stickerArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < stickerArray.length(); i++) {

                            JSONObject subCatObj = stickerArray.getJSONObject(i);

                            String catId = subCatObj.getString("id");
                            String imgLink = subCatObj.getString("wal_file_path");
                            // wal_file_path may carry several comma-separated paths. Each one
                            // becomes an element of the item's array.
                            String[] separated = imgLink.split(",");

                            for(int j=0;j<separated.length;j++){
                                // Only spaces are escaped. Any other character that is unsafe in a
                                // URL is passed through as is.
                                separated[j] = separated[j].replace(" ", "%20");
                            }

                            String thumb = subCatObj.getString("wal_file_thumb_path").replace(" ", "%20");
                            String subCatName = subCatObj.getString("wal_time");

                            ImageItem imageItem = new ImageItem(catId, folderName, separated, thumb, subCatName);
                            animationItems.add(imageItem);
                              // animationFlags runs parallel to animationItems by index. Only the
                              // first entry is false.
                              if (i == 0) {
                                animationFlags.add(i, false);
                            }
                            else {
                                animationFlags.add(i, true);
                            }
                        }

                        effectHelper =null;
                        effectHelper = new ImageListAdapter(EditorActivity.this, animationItems, animationFlags);
                        effectHelper.setOnItemClickListener(EditorActivity.this);
                        effectList.setAdapter(effectHelper);
                        loadingDialog2.dismiss();
                    }

                   } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog2.dismiss();
                }
            }
        }

        private StickerListCallback(final String name) {
            folderName = name;
        }
    }

    private ProgressDialog loadingDialog2;

    /**
     * Parses a JSON body with a "result" array into downloadedItems and shows the online music
     * list.
     */
    private class MusicListCallback extends AsyncHttpResponseHandler
    {

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            fetchDialog.dismiss();
            showToast(getResources().getString(R.string.something_went_wrong_message));

        }

        @Override
        public void onFinish() {
            super.onFinish();
            fetchDialog.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // Null or empty content leaves downloadedItems and fetchDialog untouched here.
            if (content != null) {
                try {
                    if (content.length() > 0) {
                        downloadedItems.clear();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray categoryArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject subCatObj = categoryArray.getJSONObject(i);
                            String status = subCatObj.getString("ring_name");
                            String imageUrl = subCatObj.getString("ring_file_thumb_path").replace(" ", "%20");
                            String file_duration = subCatObj.getString("ring_duration");
                            StatusInfo status_ = new StatusInfo();
                            status_.setPath(imageUrl);
                            // Slashes and backslashes become '_' because the title is used as a
                            // single file name component under the Music folder.
                            status_.setTitle(status.replace('/', '_').replace('\\', '_'));
                            // A non-numeric ring_duration throws here. The catch below then ends
                            // parsing, leaving downloadedItems holding only the entries before the
                            // bad one.
                            status_.setTimestamp(Long.parseLong(file_duration));
                            // The row text comes from the thumbnail field, which holds ring_name.
                            // The path holds the ring_file_thumb_path URL.
                            status_.setThumbnail(status);
                            // The duration field receives the list index i, not a length.
                            status_.setDuration(i);
                            downloadedItems.add(status_);

                        }

                        // Online mode is switched on only for a non-empty result. The flag must be
                        // set before setupOnlineList so that the first bind auto-selects a track.
                        if (downloadedItems.size() > 0) {
                            fontRecyclerAlt.setVisibility(View.GONE);
                            downloadedRecycler.setVisibility(View.VISIBLE);
                            autoSelectOnlineTrack = true;

                            setupOnlineList();

                            onMusicListLoaded();

                        } else {

                            showToast(getString(R.string.no_data_available));
                        }
                       fetchDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    fetchDialog.dismiss();
                }
            }
        }
    }

    public class LocalMusicLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected Void doInBackground(Void... params) {

            // This runs on a background thread. onPreExecute has already cleared the previous
            // list, and here the field is replaced by the query result.
            localMusicItems = queryAudioTracks();
            if (localMusicItems.size() > 0) {
                musicData = localMusicItems.get(0);
                mode = musicData.getPath();

            } else {
                // "record" marks that no local track was found. onPostExecute tests for exactly
                // this value.
                mode = "record";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Track 0 is taken again on the UI thread so the lists, visibility and loaded audio
            // all agree before onMusicListLoaded runs.
            if (!mode.equals("record")) {

                if (localMusicItems.size() > 0) {
                    musicData = localMusicItems.get(0);
                    mode = musicData.getPath();
                    fontRecyclerAlt.setVisibility(View.VISIBLE);
                    downloadedRecycler.setVisibility(View.GONE);
                    setupOfflineList();
                    loadAudioFile();
                    onMusicListLoaded();

                }
            } else {

                if (localMusicItems.size() > 0) {
                    showToast(getString(R.string.music_not_found_error));

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EditorActivity.this, R.style.AlertDialogTheme);
            dialog.setTitle("" + "Please wait");
            dialog.setMessage("" + "Loading music...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.show();
            // Clears the old list on the UI thread before the background query replaces the field.
            localMusicItems.clear();
        }

    }

    public class OnlineMusicAdapter extends RecyclerView.Adapter<OnlineMusicAdapter.RemoteMusicViewHolder> {

        private ArrayList<StatusInfo> musicItems = new ArrayList<StatusInfo>();

        int selectedId = 0;
        List<StatusInfo> originalItems;
        int selectedPosition = 0;

        @Override
        public RemoteMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.music_list_items, parent, false);
            RemoteMusicViewHolder viewHolder = new RemoteMusicViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RemoteMusicViewHolder holder, final int position) {

            holder.titleView.setText(musicItems.get(position).thumbnail);

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore further taps for two seconds
                    if (clickEnabled) {
                        clickEnabled = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                clickEnabled = true;
                            }
                        }, 2000);

                        durationSeconds = 0;

                        // The extension is read from downloadedItems and the title from the
                        // adapter's own copy, both by the same index. They line up only while
                        // downloadedItems keeps the order it had when this adapter was built.
                        String file = downloadedItems.get(position).getPath();
                        // The path must contain a '.', because lastIndexOf returns -1 otherwise
                        // and substring(-1) throws.
                        String ext = file.substring((file.lastIndexOf(".")));
                        Log.e("Extension", ext + "");
                        // This file path must be built exactly as in the auto-select branch and in
                        // selectRemoteTrack. Otherwise the existence check looks at a different
                        // file from the one that gets loaded.
                        File musicFile = new File(getFilesDir() + "/" + appFolderName + "/Music/" + musicItems.get(position).getTitle() + position + "." + ext);
                        if (!musicFile.exists()) {

                            selectedId = musicItems.get(position).getPosition();
                            for (int i = 0; i < musicItems.size(); i++) {
                                if (i == position) {
                                    musicItems.get(i).setFavorite(true);
                                } else {
                                    musicItems.get(i).setFavorite(false);
                                }
                            }

                            if(AppUtils.isNetworkAvailable(EditorActivity.this)){
                                new MusicDownloadTask(position, musicItems, selectedPosition, selectedId).execute();

                            }
                            else{
                                showToast(getResources().getString(R.string.no_internet_connection_with_emoji));

                            }
                        } else {


                            selectedId = musicItems.get(position).getPosition();
                            for (int i = 0; i < musicItems.size(); i++) {
                                if (i == position) {
                                    musicItems.get(i).setFavorite(true);
                                } else {
                                    musicItems.get(i).setFavorite(false);
                                }
                            }
                            seekBar.resetSelectedValues();
                            selectRemoteTrack(position);
                            isCancelled = true;
                            // RecyclerView can reject change notifications made while it is
                            // computing a layout. The call is wrapped so that an exception does
                            // not end the tap handling.
                            try {
                                notifyDataSetChanged();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }


                        }
                    }
                }
            });

            // Runs once, for the first row bound after a fresh online list, and then clears the
            // flag. Setting selectedPosition to -1 first makes selectRemoteTrack reload, because
            // no row index equals -1.
            if (autoSelectOnlineTrack) {
                selectedPosition = -1;
                String file = downloadedItems.get(position).getPath();
                String ext = file.substring((file.lastIndexOf(".")));
                Log.e("Extension", ext + "");
                File musicFile = new File(getFilesDir() + "/" + appFolderName + "/Music/" + musicItems.get(position).getTitle() + position + "." + ext);
                if (!musicFile.exists()) {
                    selectedId = musicItems.get(position).getPosition();
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (i == position) {
                            musicItems.get(i).setFavorite(true);
                        } else {
                            musicItems.get(i).setFavorite(false);
                        }
                    }
                    if(AppUtils.isNetworkAvailable(EditorActivity.this)){
                        new MusicDownloadTask(position, musicItems, selectedPosition, selectedId).execute();

                    }
                    else{
                        showToast(getResources().getString(R.string.no_internet_connection_with_emoji));

                    }
                } else {
                    selectedId = musicItems.get(position).getPosition();
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (i == position) {
                            musicItems.get(i).setFavorite(true);
                        } else {
                            musicItems.get(i).setFavorite(false);
                        }

                    }
                    seekBar.resetSelectedValues();
                    selectRemoteTrack(position);
                    isCancelled = true;
                    // This runs during binding, where RecyclerView may throw if notified. The
                    // exception is caught so that the bind can finish.
                    try {
                        notifyItemChanged(position);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                autoSelectOnlineTrack = false;
            }

            if (!musicItems.get(position).favorite) {
                holder.leftImageView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.leftImageView.setImageResource(R.drawable.pressed_music);
            }

        }

        @Override
        public int getItemCount() {
            return musicItems.size();
        }


        public class RemoteMusicViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public LinearLayout rowView;
            public ImageView leftImageView;

            public RemoteMusicViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.radioMusicName);
                rowView = (LinearLayout) itemView.findViewById(R.id.rowContainer);
                leftImageView = (ImageView) itemView.findViewById(R.id.leftimg);
            }
        }

        public OnlineMusicAdapter(ArrayList<StatusInfo> items) {
            // Only the list is copied. The StatusInfo objects are shared with downloadedItems, so
            // setFavorite here also changes the activity's items.
            musicItems.addAll(items);

            boolean flag = false;
            // Positions are assigned only when no item is already marked favorite. If one is,
            // getPosition keeps whatever values the items already carry.
            for (int n = 0; n < musicItems.size(); n++) {
                if (musicItems.get(n).favorite) {
                    flag = true;
                }
            }
            // Select the first track when none is selected yet
            if (!flag) {
                for (int i = 0; i < musicItems.size(); i++) {
                    if (i == 0) {
                        musicItems.get(i).setFavorite(true);
                    } else {
                        musicItems.get(i).setFavorite(false);
                    }
                    musicItems.get(i).setPosition(i);
                }
            }

            originalItems = new ArrayList<>();
            originalItems.addAll(musicItems);
        }

        public void selectRemoteTrack(final int position) {
            // A repeated tap on the selected row does not reload audio. selectedPosition starts at
            // 0 to match the first track, which the list load has already loaded.
            if (selectedPosition != position) {
                String file = downloadedItems.get(position).getPath();
                String ext = file.substring((file.lastIndexOf(".")));
                Log.e("Extension", ext + "");
                musicData = downloadedItems.get(position);
                // mode holds the full local path of the chosen downloaded track. loadAudioFile is
                // called right after it is set.
                mode = getFilesDir() + "/" + appFolderName + "/Music/"
                        + downloadedItems.get(position).getTitle() + position + "." + ext;

                loadAudioFile();
            }
            selectedPosition = position;
        }

    }

    public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.LocalMusicViewHolder> {

        private ArrayList<StatusInfo> musicItems;
        int selectedId;
        List<StatusInfo> originalItems;
        int selectedPosition = 0;

        @Override
        public LocalMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.music_list_items, parent, false);
            LocalMusicViewHolder viewHolder = new LocalMusicViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalMusicViewHolder holder, int position) {

            holder.titleView.setText(musicItems.get(position).thumbnail);

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore further taps for two seconds
                    if (clickEnabled) {
                        clickEnabled = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                clickEnabled = true;
                            }
                        }, 2000);
                        durationSeconds = 0;

                        selectedId = musicItems.get(position).getPosition();
                        for (int i = 0; i < musicItems.size(); i++) {
                            if (i == position) {
                                musicItems.get(i).setFavorite(true);
                            } else {
                                musicItems.get(i).setFavorite(false);
                            }
                        }
                        seekBar.resetSelectedValues();
                        selectLocalTrack(position);
                        isCancelled = true;
                        notifyDataSetChanged();
                    }
                }
            });

            if (!musicItems.get(position).favorite) {
                holder.leftImageView.setImageResource(R.drawable.unpressed_music);
            } else {
                holder.leftImageView.setImageResource(R.drawable.pressed_music);
            }

        }

        @Override
        public int getItemCount() {
            return musicItems.size();
        }


        public class LocalMusicViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public LinearLayout rowView;
            ImageView leftImageView;

            public LocalMusicViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.radioMusicName);
                rowView = (LinearLayout) itemView.findViewById(R.id.rowContainer);

                leftImageView = (ImageView) itemView.findViewById(R.id.leftimg);

            }
        }

        public LocalMusicAdapter(ArrayList<StatusInfo> items) {
            // Keeps the caller's list itself rather than a copy. The reset below therefore marks
            // item 0 as favorite in localMusicItems too, and renumbers it.
            musicItems = items;

            for (int m = 0; m < musicItems.size(); m++) {
                if (m == 0) {
                    musicItems.get(m).setFavorite(true);
                } else {
                    musicItems.get(m).setFavorite(false);
                }
                musicItems.get(m).setPosition(m);
            }

            originalItems = new ArrayList<>();
            originalItems.addAll(musicItems);
        }

        public void selectLocalTrack(final int position) {
            // Same rule as the online list: the audio is reloaded only when the row changes. Row 0
            // counts as already loaded.
            if (selectedPosition != position) {
                musicData = localMusicItems.get(position);
                mode = musicData.getPath();
                loadAudioFile();
            }
            selectedPosition = position;
        }

    }

}
