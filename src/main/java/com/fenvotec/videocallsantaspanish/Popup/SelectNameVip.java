/*
 * Shows a confirmation popup for one chosen name, with a remaining-names count, and on OK spends
 * one unit of that count and fetches the name's audio from an S3 bucket through TransferUtility.
 * The VIP path lowers the after_names value in PurchaseData, maps the name to a group file name,
 * splits it at capital letters and downloads each part, watching only the first transfer. When
 * that first transfer completes it calls onNameSelected, the same step the restore path calls
 * directly after lowering a preference counter. onNameSelected hands off to downloadFile, whose
 * completed download inserts the name into the local "names" table and finishes the activity with
 * RESULT_OK. The bucket, folder, path and file-name fields are shared scratch state that both
 * download methods overwrite.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fenvotec.videocallsantaspanish.BaseApplication;
import com.fenvotec.videocallsantaspanish.Data.database.AppDatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.database.DatabaseHelper;
import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.Ndk.NDK_Key;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.log.AppLog;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;
import com.fenvotec.videocallsantaspanish.text.NameFormatter;
import com.fenvotec.videocallsantaspanish.manager.ManagerHelper;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;

import java.io.File;

public class SelectNameVip extends Activity {
    /**
     * Restore-mode count shown in the popup: the stored preference minus one, so a stored 3
     * displays 2, the count left after this pick.
     */
    int remainingNames = 0;
    private static String TAG = "SelectNameVip";
    BaseApplication app;
    BillingHelper billingHelper;
    boolean personalized;
    ProgressDialog progressDialog;
    TransferObserver[] transferObservers;
    String[] downloadFileNames;
    /**
     * Overwritten by downloadFile and downloadBatch on each call, so they hold the values of the
     * most recent download only.
     */
    String bucket, downloadPath, personalizeFolder, fileName;
    ImageButton cancelButton, closeButton, okButton;
    /**
     * Used pairwise by index in downloadFile, so changeAlphabet needs at least as many entries as
     * specialAlphabet.
     */
    String[] changeAlphabet, specialAlphabet;
    String selectedName, nameWithoutExt;
    ImageView mainImage, numberOfNamesImage;
    TextView afterNumText, nameText;

    /**
     * When true, touches outside the popup's bounds are swallowed and the back key is ignored.
     */
    boolean touchOutsideBlocked, restoreMode;
    String displayName;
    /**
     * groupNames and groupFileNames are parallel arrays indexed together; they are loaded in
     * onCreate, which runs before any OK click can reach them.
     */
    String[] groupNames, groupFileNames, pendingNames;
    File[] localFiles;
    /**
     * Longer names are cut in onCreate: a 20-character name shows its first 15 characters plus
     * "...", 18 in all.
     */
    int maxDisplayLength = 15;
    /**
     * Close and cancel both finish without setResult, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.btn_select_name_close) {

                finish();
            } else if (id == R.id.btn_select_name_cancel) {

                finish();

            }

        }
    };

    /**
     * Expects a name that ends in ".m4a" (e.g. "Juan.m4a"), turns it into an S3 key under the
     * personalize folder, downloads it into downloadPath, and records nameFile, not the rewritten
     * key, once the transfer completes.
     */
    private void downloadFile(String nameFile) {
        AppLog.log(TAG, "File name = " + nameFile);

        bucket = getString(R.string.s3_bucket);
        personalizeFolder = getString(R.string.s3_personalize_folder);

        fileName = nameFile;
        downloadPath = getString(R.string.s3_download_private_path);

        // Swaps a group's display name for its file name, e.g. groupNames[i] + ".m4a" becomes
        // groupFileNames[i] + ".m4a"; there is no break, so later matches can overwrite earlier
        // ones.
        for (int i = 0; i < groupNames.length; i++) {
            if (this.fileName.equals(groupNames[i] + ".m4a")) {
                this.fileName = groupFileNames[i] + ".m4a";
            }
        }

        // Each space becomes two underscores, so "Juan Carlos.m4a" turns into "Juan__Carlos.m4a"
        // before the alphabet substitutions.
        this.fileName = this.fileName.replaceAll(" ", "__");

        // replaceAll treats each changeAlphabet entry as a regular expression and each
        // specialAlphabet entry as a replacement in which $ and backslash are special.
        for (int i = 0; i < specialAlphabet.length; i++) {
            this.fileName = fileName.replaceAll(changeAlphabet[i], specialAlphabet[i]);
        }

        AppLog.log(TAG, "Download File name - " + fileName);

        // The second constructor argument is the Cognito identity pool ID, and the credentials are
        // scoped to US_WEST_2.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                new NDK_Key().getS3ObjectKey(),
                Regions.US_WEST_2
        );

        File localFile;
        // downloadPath is joined to the name by plain concatenation, so it must end with a
        // separator for the file to land inside that folder.
        localFile = new File(downloadPath + fileName);

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);

        GetObjectRequest rangeObjectRequest = new GetObjectRequest(
                bucket, personalizeFolder + fileName);

        rangeObjectRequest.setRange(0, 10); // retrieve 1st 11 bytes.

        TransferUtility transferUtility =
                new TransferUtility(s3, getApplicationContext());

        // Starts the transfer at once; the listener attached below can miss nothing that matters,
        // because each state change is reported through onStateChanged.
        TransferObserver observer = transferUtility.download(
                bucket, /* The bucket to download from */
                personalizeFolder + fileName, /* The key for the object to download */
                localFile /* The file to download the object to */
        );


        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED, CANCELED and FAILED end the activity; other states such as
                // waiting or in progress are only logged.
                if (state == TransferState.COMPLETED) {
                    AppLog.log(TAG, "Download completed");
                    // Strips ".m4a" from the original argument and formats it, so the stored name
                    // is independent of the group and alphabet rewriting applied to the key.
                    saveName(NameFormatter.format(nameFile.replace(".m4a", "")));
                    setResult(RESULT_OK);
                    finish();
                } else if (state == TransferState.CANCELED) {
                    AppLog.log(TAG, "CANCELED");
                    setResult(RESULT_CANCELED);
                    finish();

                } else if (state == TransferState.FAILED) {
                    AppLog.log(TAG, "FAILED");
                    setResult(RESULT_CANCELED);
                    finish();
                }

                // Runs for every state, including after finish() was called above.
                AppLog.log(TAG, "Download state : " + state);

            }

            @Override
            public void onProgressChanged(int id, long current,
                                          long total) {
            }

            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
            }

        });

        Toast.makeText(getApplicationContext(),getString(R.string.file_downloading),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a fresh helper per call and inserts one row, so each completed download adds a row;
     * whether a repeated name is rejected depends on the table's schema.
     */
    final void saveName(String item) {

        AppDatabaseHelper dbHelper = new AppDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", item);

        AppLog.log(TAG, "DB SAVED " + item);
        // The return value (row id, or -1 on failure) is ignored.
        db.insert("names", null, values);
        dbHelper.close();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (touchOutsideBlocked) {

            final Rect dialogBounds = new Rect();
            getWindow().getDecorView().getHitRect(dialogBounds);

            // Returning false drops the event, so an outside touch neither reaches the views nor
            // closes the popup.
            if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {

                return false;

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a billing helper the result is neither handled nor passed to super.
        if (billingHelper == null) {
            AppLog.log("SelectNameVip", "mHelper null");
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            AppLog.log("SelectNameVip", "! handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            AppLog.log("SelectNameVip", "onActivityResult handled by IABUtil.");
        }

    }

    /**
     * Back closes the popup only when outside touches are not blocked.
     */
    @Override
    public void onBackPressed() {

        if (!touchOutsideBlocked) {

            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_select_vip_name);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        app = (BaseApplication) getApplicationContext();
        billingHelper = AppSettings.getInstance(app).getBillingHelper();

        mainImage = findViewById(R.id.download_main_img);
        numberOfNamesImage = findViewById(R.id.number_of_names);

        closeButton = findViewById(R.id.btn_select_name_close);
        cancelButton = findViewById(R.id.btn_select_name_cancel);
        okButton = findViewById(R.id.btn_select_name_ok);
        nameText = findViewById(R.id.select_name_txt);
        afterNumText = findViewById(R.id.select_name_after_num);

        specialAlphabet = getResources().getStringArray(R.array.name_special_alphabet);
        changeAlphabet = getResources().getStringArray(R.array.name_change_alphabet);

        Intent intent = getIntent();

        // SELECT_NAME must be present and non-empty: replace below would throw on null, and
        // capitalize would throw on an empty string.
        selectedName = intent.getStringExtra("SELECT_NAME");
        restoreMode = intent.getBooleanExtra(getString(R.string.restore_name_list_exists), false);

        nameWithoutExt = selectedName.replace(".m4a", "");

        // The preference is read here only for display; decrementRemainingNames persists the
        // lowered value when OK is pressed.
        remainingNames = PreferenceStore.getInt(this, getString(R.string.number_of_names_after_restore));
        remainingNames = remainingNames - 1;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Both branches place the count at the parent's end edge, differing only in margins, the
        // image and where the number comes from.
        if (restoreMode) {

            params.topMargin = (int) getResources().getDimension(R.dimen.select_vip_name_remaining_restore_count_margin_top);
            params.setMarginEnd((int) getResources().getDimension(R.dimen.select_vip_name_remaining_restore_count_margin_end));
            params.addRule(RelativeLayout.ALIGN_PARENT_END);

            afterNumText.setLayoutParams(params);
            mainImage.setImageResource(R.drawable.popup_name_many);
            afterNumText.setText(String.valueOf(remainingNames));

            // This visibility is overridden by the check after the if/else, which decides the
            // final state for both modes.
            if (remainingNames <= 0) {

                numberOfNamesImage.setVisibility(View.VISIBLE);

            }

        }
        else {

            params.topMargin = (int) getResources().getDimension(R.dimen.select_vip_name_remaining_vip_count_margin_top);
            params.setMarginEnd((int) getResources().getDimension(R.dimen.select_vip_name_remaining_vip_count_margin_end));
            params.addRule(RelativeLayout.ALIGN_PARENT_END);

            afterNumText.setLayoutParams(params);
            mainImage.setImageResource(R.drawable.popup_name_vip);
            // Shows the stored after_names value as it is; decrementAfterNames lowers it only when
            // OK is pressed.
            afterNumText.setText(DatabaseHelper.getInstance(this).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names"));

        }

        // Only the exact text "0" shows numberOfNamesImage; any other text, including a negative
        // count, hides it.
        if (afterNumText.getText().equals("0")) {

            numberOfNamesImage.setVisibility(View.VISIBLE);
        }
        else {

            numberOfNamesImage.setVisibility(View.GONE);

        }

        closeButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The VIP path downloads the split parts first and reaches onNameSelected from the
                // first part's completion; the restore path goes straight to onNameSelected.
                if (!restoreMode) {

                    AppLog.log(TAG, "Name - " + nameWithoutExt);

                    decrementAfterNames();

                    nameWithoutExt = toGroupFileName(nameWithoutExt);

                    // Splits before every uppercase letter, so "JuanCarlos" gives ["Juan",
                    // "Carlos"] and "Juan" gives ["Juan"].
                    String[] nameSegments = nameWithoutExt.split("(?=\\p{Lu})");
                    downloadBatch(selectedName, nameSegments);
                } else {

                    AppLog.log(TAG, "Single Name - " + selectedName);
                    decrementRemainingNames();
                    onNameSelected(selectedName);

                }

            }

        });

        groupNames = getResources().getStringArray(R.array.group_name_list);
        groupFileNames = getResources().getStringArray(R.array.group_file_name_list);

        displayName = nameWithoutExt;

        // displayName is derived from nameWithoutExt before any OK click rewrites that field.
        if (displayName.length() > maxDisplayLength) {

            displayName = displayName.subSequence(0, maxDisplayLength) + "...";

        } else {

            displayName = nameWithoutExt;

        }

        nameText.setText(capitalize(displayName));
        ManagerHelper.getInstance(this).open();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        dismissProgress();

    }

    /**
     * Uppercases only the first character, e.g. "juan" gives "Juan"; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    String capitalize(String str) {

        return str.substring(0, 1).toUpperCase() + str.substring(1);

    }

    /**
     * Parses, subtracts one and writes back with no lower bound; a non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    final void decrementAfterNames() {

        int names = Integer.parseInt(DatabaseHelper.getInstance(this).getValue("PurchaseData", "inapp_items", "Vip Package", "after_names"));
        names = names - 1;
        DatabaseHelper.getInstance(this).updateValue("PurchaseData", "inapp_items", "Vip Package", "after_names", String.valueOf(names));

    }

    /**
     * groupNames and groupFileNames are parallel arrays. A match of the capitalized name sets
     * personalized and returns the file name without ".m4a", which downloadBatch adds. Otherwise
     * the input is returned unchanged, with whatever extension it had.
     */
    final String toGroupFileName(String fileName) {
        String bareName = fileName.replace(".m4a", "");

        for (int i = 0; i < this.groupNames.length; i++) {

            // Capitalizing first lets a lowercase name such as "anna" match a group entry "Anna".
            if (capitalize(bareName).equals(groupNames[i])) {

                personalized = true;
                String file = groupFileNames[i];
                AppLog.log("TAG", "personalizeGroup - " + groupNames[i]);

                return file;
            }
        }

        return fileName;
    }

    /**
     * Downloads every part concurrently to downloadPath; only the first part's completion moves on
     * to onNameSelected, so the remaining parts are not waited for.
     */
    final void downloadBatch(String startingName, String[] names) {

        bucket = getString(R.string.s3_bucket);
        personalizeFolder = getString(R.string.s3_personalize_folder);

        for (int i = 0; i < names.length; i++) {

            // Modifies the caller's array in place, so names[] itself holds the ".m4a" names after
            // this loop.
            names[i] = names[i] + ".m4a";

        }

        downloadFileNames = new String[names.length];
        localFiles = new File[names.length];
        transferObservers = new TransferObserver[names.length];

        for (int i = 0; i < names.length; i++) {

            downloadFileNames[i] = names[i];

        }

        // Each part is saved under its own file name, e.g. "Carlos.m4a", inside the download
        // folder.
        downloadPath = getString(R.string.s3_download_private_path);

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                new NDK_Key().getS3ObjectKey(),
                Regions.US_WEST_2
        );

        for (int i = 0; i < names.length; i++) {

            localFiles[i] = new File(downloadPath + downloadFileNames[i]);

        }

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);

        TransferUtility transferUtility = new TransferUtility(s3, getApplicationContext());

        for (int i = 0; i < names.length; i++) {

            transferObservers[i] = transferUtility.download(
                    bucket, /* The bucket to download from */
                    personalizeFolder + downloadFileNames[i], /* The key for the object to download */
                    localFiles[i] /* The file to download the object to */
            );

        }

        // Only observer 0 gets a listener; the other transfers run with no state handling here.
        transferObservers[0].setTransferListener(new TransferListener() {

            @Override
            public void onProgressChanged(int id, long current, long total) {
            }

            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {
                    AppLog.log(TAG, "Download completed");
                    // Starts a second download of the full selected name, and that download's
                    // listener finishes the activity.
                    onNameSelected(startingName);

                } else if (state == TransferState.CANCELED) {
                    AppLog.log(TAG, "CANCELED");
                    setResult(RESULT_CANCELED);
                    finish();

                } else if (state == TransferState.FAILED) {
                    AppLog.log(TAG, "FAILED");
                    setResult(RESULT_CANCELED);
                    finish();

                }

                AppLog.log(TAG, "Download state : " + state);

            }

            @Override
            public void onError(int id, Exception ex) {

                ex.printStackTrace();

            }
        });

        Toast.makeText(getApplicationContext(), "Downloading..", Toast.LENGTH_LONG).show();
    }

    /**
     * Capitalizes the first letter, so "juan.m4a" is requested as "Juan.m4a".
     */
    final void onNameSelected(String selected) {
        AppLog.log(TAG, "Name - " + selected);

        downloadFile(capitalize(selected));

    }

    /**
     * Lowers the restore count by one but never below zero: a stored 0 is left as it is.
     */
    final void decrementRemainingNames() {

        int names = PreferenceStore.getInt(this, getString(R.string.number_of_names_after_restore));

        if (names > 0) {

            names = names - 1;
            PreferenceStore.putInt(this, getString(R.string.number_of_names_after_restore), names);

        }

    }

    /**
     * Dismisses only while the activity is not finishing and the dialog exists and is showing.
     */
    final void dismissProgress() {

        if (!isFinishing()) {

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

        }
    }
}
