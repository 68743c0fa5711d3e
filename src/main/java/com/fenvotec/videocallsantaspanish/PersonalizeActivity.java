/*
 * Lists selectable names: the names already stored in the "names" table come first, then the
 * remaining names in sorted letter sections, then the group names under "Grupo". loadStoredNames
 * fills storedNames and names. buildList must run next, because it fills sectionIndex and
 * sectionPositions, which buildSideIndex and scrollToSection both read. A touch or scroll on the
 * side bar maps a y position to a section and moves the list there. Typing in the search box
 * rebuilds the list and the bar from the matching names. Tapping a name saves it if its audio file
 * is already in the files directory; otherwise a select screen opens when Wi-Fi or mobile data is
 * connected.
 */
package com.fenvotec.videocallsantaspanish;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvotec.videocallsantaspanish.Data.database.AppDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Popup.SelectName;
import com.fenvotec.videocallsantaspanish.Popup.SelectNameVip;
import com.fenvotec.videocallsantaspanish.adapter.NameListAdapter;
import com.fenvotec.videocallsantaspanish.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PersonalizeActivity extends ListActivity {
	
	private String logTag = "PersonalizeActivity";

	/**
	 * Bar height in pixels; scrollToSection reads the height again before dividing, so a value
	 * stored before layout does not last.
	 */
	private int sideIndexHeight;
	/**
	 * Number of letter sections at the last buildSideIndex; scrollToSection treats any index above
	 * it as the "Grupo" entry.
	 */
	private int indexCount;
	/**
	 * Step through sectionIndex when adding letters to the bar: 1 adds every letter, 2 adds every
	 * second one.
	 */
	private double incrementValue = 1;

	NameListAdapter adapter = new NameListAdapter();

	/**
	 * Read by index together with groupNames: groupNames[i] is the shown group and
	 * groupFileNames[i] is its audio file base name.
	 */
	private String[] groupFileNames;
	private String[] groupNames;
	/**
	 * Name entries from resources, with (m) and (f) turned into ♂ and ♀ by loadLists.
	 */
	private String[] personalizeNames;

	/**
	 * One {upper-case letter, first row, last row} entry per letter section, in list order.
	 */
	private List<Object[]> sectionIndex = new ArrayList<Object[]>();
	/**
	 * Maps a section's first letter, as it starts the name, to the row scrollToSection jumps to;
	 * the first section maps to row 0 and later sections map to their header rows.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>(); 
	
	List<String> allNames = new ArrayList<String>();

	boolean sideIndexVisible = false;
	Handler showHintHandler = new Handler();
	Handler hideHintHandler = new Handler();

	Cursor cursor;

	ViewGroup transitionContainer;

	TextView requestPopupText;

	Runnable hideHintRunnable;
	Runnable showHintRunnable;

	String selectedName;
	/**
	 * Stored names in row id order, shown as saved rows under the top header; buildList's
	 * parameter of the same name hides this field, hence this.names there.
	 */
	List <String> names = new ArrayList<String>();
	int selectedIndex = 0;

	/**
	 * When set, the next onResume reloads the stored names, rebuilds the list and the bar, then
	 * clears the flag.
	 */
	public static boolean refreshNeeded; 
	/**
	 * Set and cleared together with sideIndexVisible; the list's scroll callback shows the bar
	 * only when both are false.
	 */
	public static boolean popupVisible;

	private GestureDetector gestureDetector;
	
	Typeface font;

	/**
	 * Shared by all instances; scrollY holds either the y of a touch on the bar or the running
	 * total of gesture scrolling, and scrollToSection reads it as a y inside the bar.
	 */
	static float scrollX;
	static float scrollY;

	/**
	 * Capitalized stored names, one slot per table row, in the same order.
	 */
	String [] storedNames;

	EditText searchInput;
	ImageButton closeButton;
	Button clearButton;
	InputMethodManager inputMethodManager;
	TextWatcher searchWatcher;
	
	/**
	 * Close finishes the screen, clear empties the search box, and the request text shows a long
	 * toast centred on screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{
			int id = view.getId();

			switch (id) 
			{	
			case R.id.personalize_close_btn:

				finish();

				break;					

			case R.id.personalize_clear_txt:

				// Emptying the text fires the watcher's empty branch, which restores the close
				// button and the full list.
				searchInput.getText().clear();

				break;		

			case R.id.request_name_popup_txt:

				Toast toast = Toast.makeText(PersonalizeActivity.this, "요청한 풍자를 추가 중 입니다. \n한 시간 내에 추가 될 예정입니다.", Toast.LENGTH_LONG);     
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				break;		

			default:

				break;		
			}
		}
	};

	/**
	 * Called at the start of every buildList, so groupNames and groupFileNames are set before
	 * chooseName, getGroupNames or getSearchableNames read them.
	 */
	private void loadLists ()
	{
		personalizeNames 	= this.getResources().getStringArray(R.array.personalize_list);
		this.groupNames 		= this.getResources().getStringArray(R.array.group_name_list);
		groupFileNames  = this.getResources().getStringArray(R.array.group_file_name_list);
		
		// Replace (m) - (f) in file name
		for (int i=0;i<personalizeNames.length;i++)
		{
			// For example, "Luis(m)" becomes "Luis♂"; chooseName turns the sign back into "(m)"
			// for the audio file name.
			personalizeNames[i] = personalizeNames[i].replace("(m)", "♂");
			personalizeNames[i] = personalizeNames[i].replace("(f)", "♀");
		}
	}

	/**
	 * Every name entry capitalized, minus the stored names. List.remove drops only the first equal
	 * entry, so a name listed twice in resources still appears once, and a stored name with no
	 * match is ignored.
	 */
	private List<String> getUnusedNames()
	{
		List<String> names = new ArrayList<String>();

		for (int i=0;i<personalizeNames.length;i++)
		{
			names.add(capitalize(personalizeNames[i]));
		}
		for (int i=0;i<storedNames.length;i++)
		{
			names.remove(capitalize(storedNames[i]));
		}
		return names;
	}

	private void loadStoredNames()
	{
		AppDatabaseHelper helper = new AppDatabaseHelper(PersonalizeActivity.this);
	    SQLiteDatabase db = helper.getReadableDatabase();
	    // Row id order keeps stored names in table order; the array is sized from the row count
	    // before reading, so index i tracks the cursor row.
	    cursor = db.rawQuery("SELECT * FROM names ORDER BY ROWID ASC", null);
	    storedNames = new String[cursor.getCount()];

	    int i = 0;

	    // 데이터가 있는 동안 반복
	    while(cursor.moveToNext())
	    {
	        try
	        {
	        	String name = cursor.getString(cursor.getColumnIndex("name"));
	        	storedNames[i] = capitalize(name);

	        	AppLog.d(logTag, "Names - " + name);
	        }
	        catch(Exception e)
	        {
	            AppLog.d(logTag, "Exception - " + e.getMessage());
	        }
	        // i advances outside the try, so a row whose read throws leaves its slot unfilled and
	        // later names keep their positions.
	        i++;
	    }
	    // Cursor and helper are closed before the array is copied into names.
	    cursor.close();
	    helper.close();
	    // Clearing first makes a reload from onResume replace the saved rows instead of appending
	    // to them.
	    names.clear();
	    for (int n=0;n<storedNames.length;n++)
	    {
	    	names.add(storedNames[n]);
	    }
	    for (int n=0;n<names.size();n++)
	    {
	    	AppLog.d(logTag, "list Names - " + names.get(n));
	    }
	    AppLog.d("TT", "name count = " + storedNames.length);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalize_list);

		// The screen stays on while this activity's window is shown.
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		font = Typeface.createFromAsset(getAssets(), "font/Muli-Regular.ttf");
		
		searchInput = findViewById(R.id.search_text_input);
		
		closeButton = findViewById(R.id.personalize_close_btn);
		closeButton.setOnClickListener(clickListener);
		
		clearButton = findViewById(R.id.personalize_clear_txt);
		// Starts hidden; the search watcher swaps it with the close button as text comes and goes.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(clickListener);
		
		transitionContainer = findViewById(R.id.transition_container);

		requestPopupText = findViewById (R.id.request_name_popup_txt);
		requestPopupText.setOnClickListener(clickListener);
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		addSearchWatcher();

		// Create the gesture detector.
		gestureDetector = new GestureDetector(PersonalizeActivity.this, new ScrollGestureListener());

		// Stored names load before buildList, which reads storedNames and names; buildList runs
		// before buildSideIndex, which reads sectionIndex.
		loadStoredNames();
		buildList(null);
		// Before the first layout the bar's height is 0, so maxItem is 0, shownCount halves down
		// to 0 and incrementValue falls back to 1: the first build adds a view for every letter.
		buildSideIndex();

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Only logs on finger up and returns false, so the list's own touch and click handling
		// still runs.
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{	
					int itemId = (int) getSelectedItemId();

					if(itemId != -1)
					{
						AppLog.d("TT", "onTouch Event");
					}	
				}
				return false;
			}
		});
		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The flags stop repeated shows while the bar is up; hideSideIndex clears them, so
				// the next scroll shows the bar again.
				if (!sideIndexVisible && !popupVisible) 
				{
					showSideIndex ();
					scheduleHints ();
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// The stored purchase value is only logged here.
		String storeString = DatabaseHelper.getInstance(this).getValue("OriginalEpisodes", "episode", "Original", "purchased");	
		AppLog.d(logTag, "InApp Items = " + storeString);
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) 
	{
		super.onListItemClick(list, v, position, id);

		TextView name = v.findViewById(R.id.personalize_names);
		String fileName = null;

		// Only rows whose view id is personalize_items react; other row views are ignored.
		if (v.getId() == R.id.personalize_items) 
		{
			// The shown text, sign included, is what gets saved as the chosen name when its file
			// exists.
			selectedName = name.getText().toString();
			// toFileName lowers only the first letter: "Ana♀" gives "ana♀.m4a", which chooseName
			// turns into "ana(f).m4a" before building the path.
			fileName = toFileName( (String) name.getText() + ".m4a");
			
			AppLog.d("TT", "getSelectedItemId - " + getSelectedItemId());
			AppLog.d("TT", "onListItemClick Position - " + position );
			AppLog.d("TT", "onListItemClick Exists ID - " + id );
			AppLog.d("TT", "onListItemClick Exists FileName - " +  fileName);
			
			chooseName (fileName);
		}		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Cleared first so the reload runs once per request.
		if (refreshNeeded) {
			refreshNeeded = false;
			loadStoredNames();
			buildList(null);
			buildSideIndex();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed reach the activity and go to the scroll gesture
		// detector.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return false;
	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			// distanceX and distanceY are the last position minus the new one, so subtracting adds
			// the finger's movement: dragging down 30 px from 0 gives scrollY 30.
			PersonalizeActivity.scrollX -= distanceX;
			PersonalizeActivity.scrollY -= distanceY;

			// Jumps and hides the bar only while both running totals are non-negative.
			if (scrollX >= 0 && scrollY >= 0)
			{
				scrollToSection();
				hideSideIndex();
			}
			return super.onScroll (e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Only one marker kind is converted: if "♂" is present, a "♀" is left as is. An existing audio
	 * file in the app files directory, under the name the downloads write and the calls play
	 * ("sofía(f).m4a" is "Sofi_a(f).m4a", a group its file name), saves the selection. A missing
	 * file goes through the network check instead.
	 */
	private void chooseName (String fileName)
	{
		if (fileName.contains("♂"))
		{
			fileName = fileName.replace("♂", "(m)");
		}
		else if (fileName.contains("♀")) 
		{
			fileName = fileName.replace("♀", "(f)");
		}
		// Capitalizing undoes toFileName's lower-casing, so the name can match the capitalized
		// group names below.
		String audioFile = capitalize(fileName);
		for (int i = 0; i < groupNames.length; i++)
		{
			// Compared with ".m4a" added, since audioFile still carries the extension; there is no
			// break, so a later equal group name would win.
			if (audioFile.equals(groupNames[i] + ".m4a"))
			{
				audioFile = groupFileNames[i] + ".m4a";
			}
		}
		// Spaces become two underscores; for example, "Ana Maria.m4a" becomes "Ana__Maria.m4a".
		audioFile = audioFile.replaceAll(" ", "__");
		String[] changeAlphabet = getResources().getStringArray(R.array.name_change_alphabet);
		String[] specialAlphabet = getResources().getStringArray(R.array.name_special_alphabet);
		for (int i = 0; i < specialAlphabet.length; i++)
		{
			// The two arrays pair by index, and the loop runs over specialAlphabet's length;
			// replaceAll reads each changeAlphabet entry as a regular expression.
			audioFile = audioFile.replaceAll(changeAlphabet[i], specialAlphabet[i]);
		}
		File file = new File(getFilesDir() + "/", audioFile);
		
		if (!file.exists())
		{
			// Passes the lower-first name with (m) or (f), not the mapped audio file name.
			downloadName (fileName);
		}
		else 
		{
			AppLog.d("PersonailzeActivity", "Current Clicked name is [" + selectedName + "]" );
			// Saves the shown text, not the file name, under the choose_childs_name key.
			PreferenceStore.putString(getApplicationContext(),getString(R.string.choose_childs_name), selectedName);
		}
	}
	
	private void downloadName (String fileName)
	{
		ConnectivityManager mgr;

		mgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a type the device lacks, hence the null checks. Wi-Fi is
		// tried before mobile, and with neither connected only a toast is shown.
		NetworkInfo wifiConnectInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileConnectInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(wifiConnectInfo != null && wifiConnectInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			openSelectScreen (fileName);
		}
		else if(mobileConnectInfo != null && mobileConnectInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			openSelectScreen (fileName);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Network None", Toast.LENGTH_LONG).show();  
		}    
	}
	
	private void openSelectScreen (String fileName)
	{
		// A nonzero count of names after restore opens the VIP screen with the restore flag set.
		if (PreferenceStore.getInt(this, getString(R.string.number_of_names_after_restore)) != 0)
		{
			Intent intent = new Intent (this, SelectNameVip.class);
			intent.putExtra ("SELECT_NAME", fileName);
			intent.putExtra (getString(R.string.restore_name_list_exists), true);
			startActivity(intent);
		}
		else
		{
			String storeString = DatabaseHelper.getInstance(this).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names");

			// parseInt throws for a value that is not an integer; "-1" opens SelectName, while "0"
			// or more opens SelectNameVip.
			int purchased = Integer.parseInt(storeString);

			if (purchased < 0)
			{
				Intent intent = new Intent (this, SelectName.class);
				intent.putExtra ("SELECT_NAME", fileName);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent (this, SelectNameVip.class);
				intent.putExtra ("SELECT_NAME", fileName);
				startActivity(intent);
			}
		}
	}
	final void showKeyboard ()
	{
		inputMethodManager.showSoftInput(searchInput, 0);
	}
	
	final void hideKeyboard ()
	{
		inputMethodManager.hideSoftInputFromWindow (searchInput.getWindowToken(), 0);
	}
	final void showSideIndex () 
	{
		// Both flags are set before the visibility call, so it resolves to VISIBLE, and
		// beginDelayedTransition animates that change.
		popupVisible = true;
		sideIndexVisible = true;
		TransitionManager.beginDelayedTransition(transitionContainer);
		transitionContainer.setVisibility(sideIndexVisible ? View.VISIBLE : View.GONE);
	}

	final void hideSideIndex () 
	{
		// Pending hint callbacks are removed before hiding, so none run after the bar is gone.
		showHintHandler.removeCallbacks(showHintRunnable);
		hideHintHandler.removeCallbacks(hideHintRunnable);

		popupVisible = false;
		sideIndexVisible = false;

		TransitionManager.beginDelayedTransition(transitionContainer);
		transitionContainer.setVisibility(!sideIndexVisible ? View.GONE : View.VISIBLE);
	}

	final void scheduleHints () 
	{
		showHintRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
			}
		};
		hideHintRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
			}
		};

		// Each call replaces both runnables and posts them 1.5 s and 6 s ahead.
		showHintHandler.postDelayed(showHintRunnable, 1500);
		hideHintHandler.postDelayed(hideHintRunnable, 6000);
	}

	/**
	 * Rebuilds every row: a top header, the saved names, letter sections of the given names (or of
	 * the unused names when null), then "Grupo" with the group names; sectionIndex and
	 * sectionPositions are refilled to match.
	 */
	private void buildList (List <String> names) 
	{
		loadLists();
		// Cleared so sections from an earlier build do not remain.
		sectionIndex.clear();
		sectionPositions.clear();
		
		if (names == null)
		{
			names = getUnusedNames();
			// Natural String order compares UTF-16 values, so an accented initial such as "Á"
			// sorts after "Z" and starts its own section.
			Collections.sort(names);
		}
		else
		{
			Collections.sort(names);
		}
		
		List<NameListAdapter.Row> rows = new ArrayList<NameListAdapter.Row>();

		String start = null;
		int startPosition = 0;

		rows.add(new NameListAdapter.HeaderRow(getString(R.string.select_name)));
		
		// Names already stored come first
		for (String name : this.names)
		{
			if (name.contains("("))
			{
				// For example, "Ana(f)" shows as "Ana (f)".
				name = name.replace("(", " (");
			}
			rows.add(new NameListAdapter.SavedNameRow(name));
		}
		for (String name : names)
		{
			// Each name must be non-empty, since substring(0, 1) throws on "".
			String firstLetter = name.substring(0, 1);

			// Close the previous letter section: {letter, first row, last row}
			if (start != null && !firstLetter.equals(start))
			{
				// With 2 saved names, rows run: header 0, saved rows 1-2, "A" header 3, A names
				// 4-5, "B" header 6. On reaching the first B name, end is 5, {"A", 0, 5} is added,
				// and startPosition becomes 6, the row the B header is about to take.
				int endPosition = rows.size() - 1;
				Object[] section = {start.toUpperCase(Locale.UK), startPosition, endPosition};
				sectionIndex.add(section);
				startPosition = endPosition + 1;
			}
			if (!firstLetter.equals(start))
			{
				rows.add(new NameListAdapter.HeaderRow(firstLetter));
				// The first section records startPosition 0, the top row, while each later section
				// records its own header row.
				sectionPositions.put(firstLetter, startPosition);
			}
			rows.add(new NameListAdapter.NameRow(name));

			// Only logs whether the name's audio file exists.
			File file = new File(getFilesDir() + "/", toFileName(name) + ".m4a");
			if (file.exists())
			{
				AppLog.d("PersonalizeActivity", "File exists = " + file);
			}
			start = firstLetter;
		}
		// Added even when the search matched nothing; group rows come from getGroupNames, not from
		// the filtered list.
		rows.add(new NameListAdapter.HeaderRow("Grupo"));
		for (String name : getGroupNames())
		{
			rows.add(new NameListAdapter.NameRow(capitalize(name)));
		}
		// The last letter section ends at the final row, so it also spans the "Grupo" header and
		// group rows; with no names, start stays null and sectionIndex stays empty.
		if (start != null)
		{
			Object[] section = {start.toUpperCase(Locale.UK), startPosition, rows.size() - 1};
			sectionIndex.add(section);
		}
		
		adapter.setRows(rows);
		setListAdapter(adapter);
	}

	String toFileName (String name)
	{
		// Changes only the first character, so "Ana" gives "ana"; an empty string throws.
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	String capitalize (String name)
	{
		// Inverse of toFileName: "ana" gives "Ana".
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	public void buildSideIndex() 
	{
		LinearLayout layout = this.findViewById(R.id.sideIndex);
		// Cleared first; with no sections the bar stays empty.
		layout.removeAllViews();

		indexCount = sectionIndex.size();

		if (indexCount < 1) 
		{
			return;
		}
		// Allows about 20 px per letter, so a 560 px bar takes 28.
		int maxItem = (int) Math.floor(layout.getHeight() / 20);

		int shownCount = indexCount;
		// Halves until the count fits: 40 sections with 28 slots gives 20 shown, and
		// incrementValue is 40 / 20 = 2, divided as integers before widening to double.
		while (shownCount > maxItem) 
		{
			shownCount = shownCount / 2;
		}
		incrementValue = (shownCount > 0) ? sectionIndex.size() / shownCount : 1;
		
		LinearLayout.LayoutParams param;
		
		// The star is the first child and the group image the last; scrollToSection maps the first
		// slot to the top of the list and the last slot to "Grupo".
		ImageView smallStarImage = new ImageView(this);
		smallStarImage.setImageResource(R.drawable.img_personalize_name_scoll_star_small);
		param = new LinearLayout.LayoutParams(
				(int)getResources().getDimension(R.dimen.group_img_small_height),
				(int)getResources().getDimension(R.dimen.group_img_small_height), 1);
		smallStarImage.setLayoutParams(param);
		layout.addView(smallStarImage);

		// pos is 1-based and starts at 1, so the first section is always added; with
		// incrementValue 2 over 5 sections, letters 1, 3 and 5 are added.
		for (double pos = 1; pos <= sectionIndex.size(); pos = pos + incrementValue) 
		{
			String letter = sectionIndex.get((int) pos - 1)[0].toString();
			
			TextView textView = new TextView(this);
			textView.setText(letter);
			textView.setTypeface(font);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(15);
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textView.setLayoutParams(param);
			layout.addView(textView);
		}
		
		ImageView charImage = new ImageView(this);
		charImage.setImageResource(R.drawable.img_personalize_name_scoll_group_small);
		param = new LinearLayout.LayoutParams(
				(int)getResources().getDimension(R.dimen.group_img_small_width),
				(int)getResources().getDimension(R.dimen.group_img_small_height), 1);
		charImage.setLayoutParams(param);
		layout.addView(charImage);
		
		sideIndexHeight = layout.getHeight();
		
		layout.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Stores the touch's y inside the bar and jumps to that section; returning false
				// leaves the event to other handlers.
				scrollY = event.getY();
				scrollToSection();
				return false;
			}
		});
	}

	public void scrollToSection()
	{
		// The bar is split into one slot per child: the star image, the letters shown and the group
		// image. For example, a height of 560 with 26 letters shown gives 20 px slots, so y = 45 is
		// slot 2, which is sectionIndex[1]. A bar built after layout may show every second letter
		// (incrementValue 2); its slot 2 is then sectionIndex[2].
		LinearLayout sideIndex = this.findViewById(R.id.sideIndex);
		sideIndexHeight = sideIndex.getHeight();

		// Dividing y by the slot height gives the child under the finger.
		int slot = (int) ((double) scrollY / ((double) sideIndexHeight / (double) sideIndex.getChildCount()));
		// The last slot maps to indexCount + 1, past every letter. Slot 0 gives 0, since (0 - 1) *
		// incrementValue + 1 is at most 0. Any slot k from 1 up gives (k - 1) * incrementValue +
		// 1.
		int selectedIndex = (slot == sideIndex.getChildCount() - 1) ? indexCount + 1 : (int) Math.max(0, (slot - 1) * incrementValue + 1);

		AppLog.d(logTag, "sideIndexHeight - " + sideIndexHeight + ", indexListSize - " + indexCount);

		int listPosition = 0;
		if (selectedIndex == 0)
		{
			// Index 0 goes to the top of the list.
			listPosition = 0;
		}
		else if (selectedIndex == 1)
		{
			// Index 1 skips the top header and the saved rows to reach the first letter header,
			// since sectionPositions holds 0 for that first letter.
			listPosition = storedNames.length + 1;
		}
		else if (selectedIndex > indexCount)
		{
			// "Grupo" follows the top header, the stored names, the unused names and their letter headers.
			listPosition = storedNames.length + getUnusedNames().size() + indexCount + 1;
		}
		else if (selectedIndex == 26)
		{
			// Indices 26 to 30 read sectionIndex[selectedIndex - 1], the same entry the final
			// branch reads.
			Object[] section = sectionIndex.get(25);
			listPosition = sectionPositions.get(section[0]);
		}
		else if (selectedIndex == 27)
		{
			Object[] section = sectionIndex.get(26);
			listPosition = sectionPositions.get(section[0]);
		}
		else if (selectedIndex == 28)
		{
			Object[] section = sectionIndex.get(27);
			listPosition = sectionPositions.get(section[0]);
		}
		else if (selectedIndex == 29)
		{
			Object[] section = sectionIndex.get(28);
			listPosition = sectionPositions.get(section[0]);
		}
		else if (selectedIndex == 30)
		{
			Object[] section = sectionIndex.get(29);
			listPosition = sectionPositions.get(section[0]);		
		}
		else
		{
			Object[] section = sectionIndex.get(selectedIndex - 1);
			listPosition = sectionPositions.get(section[0]);
		}

		ListView list = getListView();
		// Moves that row to the top of the list.
		list.setSelection(listPosition);
	}

	/**
	 * Group names capitalized, minus any that are stored; each stored name removes only the first
	 * equal entry.
	 */
	private List<String> getGroupNames()
	{
		List<String> names = new ArrayList<String>();

		for (int i=0;i<groupNames.length;i++)
		{
			names.add(capitalize(groupNames[i]));
		}
		for (int i=0;i<storedNames.length;i++)
		{
			names.remove(capitalize(storedNames[i]));
		}
		return names;
	}
	
	private void addSearchWatcher ()
	{
		searchWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// Runs on every edit. A non-empty text lists the searchable names that start with
            	// the trimmed, lower-cased text: "an " matches "Ana♀" and "Andrés". Text of spaces
            	// only trims to "" and matches them all.
            	if(s.length() > 0)
				{
	            	closeButton.setVisibility(View.GONE);
	            	clearButton.setVisibility(View.VISIBLE);
	            	
	            	String query = s.toString().trim().toLowerCase();
	            	List<String> searchNames = new ArrayList <String>();
					
					for (String name : getSearchableNames())
					{
						if (name.toLowerCase().startsWith(query))
						{
							searchNames.add(name);
						}
					}
					// Matching group names are sorted into letter sections too, and every group
					// name not stored still follows under "Grupo".
					buildList(searchNames);
				}
            	else
            	{
            		closeButton.setVisibility(View.VISIBLE);
	            	clearButton.setVisibility(View.GONE);
	            	
	            	buildList(null);
            	}
            	// Rebuilt after either branch, since the sections change with the list.
            	buildSideIndex();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            	
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            	
            }
        };

        searchInput.addTextChangedListener(searchWatcher);
	}
	
	/**
	 * Name entries and group names, each capitalized, minus the stored names; each stored name
	 * removes only the first equal entry across both lists.
	 */
	final List<String> getSearchableNames()
	{
		List<String> names = new ArrayList <String> ();
		
		for (int i=0;i<personalizeNames.length;i++)
		{
			names.add(capitalize(personalizeNames[i]));
		}
		for (int i=0;i<groupNames.length;i++)
		{
			names.add(capitalize(groupNames[i]));
		}
		for (int i=0;i<storedNames.length;i++)
		{
			names.remove(capitalize(storedNames[i]));
		}
		
		return names;
	}
}
