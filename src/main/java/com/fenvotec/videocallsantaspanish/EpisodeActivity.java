/*
 * Lists the episodes in a RecyclerView, marking each row by whether its video file is in internal
 * storage, is downloading, is free or is purchased, and starts a download or preview for a chosen
 * episode. onCreate must call loadEpisodeData first, because it loads EpisodeRepository and fills
 * the per-episode arrays and the adapter that later steps read. Download state lives in
 * DownloadManager's static fields (downloading, currentIndex, currentLabel, progress).
 * startDownload writes those fields and onBindViewHolder reads them on every rebind. onResume
 * rebinds all rows and starts a background refresh thread.
 */
package com.fenvotec.videocallsantaspanish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.DialogPreview;
import com.fenvotec.videocallsantaspanish.Popup.DownloadConfirmDialog;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.model.EpisodeItem;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpisodeActivity extends AppCompatActivity {

    /**
     * Set to this instance in onCreate so code outside the activity can reach it; it is never
     * cleared here.
     */
    public static Activity currentActivity;
    /**
     * Static, so it is shared by every instance: onStart sets it true and returnToMain sets it
     * false.
     */
    static boolean stackHidden;
    Cursor cursor;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    File episodeFile;
    /**
     * The per-episode arrays are parallel, so index i in each describes the row at list position
     * i. Each is sized to episodeCount in loadEpisodeData or setupCloseButton.
     */
    String[] episodeCodes;
    DownloadConfirmDialog[] episodePopups;
    String[] episodeIds;
    BaseApplication app;
    Bitmap[] thumbnails;
    String[] thumbnailNames;
    String[] episodeTags;
    EpisodeActivity.EpisodeAdapter adapter;
    RecyclerView recyclerView;
    int episodeCount;
    String[] episodeTitles;
    String[] episodeSubtitles;
    String[] thumbnailFiles;
    boolean[] newFlags;
    ImageButton closeButton;
    ImageView headerImage;
    String[] episodeFileNames;
    String[] episodeLabels;
    String TAG = EpisodeActivity.class.getName();
    int downloadCount = 0;
    int retryCount = 0;
    public int currentPosition = 0;
    List<EpisodeItem> episodeItems = new ArrayList();
    private int selectedIndex = 0;
    private Handler handler = new Handler();
    View.OnClickListener closeClickListener = new CloseClickListener(this);
    View.OnClickListener popupClickListener = new PopupClickListener(this);
    Handler progressHandler = new Handler();
    Handler refreshHandler = new Handler();
    boolean downloadFlag = false;

    public EpisodeActivity() {
    }

    /**
     * The episode's downloaded file, whatever the choose_santa preference.
     */
    private File getEpisodeFile(int selectedEpisode) {
        // The path is the app's internal files directory joined with the episode's file name. The
        // adapter builds the same path for each row, so both agree on whether an episode is
        // downloaded. The result is also kept in the episodeFile field.
        this.episodeFile = new File(this.getFilesDir() + "/", this.episodeFileNames[selectedEpisode]);
        return this.episodeFile;
    }

    private void startDownload(int selectedEpisode) {
        // Either network being connected starts the same download.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // currentIndex is written before the network check. With no network it still names this
        // episode while downloading stays false, and the next row bind resets it to 999.
        DownloadManager.currentIndex = selectedEpisode;
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            DownloadManager.getInstance(this).download(selectedEpisode);
            this.startLoadThread();
        } else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            DownloadManager.getInstance(this).download(selectedEpisode);
            this.startLoadThread();
        } else {
            // With neither network connected, only this toast appears; no download or load thread
            // starts.
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.network_none), Toast.LENGTH_LONG).show();
        }

    }

    final void showPreview(int selectedEpisode) {
        // The extra carries the list position, not the episode id.
        Intent newIntent = new Intent(this.getApplicationContext(), DialogPreview.class);
        newIntent.putExtra("preview", selectedEpisode);
        this.startActivity(newIntent);
    }

    final void downloadIfMissing(int selectedEpisode) {
        // Does nothing while any download runs, because DownloadManager.downloading is one static
        // flag for all episodes. It also does nothing when this position's file already exists.
        if (!DownloadManager.downloading) {
            File episodeFile = this.getEpisodeFile(selectedEpisode);
            if (!episodeFile.exists()) {
                this.startDownload(selectedEpisode);
            }
        }

    }

    private void loadEpisodeData() {
        // load() runs before getCount(), so the count and every per-index getter below read
        // freshly loaded data.
        EpisodeRepository.getInstance(this).load();
        this.episodeCount = EpisodeRepository.getInstance(this).getCount();
        this.episodeCodes = new String[this.episodeCount];
        this.episodeIds = new String[this.episodeCount];
        this.episodeFileNames = new String[this.episodeCount];

        int index;
        for (index = 0; index < this.episodeCount; ++index) {
            this.episodeCodes[index] = EpisodeRepository.getInstance(this).getEpisodeName(index);
            this.episodeIds[index] = EpisodeRepository.getInstance(this).getId(index);
            this.episodeFileNames[index] = EpisodeRepository.getInstance(this).getFileName(index);
        }

        this.thumbnailNames = new String[this.episodeCount];
        this.episodeTags = new String[this.episodeCount];
        this.thumbnails = new Bitmap[this.episodeCount];
        this.episodeTitles = new String[this.episodeCount];
        this.episodeSubtitles = new String[this.episodeCount];
        this.thumbnailFiles = new String[this.episodeCount];
        this.newFlags = new boolean[this.episodeCount];

        for (index = 0; index < this.episodeCount; ++index) {
            this.thumbnailNames[index] = EpisodeRepository.getInstance(this).getThumbnailName(index);
            // The bitmap comes from a drawable resource named like the thumbnail file without
            // ".png". For example, "ep1.png" is looked up as "drawable/ep1" through getDrawableId.
            this.thumbnails[index] = BitmapFactory.decodeResource(this.getResources(), this.getDrawableId(this, this.thumbnailNames[index]));
            this.episodeTitles[index] = EpisodeRepository.getInstance(this).getEpisodeName(index);
            this.episodeSubtitles[index] = EpisodeRepository.getInstance(this).getSubtitle(index);
            this.thumbnailFiles[index] = EpisodeRepository.getInstance(this).getThumbnailName(index);
            this.newFlags[index] = EpisodeRepository.getInstance(this).isNew(index);
            // Each EpisodeItem carries the bitmap, title, subtitle and new flag. The adapter reads
            // rows from episodeItems, so append order is list order.
            EpisodeItem item = new EpisodeItem(this.thumbnails[index], this.episodeTitles[index], this.episodeSubtitles[index], 0, this.newFlags[index]);
            this.episodeItems.add(item);
        }

        // The adapter is created only here, so onResume's adapter.refresh() depends on onCreate
        // having run this method first.
        this.recyclerView = this.findViewById(R.id.episode_recyclerview);
        this.adapter = new EpisodeActivity.EpisodeAdapter(this, this.episodeItems);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not pass its scroll events to a scrolling
        // parent.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setAdapter(this.adapter);
    }

    final void returnToMain() {
        AppLog.debug("EpisodeActivity", "hideActivityStack");
        // Clearing the flag lets the next onStart set it again.
        stackHidden = false;
        Intent intent = new Intent(this, MainActivity.class);
        // An existing MainActivity is brought forward instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    private void setupCloseButton() {
        this.closeButton = this.findViewById(R.id.episode_close_btn);
        this.closeButton.setOnClickListener(this.closeClickListener);
        // Reads episodeCount, so this must run after loadEpisodeData.
        this.episodeLabels = new String[this.episodeCount];

        for (int index = 0; index < this.episodeCount; ++index) {
            this.episodeLabels[index] = EpisodeRepository.getInstance(this).getEpisodeName(index);
        }

    }

    void startLoadThread() {
        (new Thread(new LoadRunnable(this))).start();
    }

    void startRefreshThread() {
        (new Thread(new RefreshRunnable(this))).start();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_episodes);
        // Keeps the display awake while the list is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.app = (BaseApplication) this.getApplicationContext();
        currentActivity = this;
        // Must run before the popup loop and setupCloseButton, which read the episodeIds and
        // episodeCount it fills.
        this.loadEpisodeData();
        this.episodePopups = new DownloadConfirmDialog[this.episodeIds.length];

        for (int index = 0; index < this.episodeIds.length; ++index) {
            // Creates one confirm dialog per episode id, in list order, all sharing
            // popupClickListener.
            this.episodePopups[index] = new DownloadConfirmDialog(this, this.episodeIds[index], this.popupClickListener);
        }

        this.setupCloseButton();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back brings MainActivity forward, and the key is then passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so the default back behaviour, which would finish the activity, does not run;
     * onKeyDown acts on the back key instead.
     */
    @Override
    public void onBackPressed() {

    }

    protected void onResume() {
        super.onResume();
        AppLog.debug("EpisodeActivity", "onResume");
        AppSettings.getInstance(this.app).refresh();
        // Rebinding every row re-reads file existence, download state, preferences and the
        // purchase table. This picks up changes made while another screen was in front.
        this.adapter.refresh();
        // An empty SELECT_SIBLINGS preference gets the select_siblings_bro_sis string as its
        // default. The adapter chooses the siblings button background from this value.
        if (PreferenceStore.getString(this, "SELECT_SIBLINGS").equals("")) {
            PreferenceStore.putString(this, "SELECT_SIBLINGS", this.getString(R.string.select_siblings_bro_sis));
        }

        this.startRefreshThread();
    }

    protected void onStart() {
        super.onStart();
        // Net effect: stackHidden is true after every start.
        if (!stackHidden) {
            stackHidden = true;
        }

    }

    /**
     * Reads the purchased column of the OriginalEpisodes row whose episode column equals the
     * argument, and returns "" when no row matches. The adapter treats only "1" as purchased. The
     * helper, database and cursor are kept in fields, and the cursor is closed before returning.
     */
    private String isPurchased(String episodeId) {
        this.dbHelper = DatabaseHelper.getInstance(this);
        this.database = this.dbHelper.getReadableDatabase();
        SQLiteDatabase db = this.database;
        String sql = (new StringBuilder()).append("SELECT ").append("purchased").append(" FROM ")
                .append("OriginalEpisodes").append(" WHERE ").append("episode").append("=?").toString();
        String[] bindArgs = new String[]{"" + episodeId};
        String purchaseFlag = "";
        this.cursor = db.rawQuery(sql, bindArgs);
        if (this.cursor.getCount() > 0) {
            this.cursor.moveToFirst();
            purchaseFlag = this.cursor.getString(this.cursor.getColumnIndex("purchased"));
        }

        this.cursor.close();
        return purchaseFlag;
    }

    private int getDrawableId(Context context, String resourceName) {
        // Every ".png" occurrence is removed. getIdentifier returns 0 when no drawable has the
        // resulting name.
        String cleanName = resourceName.replace(".png", "");
        return context.getResources().getIdentifier("drawable/" + cleanName, null, context.getPackageName());
    }

    /**
     * Each row's tint, icons and badge are worked out at bind time from DownloadManager state,
     * file existence, preferences and the purchase table. Calling refresh() is therefore enough to
     * redraw after any of these change.
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
        private int itemCount;
        private List<EpisodeItem> items;
        Context context;

        public EpisodeAdapter(Context context, List<EpisodeItem> items) {
            this.items = items;
            this.context = context;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        public void onBindViewHolder(final EpisodeViewHolder vHolder, final int position) {
            EpisodeItem dataItem = this.items.get(position);
            vHolder.thumbnailView.setImageBitmap(dataItem.getThumbnail());
            // Same path as getEpisodeFile, so file.exists() here means the episode is downloaded.
            File file = new File(EpisodeActivity.this.getFilesDir() + "/", EpisodeActivity.this.episodeFileNames[position]);
            final Animation rotateAnimation = AnimationUtils.loadAnimation(EpisodeActivity.this.getApplicationContext(), R.anim.rotate_anim);
            // All state icons, badges, listeners and the siblings button below are set only when
            // the choose_santa preference is 0.
            if (PreferenceStore.getInt(this.context, EpisodeActivity.this.getString(R.string.choose_santa_preference)) == 0) {
                // Thumbnails of episodes that are missing or still downloading are dimmed
                if (position == 0) {
                    // Position 0 is always shown untinted with no state icon, whether or not its
                    // file exists.
                    vHolder.thumbnailView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    vHolder.stateIcon.setVisibility(View.GONE);
                } else if (position < 3) {
                    // For positions 1 and 2, a missing file shows the free icon. A downloaded row
                    // is tinted with its icon only while DownloadManager reports this position
                    // downloading under the downloading_original label.
                    if (file.exists()) {
                        if (DownloadManager.downloading && position == DownloadManager.currentIndex && DownloadManager.currentLabel.equals(EpisodeActivity.this.getString(R.string.downloading_original))) {
                            vHolder.thumbnailView.setColorFilter(1962934272, PorterDuff.Mode.SRC_ATOP);
                            vHolder.stateIcon.setVisibility(View.VISIBLE);
                        } else {
                            vHolder.thumbnailView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            vHolder.stateIcon.setVisibility(View.GONE);
                        }
                    } else {
                        vHolder.thumbnailView.setColorFilter(1962934272, PorterDuff.Mode.SRC_ATOP);
                        vHolder.stateIcon.setVisibility(View.VISIBLE);
                        vHolder.stateIcon.setImageResource(R.drawable.f11_btn_personalize_video_free);
                    }

                    vHolder.newBadge.setVisibility(dataItem.isNew() ? View.VISIBLE : View.GONE);
                } else {
                    // For positions 3 and up, a downloaded file hides the new badge. A missing
                    // file shows the download arrow when isPurchased returns "1", and the lock
                    // icon otherwise.
                    if (file.exists()) {
                        if (DownloadManager.downloading && position == DownloadManager.currentIndex && DownloadManager.currentLabel.equals(EpisodeActivity.this.getString(R.string.downloading_original))) {
                            vHolder.thumbnailView.setColorFilter(1962934272, PorterDuff.Mode.SRC_ATOP);
                            vHolder.stateIcon.setVisibility(View.VISIBLE);
                        } else {
                            vHolder.thumbnailView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            vHolder.stateIcon.setVisibility(View.GONE);
                        }

                        vHolder.newBadge.setVisibility(View.GONE);
                    } else {
                        vHolder.thumbnailView.setColorFilter(1962934272, PorterDuff.Mode.SRC_ATOP);
                        vHolder.stateIcon.setVisibility(View.VISIBLE);
                        // The lookup key is the item's title, taken from getEpisodeName, and is
                        // matched against the episode column.
                        String purchased = EpisodeActivity.this.isPurchased(dataItem.getTitle());
                        vHolder.stateIcon.setImageResource(purchased.equals("1") ? R.drawable.btn_personalize_video_download_arrow : R.drawable.f11_btn_personalize_video_locked);
                        vHolder.newBadge.setVisibility(dataItem.isNew() ? View.VISIBLE : View.GONE);
                    }
                }

                // Listeners are rebuilt on each bind with the current position, so a recycled
                // holder does not keep an earlier row's position.
                vHolder.container.setOnClickListener(new PreviewClickListener(this, position));
                vHolder.previewButton.setOnClickListener(new DownloadClickListener(this, position));
                vHolder.thumbnailView.setOnClickListener(new ThumbnailClickListener(this, position));
                // Only the row at position 19 shows the siblings button.
                vHolder.siblingsButton.setVisibility(position == 19 ? View.VISIBLE : View.GONE);
                vHolder.siblingsButton.setOnClickListener(new SiblingsClickListener(this, vHolder));
                // Picks the button background for the stored SELECT_SIBLINGS value. A value
                // matching none of the three strings leaves the background unchanged.
                if (PreferenceStore.getString(this.context, "SELECT_SIBLINGS").equals(EpisodeActivity.this.getString(R.string.select_siblings_bro_sis))) {
                    vHolder.siblingsButton.setBackgroundResource(R.drawable.btn_ep1_brosis);
                } else if (PreferenceStore.getString(this.context, "SELECT_SIBLINGS").equals(EpisodeActivity.this.getString(R.string.select_siblings_bro))) {
                    vHolder.siblingsButton.setBackgroundResource(R.drawable.btn_ep2_bro);
                } else if (PreferenceStore.getString(this.context, "SELECT_SIBLINGS").equals(EpisodeActivity.this.getString(R.string.select_siblings_sis))) {
                    vHolder.siblingsButton.setBackgroundResource(R.drawable.btn_ep3_sis);
                }

                String thumbNail = EpisodeRepository.getInstance(this.context).getThumbnailName(position);
                int drawableId = this.getDrawableResId(EpisodeActivity.this.getApplicationContext(), thumbNail);
                // Replaces the bitmap set at the top of the method with the drawable resource of
                // the same name, looked up as in getDrawableId.
                vHolder.thumbnailView.setImageResource(drawableId);
            }

            // Runs for every preference value. On the preference-0 path it replaces the
            // ThumbnailClickListener set above, since a view holds one click listener.
            vHolder.thumbnailView.setOnClickListener(new ItemClickListener(this, position, vHolder, file));
            // The check mark appears on the row whose position equals the stored EPISODE_KEY.
            vHolder.checkIcon.setVisibility(PreferenceStore.getInt(EpisodeActivity.this.getApplicationContext(), "EPISODE_KEY") == position ? View.VISIBLE : View.GONE);
            vHolder.titleView.setText(dataItem.getTitle());
            vHolder.subtitleView.setText(dataItem.getSubtitle());
            if (PreferenceStore.getInt(this.context, EpisodeActivity.this.getString(R.string.choose_santa_preference)) == 0) {
                // Only the row being downloaded under the downloading_original label spins its
                // state icon with the download image. Other rows clear any animation left from a
                // recycled binding.
                if (DownloadManager.downloading && DownloadManager.currentIndex == position && DownloadManager.currentLabel.equals(EpisodeActivity.this.getString(R.string.downloading_original))) {
                    vHolder.stateIcon.startAnimation(rotateAnimation);
                    vHolder.stateIcon.setImageResource(R.drawable.f11_btn_personalize_video_download);
                } else {
                    vHolder.stateIcon.clearAnimation();
                }

                // INVISIBLE, so the bar keeps its space in the layout when hidden.
                vHolder.progressBar.setVisibility(DownloadManager.currentIndex == position && DownloadManager.currentLabel.equals(EpisodeActivity.this.getString(R.string.downloading_original)) ? View.VISIBLE : View.INVISIBLE);
            }

            // 999 marks that no episode is being downloaded
            if (!DownloadManager.downloading && DownloadManager.currentIndex != 999) {
                // Runs in whichever row binds first once a download has stopped. For example, with
                // currentIndex 4, binding row 2 first resets it to 999, so row 4's later bind
                // hides its bar. If row 4 binds first, it still shows the bar from the check
                // above.
                DownloadManager.currentIndex = 999;
            }

            vHolder.progressBar.invalidate();
            // Every row's bar receives the one shared DownloadManager.progress value; only a
            // visible bar shows it.
            vHolder.progressBar.setProgress(DownloadManager.progress);
            // mutate() gives this bar's drawable its own state, so changes to it do not reach
            // other bars sharing that drawable.
            vHolder.progressBar.getProgressDrawable().mutate();
        }

        public EpisodeViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params from XML are dropped; these
            // restore MATCH_PARENT width and WRAP_CONTENT height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_episode, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            EpisodeRepository.getInstance(this.context).load();
            this.itemCount = EpisodeRepository.getInstance(this.context).getCount();
            return new EpisodeViewHolder(view);
        }

        private int getDrawableResId(Context context, String resourceName) {
            String cleanName = resourceName.replace(".png", "");
            return context.getResources().getIdentifier("drawable/" + cleanName, null, context.getPackageName());
        }

        public int getItemCount() {
            // Returns 0 for a null list; otherwise the row count follows episodeItems.
            return this.items != null ? this.items.size() : 0;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The row's views are looked up once per inflated row, so binding does not search the
         * layout again.
         */
        class EpisodeViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            ImageView thumbnailView;
            AppCompatTextView titleView;
            AppCompatTextView subtitleView;
            ImageView newBadge;
            ImageView stateIcon;
            ImageView checkIcon;
            ProgressBar progressBar;
            ImageButton previewButton;
            ImageButton siblingsButton;

            public EpisodeViewHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(R.id.episode_item_btn);
                this.thumbnailView = itemView.findViewById(R.id.episode_item_thumbnail);
                this.titleView = itemView.findViewById(R.id.episode_title);
                this.subtitleView = itemView.findViewById(R.id.episode_text);
                this.newBadge = itemView.findViewById(R.id.episode_item_new_badge);
                this.stateIcon = itemView.findViewById(R.id.episode_item_state_icon);
                this.checkIcon = itemView.findViewById(R.id.episode_item_check);
                this.progressBar = itemView.findViewById(R.id.circle_item_progress_bar);
                this.previewButton = itemView.findViewById(R.id.episode_preview_btn);
                this.siblingsButton = itemView.findViewById(R.id.change_siblings_btn);
            }
        }
    }
}
