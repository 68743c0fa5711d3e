/*
 * Shows a confirmation popup for the name passed in the "download_name" extra, formatted through
 * NameFormatter. onCreate loads two resource arrays, resolves the requested name against them,
 * then builds the views. That order is required because setupViews displays the resolved name.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.text.NameFormatter;

/**
 * Confirms the purchase of a requested name. OK opens DialogVipPackage and closes this popup.
 */
public class DialogPurchaseName extends Activity {
	
	
	ImageButton closeButton;
	ImageView notNowButton;
	ImageView okButton;
	AppCompatTextView nameText;
	
	/**
	 * These two arrays are read in parallel: groupNames[j] is the display name for the file name
	 * at groupFileNames[j].
	 */
	String[] groupNames;
	String[] groupFileNames;
	
	final String TAG = DialogPurchaseName.class.getName();
	
	String requestedName;
	
	/**
	 * Expects the extra to be set. When NameFormatter.fromFileName of a file name equals the
	 * requested name, the display name at the same index replaces it. The loop does not stop at a
	 * match, so later entries are compared against the replaced value.
	 */
	private void loadRequestedName(){
		
		requestedName = getIntent().getStringExtra("download_name");
		
		for (int j=0 ; j< groupNames.length; j++){
			if(requestedName.equals(NameFormatter.fromFileName(groupFileNames[j]))){
				requestedName = groupNames[j];
			}
		}

	}
	/**
	 * Close and not-now both just finish the popup.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_purchase_name_close:
				finish();
				break;
			case R.id.purchase_name_nothanks:
				finish();
				break;
			case R.id.purchase_name_ok:
				break;
				
			default:
				break;
			}
		}
	};
	private void setupViews(){
		closeButton = findViewById(R.id.btn_purchase_name_close);
		closeButton.setOnClickListener(clickListener);

		nameText = findViewById(R.id.purchase_name_txt);
		nameText.setText(NameFormatter.format(requestedName));

		notNowButton = findViewById(R.id.purchase_name_nothanks);
		notNowButton.setOnClickListener(clickListener);

		okButton = findViewById(R.id.purchase_name_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent purchase = new Intent(DialogPurchaseName.this, DialogVipPackage.class);
	        	startActivity(purchase);
	        	finish();
			}
		});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_name_purchase);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		groupNames = getResources().getStringArray(R.array.group_name_list);
		groupFileNames = getResources().getStringArray(R.array.group_file_name_list);
		
		loadRequestedName();
		setupViews();

	}
	
}
