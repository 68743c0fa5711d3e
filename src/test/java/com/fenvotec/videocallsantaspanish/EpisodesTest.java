/*
 * Robolectric tests for the episode list (EpisodeActivity) and the episode preview screen
 * (DialogPreview), covering selection, downloading, preview playback, purchase and navigation back
 * to MainActivity. Each test seeds state through files in the app's files directory, files under a
 * temporary bucket folder, database rows and preferences. It then drives the UI by clicking views
 * and checks visibility, drawables, stored preferences and toasts. Work that finishes off the main
 * thread only shows up once the main looper is idled, so tests idle it between a click and its
 * assertions. The small helpers below are shared by every test.
 */
package com.fenvotec.videocallsantaspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.billing.PlayStore;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.EpisodeActivity.EpisodeAdapter.EpisodeViewHolder;
import com.fenvotec.videocallsantaspanish.Popup.DialogPreview;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.setup.AppSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The Robolectric runner supplies Android framework classes and shadows, which every shadowOf call
 * here depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; tests create bucket
     * objects inside it at paths such as santa-videocall/episode1.mp4.
     */
    @Rule
    public TemporaryFolder bucketRoot = new TemporaryFolder();

    /**
     * The cast throws ClassCastException if the test application is not a BaseApplication.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before any activity starts; the tests rely on objects written under this per-test
        // folder being found by downloads and streams, and on missing ones failing.
        System.setProperty("aws.local.root", bucketRoot.getRoot().getPath());
        // Initializes episode and purchase data for the application instance this test runs
        // against.
        AppSetup.getInstance(app).initEpisodes();
        AppSetup.getInstance(app).initPurchases();
        // These DownloadManager fields are static, so they outlive a single test; resetting them
        // keeps an unfinished download from one test from showing as downloading in the next.
        DownloadManager.downloading = false;
        DownloadManager.currentIndex = 999;
        DownloadManager.currentLabel = "";
    }

    @After
    public void tearDown() {
        // answerPaid is a static switch that the purchase test turns on; turning it off keeps
        // later tests on the unpaid path.
        PlayStore.answerPaid(false);
    }

    /**
     * Only the length matters: the bytes are all zero, and tests compare the copied file's length
     * (for example 2048) after a download. mkdirs is needed because bucket paths include a folder.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Gives Wi-Fi and mobile the same state. Both are marked available, so a disconnected result
     * depends only on the connection state.
     */
    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    /**
     * Creates and binds a new holder each time, so it reflects the adapter's current data; tests
     * call it again after a click instead of reusing an older holder.
     */
    private static EpisodeViewHolder row(EpisodeActivity list, int position) {
        EpisodeViewHolder holder = list.adapter.onCreateViewHolder(list.recyclerView, 0);
        list.adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Reads the background drawable when background is true, otherwise the drawable of what must
     * be an ImageView (any other view throws ClassCastException), and returns the resource id that
     * drawable was created from.
     */
    private static int resId(View view, boolean background) {
        return shadowOf(background ? view.getBackground() : ((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Downloads wait for a confirmation dialog; this asserts the newest dialog is showing and
     * presses its OK button, which starts the download.
     */
    private static void confirmDownload() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download_confirm_ok).performClick();
    }

    /**
     * setup() moves the activity through create, start and resume, so its views and adapter are
     * ready.
     */
    private EpisodeActivity startList() {
        return Robolectric.buildActivity(EpisodeActivity.class).setup().get();
    }

    /**
     * The episode index travels in the "preview" extra.
     */
    private DialogPreview startPreview(int episode) {
        return Robolectric.buildActivity(DialogPreview.class, new Intent(app, DialogPreview.class).putExtra("preview", episode)).setup().get();
    }

    /**
     * Looks up the OriginalEpisodes row whose episode column matches the episode's name and
     * returns its purchased column as text, "0" or "1" in these tests.
     */
    private String purchased(int episode) {
        return DatabaseHelper.getInstance(app).getValue("OriginalEpisodes", "episode", EpisodeRepository.getInstance(app).getEpisodeName(episode), "purchased");
    }

    @Test
    public void listShowsEveryEpisodeWithItsStateAndCyclesSiblings() {
        // Marks "El Trineo", which is index 4 (the episode after index 3 in the preview test), as
        // purchased before the list loads.
        DatabaseHelper.getInstance(app).updateValue("OriginalEpisodes", "episode", "El Trineo", "purchased", "1");
        EpisodeActivity list = startList();
        EpisodeRepository episodes = EpisodeRepository.getInstance(app);
        assertEquals(20, list.adapter.getItemCount());
        for (int i = 0; i < 20; i++) {
            EpisodeViewHolder holder = row(list, i);
            assertEquals(episodes.getEpisodeName(i), holder.titleView.getText().toString());
            assertEquals(episodes.getSubtitle(i), holder.subtitleView.getText().toString());
            assertTrue(holder.thumbnailView.getDrawable() != null);
            // Nothing is selected yet, so only row 0 carries the check mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, holder.checkIcon.getVisibility());
            // Only the last row, 19, has the siblings button.
            assertEquals(i == 19 ? View.VISIBLE : View.GONE, holder.siblingsButton.getVisibility());
            if (i == 0) {
                assertEquals(View.GONE, holder.stateIcon.getVisibility());
            } else {
                // Worked cases: rows 1 and 2 show the free icon, row 4 shows the download arrow
                // because it was purchased above but has no file, and rows 3 and 5 to 19 show the
                // lock.
                int expected = i < 3 ? R.drawable.f11_btn_personalize_video_free
                        : i == 4 ? R.drawable.btn_personalize_video_download_arrow : R.drawable.f11_btn_personalize_video_locked;
                assertEquals(expected, resId(holder.stateIcon, false));
            }
        }
        // Once setup finishes, the adapter must have closed the cursor it read from.
        assertTrue(list.cursor.isClosed());
        EpisodeViewHolder siblings = row(list, 19);
        // With no SELECT_SIBLINGS stored, the button starts on the brother-and-sister image.
        assertEquals(R.drawable.btn_ep1_brosis, resId(siblings.siblingsButton, true));
        int[] backgrounds = {R.drawable.btn_ep2_bro, R.drawable.btn_ep3_sis, R.drawable.btn_ep1_brosis};
        String[] choices = {"bro", "sis", "bro_sis"};
        // Each click moves to the next choice and stores it: bro, then sis, then bro_sis. The
        // third click returns to the starting image, so the cycle has three steps. The same holder
        // is reused because the click updates the button in place.
        for (int i = 0; i < 3; i++) {
            siblings.siblingsButton.performClick();
            assertEquals(choices[i], PreferenceStore.getString(app, "SELECT_SIBLINGS"));
            assertEquals(backgrounds[i], resId(siblings.siblingsButton, true));
        }
    }

    @Test
    public void downloadAsksShowsProgressAndEndsPlayableOrFailed() throws Exception {
        // Episode 1's 2048-byte object exists in the bucket.
        write(new File(bucketRoot.getRoot(), "santa-videocall/episode1.mp4"), 2048);
        network(true);
        EpisodeActivity list = startList();
        File video = new File(app.getFilesDir(), "episode1.mp4");

        // A free episode without a local file asks before downloading, so nothing is written until
        // the dialog is confirmed.
        row(list, 1).thumbnailView.performClick();
        assertFalse(video.exists());
        confirmDownload();
        // The flag is set as soon as the download is confirmed, but the copy completes only when
        // the main looper is idled below.
        assertTrue(DownloadManager.downloading);
        EpisodeViewHolder running = row(list, 1);
        assertEquals(View.VISIBLE, running.progressBar.getVisibility());
        assertTrue(running.stateIcon.getAnimation() != null);

        // Idling runs the pending download; afterwards the flag is cleared and the local copy has
        // the same 2048-byte length.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadManager.downloading);
        assertEquals(2048, video.length());
        EpisodeViewHolder done = row(list, 1);
        assertEquals(View.GONE, done.stateIcon.getVisibility());
        // The finished row hides its progress bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, done.progressBar.getVisibility());

        // Episode 2's object is not in the bucket.
        row(list, 2).thumbnailView.performClick();
        // Failure path: the flag still clears, no partial file is left, and the state icon stays
        // so the download can be retried.
        confirmDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadManager.downloading);
        assertFalse(new File(app.getFilesDir(), "episode2.mp4").exists());
        assertEquals(View.VISIBLE, row(list, 2).stateIcon.getVisibility());

        // With no network, confirming shows the network_none toast and the download never starts.
        network(false);
        row(list, 2).thumbnailView.performClick();
        confirmDownload();
        assertEquals(app.getString(R.string.network_none), ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadManager.downloading);
    }

    @Test
    public void withoutWifiOrMobileNetworkingThePreviewNeitherStreamsNorDownloads() {
        network(false);
        // Mobile info is removed entirely, so the preview has to handle that network type being
        // absent, not just disconnected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        DialogPreview preview = startPreview(1);
        // Offline, the preview sets no stream URI at all.
        assertEquals(null, shadowOf((VideoView) preview.findViewById(R.id.preview_popup_video)).getVideoURIString());
        preview.findViewById(R.id.preview_selected_btn).performClick();
        confirmDownload();
        assertEquals(app.getString(R.string.network_none), ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadManager.downloading);
    }

    @Test
    public void anotherChosenSantaStillFindsTheEpisodeFiles() throws Exception {
        // Selects a santa other than the default; episode 3's file still counts as downloaded, as
        // the free layout and the select label show.
        PreferenceStore.putInt(app, app.getString(R.string.choose_santa_preference), 1);
        write(new File(app.getFilesDir(), "episode3.mp4"), 2048);
        DialogPreview preview = startPreview(3);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_free_layout).getVisibility());
        assertEquals("Seleccionar este Episodio", ((TextView) preview.findViewById(R.id.preview_selected_txt)).getText().toString());

        network(false);
        // Under the same santa, episode 1 has no file, so tapping it asks to download and then
        // fails offline.
        row(startList(), 1).thumbnailView.performClick();
        confirmDownload();
        assertEquals(app.getString(R.string.network_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyBuiltInOrDownloadedEpisodesAreSelected() throws Exception {
        write(new File(app.getFilesDir(), "episode2.mp4"), 2048);
        EpisodeActivity list = startList();

        // A downloaded episode is selected straight away: EPISODE_KEY becomes 2 and the check mark
        // moves off row 0.
        row(list, 2).thumbnailView.performClick();
        assertEquals(2, PreferenceStore.getInt(app, "EPISODE_KEY"));
        assertEquals(View.VISIBLE, row(list, 2).checkIcon.getVisibility());
        assertEquals(View.GONE, row(list, 0).checkIcon.getVisibility());

        // Row 1 is free but not downloaded and row 5 is locked; neither tap changes the selection.
        row(list, 1).thumbnailView.performClick();
        row(list, 5).thumbnailView.performClick();
        assertEquals(2, PreferenceStore.getInt(app, "EPISODE_KEY"));

        // Episode 0 needs no file and can always be selected.
        row(list, 0).thumbnailView.performClick();
        assertEquals(0, PreferenceStore.getInt(app, "EPISODE_KEY"));
    }

    @Test
    public void previewShowsTheEpisodeAndPlaysItLocallyOrStreamed() throws Exception {
        EpisodeActivity list = startList();
        // Tapping the row container opens the preview, while tapping the thumbnail selects or
        // downloads.
        row(list, 3).container.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DialogPreview.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent keeps the extras the list put in it.
        DialogPreview locked = Robolectric.buildActivity(DialogPreview.class, open).setup().get();
        assertEquals("La Lista de Regalos", ((TextView) locked.findViewById(R.id.preview_top_title)).getText().toString());
        assertEquals("Santa revisa tu lista", ((TextView) locked.findViewById(R.id.preview_episode_desc)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.preview_purchase_layout).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.preview_free_layout).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.preview_popup_previous).getVisibility());
        // Next moves to episode 4 inside the same activity, updating its title.
        locked.findViewById(R.id.preview_popup_next).performClick();
        assertEquals("El Trineo", ((TextView) locked.findViewById(R.id.preview_top_title)).getText().toString());

        DialogPreview first = startPreview(0);
        VideoView video = first.findViewById(R.id.preview_popup_video);
        // Episode 0 plays the bundled raw preview through an android.resource URI.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/preview_original", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, first.findViewById(R.id.preview_popup_previous).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.preview_free_layout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.preview_popup_replay).getVisibility());
        // Calls the completion listener directly to stand for playback ending, which brings up the
        // replay button.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.preview_popup_replay).getVisibility());
        first.findViewById(R.id.preview_selected_btn).performClick();
        assertEquals("Episodio Seleccionado", ((TextView) first.findViewById(R.id.preview_selected_txt)).getText().toString());

        // A local preview file takes priority and is played by path, not by URI.
        write(new File(app.getFilesDir(), "preview_episode1.mp4"), 10);
        VideoView local = startPreview(1).findViewById(R.id.preview_popup_video);
        assertEquals(app.getFilesDir() + "/preview_episode1.mp4", shadowOf(local).getVideoPath());

        // Episode 19 streams the preview that matches the stored sibling choice; once prepared and
        // idled, a copy is kept in the files directory.
        write(new File(bucketRoot.getRoot(), "santa-videocall-preview/preview_dontfight_brother.mp4"), 10);
        PreferenceStore.putString(app, "SELECT_SIBLINGS", "bro");
        DialogPreview last = startPreview(19);
        assertEquals(View.GONE, last.findViewById(R.id.preview_popup_next).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.select_siblings_btn).getVisibility());
        VideoView streamed = last.findViewById(R.id.preview_popup_video);
        assertTrue(shadowOf(streamed).getVideoURIString().endsWith("santa-videocall-preview/preview_dontfight_brother.mp4"));
        shadowOf(streamed).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(app.getFilesDir(), "preview_dontfight_brother.mp4").exists());
    }

    @Test
    public void previewSelectsADownloadedEpisodeAndDownloadsAFreeOne() throws Exception {
        // Episode 1 is already downloaded; episode 2 exists only in the bucket.
        write(new File(app.getFilesDir(), "episode1.mp4"), 2048);
        write(new File(bucketRoot.getRoot(), "santa-videocall/episode2.mp4"), 2048);
        DialogPreview preview = startPreview(1);
        preview.findViewById(R.id.preview_selected_btn).performClick();
        assertEquals(1, PreferenceStore.getInt(app, "EPISODE_KEY"));

        // On episode 2, which has no file, the select button asks to download and keeps the
        // selection at 1.
        preview.findViewById(R.id.preview_popup_next).performClick();
        preview.findViewById(R.id.preview_selected_btn).performClick();
        assertEquals(1, PreferenceStore.getInt(app, "EPISODE_KEY"));
        confirmDownload();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_download_icon).getVisibility());
        // Idling finishes the copy, but the icon is hidden later by background work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2048, new File(app.getFilesDir(), "episode2.mp4").length());
        // A second later the background work sees the download ended and stops the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View icon = preview.findViewById(R.id.preview_download_icon);
        // Polls for up to 100 rounds of 20 ms (about two seconds). The sleep lets the background
        // thread run, and idle runs whatever it posted to the main looper.
        for (int i = 0; i < 100 && icon.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.preview_progress).getVisibility());
        // When the download ends, the button shows the select label again, and pressing it now
        // selects episode 2.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_selected_btn).getVisibility());
        assertEquals("Seleccionar este Episodio", ((TextView) preview.findViewById(R.id.preview_selected_txt)).getText().toString());
        preview.findViewById(R.id.preview_selected_btn).performClick();
        assertEquals(2, PreferenceStore.getInt(app, "EPISODE_KEY"));
    }

    @Test
    public void previewShowsItsSelectButtonAgainWhenTheUserComesBack() {
        ActivityController<DialogPreview> preview = Robolectric.buildActivity(DialogPreview.class, new Intent(app, DialogPreview.class).putExtra("preview", 0)).setup();
        // After a full leave-and-return lifecycle, the select button must show its select image
        // again.
        preview.pause().stop().restart().start().resume();
        assertEquals(R.drawable.f11_btn_personalize_video_select_y, resId(preview.get().findViewById(R.id.preview_selected_btn), false));
    }

    @Test
    public void backOrCloseBringsMainToTheFront() {
        EpisodeActivity list = startList();
        list.findViewById(R.id.episode_close_btn).performClick();
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // The back key leads to the same MainActivity launch as the close button.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingFromThePreviewUnlocksOnlyWhenPaid() {
        DialogPreview preview = startPreview(3);
        // While answerPaid is false, a purchase changes nothing: episode 3 stays unpurchased, ads
        // stay on and the purchase layout remains.
        preview.findViewById(R.id.preview_purchase_1).performClick();
        assertEquals("0", purchased(3));
        assertEquals("NO", AppSettings.getInstance(app).getAdsRemoved());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_purchase_layout).getVisibility());

        PlayStore.answerPaid(true);
        // A paid purchase marks every episode from 1 to 19 purchased, removes ads in both settings
        // and shared preferences, and switches the preview to the free layout with a download
        // label, since episode 3 has no file.
        preview.findViewById(R.id.preview_purchase_2).performClick();
        for (int i = 1; i < 20; i++) {
            assertEquals("1", purchased(i));
        }
        assertEquals("YES", AppSettings.getInstance(app).getAdsRemoved());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean(app.getString(R.string.AdFree), false));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_free_layout).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_purchase_layout).getVisibility());
        assertEquals("Descargar este Episodio", ((TextView) preview.findViewById(R.id.preview_selected_txt)).getText().toString());
    }
}
