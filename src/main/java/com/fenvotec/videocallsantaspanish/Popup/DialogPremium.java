/*
 * Offers the premium upgrade. onCreate takes the shared BillingHelper from AppSettings and wires
 * the close, no-thanks and purchase buttons to one listener built with this activity. It also sets
 * a decoded background bitmap and sets the eraser image from stored purchase flags.
 * onActivityResult hands results to the billing helper before the platform.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Intent;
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
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

public class DialogPremium extends Activity {

    BaseApplication app;
    private String tag = "DialogPremium";
    ImageButton closeButton;
    ImageButton purchaseButton;
    ImageButton noThanksButton;
    ImageView eraserImage;
    ImageView backgroundView;

    BillingHelper iabHelper;

    String productId;

    View.OnClickListener clickListener = new PremiumClickListener(this);
    /**
     * Built with this activity, like the click listener, so it can reach the fields here.
     */
    BillingHelper.PurchaseListener purchaseListener = new PremiumPurchaseListener(this);

    /**
     * Shows the eraser for a single purchase flag of "YES", then hides it with GONE when the
     * premium or full flag is "YES"; that check runs last, so it wins. Example: single "YES" and
     * premium "YES" ends GONE. With no "YES" flag the layout's own visibility stays.
     */
    private void updateEraserVisibility() {

        if (AppSettings.getInstance(app).getSinglePurchase() != null &&
                AppSettings.getInstance(app).getSinglePurchase().equals("YES")) {

            eraserImage.setVisibility(View.VISIBLE);

        }

        if (AppSettings.getInstance(app).getPremiumPurchase() != null
                || AppSettings.getInstance(app).getFullPurchase() != null) {

            if (AppSettings.getInstance(app).getPremiumPurchase().equals("YES")
                    || AppSettings.getInstance(app).getFullPurchase().equals("YES")) {

                eraserImage.setVisibility(View.GONE);

            }
        }
    }

    /**
     * With a null helper the method returns without calling super; otherwise super runs only when
     * the helper does not claim the result.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (iabHelper == null) {
            // not initialized, so skip it
            AppLog.log(tag, "mHelper null");
            return;
        }
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            AppLog.log(tag, "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            AppLog.log(tag, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_premium);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        app = (BaseApplication) getApplicationContext();

        // Read once here and may be null, which onActivityResult checks before using it.
        iabHelper = AppSettings.getInstance(app).getBillingHelper();

        closeButton = findViewById(R.id.btn_premium_close);
        noThanksButton = findViewById(R.id.btn_premium_nothanks);
        purchaseButton = findViewById(R.id.btn_premium_purchase);
        eraserImage = findViewById(R.id.premium_eraser_image);

        closeButton.setOnClickListener(clickListener);
        noThanksButton.setOnClickListener(clickListener);
        purchaseButton.setOnClickListener(clickListener);

        backgroundView = findViewById(R.id.img_premium_popup);
        // decodeResource creates a fresh bitmap held only by this background, which onDestroy
        // recycles.
        backgroundView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.f2_img_popup_premium)));

        updateEraserVisibility();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBackground(findViewById(R.id.img_premium_popup));
    }

    /**
     * Clears the drawable's callback before recycling so it no longer points at the view, then
     * removes the background so the view never draws a recycled bitmap; the cast relies on the
     * BitmapDrawable set in onCreate.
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

}
