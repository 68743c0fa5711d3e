/*
 * Shows a fixed message popup whose close and OK buttons share one listener built with this
 * activity; it holds no other state.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.fenvotec.videocallsantaspanish.R;

public class DialogMaximumName extends Activity {

    ImageButton closeButton;
    ImageButton okButton;

    View.OnClickListener clickListener = new MaximumNameClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_maximum_name);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton = findViewById(R.id.btn_maximum_name_close);
        okButton = findViewById(R.id.btn_maximum_name_ok);

        closeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

}
