/*
 * Shows a popup for a chosen name recording and downloads its audio from an S3 bucket using
 * Cognito credentials. onCreate reads the name from the intent, strips ".m4a", shortens the text
 * shown to nine characters plus an ellipsis, and picks a background by whether the name was
 * already owned. Listener classes built with this activity handle OK, close, purchase and download
 * events, and they can use its package-private helpers: downloadName and downloadGroup start
 * transfers, while saveNameToDatabase, incrementNameCounter, finishAfterRestore and
 * dismissProgress are also available to them. Purchase results go through the billing helper in
 * onActivityResult. While isModal is true, touches outside the window and the back key are
 * ignored.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.AppDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Ndk.NDK_Key;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.manager.ManagerHelper;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

import java.io.File;

public class SelectName extends Activity {

    String selectedName;
    ImageView selectNameBg;
    ImageButton okButton;
    ImageButton closeButton;
    TextView purchaseNameText;
    BaseApplication baseApp;
    String nameWithoutExt;
    String[] specialAlphabet;
    String[] changeAlphabet;
    String bucket;
    String folder;
    String targetFileName;
    String downloadPath;
    String[] downloadedFileNames;
    File[] localFiles;
    TransferObserver[] transferObservers;
    /**
     * Set from the ALREADY_NAME extra, false when absent; it picks between the two popup
     * backgrounds.
     */
    boolean alreadyNamed;
    /**
     * Defaults to false; only when true do dispatchTouchEvent and onBackPressed block input.
     */
    boolean isModal;
    /**
     * Longer names are cut for display, so "abcdefghijk" (11 characters) shows as "Abcdefghi...".
     */
    int maxNameLength = 9;
    String displayName;
    com.fenvotec.videocallsantaspanish.billing.BillingHelper billingHelper;
    ProgressDialog progressDialog;
    private static String tag = "SelectName";
    String pendingName;

    // Top eraser image
    ImageView eraserImage;
    String[] extraNames;
    String[] groupNames;
    String[] groupFileNames;
    /**
     * Set to true by personalizeGroup when a group name matches; nothing here sets it back to
     * false.
     */
    boolean personalized;

    com.fenvotec.videocallsantaspanish.billing.BillingHelper.PurchaseListener purchaseListener =
            new SelectNamePurchaseListener(this);

    /**
     * Read, add one, write back: a stored 3 becomes 4.
     */
    final void incrementNameCounter() {
        // Get name number preference
        int count = PreferenceStore.getInt(this, getString(R.string.download_name_number_preference));
        // Increased name number
        int increasedCount = count + 1;
        // Save to preferences
        PreferenceStore.putInt(this, getString(R.string.download_name_number_preference), increasedCount);
    }

    /**
     * Opens a new helper on each call and closes it after a single insert of the name into the
     * names table.
     */
    final void saveNameToDatabase(String name) {
        // Get the database
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("names", null, values);
        dbHelper.close();
    }

    // Ignores touches outside the popup while it is modal
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If this popup activity should be modal
        if (isModal) {
            // Declare a rect
            Rect dialogBounds = new Rect();
            // Initialize the rect with the popup window's bounds
            getWindow().getDecorView().getHitRect(dialogBounds);
            // Drop the touch when it is outside the popup bounds
            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
                // Returning false reports the touch as not handled, so no view inside the popup
                // receives it.
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null) {
            // Error in setting up the helper
            AppLog.log(tag, "mHelper null");
        } else if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled by the helper
            AppLog.log(tag, "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Handled by the helper
            AppLog.log(tag, "onActivityResult handled by IABUtil.");
        }
    }

    // Disable back button when modal
    @Override
    public void onBackPressed() {
        if (!isModal) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout and window properties
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_select_name);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        baseApp = (BaseApplication) getApplicationContext();

        // The billing helper is shared through AppSettings, not created here, so it may be null
        // when this popup opens.
        billingHelper = AppSettings.getInstance(baseApp).getBillingHelper();

        selectNameBg = findViewById(R.id.select_name_bg);
        closeButton = findViewById(R.id.btn_purchase_name_close);
        okButton = findViewById(R.id.btn_purchase_name_ok);
        purchaseNameText = findViewById(R.id.purchase_name_txt);
        eraserImage = findViewById(R.id.name_popup_eraser);

        // Initialize special characters
        specialAlphabet = getResources().getStringArray(R.array.name_special_alphabet);
        changeAlphabet = getResources().getStringArray(R.array.name_change_alphabet);

        closeButton.setOnClickListener(closeListener);

        // Ok button click listener
        okButton.setOnClickListener(new SelectNameOkListener(this));

        // Group name lists
        groupNames = getResources().getStringArray(R.array.group_name_list);
        groupFileNames = getResources().getStringArray(R.array.group_file_name_list);

        // Read the selected name from the intent
        Intent intent = getIntent();
        // Selected name with extension
        selectedName = intent.getStringExtra("SELECT_NAME");
        // The name comes with its extension; every later use either strips ".m4a" or expects it.
        alreadyNamed = intent.getBooleanExtra("ALREADY_NAME", false);

        if (alreadyNamed) {
            // Set background image
            selectNameBg.setBackgroundResource(R.drawable.popup_name_2);
        } else {
            // Set background image
            selectNameBg.setBackgroundResource(R.drawable.popup_name_1);
        }

        // Name without the ".m4a" extension
        nameWithoutExt = selectedName.replace(".m4a", "");
        // Set the displayed name
        displayName = nameWithoutExt;
        // Shorten name to show on purchase dialog
        if (displayName.length() > maxNameLength) {
            displayName = displayName.subSequence(0, maxNameLength) + "...";
        } else {
            displayName = nameWithoutExt;
        }

        // Set the name to be purchased text
        purchaseNameText.setText(capitalize(displayName));

        // A null flag leaves the eraser image at whatever visibility the layout gives it.
        if (AppSettings.getInstance(baseApp).getEraserFlag() != null) {
            if (AppSettings.getInstance(baseApp).getEraserFlag().equals("YES")) {
                eraserImage.setVisibility(View.VISIBLE);
            } else {
                eraserImage.setVisibility(View.GONE);
            }
        }

        ManagerHelper.getInstance(this).open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss download progress if showing
        dismissProgress();
    }

    // Close button listener
    View.OnClickListener closeListener = new SelectNameCloseListener(this);

    /*** Download code ***/
    static String getTag() {
        return tag;
    }

    String capitalize(String original) {
        // Upper-cases only the first character with the default locale; an empty string makes
        // substring(0, 1) throw.
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    final void downloadName(String fileName) {
        // The file name is capitalized before the group and character mapping, so the lookups
        // compare against the capitalized form.
        fileName = capitalize(fileName);

        // Set download variables and start file download
        startS3Download(fileName);
    }

    final void finishAfterRestore() {
        // Set "number_of_names_after_restore" to one
        PreferenceStore.putInt(this, getString(R.string.number_of_names_after_restore), 1);
        // End this popup activity
        finish();
    }

    private void startS3Download(final String fileName) {
        AppLog.log("SelectNameVip", "File name = " + fileName);

        // Set private vars
        bucket = getString(R.string.s3_bucket);
        folder = getString(R.string.s3_personalize_folder);
        targetFileName = fileName;
        downloadPath = getString(R.string.s3_download_private_path);

        // Change group names to backup names
        for (int i = 0; i < groupNames.length; i++) {
            // A group display name with .m4a is swapped for the file name at the same index, so
            // the two group arrays must match in length and order; the loop does not stop at the
            // first match.
            if (targetFileName.equals(groupNames[i] + ".m4a")) {
                targetFileName = groupFileNames[i] + ".m4a";
            }
        }

        // Change special characters
        targetFileName = targetFileName.replaceAll(" ", "__");
        for (int i = 0; i < specialAlphabet.length; i++) {
            targetFileName = targetFileName.replaceAll(changeAlphabet[i], specialAlphabet[i]);
        }

        AppLog.log(SelectName.getTag(), "Download File name - " + targetFileName);

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                new NDK_Key().getS3ObjectKey(),
                Regions.US_WEST_2 // Region
        );
        File downloadedFile = new File(downloadPath + targetFileName);
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        GetObjectRequest rangeObjectRequest = new GetObjectRequest(bucket, folder + targetFileName);
        rangeObjectRequest.setRange(0, 10);
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
        // downloadPath is joined to the file name without a separator, so it must end with one;
        // the listener gets the capitalized fileName, not the mapped targetFileName.
        TransferObserver downloadObserver = transferUtility.download(bucket, folder + targetFileName, downloadedFile);

        // Attach a listener to the observer to get state update and progress notifications
        downloadObserver.setTransferListener(new SingleDownloadListener(this, fileName));
        // Inform user that file is being downloaded
        Toast.makeText(getApplicationContext(), getString(R.string.file_downloading), Toast.LENGTH_LONG).show();
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Appends .m4a to each entry of the caller's array in place, so {"a","b"} becomes
     * {"a.m4a","b.m4a"} for the caller too. Every file starts downloading, but only the first
     * observer gets a listener, and an empty array fails at transferObservers[0].
     */
    final void downloadGroup(String groupName, String[] fileNames) {
        // Set private vars
        bucket = getString(R.string.s3_bucket);
        folder = getString(R.string.s3_personalize_folder);

        // Add m4a extension to names
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = fileNames[i] + ".m4a";
        }

        // Get file names to be downloaded
        downloadedFileNames = new String[fileNames.length];
        localFiles = new File[fileNames.length];
        transferObservers = new TransferObserver[fileNames.length];

        for (int i = 0; i < fileNames.length; i++) {
            downloadedFileNames[i] = fileNames[i];
        }

        downloadPath = getString(R.string.s3_download_private_path);

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                new NDK_Key().getS3ObjectKey(),
                Regions.US_WEST_2 // Region
        );

        for (int i = 0; i < fileNames.length; i++) {
            localFiles[i] = new File(downloadPath + downloadedFileNames[i]);
        }

        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());

        for (int i = 0; i < fileNames.length; i++) {
            transferObservers[i] = transferUtility.download(bucket, folder + downloadedFileNames[i], localFiles[i]);
        }

        transferObservers[0].setTransferListener(new GroupDownloadListener(this, fileNames, groupName));

        // Inform user that file is being downloaded
        Toast.makeText(getApplicationContext(), "Downloading..", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the group file name plus .m4a and sets personalized when the name without .m4a
     * equals a group name; otherwise the input comes back unchanged. For example, if groupNames[2]
     * is "X" and groupFileNames[2] is "Y", both "X" and "X.m4a" map to "Y.m4a".
     */
    final String personalizeGroup(String name) {
        String original = name.replace(".m4a", "");
        String fileName = name;

        for (int i = 0; i < groupNames.length; i++) {
            if (original.equals(groupNames[i])) {
                personalized = true;
                fileName = groupFileNames[i];
                AppLog.log("TAG", "personalizeGroup - " + groupNames[i]);
                fileName = fileName + ".m4a";
                break;
            }
        }
        return fileName;
    }
}
