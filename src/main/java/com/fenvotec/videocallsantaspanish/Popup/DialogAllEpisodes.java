/*
 * Offers a purchase of the whole episode catalogue. onCreate loads the EpisodeRepository, copies
 * every episode name into episodeNames, takes the shared BillingHelper from AppSettings and wires
 * the close, purchase and no-thanks buttons to one click listener. That listener and
 * purchaseListener are both built with this activity. markRemainingEpisodesPurchased writes the
 * purchased flag into the OriginalEpisodes table, and the decoded background bitmap is recycled in
 * onDestroy.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

public class DialogAllEpisodes extends Activity {

    BaseApplication app;
    ImageView episodeImage;
    ImageButton closeButton;
    ImageButton purchaseButton;
    ImageButton noThanksButton;
    ImageView eraserImage;

    BillingHelper iabHelper;

    DatabaseHelper episodeDbHelper;
    SQLiteDatabase database;

    ContentValues values;

    int episodeCount;
    String[] episodeNames;
    String selectedEpisode;

    View.OnClickListener clickListener = new AllEpisodesClickListener(this);
    BillingHelper.PurchaseListener purchaseListener = new PurchaseResultListener(this);

    /**
     * Opens the writable database through the DatabaseHelper singleton on each call and sets
     * purchased to the string "1" on rows whose episode column equals the name; a name with no
     * matching row updates zero rows.
     */
    private void markEpisodePurchased(String episodeName) {

        episodeDbHelper = DatabaseHelper.getInstance(this);
        database = episodeDbHelper.getWritableDatabase();

        values = new ContentValues();
        values.put("purchased", "1");

        database.update("OriginalEpisodes", values, "episode=?", new String[]{episodeName});

    }

    /**
     * Starts at index 1, so the first repository name is left as it is: with five names, rows for
     * indices 1 to 4 are updated. episodeNames is only filled in onCreate, so this has to run
     * after it.
     */
    final void markRemainingEpisodesPurchased() {

        for (int i = 1; i < episodeNames.length; i++) {

            markEpisodePurchased(episodeNames[i]);
        }
    }

    /**
     * When the helper claims the result, super is not called; when the helper is null the method
     * returns before super as well.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (iabHelper == null) {
            // not initialized, so skip it
            AppLog.log("DialogAllEpisodes", "mHelper null");
            return;
        }
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            AppLog.log("DialogAllEpisodes", "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            AppLog.log("DialogAllEpisodes", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This is where popup layout is set with graphics
        setContentView(R.layout.popup_allepisodes);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        app = (BaseApplication) getApplicationContext();

        episodeImage = findViewById(R.id.img_allepisode_popup);
        // decodeResource creates a fresh bitmap held only by this background, which is why
        // onDestroy recycles it.
        episodeImage.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_popup_allepisodes)));
        eraserImage = findViewById(R.id.allepisode_txt_eraser_image);

        // Get IABHelper
        iabHelper = AppSettings.getInstance(app).getBillingHelper();

        // Database access
        EpisodeRepository.getInstance(getApplicationContext()).load();
        // load runs first, so the count and the names read below come from the repository's loaded
        // state.
        episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();

        // Sized from the count so index i here matches repository index i; a count of zero leaves
        // it empty, and markRemainingEpisodesPurchased then does nothing.
        episodeNames = new String[episodeCount];

        for (int i = 0; i < episodeCount; i++) {

            episodeNames[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeName(i);
        }

        // Select views
        closeButton = findViewById(R.id.btn_allepisode_close);
        purchaseButton = findViewById(R.id.btn_allepisode_purchase);
        noThanksButton = findViewById(R.id.btn_allepisode_nothanks);

        // Apply listeners
        closeButton.setOnClickListener(clickListener);
        purchaseButton.setOnClickListener(clickListener);
        noThanksButton.setOnClickListener(clickListener);

        // Show the eraser image depending on the purchase state
        updateEraserVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBackground(findViewById(R.id.img_allepisode_popup));
    }

    /**
     * Clears the drawable's callback before recycling so it no longer points at the view, then
     * removes the background so the view never draws a recycled bitmap; the cast relies on the
     * background being the BitmapDrawable set in onCreate.
     */
    private void recycleBackground(View view) {
        if (view != null) {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                ((BitmapDrawable) bg).getBitmap().recycle();
                view.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Shows the eraser when the single purchase flag is "YES", or when either the premium or the
     * full purchase flag is "YES"; it never hides the image, so otherwise the layout's visibility
     * stays.
     */
    private void updateEraserVisibility() {

        if (AppSettings.getInstance(app).getSinglePurchase() != null && AppSettings.getInstance(app).getSinglePurchase().equals("YES")) {

            eraserImage.setVisibility(View.VISIBLE);
        }

        if (AppSettings.getInstance(app).getPremiumPurchase() != null || AppSettings.getInstance(app).getFullPurchase() != null) {

            if (AppSettings.getInstance(app).getPremiumPurchase().equals("YES") || AppSettings.getInstance(app).getFullPurchase().equals("YES")) {

                eraserImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
