/*
 * Tests the personalize screens: the name list with its search filter and side index, and the
 * popups for buying, downloading, restoring, requesting and choosing names. Each test points
 * aws.local.root at a fresh temporary folder, so objects written by putObject are what downloads
 * find, and request uploads land under it as files. A second helper links the device download path
 * to the files folder, so downloaded audio files appear there. Owned names are read from and added
 * to AppDatabaseHelper's names table. Purchase counters are kept in DatabaseHelper and
 * PreferenceStore. chooseAndCall then checks that a bought name's audio plays during a call.
 */
package com.fenvotec.videocallsantaspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayStore;
import com.fenvotec.videocallsantaspanish.Data.database.AppDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.names.NameInsertDatabase;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.DialogChooseName;
import com.fenvotec.videocallsantaspanish.Popup.DialogMaximumName;
import com.fenvotec.videocallsantaspanish.Popup.DialogPurchaseName;
import com.fenvotec.videocallsantaspanish.Popup.DialogRequestName;
import com.fenvotec.videocallsantaspanish.Popup.DialogRequestSuccess;
import com.fenvotec.videocallsantaspanish.Popup.SelectName;
import com.fenvotec.videocallsantaspanish.Popup.SelectNameVip;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class NamesTest {

    @Rule
    public TemporaryFolder awsRoot = new TemporaryFolder();

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty("aws.local.root", awsRoot.getRoot().getPath());
        // Reset before each test, because this static flag would otherwise keep a popup state from
        // an earlier test.
        PersonalizeActivity.popupVisible = false;
        // Purchases are set up before any test reads or changes the PurchaseData rows.
        AppSetup.getInstance(app).initPurchases();
        // Every test starts with Wi-Fi connected.
        network(true);
    }

    @After
    public void resetStore() {
        // answerPaid is static, so a paid answer set by one test is turned off afterwards.
        PlayStore.answerPaid(false);
    }

    // ---- the host as a device: network, the files folder under its device path, the bucket ----

    private void network(boolean wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi follows the argument, while mobile is always disconnected. network(false)
        // therefore leaves no connection at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private File filesDir() throws Exception {
        // Same link as in the export tests: the code's absolute device path leads into the files
        // folder, where the assertions look.
        Path device = Paths.get(app.getString(R.string.s3_download_private_path));
        Files.createDirectories(device.getParent());
        Files.deleteIfExists(device);
        Files.createSymbolicLink(device, app.getFilesDir().toPath());
        return app.getFilesDir();
    }

    private void putObject(String key) throws Exception {
        // Objects are kept under the bucket's personalize/ prefix. The three bytes only make the
        // object exist.
        File object = new File(awsRoot.getRoot(), app.getString(R.string.s3_bucket) + "/personalize/" + key);
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), new byte[]{1, 2, 3});
    }

    private static List<String> column(SQLiteOpenHelper db, String table, String column) {
        List<String> values = new ArrayList<>();
        // The helper itself is a resource here, so both the cursor and the database helper are
        // closed even when a read fails.
        try (db; Cursor c = db.getReadableDatabase().query(table, new String[]{column}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private List<String> names() {
        return column(new AppDatabaseHelper(app), "names", "name");
    }

    private void addName(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            db.getWritableDatabase().insert("names", null, values);
        }
    }

    private String afterNames() {
        // The Vip Package row's after_names value is the number of names still owed. The tests see
        // it fall from 2 to 1 to 0.
        return DatabaseHelper.getInstance(app).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names");
    }

    private void setAfterNames(int n) {
        DatabaseHelper.getInstance(app).updateValue("PurchaseData", "inapp_items", "Vip Package", "after_names", String.valueOf(n));
    }

    private String pref(int key) {
        return PreferenceStore.getString(app, app.getString(key));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, String name, boolean flag, String flagKey) {
        // DialogChooseName reads its name from "download_name", and the other popups read it from
        // "SELECT_NAME". The flag extra is only added when asked for.
        Intent intent = new Intent(app, type).putExtra(type == DialogChooseName.class ? "download_name" : "SELECT_NAME", name);
        if (flag) {
            intent.putExtra(flagKey, true);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns the short class name, such as ".Popup.DialogRequestSuccess", or null when
        // nothing was started. Each call consumes one started intent.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    // ---- name list ----

    private static String rows(ListView list) {
        // Rows are joined with "|" so a whole list can be compared as one string, e.g. header,
        // "Ana♀", "A", "Alejandro♂".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : "|").append(rowText(list, i));
        }
        return rows.toString();
    }

    private static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Section headers are plain TextView rows, while name rows hold their text in a
        // personalize_names view.
        return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.personalize_names))).getText().toString();
    }

    private static void tap(PersonalizeActivity a, String name) {
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).equals(name)) {
                // performItemClick runs the list's item listener as a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A bought name is listed once, among the saved names, and chosen without a popup; a call plays its audio. */
    private void chooseAndCall(String name, String audioFile) {
        PersonalizeActivity a = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
        String rows = rows(a.getListView());
        // The name must appear exactly once as a whole row: the index of "|name|" is one before
        // the last index of name. It must also come before the "|A|" section, among the owned
        // names.
        assertTrue(rows, rows.indexOf("|" + name + "|") == rows.lastIndexOf(name) - 1 && rows.indexOf(name) < rows.indexOf("|A|"));
        tap(a, name);
        // An owned name is chosen directly, so no popup may start and the choice is saved in the
        // preference.
        assertNull(started(a));
        assertEquals(name, pref(R.string.choose_childs_name));

        List<MediaPlayer> players = new ArrayList<>();
        // Every data source is given a 20-second length and no preparation delay, so the call's
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Camera and microphone are granted so the call activity does not stop to ask.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(F4_CallOutActivity.class).setup();
        // Advances the main looper's clock by 11 seconds, and by then the name's audio must be
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        DataSource audio = DataSource.toDataSource(app.getString(R.string.s3_download_private_path) + audioFile);
        // The playing player's source must be the download path joined with the name's file.
        assertTrue(audioFile, players.stream().anyMatch(p -> audio.equals(shadowOf(p).getDataSource()) && p.isPlaying()));
    }

    @Test
    public void nameListShowsOwnedNamesThenLettersThenGroupsAndFilters() {
        addName("Ana♀");
        ActivityController<PersonalizeActivity> started = Robolectric.buildActivity(PersonalizeActivity.class).setup();
        PersonalizeActivity a = started.get();
        ListView list = a.getListView();
        String all = rows(list);
        // Order: the select-name header, owned names, lettered sections A to Z, then the accented
        // letters, and last the "Grupo" header with its group names.
        assertTrue(all.startsWith(app.getString(R.string.select_name) + "|Ana♀|A|Alejandro♂|B|Beatriz♀|C|Carlos♂|Carmen♀|"));
        assertTrue(all.endsWith("|Z|Zacarías♂|Á|Álvaro♂|Í|Íñigo♂|Ó|Óscar♂|Ú|Úrsula♀|Grupo|Los Niños|Las Niñas|Mis Hermanos"));


        ((EditText) a.findViewById(R.id.search_text_input)).setText("ma");
        // Under the filter "ma", owned names and group rows stay, and the lettered sections keep
        // only their matching names.
        assertEquals(app.getString(R.string.select_name) + "|Ana♀|M|Martín♂|María♀|Grupo|Los Niños|Las Niñas|Mis Hermanos", rows(list));
        // The side index then offers only the letters left in the filtered list.
        assertEquals("M", touchEverySlot(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.personalize_clear_txt).getVisibility());
        // The clear button restores the full list, and the close button shows afterwards.
        click(a, R.id.personalize_clear_txt);
        assertEquals(all, rows(list));
        assertEquals(View.VISIBLE, a.findViewById(R.id.personalize_close_btn).getVisibility());

        // A fresh, unfiltered list has every letter in its side index.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZÁÍÓÚ", touchEverySlot());
        // owning a letter's only name drops its section; the group slot still lands on "Grupo"
        addName("Daniel♂");
        assertEquals("ABCEFGHIJKLMNOPQRSTUVWXYZÁÍÓÚ", touchEverySlot());
        addName("Karina♀");
        // Owning Karina, the only K name, drops K too.
        assertEquals("ABCEFGHIJLMNOPQRSTUVWXYZÁÍÓÚ", touchEverySlot());
        // the list open since before is rebuilt on return, its side index too (after layout: every second letter)
        PersonalizeActivity.refreshNeeded = true;
        // With refreshNeeded set, pausing and resuming the open list makes it rebuild.
        started.pause().resume();
        assertEquals("ACFHJMOQSUWYÁÓ", touchEverySlot(a));
    }

    /**
     * Starts the list anew and touches each slot of the side index, from the star over the letters to
     * the group image: each scrolls its section's row to the top, or into view where the list ends.
     * Returns the letters.
     */
    private static String touchEverySlot() {
        // Cleared so the new activity starts with no popup marked visible.
        PersonalizeActivity.popupVisible = false;
        return touchEverySlot(Robolectric.buildActivity(PersonalizeActivity.class).setup().get());
    }

    private static String touchEverySlot(PersonalizeActivity a) {
        ListView list = a.getListView();
        ViewGroup side = a.findViewById(R.id.sideIndex);
        List<String> rowTexts = List.of(rows(list).split("\\|"));
        StringBuilder letters = new StringBuilder();
        for (int slot = 0; slot < side.getChildCount(); slot++) {
            // Touches the vertical middle of the slot. For example, a 300-pixel index with 10
            // slots is touched at y 75 for slot 2.
            side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, side.getHeight() * (slot + 0.5f) / side.getChildCount(), 0));
            idle();
            View child = side.getChildAt(slot);
            // Image slots have no text. The first slot, the star, goes to the first row, and the
            // last goes to "Grupo".
            String section = child instanceof TextView ? ((TextView) child).getText().toString() : slot == 0 ? rowTexts.get(0) : "Grupo";
            letters.append(child instanceof TextView ? section : "");
            int shown = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
            // The touched section must be the first visible row, unless the list cannot scroll
            // that far. Then the first visible row is the count minus the rows shown, the furthest
            // the list can go.
            assertEquals(section, Math.min(rowTexts.indexOf(section), list.getCount() - shown), list.getFirstVisiblePosition());
        }
        return letters.toString();
    }

    @Test
    public void tappingANameSavesItOrOpensTheMatchingPopup() throws Exception {
        // A local audio file makes Pablo♂ owned, so tapping it saves the choice without a popup.
        new File(app.getFilesDir(), "Pablo(m).m4a").createNewFile();
        PersonalizeActivity a = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
        tap(a, "Pablo♂");
        assertEquals("Pablo♂", pref(R.string.choose_childs_name));
        assertNull(started(a));

        tap(a, "Carmen♀");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectName.class.getName(), next.getComponent().getClassName());
        // An unowned name opens SelectName with its file name, "carmen(f).m4a".
        assertEquals("carmen(f).m4a", next.getStringExtra("SELECT_NAME"));

        // With after_names at 0, the unowned name opens SelectNameVip instead, without the restore
        // flag.
        setAfterNames(0);
        tap(a, "Carmen♀");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectNameVip.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra(app.getString(R.string.restore_name_list_exists)));

        setAfterNames(-1);
        // With after_names at -1 and one name owed after a restore, SelectNameVip gets the restore
        // flag set.
        PreferenceStore.putInt(app, app.getString(R.string.number_of_names_after_restore), 1);
        tap(a, "Carmen♀");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectNameVip.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(app.getString(R.string.restore_name_list_exists), false));

        network(false);
        // a device without mobile radio has no mobile network info
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        tap(a, "Carmen♀");
        assertNull(started(a));
        // With no network at all, nothing starts and the toast "Network None" shows.
        assertEquals("Network None", ShadowToast.getTextOfLatestToast());
    }

    // ---- SelectNameVip ----

    @Test
    public void vipDownloadTakesOneNameSavesItAndReturnsOk() throws Exception {
        File dir = filesDir();
        // Two names still owed.
        setAfterNames(2);
        putObject("carmen(f).m4a");
        // Both the lower-case and capitalised keys exist, and the file saved is "Carmen(f).m4a".
        putObject("Carmen(f).m4a");
        SelectNameVip a = start(SelectNameVip.class, "carmen(f).m4a", false, null);
        assertEquals("Carmen(f)", text(a, R.id.select_name_txt));
        // The popup shows the name without its extension and the owed count "2".
        assertEquals("2", text(a, R.id.select_name_after_num));

        click(a, R.id.btn_select_name_ok);
        idle();
        // One download takes one owed name, records "Carmen♀" as owned and finishes with
        // RESULT_OK.
        assertEquals("1", afterNames());
        assertTrue(new File(dir, "Carmen(f).m4a").exists());
        assertEquals(List.of("Carmen♀"), names());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        putObject("group_siblings.m4a");
        // The group name "mis Hermanos.m4a" downloads the object group_siblings.m4a and takes the
        // last owed name.
        click(start(SelectNameVip.class, "mis Hermanos.m4a", false, null), R.id.btn_select_name_ok);
        idle();
        assertEquals("0", afterNames());
        assertEquals(List.of("Carmen♀", "Mis Hermanos"), names());
        assertTrue(new File(dir, "group_siblings.m4a").exists());
    }

    @Test
    public void vipRestoredNameDownloadsOrWithoutObjectCancelsAndButtonsClose() throws Exception {
        filesDir();
        String restore = app.getString(R.string.restore_name_list_exists);
        PreferenceStore.putInt(app, app.getString(R.string.number_of_names_after_restore), 1);
        SelectNameVip a = start(SelectNameVip.class, "maria de los angeles(f).m4a", true, restore);
        // Long names are cut to 15 characters plus "...".
        assertEquals("Maria de los an...", text(a, R.id.select_name_txt));
        assertEquals("0", text(a, R.id.select_name_after_num));
        assertEquals(View.VISIBLE, a.findViewById(R.id.number_of_names).getVisibility());

        // No object exists for this name, yet the restore count still drops to 0. The popup ends
        // with RESULT_CANCELED and saves no name.
        click(a, R.id.btn_select_name_ok);
        idle();
        assertEquals(0, PreferenceStore.getInt(app, app.getString(R.string.number_of_names_after_restore)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(names().isEmpty());

        putObject("Marti_n(m).m4a");
        PreferenceStore.putInt(app, app.getString(R.string.number_of_names_after_restore), 1);
        // For "martín(m).m4a" the download uses the key "Marti_n(m).m4a", and the name is saved as
        // "Martín♂".
        click(start(SelectNameVip.class, "martín(m).m4a", true, restore), R.id.btn_select_name_ok);
        idle();
        assertEquals(List.of("Martín♂"), names());
        assertTrue(new File(app.getFilesDir(), "Marti_n(m).m4a").exists());

        // Close and cancel both finish the popup without downloading.
        for (int button : new int[]{R.id.btn_select_name_close, R.id.btn_select_name_cancel}) {
            SelectNameVip b = start(SelectNameVip.class, "ana(f).m4a", true, restore);
            click(b, button);
            assertTrue(b.isFinishing());
        }
    }

    // ---- SelectName ----

    @Test
    public void namePurchaseUnpaidUnlocksNothing() throws Exception {
        filesDir();
        putObject("Mari_a__josefina(f).m4a");
        SelectName a = start(SelectName.class, "maría josefina(f).m4a", true, "ALREADY_NAME");
        // With ALREADY_NAME set, the name is cut to 9 characters plus "...", the second background
        // is used and the eraser is hidden.
        assertEquals("María jos...", text(a, R.id.purchase_name_txt));
        assertEquals(R.drawable.popup_name_2, shadowOf(a.findViewById(R.id.select_name_bg).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.name_popup_eraser).getVisibility());

        // The store does not answer paid, so OK leaves the popup open and saves no name, count or
        // file.
        click(a, R.id.btn_purchase_name_ok);
        idle();
        assertFalse(a.isFinishing());
        assertTrue(names().isEmpty());
        assertEquals(0, PreferenceStore.getInt(app, app.getString(R.string.download_name_number_preference)));
        assertEquals(0, app.getFilesDir().list().length);
        click(a, R.id.btn_purchase_name_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void paidNamePurchaseDownloadsSavesAndCountsNameOrGroup() throws Exception {
        // The store now answers every purchase as paid.
        PlayStore.answerPaid(true);
        File dir = filesDir();
        putObject("Mari_a(f).m4a");
        putObject("group_boys.m4a");
        DatabaseHelper.getInstance(app).updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "YES");
        // refresh makes the settings reread the Premium flag just set.
        AppSettings.getInstance(app).refresh();

        SelectName a = start(SelectName.class, "maría(f).m4a", false, null);
        // Here the first background is used and the eraser shows.
        assertEquals(R.drawable.popup_name_1, shadowOf(a.findViewById(R.id.select_name_bg).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.name_popup_eraser).getVisibility());
        click(a, R.id.btn_purchase_name_ok);
        idle();
        assertTrue(new File(dir, "Mari_a(f).m4a").exists());
        assertTrue(a.isFinishing());

        SelectName group = start(SelectName.class, "los Niños.m4a", false, null);
        click(group, R.id.btn_purchase_name_ok);
        idle();
        assertTrue(new File(dir, "group_boys.m4a").exists());
        assertTrue(group.isFinishing());
        assertEquals(List.of("María♀", "Los Niños"), names());
        // A name and a group each add one to the download count.
        assertEquals(2, PreferenceStore.getInt(app, app.getString(R.string.download_name_number_preference)));
        chooseAndCall("María♀", "Mari_a(f).m4a");
        chooseAndCall("Los Niños", "group_boys.m4a");

        // paid, but the download fails: the name is owed as one restored name
        SelectName missing = start(SelectName.class, "sofía(f).m4a", false, null);
        click(missing, R.id.btn_purchase_name_ok);
        idle();
        // The purchase counts as paid but no object exists, so one restored name is owed and the
        // popup still closes.
        assertEquals(1, PreferenceStore.getInt(app, app.getString(R.string.number_of_names_after_restore)));
        assertTrue(missing.isFinishing());
    }

    // ---- DialogRequestName, DialogRequestSuccess ----

    private static void send(DialogRequestName a, String name) {
        ((EditText) a.findViewById(R.id.request_name_text_input)).setText(name);
        // Sends whatever text is in the request field.
        click(a, R.id.btn_request_name_send);
    }

    @Test
    public void requestNameChecksTheNameAndSendsANewOne() throws Exception {
        addName("Lola");
        DialogRequestName a = Robolectric.buildActivity(DialogRequestName.class).setup().get();
        // A one-letter name is refused with the hint toast.
        send(a, "a");
        assertEquals(app.getString(R.string.request_name_hint), ShadowToast.getTextOfLatestToast());
        // "lola" matches the owned "Lola" regardless of case, so it is refused as already present
        // and nothing starts.
        send(a, "lola");
        assertEquals(app.getString(R.string.request_name_already), ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        DialogRequestName listed = Robolectric.buildActivity(DialogRequestName.class).setup().get();
        // A name already listed for download is not requested. SelectName opens with its file name
        // and ALREADY_NAME set.
        send(listed, "Ana(f)");
        Intent next = shadowOf(listed).getNextStartedActivity();
        assertEquals(SelectName.class.getName(), next.getComponent().getClassName());
        assertEquals("ana(f).m4a", next.getStringExtra("SELECT_NAME"));
        assertTrue(next.getBooleanExtra("ALREADY_NAME", false));

        // after an existing name, a new one is sent; a failed upload leaves it unsent, and the popup open
        network(false);
        // Without network the request stops at the network toast.
        send(a, "Zoe");
        assertEquals(app.getString(R.string.network_none), ShadowToast.getTextOfLatestToast());
        network(true);
        File noTable = awsRoot.newFile("dynamodb"); // the service fails: a file stands where its tables go
        send(a, "Zoe");
        // Waits up to five seconds for the progress dialog of the failing upload to close.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed upload leaves the name unsaved in the preferences.
        assertEquals("", PreferenceStore.getString(app, "zoe"));
        noTable.delete();
        send(a, "Zoe");
        String success = null;
        for (int i = 0; i < 100 && success == null; i++) {
            Thread.sleep(50);
            idle();
            success = started(a);
        }
        assertEquals(".Popup.DialogRequestSuccess", success);
        assertEquals("zoe", PreferenceStore.getString(app, "zoe"));
        // The local names table then holds "zoe" twice.
        assertEquals(List.of("zoe", "zoe"), column(new NameInsertDatabase(app), "names", "name"));
        Properties item = new Properties();
        // The uploaded item is stored as a properties file under dynamodb/NamesDO with the name
        // and a count of 1.
        try (FileReader in = new FileReader(new File(awsRoot.getRoot(), "dynamodb/NamesDO/1.properties"))) {
            item.load(in);
        }
        assertEquals("zoe", item.getProperty("name"));
        assertEquals("1", item.getProperty("count"));
    }

    @Test
    public void requestSuccessAndMaximumNameButtons() {
        DialogRequestSuccess s = Robolectric.buildActivity(DialogRequestSuccess.class).setup().get();
        click(s, R.id.link_touch);
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link opens the success URL in a viewer and leaves the popup open. OK and close
        // finish it.
        assertEquals(app.getString(R.string.request_success_url), page.getDataString());
        assertFalse(s.isFinishing());
        for (int button : new int[]{R.id.btn_request_success_ok, R.id.btn_request_success_close}) {
            s = Robolectric.buildActivity(DialogRequestSuccess.class).setup().get();
            click(s, button);
            assertTrue(s.isFinishing());
        }
        for (int button : new int[]{R.id.btn_maximum_name_ok, R.id.btn_maximum_name_close}) {
            // Both buttons of the maximum-name popup just finish it.
            DialogMaximumName m = Robolectric.buildActivity(DialogMaximumName.class).setup().get();
            click(m, button);
            assertTrue(m.isFinishing());
        }
    }

    // ---- DialogPurchaseName ----

    private DialogPurchaseName purchaseName(String name) {
        return Robolectric.buildActivity(DialogPurchaseName.class,
                new Intent(app, DialogPurchaseName.class).putExtra("download_name", name)).setup().get();
    }

    @Test
    public void purchaseNameShowsTheRequestedNameAndOpensTheVipPackage() {
        DialogPurchaseName a = purchaseName("ana(f)");
        // "ana(f)" is shown as "Ana♀", and OK opens the VIP package popup and closes this one.
        assertEquals("Ana♀", text(a, R.id.purchase_name_txt));
        click(a, R.id.purchase_name_ok);
        assertEquals(".Popup.DialogVipPackage", started(a));
        assertTrue(a.isFinishing());

        for (int button : new int[]{R.id.purchase_name_nothanks, R.id.btn_purchase_name_close}) {
            DialogPurchaseName group = purchaseName("group_boys");
            // "group_boys" is shown as "Los Niños". No-thanks and close finish without starting
            // anything.
            assertEquals("Los Niños", text(group, R.id.purchase_name_txt));
            click(group, button);
            assertTrue(group.isFinishing());
            assertNull(started(group));
        }
    }

    // ---- DialogChooseName ----

    @Test
    public void chooseNameChecksOneVariantScrollsAndSavesIt() {
        DialogChooseName a = start(DialogChooseName.class, "María", false, null);
        assertEquals("María", text(a, R.id.name_txt));
        RecyclerView list = a.findViewById(R.id.choose_name_recyclerview);
        // "María" offers eight spelling variants, and the first is checked at the start.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("María ♀", text(list.getChildAt(0), R.id.item_choose_name_txt));
        assertTrue(radio(list, 0).isChecked());

        // Checking a variant unchecks the others.
        radio(list, 1).performClick();
        idle();
        assertFalse(radio(list, 0).isChecked());
        assertTrue(radio(list, 1).isChecked());

        click(a, R.id.choose_name_scroll_down);
        // Two seconds of main looper time let the smooth scroll move the list, after which the
        // scroll-down button is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list.computeVerticalScrollOffset() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.choose_name_scroll_down).getVisibility());

        click(a, R.id.choose_name_ok);
        // OK saves the checked second variant, "Mari ♀", and finishes.
        assertEquals("Mari ♀", pref(R.string.choose_childs_name));
        assertTrue(a.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static android.widget.RadioButton radio(RecyclerView list, int i) {
        // getChildAt counts laid-out children, so the index is the position among the rows on
        // screen.
        return list.getChildAt(i).findViewById(R.id.item_choose_name_radio);
    }
}
