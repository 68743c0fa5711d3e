/*
 * Dispatches every control tap of DialogPreview by view id. Depending on the control, it changes
 * the activity's currentEpisode and refreshes, starts a billing flow, or selects an episode.
 * Navigation is kept within 0..episodeCount-1. Both purchases share one launch helper, and their
 * answer goes to the activity's purchaseListener.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.billing.BillingHelper;
import com.fenvotec.videocallsantaspanish.download.DownloadManager;
import com.fenvotec.videocallsantaspanish.settings.AppSettings;

import java.io.File;

/**
 * DialogPreview's controls: close, replay, previous and next episode, the two purchases (the
 * episode package and the second package), select or download, and the sibling choice.
 */
class PreviewControlsListener implements View.OnClickListener {

    private final DialogPreview activity;

    PreviewControlsListener(DialogPreview activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview_popup_close) {
            activity.finish();
        } else if (id == R.id.preview_popup_replay) {
            // Replay reruns refreshView without changing currentEpisode.
            activity.refreshView();
        } else if (id == R.id.preview_popup_previous) {
            // The bounds keep currentEpisode within 0..episodeCount-1. For example, with
            // episodeCount 5, next at index 4 and previous at index 0 do nothing.
            if (activity.currentEpisode > 0) {
                activity.currentEpisode--;
                activity.refreshView();
            }
        } else if (id == R.id.preview_popup_next) {
            if (activity.currentEpisode < activity.episodeCount - 1) {
                activity.currentEpisode++;
                activity.refreshView();
            }
        } else if (id == R.id.preview_purchase_1) {
            purchase(AppSettings.getInstance(activity.app).getPackageSku());
        } else if (id == R.id.preview_purchase_2) {
            purchase(AppSettings.getInstance(activity.app).getSecondPackageSku());
        } else if (id == R.id.preview_selected_btn) {
            // selectEpisode leaves an episode that is not downloaded unselected; that one is offered
            // for download instead.
            int episode = activity.currentEpisode;
            activity.selectEpisode(episode);
            // Episode 0 never gets the download offer, and no offer is made while
            // DownloadManager.downloading is set. Otherwise, if no file named
            // episodeFileNames[episode] exists in getFilesDir(), that episode's own dialog from
            // downloadDialogs is shown.
            if (episode != 0 && !DownloadManager.downloading
                    && !new File(activity.getFilesDir(), activity.episodeFileNames[episode]).exists()) {
                activity.downloadDialogs[episode].show();
            }
        } else if (id == R.id.select_siblings_btn) {
            activity.saveSiblingSelection();
        }
    }

    /** A launch that fails is only printed, and the popup stays usable. */
    private void purchase(String sku) {
        // Both purchase buttons end here with different SKUs from AppSettings; the same
        // purchaseListener receives either answer.
        try {
            activity.billingHelper.launchPurchaseFlow(activity, sku, 10001, activity.purchaseListener, "");
        } catch (BillingHelper.PurchaseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
