/*
 * Plays a bundled splash video, then opens MainActivity. Before the video starts, it refreshes
 * settings, starts the Mobile Ads SDK when ads are not removed, and runs the episode, purchase,
 * name and settings setup. openMainScreen runs when the video completes or when setting the video
 * up throws. Right after the video is started, episode files shorter than their recorded size are
 * deleted.
 */
package com.fenvotec.videocallsantaspanish;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.setup.AppSetup;

import java.io.File;

public class SplashScreen extends AppCompatActivity {

	VideoView videoView; 
	public String tag = SplashScreen.class.getName();
	/**
	 * Number of episodes in the repository, read by cleanBrokenFiles.
	 */
	int episodeCount;
	BaseApplication app;
	
	final void openMainScreen ()
	{
		// finish() makes isFinishing true, so a second call, such as a completion after the
		// fallback path, starts nothing.
		if (!isFinishing())
		{
			startActivity(new Intent(SplashScreen.this, MainActivity.class));
			overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_screen);
		
		// getApplicationContext returns the Application object, so this cast holds only when the
		// app's application class is BaseApplication.
		app = (BaseApplication) getApplicationContext();
		
		// Settings are refreshed before getAdsRemoved is read; only the exact value "NO" starts
		// the ads SDK.
		AppSettings.getInstance(app).refresh();

		if (AppSettings.getInstance(app).getAdsRemoved().equals("NO"))
		{
			// Initialize the Mobile Ads SDK.
			MobileAds.initialize(app, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {

				}
			});
		}

		AppSetup.getInstance(app).initEpisodes();
		AppSetup.getInstance(app).initPurchases();
		AppSetup.getInstance(app).initNames();
		AppSetup.getInstance(app).initSettings();
		
		try
		{
			videoView = findViewById(R.id.splash_videoview);
			videoView.setContentDescription("");
			Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_animation);
			videoView.setVideoURI(video); 
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
				@Override
				public void onCompletion(MediaPlayer player) {

					openMainScreen();
				}
			});
			videoView.start();
		}
		catch (Exception e)
		{
			// If the video cannot be set up, the main screen opens at once.
			openMainScreen();
		}
		
		cleanBrokenFiles();
	}
	
	// Deletes downloaded episode files that are smaller than their expected size
	private void cleanBrokenFiles ()
	{
		// load runs before getCount, so the count reflects the repository's freshly loaded data.
		EpisodeRepository.getInstance(this).load();
		episodeCount = EpisodeRepository.getInstance(this).getCount();
		
		String [] episodeNames = new String[episodeCount];
		int [] episodeSizes    = new int[episodeCount];
		
		File filesDir = this.getFilesDir();
		
		for (int x=0;x<episodeNames.length;x++)
		{
			episodeNames[x] = EpisodeRepository.getInstance(this).getFileName(x);
			episodeSizes[x] = EpisodeRepository.getInstance(this).getFileSize(x);
		}
		
		// Starts at index 1, so the episode at index 0 is not checked.
		for (int i=1;i<episodeNames.length;i++)
		{
			File f = new File(filesDir, episodeNames[i]);
			
			if (f.exists())
			{
				AppLog.d(this.tag, "FIle Exists -[" + filesDir.getAbsolutePath() + "]");
				
				String filePath = f.getPath();			
				// Strips the files directory path; the names below match only when the episode
				// name is a plain file name with no subdirectory.
				String fileName  = filePath.replace( filesDir.getAbsolutePath() + "/", "");
				
				long fileLength = f.length();

		    	AppLog.d(this.tag, "FileNum (" + (i) + "), File Name        [[" + fileName + "]] , File Length      [[" + fileLength + "]]");
								
				if (episodeNames[i].equals(fileName))
				{
					// A file shorter than its expected size is deleted, and each successful delete
					// stores 0 under EPISODE_KEY.
					if (f.length() < episodeSizes[i])
					{
						if (f.delete())
						{
							PreferenceStore.putInt(this, "EPISODE_KEY", 0);
							AppLog.d(this.tag, f + " - Error File Delete Success!");
						}
						else
						{
							AppLog.d(this.tag, f + " - Error File Not Deleted..");
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
