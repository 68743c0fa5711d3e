/*
 * Lets the user request a new name. onCreate pre-fills the input from the "NOT_EXISTS_NAME" extra
 * and loads the names stored in the local names table, with their first letter uppercased. It also
 * loads the personalize_list resource and creates a DynamoDB mapper. A send with a connection and
 * at least two characters runs checkNameExists, then openSelectScreen. A name found in
 * personalize_list opens a selection screen chosen from stored purchase state, and any other name
 * goes to submitName, which stores it locally and uploads it on a background thread. A finished
 * upload, or a name already marked as sent, opens DialogRequestSuccess and closes this popup.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.fenvotec.videocallsantaspanish.Data.NamesDO;
import com.fenvotec.videocallsantaspanish.Data.database.AppDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.names.NameInsertDatabase;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DialogRequestName extends Activity {
    private static String TAG = "DialogRequestName";

    private String[] personalizeNames;

	ImageButton closeButton, sendButton;
	EditText nameInput;
	/**
	 * Holds the rows of the local names table in ROWID order, with the first letter uppercased. A
	 * row whose name cannot be read leaves a null slot.
	 */
	String[] existingNames;
	String notExistsName;
	InputMethodManager inputMethodManager;
	Toast toast;

	DynamoDBMapper dynamoMapper;
	ProgressDialog progressDialog;
	String duplicateName = null;
	List<String> nameList = new ArrayList<String>();
	Cursor namesCursor;
	/**
	 * Set when the name is in personalizeNames. It is never reset, but the popup finishes in that
	 * case.
	 */
	boolean nameExists;
    
    private AWSCredentialsProvider credentialsProvider;
    /**
     * Because this is public static, each onCreate replaces the client shared by every instance of
     * this class.
     */
    public static AmazonDynamoDBClient dynamoClient;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_request_name_close:
				finish();
				break;
			case R.id.btn_request_name_send:
				// Without a connection, isNetworkAvailable has already shown its toast and nothing
				// else happens. The keyboard is hidden before validation, and a name shorter than
				// 2 characters, such as "A", only shows the hint toast.
				if(isNetworkAvailable()){
				inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

				String requestedName = nameInput.getText().toString();

				if (requestedName.length() < 2) {
					toast = Toast.makeText(DialogRequestName.this, getText(R.string.request_name_hint), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					checkNameExists(requestedName);
				}
			}

				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Skips the dismiss once the activity is finishing or when no dialog is showing.
	 */
	private void dismissProgress() {
	    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	}
	
	/**
	 * Only Wi-Fi and mobile connections are checked. When neither is CONNECTED, the network_none
	 * toast is shown before returning false, so callers need not report it.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {

			return true;
		} else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {

			return true;
		}
		String networkError = getString(R.string.network_none);
		Toast networkToast = Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_LONG);
		networkToast.show();
		return false;
	}
	
	/**
	 * existingNames was stored with the first letter uppercased, so the input is converted the
	 * same way. duplicateName holds the match of this send only.
	 */
	final void checkNameExists(String name){
		
		duplicateName = null;
		// Each matching entry shows its own toast. With no match, the name continues with its
		// first letter uppercased, e.g. "maria" becomes "Maria".
		for (int i=0 ; i < existingNames.length; i++){
			if (toUpperFirst(name).equals(existingNames[i])){
				duplicateName = existingNames[i];
				toast = Toast.makeText(DialogRequestName.this, getText(R.string.request_name_already), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
		}
		if(duplicateName == null){
			openSelectScreen(toUpperFirst(name));
		}	
	}
	
	/**
	 * Compares the name exactly against personalize_list. On a match, a non-zero restore counter
	 * preference opens SelectNameVip with the restore flag. Otherwise the after_names value stored
	 * for 'Vip Package' decides: a negative value opens SelectName, and zero or more opens
	 * SelectNameVip. Every route passes the name with a lowercased first letter plus ".m4a", e.g.
	 * "Maria" gives "maria.m4a".
	 */
	private void openSelectScreen(String name){
		AppLog.debug(TAG, "RequestNames is = " + name);
		
		for(int j = 0 ; j < personalizeNames.length; j++){
			if(name.equals(personalizeNames[j])){
				AppLog.debug(TAG, "Already Name is " + personalizeNames[j]);
				nameExists = true;
				if(PreferenceStore.getInt(DialogRequestName.this, getString(R.string.number_of_names_after_restore)) != 0){
					Intent goToVipFree = new Intent(DialogRequestName.this, SelectNameVip.class);
					goToVipFree.putExtra("SELECT_NAME", toLowerFirst(name) + ".m4a");
					goToVipFree.putExtra(getString(R.string.restore_name_list_exists), true);
					startActivity(goToVipFree);
				} else {
					// Integer.parseInt throws if the stored value is not a number, so this row
					// must hold an integer.
					if(Integer.parseInt(DatabaseHelper.getInstance(DialogRequestName.this).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names")) < 0){
						Intent goToFree = new Intent(DialogRequestName.this, SelectName.class);
						goToFree.putExtra("ALREADY_NAME", true);
						goToFree.putExtra("SELECT_NAME", toLowerFirst(name) + ".m4a");
						startActivity(goToFree);
					} else {
						Intent goToVip = new Intent(DialogRequestName.this, SelectNameVip.class);
						goToVip.putExtra("SELECT_NAME", toLowerFirst(name) + ".m4a");
						startActivity(goToVip);
						
					}
				}
				finish();
			}
		}
		if(!nameExists){
			// Only names missing from personalize_list are submitted, fully lowercased: "MaRia"
			// becomes "maria".
			submitName(name.toLowerCase());
		}
	}
	
	/**
	 * Inserts one row with the name into the names table of NameInsertDatabase, then closes that
	 * helper.
	 */
	private void saveNameLocally(String name){
		NameInsertDatabase nameDbHelper;
		SQLiteDatabase nameDatabase;
		nameDbHelper = new NameInsertDatabase(DialogRequestName.this);
        nameDatabase = nameDbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        nameDatabase.insert("names", null, contentValues);
        nameDbHelper.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_request_name);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		nameInput = findViewById(R.id.request_name_text_input);
		closeButton = findViewById(R.id.btn_request_name_close);
		sendButton = findViewById(R.id.btn_request_name_send);
		personalizeNames = getResources().getStringArray(R.array.personalize_list);
		closeButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		
		notExistsName = getIntent().getStringExtra("NOT_EXISTS_NAME");
		nameInput.setText(notExistsName);	
		
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		loadNamesFromDb();
		initDynamoDb();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    dismissProgress();
	}
	@Override
	protected void onResume() {
		super.onResume();
		showKeyboard();
	}

	/**
	 * Credentials come from a Cognito caching provider, while the table client is set to
	 * US_WEST_1. uploadName saves through the mapper built on that client.
	 */
	public void initDynamoDb() {
        credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), "us-west-2:00000000-0000-0000-0000-000000000000", Regions.US_WEST_2);
        dynamoClient = new AmazonDynamoDBClient(credentialsProvider);
        dynamoClient.setRegion(Region.getRegion(Regions.US_WEST_1));
        this.dynamoMapper = new DynamoDBMapper(this.dynamoClient);

	}

	static String getTag() {
		return TAG;
	}

	 String toLowerFirst(String s) {
	    return s.substring(0, 1).toLowerCase() + s.substring(1);
	}
	
	/**
	 * The progress dialog is shown first and dismissed in showSuccess. The preference stored under
	 * the name marks it as sent. It is written before the upload starts, so a repeat request for
	 * the same name goes straight to the success screen; a failed upload clears it again.
	 */
	public void submitName(String name) {
		if (isNetworkAvailable()) {
			progressDialog = ProgressDialog.show(this, "", "");
			if (PreferenceStore.getString(DialogRequestName.this, name).equals("")) {
				PreferenceStore.putString(this, name, name);
				saveNameLocally(name);
				Runnable nameRunnable = new Runnable() {
					@Override
					public void run() {
						uploadName(name);
					}
				};
				// This thread only calls uploadName, which starts a second thread for the save, so
				// the network call stays off the UI thread.
				Thread nameThread = new Thread(nameRunnable);
				nameThread.start();
			} else {
				showSuccess();
			}
		}
	}		

	  private void showKeyboard() {
		inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
		nameInput.requestFocus();
	}  

	  /**
	   * Builds a record with the name and a count of 1. On failure, the progress dialog is
	   * dismissed and this popup stays open. On success, showSuccess runs only if the activity is
	   * not already finishing.
	   */
	  public void uploadName(String name) {
		  
		 
			final NamesDO nameRecord = new NamesDO();
			
			nameRecord.setName(name);
			nameRecord.setCount(1);
			
				 Runnable runnable = new Runnable() { 
			         @Override    
			         public void run() {
			        	try {
			        		dynamoMapper.save(nameRecord);
			        	} catch (Exception e) {
			        		// Not sent: the name can be sent again from this popup.
			        		PreferenceStore.putString(DialogRequestName.this, name, "");
			        		dismissProgress();
			        		return;
			        	}
			        	AppLog.debug(getTag(), "Done uploading.");
			        	if (!isFinishing()) {
			        		showSuccess();
			        	}
			        	}
			        };
			        Thread thread = new Thread(runnable);
			        
			        thread.start();

		}

	  /**
	   * Uppercases only the first character, e.g. "maria" becomes "Maria". s must not be empty,
	   * and the 2-character check guarantees this on the send path.
	   */
	  String toUpperFirst(String s) {
		    return s.substring(0, 1).toUpperCase() + s.substring(1);
		}
		
		/**
		 * Reads every row of the names table. i advances even when a row fails, so existingNames
		 * keeps one slot per row. nameList is cleared, then refilled with the same entries.
		 */
		private void loadNamesFromDb() {
			AppDatabaseHelper nameDbHelper = new AppDatabaseHelper(DialogRequestName.this);
			SQLiteDatabase namesDatabase = nameDbHelper.getReadableDatabase();
			String sql = "SELECT * FROM names ORDER BY ROWID ASC";
			namesCursor = namesDatabase.rawQuery(sql, null);
			
			String currentName;
			int i = 0;
			
			existingNames = new String[namesCursor.getCount()];
			
				while(namesCursor.moveToNext()){
				  try {
                      String nameColumn = "name";
                      currentName = namesCursor.getString(namesCursor.getColumnIndex(nameColumn));
			          existingNames[i] = toUpperFirst(currentName);
			      } catch (Exception e){
			    	 
			      }
				i++;
			}
			namesCursor.close();
			nameDbHelper.close();
				
			nameList.clear();
			
			for (int j = 0; j < existingNames.length; j++){
				nameList.add(existingNames[j]);
			}
	
		}

	   final void showSuccess(){
			dismissProgress();
			Intent success = new Intent(DialogRequestName.this, DialogRequestSuccess.class);
			startActivity(success);
			finish();
			
		}

}
