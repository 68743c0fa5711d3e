/*
 * Drives each purchase popup as a started activity and checks what a click writes to the
 * PurchaseData and OriginalEpisodes tables and what AppSettings reports afterwards. Before each
 * test, AppSetup seeds the tables. PlayStore is told whether the store answers a purchase as paid.
 * Tests usually click once while it answers unpaid, then switch it with answerPaid(true) and click
 * again on the same dialog. Helpers read and write rows directly, so after a direct write the
 * tests call AppSettings.refresh before starting the dialog that should see it. Closing is checked
 * through isFinishing.
 */
package com.fenvotec.videocallsantaspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayStore;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Popup.DialogAllEpisodes;
import com.fenvotec.videocallsantaspanish.Popup.DialogPremium;
import com.fenvotec.videocallsantaspanish.Popup.DialogPremiumVip;
import com.fenvotec.videocallsantaspanish.Popup.DialogPremiumVip2;
import com.fenvotec.videocallsantaspanish.Popup.DialogVipPackage;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.setup.AppSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * JUnit builds a new test instance for each test method, so both fields take the application
     * of the current Robolectric run.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance(app);

    @Before
    public void seed() {
        // Seeds the episode and purchase rows that every test reads; the Vip Package row starts
        // unbought with after_names "-1", as vipPackagePurchaseRecordsOnlyWhenPaid checks.
        AppSetup.getInstance(app).initEpisodes();
        AppSetup.getInstance(app).initPurchases();
    }

    @After
    public void storeAnswersUnpaid() {
        // Puts the store back to answering unpaid, so a test that ends after answerPaid(true) does
        // not make the next test's first click paid.
        PlayStore.answerPaid(false);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the test touches them.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * performClick returns true only when a click listener is set, so this also fails for a button
     * that is not wired.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Reads one column of the PurchaseData row whose inapp_items is item; for example,
     * purchase("Premium", "purchased") gives "YES" or "NO".
     */
    private String purchase(String item, String column) {
        return db.getValue("PurchaseData", "inapp_items", item, column);
    }

    /**
     * Finds the OriginalEpisodes row by the episode's name at index; the tests write "1" for
     * bought and "0" for not.
     */
    private void setEpisode(int index, String purchased) {
        db.updateValue("OriginalEpisodes", "episode", EpisodeRepository.getInstance(app).getEpisodeName(index), "purchased", purchased);
    }

    private void setAllEpisodes(String purchased) {
        // Starts at 1 and leaves index 0 as seeded, matching assertAllEpisodesBought, which
        // expects the Original row to stay unchanged.
        for (int i = 1; i < EpisodeRepository.getInstance(app).getCount(); i++) {
            setEpisode(i, purchased);
        }
    }

    private int eraser(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int imageOf(DialogVipPackage dialog) {
        // Gives the drawable resource id that the popup image's background was created from, so
        // tests compare resource ids rather than pixels.
        return shadowOf(dialog.findViewById(R.id.img_vip_popup).getBackground()).getCreatedFromResId();
    }

    /** Every episode after the original is bought; the original stays as it was. */
    private void assertAllEpisodesBought(String expected) {
        // The Original row is seeded as "1", and no purchase path changes it.
        assertEquals("1", db.getValue("OriginalEpisodes", "episode", "Original", "purchased"));
        for (int i = 1; i < EpisodeRepository.getInstance(app).getCount(); i++) {
            assertEquals(expected, db.getValue("OriginalEpisodes", "episode",
                    EpisodeRepository.getInstance(app).getEpisodeName(i), "purchased"));
        }
        // The full-purchase setting must follow the episodes: "YES" when all are "1", "NO" when
        // all are "0".
        assertEquals(expected.equals("1") ? "YES" : "NO", AppSettings.getInstance(app).getFullPurchase());
    }

    @Test
    public void premiumEraserFollowsPurchaseStatesAndButtonsClose() {
        assertEquals(View.GONE, eraser(start(DialogPremium.class), R.id.premium_eraser_image));
        // One bought episode, index 3, is enough to show the eraser once AppSettings is refreshed.
        setEpisode(3, "1");
        AppSettings.getInstance(app).refresh();
        assertEquals(View.VISIBLE, eraser(start(DialogPremium.class), R.id.premium_eraser_image));
        db.updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "YES");
        AppSettings.getInstance(app).refresh();
        // single and premium both apply: the premium check runs last and hides it
        assertEquals(View.GONE, eraser(start(DialogPremium.class), R.id.premium_eraser_image));

        // Both the close and the no-thanks buttons finish the dialog without buying anything.
        DialogPremium closed = start(DialogPremium.class);
        click(closed, R.id.btn_premium_close);
        assertTrue(closed.isFinishing());
        DialogPremium declined = start(DialogPremium.class);
        click(declined, R.id.btn_premium_nothanks);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void premiumPurchaseRecordsOnlyWhenPaid() {
        // The same dialog is clicked twice. Unpaid, nothing is written and it stays open; paid,
        // Premium is recorded, the high-quality flag turns on and the dialog finishes.
        DialogPremium dialog = start(DialogPremium.class);
        click(dialog, R.id.btn_premium_purchase);
        assertEquals("NO", purchase("Premium", "purchased"));
        assertEquals("NO", AppSettings.getInstance(app).getPremiumPurchase());
        assertFalse(dialog.isFinishing());

        PlayStore.answerPaid(true);
        click(dialog, R.id.btn_premium_purchase);
        assertEquals("YES", purchase("Premium", "purchased"));
        assertEquals("YES", AppSettings.getInstance(app).getPremiumPurchase());
        assertEquals("YES", AppSettings.getInstance(app).getHighQualityFlag());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void premiumVipBuysVipWithNamesAndEpisodesOrThePackageAlone() {
        // Clicking all three touch areas while unpaid buys nothing and leaves the dialog open.
        DialogPremiumVip dialog = start(DialogPremiumVip.class);
        click(dialog, R.id.premium_touch_area);
        click(dialog, R.id.vip_package_touch_area);
        click(dialog, R.id.more_details_touch_area);
        assertEquals("NO", purchase("Vip Package", "purchased"));
        assertAllEpisodesBought("0");
        assertFalse(dialog.isFinishing());

        PlayStore.answerPaid(true);
        // When paid, the package touch area buys every episode but leaves the Vip Package row
        // unbought, then finishes.
        click(dialog, R.id.vip_package_touch_area);
        assertAllEpisodesBought("1");
        assertEquals("NO", purchase("Vip Package", "purchased"));
        assertTrue(dialog.isFinishing());

        // Episodes are reset so the next purchase can be seen marking them again.
        setAllEpisodes("0");
        DialogPremiumVip vip = start(DialogPremiumVip.class);
        // The premium touch area buys the Vip Package itself: purchased "YES", after_names "2",
        // VIP status "YES" and every episode bought.
        click(vip, R.id.premium_touch_area);
        assertEquals("YES", purchase("Vip Package", "purchased"));
        assertEquals("2", purchase("Vip Package", "after_names"));
        assertEquals("YES", AppSettings.getInstance(app).getVipStatus());
        assertAllEpisodesBought("1");

        DialogPremiumVip closed = start(DialogPremiumVip.class);
        click(closed, R.id.btn_premium_close);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void premiumVip2SellsTheSecondPackage() throws Exception {
        DialogPremiumVip2 dialog = start(DialogPremiumVip2.class);
        click(dialog, R.id.vip_package_touch_area2);
        assertAllEpisodesBought("0");
        assertFalse(dialog.isFinishing());
        // packageSku is private, so reflection reads it to check that this dialog sells the
        // sku_package_2 product.
        java.lang.reflect.Field sku = DialogPremiumVip2.class.getDeclaredField("packageSku");
        sku.setAccessible(true);
        assertEquals(app.getString(R.string.sku_package_2), sku.get(dialog));

        PlayStore.answerPaid(true);
        // Here the premium touch area buys the package with after_names "2" and all episodes, as
        // in DialogPremiumVip.
        click(dialog, R.id.premium_touch_area2);
        assertEquals("YES", purchase("Vip Package", "purchased"));
        assertEquals("2", purchase("Vip Package", "after_names"));
        assertAllEpisodesBought("1");
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void vipPackageShowsTheImageForWhatIsBought() {
        // The image follows what is bought. Nothing gives img_popup_vip, Premium alone the
        // premium_2 image, Premium with all episodes the both_2 image, and episodes without
        // Premium the episode_2 image.
        DialogVipPackage none = start(DialogVipPackage.class);
        assertEquals(R.drawable.img_popup_vip, imageOf(none));
        assertEquals(View.GONE, eraser(none, R.id.vip_pkg_txt_eraser_image));
        // Buying episode 2 alone is enough to show the eraser.
        setEpisode(2, "1");
        AppSettings.getInstance(app).refresh();
        assertEquals(View.VISIBLE, eraser(start(DialogVipPackage.class), R.id.vip_pkg_txt_eraser_image));

        db.updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "YES");
        AppSettings.getInstance(app).refresh();
        assertEquals(R.drawable.img_popup_vip_premium_2, imageOf(start(DialogVipPackage.class)));
        setAllEpisodes("1");
        AppSettings.getInstance(app).refresh();
        assertEquals(R.drawable.img_popup_vip_both_2, imageOf(start(DialogVipPackage.class)));
        db.updateValue("PurchaseData", "inapp_items", "Premium", "purchased", "NO");
        AppSettings.getInstance(app).refresh();
        assertEquals(R.drawable.img_popup_vip_episode_2, imageOf(start(DialogVipPackage.class)));

        DialogVipPackage declined = start(DialogVipPackage.class);
        click(declined, R.id.btn_vip_nothanks);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void vipPackagePurchaseRecordsOnlyWhenPaid() {
        // Unpaid, after_names keeps its seeded "-1". Paid, it becomes "2", the package and every
        // episode are recorded, and the dialog finishes.
        DialogVipPackage dialog = start(DialogVipPackage.class);
        click(dialog, R.id.btn_vip_purchase);
        assertEquals("NO", purchase("Vip Package", "purchased"));
        assertEquals("-1", purchase("Vip Package", "after_names"));
        assertAllEpisodesBought("0");
        assertFalse(dialog.isFinishing());

        PlayStore.answerPaid(true);
        click(dialog, R.id.btn_vip_purchase);
        assertEquals("YES", purchase("Vip Package", "purchased"));
        assertEquals("2", purchase("Vip Package", "after_names"));
        assertAllEpisodesBought("1");
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void allEpisodesPurchaseMarksEveryEpisodeOnlyWhenPaid() {
        // With nothing bought the eraser starts hidden, and the unpaid click changes no episode.
        DialogAllEpisodes dialog = start(DialogAllEpisodes.class);
        assertEquals(View.GONE, eraser(dialog, R.id.allepisode_txt_eraser_image));
        click(dialog, R.id.btn_allepisode_purchase);
        assertAllEpisodesBought("0");
        assertFalse(dialog.isFinishing());

        PlayStore.answerPaid(true);
        click(dialog, R.id.btn_allepisode_purchase);
        assertAllEpisodesBought("1");
        assertTrue(dialog.isFinishing());
        // anything bought shows the eraser
        assertEquals(View.VISIBLE, eraser(start(DialogAllEpisodes.class), R.id.allepisode_txt_eraser_image));

        DialogAllEpisodes closed = start(DialogAllEpisodes.class);
        click(closed, R.id.btn_allepisode_close);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aResultForAnotherRequestIsNoPurchase() {
        // A paid answer for the sku_vip product is built first, then handed to every popup as the
        // result of an unrelated ACTION_PICK request with code 7.
        PlayStore.answerPaid(true);
        Intent paidAnswer = PlayStore.buy(app.getPackageName(), app.getString(R.string.sku_vip), "");
        for (Class<? extends Activity> type : java.util.Arrays.asList(DialogPremium.class, DialogPremiumVip.class,
                DialogPremiumVip2.class, DialogVipPackage.class, DialogAllEpisodes.class)) {
            Activity popup = start(type);
            Intent other = new Intent(Intent.ACTION_PICK);
            // Starting the pick intent for a result registers request code 7, and receiveResult
            // looks it up by the same intent. A popup that acted on any RESULT_OK carrying a paid
            // answer would record a purchase and finish.
            popup.startActivityForResult(other, 7);
            shadowOf(popup).receiveResult(other, Activity.RESULT_OK, paidAnswer);
            assertFalse(popup.isFinishing());
        }
        // None of the five popups wrote anything, so the request code, not the answer alone,
        // decides whether a purchase happens.
        assertEquals("NO", purchase("Premium", "purchased"));
        assertEquals("NO", purchase("Vip Package", "purchased"));
        assertAllEpisodesBought("0");
    }
}
