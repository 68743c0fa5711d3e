/*
 * Lets the user pick the call ringtone from four radio buttons. The choice is stored as an int
 * under "RingtoneName" in the private preferences file of the same name: 1 standard, 2 original, 3
 * silent night, 0 none. Picking one of the first three plays its raw sound at once through
 * mediaPlayer, which is replaced on each choice and released in onDestroy. When the popup opens,
 * the saved value only checks the matching button and nothing plays.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvotec.videocallsantaspanish.R;

public class DialogRingtone extends Activity {
	 
	
	ImageButton closeButton;
	RadioGroup ringtoneGroup;
	RadioButton standardButton, originalButton, silentButton, noneButton;

	MediaPlayer mediaPlayer;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ringtone_close:
				finish();
				break;
			case R.id.rt_standard:
				playAndSaveRingtone(R.raw.standard, 1);
				break;		
			case R.id.rt_original:
				playAndSaveRingtone(R.raw.original, 2);
				break;	
			case R.id.rt_silentnight:
				playAndSaveRingtone(R.raw.silent_night, 3);
				break;
			case R.id.rt_none:
				// finish() does not end this method, so after the popup is told to close the
				// player is still stopped and 0 is still saved.
				finish();
				playAndSaveRingtone(0, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_ringtone);
		closeButton = findViewById(R.id.btn_ringtone_close);
		closeButton.setOnClickListener(clickListener);

		ringtoneGroup = findViewById(R.id.rt_radio_group);	
		standardButton = findViewById(R.id.rt_standard);
		standardButton.setOnClickListener(clickListener);
		originalButton = findViewById(R.id.rt_original);
		originalButton.setOnClickListener(clickListener);
		silentButton = findViewById(R.id.rt_silentnight);
		silentButton.setOnClickListener(clickListener);
		noneButton = findViewById(R.id.rt_none);
		noneButton.setOnClickListener(clickListener);

        mediaPlayer = new MediaPlayer();
		selectSavedRingtone();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
		/**
		 * The current player is stopped and released before a new one is created for each choice.
		 * For value 0, song is ignored and no player is kept.
		 */
		final void playAndSaveRingtone(int song,int value){
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// A value of 0 means no ringtone, so nothing is played
			if(value != 0){
			mediaPlayer  = MediaPlayer.create(getApplicationContext(), song);
			mediaPlayer.start();
			}
			// Saved with apply(), so the write to disk happens asynchronously.
			prefs = getSharedPreferences("RingtoneName", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			prefsEditor.putInt("RingtoneName", value);
			prefsEditor.apply();
		}
		private void selectSavedRingtone(){
			prefs = getSharedPreferences("RingtoneName", MODE_PRIVATE);
			// Defaults to 1 when nothing was saved, so a first open shows standard checked. Any
			// value other than 1 to 3, including 0, checks none.
			int ringtoneNum =  prefs.getInt("RingtoneName", 1);
				if(ringtoneNum == 1){
					standardButton.setChecked(true);
				} else if(ringtoneNum == 2){
					originalButton.setChecked(true);
				} else if (ringtoneNum == 3){
					silentButton.setChecked(true);
				} else {
					noneButton.setChecked(true);
				}
		}

}
