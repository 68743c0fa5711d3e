/*
 * Shows a request confirmation popup on an untitled, transparent window. The close button, OK
 * button and link image share one RequestSuccessClickListener created with this activity, so what
 * those taps do is decided there.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvotec.videocallsantaspanish.R;

public class DialogRequestSuccess extends Activity {
	 
	
	ImageButton closeButton;
	ImageButton okButton;
	ImageView linkView;

	/**
	 * Built when the field is initialized, before onCreate runs, and attached to the three views
	 * once onCreate finds them.
	 */
	View.OnClickListener clickListener = new RequestSuccessClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_request_success);
		// A transparent window background, so only the popup's own layout is visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		closeButton = findViewById(R.id.btn_request_success_close);
		okButton = findViewById(R.id.btn_request_success_ok);
		linkView = findViewById(R.id.link_touch);
		closeButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		linkView.setOnClickListener(clickListener);
			
	}
	
}
