/*
 * A popup that offers the VIP package. onCreate takes the shared BillingHelper from AppSettings,
 * loads the episode names from EpisodeRepository, wires the buttons to VipClickListener and
 * chooses the offer image from the stored purchase flags. markVipPurchased and
 * markEpisodesPurchased record a completed purchase in the local SQLite tables. onActivityResult
 * forwards results to the billing helper, and BillingResultListener is the purchase callback.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.log.AppLog;

public class DialogVipPackage extends Activity
{
    /**
     * The canonical class name serves as the log tag.
     */
    private static final String TAG = DialogVipPackage.class.getCanonicalName();

    ImageButton closeButton, purchaseButton, noThanksButton;
    ImageView vipImage, eraserImage;

    View.OnClickListener clickListener = new VipClickListener(this);
    BillingHelper.PurchaseListener billingListener = new BillingResultListener(this);

    BillingHelper billingHelper;

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;

    String[] episodeNames;
    int episodeCount;
    String vipStatus, premiumStatus, episodeStatus, bothStatus;

    BaseApplication app;

    /**
     * Updates only PurchaseData rows whose inapp_items is exactly 'Vip Package', setting purchased
     * to YES and after_names to 2; if no row matches, nothing changes and the zero row count is
     * ignored.
     */
    final void markVipPurchased()
    {
        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        database = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("purchased", "YES");
        cv.put("after_names", 2);

        database.update("PurchaseData", cv, "inapp_items='Vip Package'", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null)
        {
            AppLog.debug(TAG, "mHelper null");
            return;
        }

        // handleActivityResult returns true when the billing helper consumed the result; anything
        // else goes to the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {

            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            AppLog.debug(TAG, "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            AppLog.debug(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_vip_package);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        app = (BaseApplication) getApplicationContext();
        billingHelper = AppSettings.getInstance(app).getBillingHelper();

        // load runs before getCount so that the count reflects loaded data; the repository is
        // fetched on each call rather than cached.
        EpisodeRepository.getInstance(this).load();
        episodeCount = EpisodeRepository.getInstance(this).getCount();
        episodeNames = new String[episodeCount];
        for (int i = 0; i < episodeCount; i++)
            episodeNames[i] = EpisodeRepository.getInstance(this).getEpisodeName(i);

        vipImage = findViewById(R.id.img_vip_popup);
        closeButton = findViewById(R.id.btn_vip_close);
        purchaseButton = findViewById(R.id.btn_vip_purchase);
        noThanksButton = findViewById(R.id.btn_vip_nothanks);

        closeButton.setOnClickListener(clickListener);
        purchaseButton.setOnClickListener(clickListener);
        noThanksButton.setOnClickListener(clickListener);

        // There are four separate checks. Premium YES with full NO gives the premium image, NO
        // with YES gives the episode image, and YES with YES gives the combined image. NO, NO with
        // VIP NO gives the default image and the eraser check. Any other combination, for example
        // both NO with VIP YES, keeps the image set in the layout.
        if (AppSettings.getInstance(app).getPremiumPurchase().equals("YES") && !AppSettings.getInstance(app).getFullPurchase().equals("YES"))
            vipImage.setBackgroundResource(R.drawable.img_popup_vip_premium_2);

        if (!AppSettings.getInstance(app).getPremiumPurchase().equals("YES") && AppSettings.getInstance(app).getFullPurchase().equals("YES"))
            vipImage.setBackgroundResource(R.drawable.img_popup_vip_episode_2);

        if (AppSettings.getInstance(app).getPremiumPurchase().equals("YES") && AppSettings.getInstance(app).getFullPurchase().equals("YES"))
            vipImage.setBackgroundResource(R.drawable.img_popup_vip_both_2);

        if (
            AppSettings.getInstance(app).getPremiumPurchase().equals("NO")
                && AppSettings.getInstance(app).getFullPurchase().equals("NO")
                && AppSettings.getInstance(app).getVipStatus().equals("NO")
        )
        {
            vipImage.setBackgroundResource(R.drawable.img_popup_vip);
            showEraserIfPurchased();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void showEraserIfPurchased()
    {
        // The null check comes before equals, and only the exact text YES reveals the eraser
        // image.
        if (AppSettings.getInstance(app).getEraserFlag() != null
                && AppSettings.getInstance(app).getEraserFlag().equals("YES"))
        {
            eraserImage = findViewById(R.id.vip_pkg_txt_eraser_image);
            eraserImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires onCreate to have filled episodeNames. The loop starts at 1, so the first episode is
     * skipped; with five episodes, names 1 to 4 are updated, giving four updates.
     */
    final void markEpisodesPurchased()
    {
        for (int i = 1; i < episodeNames.length; i++) {
            markEpisodePurchased(episodeNames[i]);
        }
    }

    /**
     * The name is bound as a query argument. A null name becomes the text "null" through
     * String.valueOf and matches only an episode with that name.
     */
    private void markEpisodePurchased(String targetEpisodeName)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("purchased", "1");

        db.update("OriginalEpisodes", cv, "episode=?", new String[]{String.valueOf(targetEpisodeName)});
    }
}
