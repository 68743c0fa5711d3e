/*
 * Shows an untitled popup on a transparent window, built from the popup_premium_vip2 layout, that
 * starts in-app purchases through the BillingHelper held by AppSettings. onCreate gets that helper
 * and copies every episode name from EpisodeRepository into episodeNames. It also binds one click
 * listener to the close button and touch areas, and decodes the popup bitmap that onDestroy
 * recycles. The package area buys the second package sku, and purchase outcomes go to a
 * PremiumVip2PurchaseListener built with this activity. markEpisodesPurchased and
 * recordVipPurchase write purchase state into the OriginalEpisodes and PurchaseData tables.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

public class DialogPremiumVip2 extends Activity {
	 
	private  String TAG = "DialogPremiumVip2";

	BillingHelper purchaseHelper;
	String packageSku;
	String vipSku;

	BaseApplication app;

	ImageView popupImage;
	ImageButton closeButton;

	TextView priceText;
	RelativeLayout premiumTouchArea;
	RelativeLayout vipPackageTouchArea;
	RelativeLayout moreDetailsTouchArea;

	DatabaseHelper purchaseDatabase;
	SQLiteDatabase database;
	/**
	 * Set in onCreate. episodeNames is sized to this count, and index i holds the repository's
	 * name for episode i.
	 */
	int episodeCount;
	String[] episodeNames;

	/**
	 * Dispatches on the ids ending in 2: close finishes the popup, the premium area buys the VIP
	 * sku and the package area buys the second package sku.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_premium_close2:
				finish();
				break;

			case R.id.premium_touch_area2:
				launchVipPurchase();
				break;

			case R.id.vip_package_touch_area2:
				launchPackagePurchase();
				break;

			case R.id.more_details_touch_area2:
				break;

			default:
				break;
			}
		}
	};
		 // Handles the result of a purchase flow
		BillingHelper.PurchaseListener purchaseListener = new PremiumVip2PurchaseListener(this);
		/**
		 * If onCreate has not set the helper, the result is logged and dropped without reaching
		 * super. A result the helper does not claim goes to the default Activity handling.
		 */
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (purchaseHelper== null) {
	        AppLog.debug(TAG, "mHelper null");
	        return;
	    }
	    if(!purchaseHelper.handleActivityResult(requestCode, resultCode, data)){
		   AppLog.debug(TAG, "! handleActivityResult");
		    super.onActivityResult(requestCode, resultCode, data);
	
	    } else {
	    	AppLog.debug(TAG, "onActivityResult handled by IABUtil.");
	    }}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_premium_vip2);
		// A transparent window background, so only the popup's own layout is visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		app = (BaseApplication) getApplicationContext();
		purchaseHelper = AppSettings.getInstance(app).getBillingHelper();
		// load() runs first so that the count and names read next come from loaded repository
		// data.
		EpisodeRepository.getInstance(getApplicationContext()).load();
		episodeCount = EpisodeRepository.getInstance(getApplicationContext()).getCount();
		episodeNames = new String[episodeCount];
		for (int i=0; i< episodeCount;i++){
			episodeNames[i] = EpisodeRepository.getInstance(getApplicationContext()).getEpisodeName(i);
		}
		closeButton = findViewById(R.id.btn_premium_close2);
		priceText = findViewById(R.id.premium_vip_price2);
		premiumTouchArea = findViewById(R.id.premium_touch_area2);
		vipPackageTouchArea = findViewById(R.id.vip_package_touch_area2);
		moreDetailsTouchArea = findViewById( R.id.more_details_touch_area2);

		closeButton.setOnClickListener(clickListener);
		premiumTouchArea.setOnClickListener(clickListener);
		vipPackageTouchArea.setOnClickListener(clickListener);
		moreDetailsTouchArea.setOnClickListener(clickListener);

		popupImage = findViewById(R.id.img_premium_popup2);
		// recycleBackground casts this background to BitmapDrawable, so it must remain one.
		popupImage.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.f2_img_popup_premium)));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBackground(findViewById(R.id.img_premium_popup2));
	}
	
	/**
	 * Reads the VIP sku on every tap and starts the flow with request code 10001 and the shared
	 * listener. A PurchaseException or IllegalStateException is only printed, and the popup stays
	 * open with no message.
	 */
	final void launchVipPurchase(){
		vipSku = AppSettings.getInstance(app).getVipSku();
		try {
			purchaseHelper.launchPurchaseFlow(DialogPremiumVip2.this, vipSku, 10001, purchaseListener, "");
		} catch (BillingHelper.PurchaseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * episodeNames.length equals episodeCount from onCreate. Index 0 is skipped, so with 5 names
	 * only names 1 to 4 are marked.
	 */
	final void markEpisodesPurchased(){
		for(int i = 1 ; i < episodeNames.length; i++){
			markEpisodePurchased(episodeNames[i]);
		}
	
	}
	
	final void launchPackagePurchase(){

		// Reads the second package sku from AppSettings and uses the same request code 10001 and
		// listener as the VIP purchase.
		packageSku = AppSettings.getInstance(app).getSecondPackageSku();
		try {
			purchaseHelper.launchPurchaseFlow(DialogPremiumVip2.this, packageSku, 10001, purchaseListener, "");
		} catch (BillingHelper.PurchaseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e){
			e.printStackTrace();
		}

	}

	/**
	 * Through a new DatabaseHelper kept in purchaseDatabase, sets purchased to YES and after_names
	 * to 2 on the PurchaseData row for 'Vip Package'. If that row is missing, nothing is written.
	 */
	final void recordVipPurchase(){

		purchaseDatabase = new DatabaseHelper(DialogPremiumVip2.this);
		database = purchaseDatabase.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("purchased", "YES");
		contentValues.put("after_names", Integer.valueOf(2));

		database.update("PurchaseData", contentValues, "inapp_items='Vip Package'", null);

	}
	
	/**
	 * The name is bound as a query argument, and every OriginalEpisodes row whose episode column
	 * equals it gets purchased "1". With no match, nothing is written.
	 */
	private void markEpisodePurchased(String key){
		SQLiteDatabase db = DatabaseHelper.getInstance(DialogPremiumVip2.this).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("purchased", "1");

		db.update("OriginalEpisodes", values, "episode=?", new String[]{String.valueOf(key)});
		
	}
	
	
	/**
	 * Clears the callback, recycles the bitmap, then removes the background so the view never
	 * draws the recycled bitmap. A null view or background is skipped.
	 */
	private void recycleBackground(View view)
	{
	    if (view != null)
	    {
	        Drawable drawable = view.getBackground();
	        if (drawable != null)
	        {
	            drawable.setCallback(null);
	            ((BitmapDrawable) drawable).getBitmap().recycle();
	            view.setBackgroundDrawable(null);
	        }
	    }
	}
	
}
