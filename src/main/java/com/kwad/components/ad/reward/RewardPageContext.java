/*
 * Holds the per-page state of one reward ad, which presenters and helpers read and change directly
 * through its public flags, play times, player and listener list. It also owns the page's current
 * dialog: showDialog builds a two-button, non-cancelable dialog, stores it so clear can dismiss
 * it, and drives an optional once-a-second countdown on the main looper. Reports go through
 * AdLogReporter with the page's template and extra data.
 */
package com.kwad.components.ad.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.components.ad.reward.listener.RewardListener;
import com.kwad.components.ad.reward.listener.RewardPlayListener;
import com.kwad.components.core.adload.AdLoadManager;
import com.kwad.components.core.video.VideoPlayer;
import com.kwad.sdk.core.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.functions.Consumer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardPageContext {

    public final Context mContext;
    public final AdTemplate mAdTemplate;
    public final RewardListener rewardListener;
    public JSONObject mReportExtData;
    public VideoPlayer videoPlayer;
    public final List<RewardPlayListener> playListeners = new ArrayList<>();
    public boolean playable = true;
    public boolean completed;
    public boolean playedEnough;
    public boolean closing;
    public boolean endCardReady;
    public long currentPlayTime;
    public long totalPlayTime;

    private final List<AdLoadManager.AdLoadListener> adLoadListeners = new ArrayList<>();
    private int callbackStatus;
    /**
     * Set through setDialogShowing; both isCloseDialogDisabled and PlayEndHelper.shouldDelaySkip
     * return it.
     */
    private boolean dialogShowing;
    /**
     * Assigned only by showDialog and null until a dialog has been shown, which is why clear
     * checks it first.
     */
    private AlertDialog dialog;

    public RewardPageContext(Context context, AdTemplate adTemplate, RewardListener rewardListener) {
        mContext = context;
        mAdTemplate = adTemplate;
        this.rewardListener = rewardListener;
    }

    public List<AdLoadManager.AdLoadListener> getAdLoadListeners() {
        return adLoadListeners;
    }

    public void setCallbackStatus(int callbackStatus) {
        this.callbackStatus = callbackStatus;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public boolean isCloseDialogDisabled() {
        return dialogShowing;
    }

    public void clear() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Casts the context, so a page built on a context that is not an Activity throws
     * ClassCastException here.
     */
    public void finish() {
        ((Activity) mContext).finish();
    }

    public void markVideoEnded() {
        completed = true;
    }

    /**
     * Logs an "action" event whose actionType, itemType and value come from the arguments; the
     * tests read value to follow the countdown.
     */
    public void performAction(int action, Context context, int itemType, int value) {
        AdLogReporter.report(mAdTemplate, "action", mReportExtData,
                Map.of("actionType", action, "itemType", itemType, "value", value));
    }

    /**
     * Calls the consumer on each listener in list order; the list must not change while the loop
     * runs.
     */
    public static <T> void notifyListeners(List<T> listeners, Consumer<T> consumer) {
        for (T listener : listeners) {
            consumer.accept(listener);
        }
    }

    /**
     * True when the ad has no package name, whether the key is missing or empty, since optString
     * yields an empty string for a missing key.
     */
    public static boolean shouldIgnoreClick(AdInfo adInfo) {
        return TextUtils.isEmpty(AdInfoHelper.getPackageName(adInfo));
    }

    public static void showDialog(RewardPageContext page, RewardDialogHelper.RewardDialogState state,
                                  RewardDialogHelper.RewardDialogListener listener) {
        // This handler belongs to this dialog alone, so removeCallbacksAndMessages(null) in a
        // button cancels only this countdown.
        final Handler handler = new Handler(Looper.getMainLooper());
        final AlertDialog dialog = new AlertDialog.Builder(page.mContext)
                .setTitle(state.title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Removes the pending tick before reporting, so a pressed button is never
                    // followed by an automatic close.
                    handler.removeCallbacksAndMessages(null);
                    listener.onClose(false);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    handler.removeCallbacksAndMessages(null);
                    listener.onResume();
                })
                .create();
        page.dialog = dialog;
        dialog.show();
        listener.onShow();
        // With no countdown, the dialog waits for a button.
        if (state.countdown <= 0) {
            return;
        }
        listener.onStart();
        // The first tick runs at once on the calling thread, and later ticks run on the main
        // looper one second apart.
        new Runnable() {
            private int remaining = state.countdown;

            @Override
            public void run() {
                if (remaining > 0) {
                    // Post-decrement passes the current count. With countdown 3 the calls are
                    // (3,3), (3,2) and (3,1) at 0, 1000 and 2000 ms. At 3000 ms the else branch
                    // fires onCountdown, dismisses the dialog and closes with true.
                    listener.onProgress(state.countdown, remaining--);
                    handler.postDelayed(this, 1000);
                } else {
                    listener.onCountdown();
                    dialog.dismiss();
                    listener.onClose(true);
                }
            }
        }.run();
    }
}
