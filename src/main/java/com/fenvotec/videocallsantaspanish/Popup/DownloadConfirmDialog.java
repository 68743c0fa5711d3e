/*
 * Uses a window with no title and the popup_download_confirm layout; requestWindowFeature must
 * come before setContentView, or Android throws. OK dismisses before it calls onOk, so a listener
 * that opens another dialog or activity finds this one already gone. onOk is called without a null
 * check and must not be null.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvotec.videocallsantaspanish.R;

/**
 * Asks to confirm an episode download: OK closes it and runs the caller's listener, cancel only
 * closes it.
 */
public class DownloadConfirmDialog extends android.app.Dialog {

    public DownloadConfirmDialog(Context context, String message, final View.OnClickListener onOk) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_download_confirm);
        ((TextView) findViewById(R.id.download_confirm_message)).setText(message);
        findViewById(R.id.download_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onOk.onClick(view);
            }
        });
        findViewById(R.id.download_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
