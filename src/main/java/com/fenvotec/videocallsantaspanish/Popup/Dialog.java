/*
 * Shows a title-less popup with a close button, a privacy link and a record checkbox. Both clicks
 * go to one shared listener, and checkbox changes go to a second listener; each listener is built
 * with this activity. onCreate loads the font but applies it to no view itself.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.R;

public class Dialog extends Activity {

    ImageButton closeButton;
    TextView privacyLink;
    CheckBox recordCheckBox;

    Typeface typeface = null;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    View.OnClickListener clickListener = new CloseClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_dialog);

        // The field starts null for every new activity, so the font is read from assets once per
        // onCreate.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "font/Muli-Regular.ttf");
        }

        closeButton = findViewById(R.id.btn_dialog_close);
        privacyLink = findViewById(R.id.url_dualverse_privacy);

        closeButton.setOnClickListener(clickListener);
        privacyLink.setOnClickListener(clickListener);

        recordCheckBox = findViewById(R.id.tgg_record_popup);
        recordCheckBox.setOnCheckedChangeListener(new RecordCheckListener(this));

    }
}
