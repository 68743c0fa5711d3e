/*
 * Builds the path of the encoded video from getFilesDir and the dialog's qualityFileName. Then, by
 * tapped id, it saves the video under DCIM/VideoLlamadaSanta, shares it, or finishes the dialog.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenvotec.videocallsantaspanish.R;

import java.io.File;

/**
 * DialogSelectShare's buttons: save copies the encoded video into the gallery under the dialog's
 * timestamp name, share hands it to a share chooser, close closes the dialog.
 */
class ShareClickListener implements View.OnClickListener {

    private final DialogSelectShare dialog;

    ShareClickListener(DialogSelectShare dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String video = dialog.getFilesDir() + "/" + dialog.qualityFileName;
        int id = view.getId();
        if (id == R.id.btn_save_gallery) {
            String gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/VideoLlamadaSanta";
            // The copy is named from dialog.fileName plus ".mp4", while the source keeps
            // qualityFileName; the copying itself is done by saveToGallery.
            dialog.saveToGallery(video, gallery, dialog.fileName + ".mp4");
        } else if (id == R.id.btn_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/mp4");
            // The stream extra is a file Uri built from the same path as the save, and the chooser
            // title comes from the share_video string.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video)));
            dialog.startActivity(Intent.createChooser(share, dialog.getString(R.string.share_video)));
        } else if (id == R.id.btn_share_select_close) {
            dialog.finish();
        }
    }
}
