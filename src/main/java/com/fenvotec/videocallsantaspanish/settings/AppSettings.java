/*
 * Derives purchase states from two database tables and the ad state from preferences, and caches
 * them as "YES"/"NO" strings. refresh() counts the OriginalEpisodes rows other than the original
 * and how many of them have purchased "1". It then reads the Premium and Vip Package rows of
 * PurchaseData, derives the other flags from these, and reads the AdFree boolean. getInstance runs
 * refresh() only once per new instance, so a later purchase shows up only after another refresh()
 * call. This object also owns the one BillingHelper that purchase screens share.
 */
package com.fenvotec.videocallsantaspanish.settings;

import android.content.Context;

import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;

/**
 * Purchase and ad states as "YES"/"NO", read by refresh() from the purchase database and the
 * package preferences (the AdFree flag).
 */
public final class AppSettings {

    private static AppSettings instance;

    private final BaseApplication app;
    /**
     * Created together with the settings object, so a pending purchase flow lasts as long as this
     * instance. A new application object gets a new helper.
     */
    private final BillingHelper billingHelper = new BillingHelper();
    private String singlePurchase = "NO";
    private String premiumPurchase = "NO";
    private String fullPurchase = "NO";
    private String vipStatus = "NO";
    private String eraserFlag = "NO";
    private String highQualityFlag = "NO";
    private String adsRemoved = "NO";

    private AppSettings(BaseApplication app) {
        this.app = app;
    }

    public static synchronized AppSettings getInstance(BaseApplication app) {
        if (instance == null || instance.app != app) {
            instance = new AppSettings(app);
            instance.refresh();
        }
        return instance;
    }

    public void refresh() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        int bought = 0;
        int episodes = 0;
        // The original episode is excluded by its key, so both counts cover only the episodes that
        // can be bought.
        android.database.Cursor cursor = db.getReadableDatabase().query("OriginalEpisodes",
                new String[]{"purchased"}, "episode<>?", new String[]{"Original"}, null, null, null);
        while (cursor.moveToNext()) {
            episodes++;
            if ("1".equals(cursor.getString(0))) {
                bought++;
            }
        }
        cursor.close();
        // Example with 5 buyable episodes: 5 bought gives full YES and single NO, 2 bought gives
        // full NO and single YES, and none bought gives NO for both. An empty table leaves full at
        // NO.
        fullPurchase = yesNo(episodes > 0 && bought == episodes);
        singlePurchase = yesNo(bought > 0 && bought < episodes);
        // The stored value must equal "YES" exactly. Null or any other text gives NO.
        premiumPurchase = yesNo("YES".equals(db.getValue("PurchaseData", "inapp_items", "Premium", "purchased")));
        vipStatus = yesNo("YES".equals(db.getValue("PurchaseData", "inapp_items", "Vip Package", "purchased")));
        // Buying a single episode is enough to make this YES, while highQualityFlag needs Premium
        // or VIP.
        eraserFlag = yesNo(bought > 0 || premiumPurchase.equals("YES") || vipStatus.equals("YES"));
        highQualityFlag = yesNo(premiumPurchase.equals("YES") || vipStatus.equals("YES"));
        adsRemoved = yesNo(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.AdFree), false));
    }

    private static String yesNo(boolean value) {
        return value ? "YES" : "NO";
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public String getSinglePurchase() {
        return singlePurchase;
    }

    public String getPremiumPurchase() {
        return premiumPurchase;
    }

    /** YES when every episode after the original is bought. */
    public String getFullPurchase() {
        return fullPurchase;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    /** YES once anything was bought: the popups then show the returning buyer's price. */
    public String getEraserFlag() {
        return eraserFlag;
    }

    public String getHighQualityFlag() {
        return highQualityFlag;
    }

    public String getAdsRemoved() {
        return adsRemoved;
    }

    /**
     * Updates the cached value and the stored boolean together. Any flag other than "YES" stores
     * false, but the cache keeps the text exactly as given.
     */
    public void setAdFreeFlag(String flag) {
        adsRemoved = flag;
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.AdFree), "YES".equals(flag)).apply();
    }

    public String getVipSku() {
        return app.getString(R.string.sku_vip);
    }

    public String getPackageSku() {
        return app.getString(R.string.sku_package);
    }

    public String getSecondPackageSku() {
        return app.getString(R.string.sku_package_2);
    }
}
