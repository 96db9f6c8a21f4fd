/*
 * Drives the reward page through play end, reward granting, close dialogs and the click-to-launch
 * flow, as static methods acting on a RewardPageContext passed in by the caller. handleRewardState
 * and handlePlayComplete compare the template's block and disable flags and the played time
 * against the reward time. From that they choose to grant the reward through rewardListener, show
 * a retention dialog, go to the end card or finish the page. End-card entry goes through
 * prepareEndCard, which marks the context as closing and seeks the player to its end.
 * handleAdClick tries the installed app, then a launch package, then the app market. The only
 * class-level state is the debounce timestamp lastInvokeTime.
 */
package com.kwad.components.ad.reward.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.kwad.components.ad.reward.RewardDialogHelper;
import com.kwad.components.ad.reward.RewardEndHelper;
import com.kwad.components.ad.reward.RewardPageContext;
import com.kwad.components.ad.reward.config.RewardConfigHelper;
import com.kwad.components.ad.reward.launch.RewardActivityLauncher;
import com.kwad.components.ad.reward.listener.RewardPlayListener;
import com.kwad.components.ad.reward.report.RewardReporter;
import com.kwad.sdk.core.adlog.AdLogReporter;
import com.kwad.sdk.core.adlog.params.AdLogParams;
import com.kwad.sdk.core.download.helper.AppInstallChecker;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.functions.Consumer;
import com.kwad.sdk.utils.AppLaunchUtils;
import com.kwad.sdk.utils.ThreadUtils;
import com.kwad.sdk.utils.UiTask;

import stringprotect.runtime.decoder.StringDecoder;

import org.json.JSONObject;

/**
 * 激励广告控制器
 */
public final class RewardFlowController {

    // 防抖时间戳
    private static long lastInvokeTime;

    /**
     * True when the template is intercepted under the per-ad intercept switch; together with
     * isTemplateDisabled it selects the blocked branch in both state handlers.
     */
    private static boolean isAdBlocked(AdTemplate adTemplate) {
        final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        return AdTemplateHelper.isIntercepted(adTemplate, RewardConfigHelper.isInterceptEnabled(adInfo));
    }

    private static boolean isTemplateDisabled(AdTemplate adTemplate) {
        return AdTemplateHelper.isDisabled(adTemplate);
    }

    /**
     * Skip permission gates every close dialog; without it the blocked paths go straight to the
     * end card or finish.
     */
    private static boolean isSkipAllowed(AdTemplate adTemplate) {
        final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        return AdInfoHelper.canSkip(adInfo);
    }

    // 核心状态处理：判断激励、弹窗、结束页
    public static void handleRewardState(RewardPageContext context, boolean playReward) {
        final AdTemplate adTemplate = context.mAdTemplate;
        final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        // A non-playable page never reaches the reward checks and takes the video-end path
        // instead.
        if (!context.playable) {
            handleVideoEnd(context);
            return;
        }
        // Progress is reported before any branch, so it is logged whether the reward is granted or
        // a dialog follows.
        reportPlayProgress(context);
        // Computed up front but read only by the blocked branch below.
        boolean showDialog = !context.isCloseDialogDisabled() && isSkipAllowed(context.mAdTemplate);

        // 正常激励状态
        if (!isAdBlocked(adTemplate) && !isTemplateDisabled(adTemplate)
                && context.currentPlayTime >= AdInfoHelper.getRewardTime(adInfo)) {
            // An already completed page finishes here without granting the reward again.
            if (context.completed) {
                context.finish();
                return;
            }
            if (!context.playedEnough && context.currentPlayTime < AdInfoHelper
                    .getRewardTime(adInfo)) {
                if (playReward) {
                    context.finish();
                }
                return;
            }

            // The status is 2 when playedEnough is set and 1 otherwise, and it is set before
            // triggerRewardVerify runs.
            if (context.playedEnough) {
                context.setCallbackStatus(2);
            } else {
                context.setCallbackStatus(1);
            }
            triggerRewardVerify(context);
            // 不展示结束页
            if (AdInfoHelper.skipEndCard(adInfo)) {
                finishOnUiThread(context);
            } else {
                // prepareEndCard runs before handleEnd, so by then the context is flagged closing
                // and the seek has been started or scheduled.
                prepareEndCard(context);
                RewardEndHelper.handleEnd(context);
            }
        } else {
            // 处理拦截 / 屏蔽
            if (showDialog) {
                // The outcome is decided only when the dialog closes: with interception on, the
                // page just finishes; otherwise it makes the same finish-or-end-card choice as the
                // normal path.
                showRewardDialog(context, new RewardDialogHelper.RewardDialogListener() {
                    @Override
                    public final void onClose(final boolean countdownFinished) {
                        super.onClose(countdownFinished);
                        if (RewardConfigHelper.isInterceptEnabled(adInfo)) {
                            context.finish();
                        } else if (AdInfoHelper.skipEndCard(adInfo)) {
                            finishAd(context);
                        } else {
                            prepareEndCard(context);
                            RewardEndHelper.handleEnd(context);
                        }
                    }
                });
            } else {
                // 不展示结束页
                if (AdInfoHelper.skipEndCard(adInfo)) {
                    finishOnUiThread(context);
                } else {
                    prepareEndCard(context);
                    RewardEndHelper.handleEnd(context);
                }
            }
        }
    }

    // 完成广告（切主线程）
    public static void finishAd(RewardPageContext context) {
        finishOnUiThread(context);
    }

    // 跳过广告
    public static void skipAd(RewardPageContext pageContext) {
        skipPlayback(pageContext);
    }

    // 禁止激励回调
    public static void notifyRewardDisabled(RewardPageContext context) {
        disableRewardVerify(context);
    }

    /**
     * Reached only for a non-playable page. It either closes at once, enters the end card if that
     * is ready, or otherwise tears the player down and runs the click flow.
     */
    private static void handleVideoEnd(RewardPageContext context) {
        if (AdInfoHelper.closeAfterVideo(AdTemplateHelper.getAdInfo(context.mAdTemplate))) {
            finishOnUiThread(context);
        } else {
            if (context.endCardReady) {
                prepareEndCard(context);
                return;
            }
            // Setting closing here keeps handlePlayComplete from showing its dialog if it runs
            // later for this page.
            context.closing = true;
            RewardPageContext.notifyListeners(context.playListeners, new Consumer<RewardPlayListener>() {
                @Override
                public final void accept(final RewardPlayListener playListener) {
                    playListener.onPlaySkipped();
                }
            });
            // Zero is passed as the skip position here, whereas finishOnUiThread passes
            // currentPlayTime.
            context.rewardListener.onVideoSkipToEnd(0L);
            AdLogReporter.reportSkipToEnd(context.mAdTemplate, context.mReportExtData);
            if (context.videoPlayer != null) {
                context.videoPlayer.release();
            }
            context.markVideoEnded();
            // The click flow runs after the player is released and is still subject to its own
            // debounce and limits.
            handleAdClick(context);
        }
    }

    private static void finishOnUiThread(RewardPageContext context) {
        // All four steps run in one UI-thread task in this order: clear state, report the skip
        // with the current play time, release, then finish.
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public final void doTask() {
                context.clear();
                context.rewardListener.onVideoSkipToEnd(context.currentPlayTime);
                context.release();
                context.finish();
            }
        });
    }

    private static void reportPlayProgress(RewardPageContext context) {
        // Both times are divided by 1000 with integer truncation, e.g. 15500 becomes 15 and 999
        // becomes 0. The zero check skips the division but yields the same 0.
        int totalDuration = (int) (context.totalPlayTime != 0 ? context.totalPlayTime / 1000 : 0);
        int playedDuration = (int) (context.currentPlayTime != 0 ? context.currentPlayTime / 1000 : 0);
        AdLogParams reportBuilder = new AdLogParams()
                // 上报类型
                .setReportType(69)
                // 素材时长
                .setTotalDuration(totalDuration)
                // 已播放时长
                .setPlayedDuration(playedDuration);
        AdLogReporter.reportPlayProgress(context.mAdTemplate, context.mReportExtData, reportBuilder);
    }

    // 准备结束页
    public static void prepareEndCard(final RewardPageContext context) {
        // closing is set before the seek, so a later handlePlayComplete finishes instead of
        // showing its dialog.
        context.closing = true;
        context.clear();
        // When PlayEndHelper asks for a delay, the seek runs through skipAd 200 ms later on the UI
        // thread; skipAd just calls skipPlayback.
        if (PlayEndHelper.shouldDelaySkip(context)) {
            ThreadUtils.runOnUiThreadDelay(new Runnable() {
                @Override
                public final void run() {
                    skipAd(context);
                }
            }, 200);
        } else {
            skipPlayback(context);
        }
    }

    // 跳转播放末尾
    private static void skipPlayback(RewardPageContext context) {
        // Listeners hear onPlaySkipped before the seek; with no player, only the notification
        // happens.
        RewardPageContext.notifyListeners(context.playListeners, new Consumer<RewardPlayListener>() {
            @Override
            public final void accept(final RewardPlayListener playListener) {
                playListener.onPlaySkipped();
            }
        });
        if (context.videoPlayer != null) {
            context.videoPlayer.skipToEnd();
        }
    }

    /**
     * Same teardown as the non-playable branch of handlePlayComplete: verification is turned off,
     * then the page finishes.
     */
    public static void closeRewardPage(RewardPageContext context) {
        disableRewardVerify(context);
        context.finish();
    }

    public static void handleAdClick(RewardPageContext context) {
        final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
        Logger.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 防抖
        final long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastInvokeTime < 300) {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        lastInvokeTime = currentTime;
        // 1、前置条件校验
        final AdTemplate mAdTemplate = context.mAdTemplate;
        final AdInfo mAdInfo = AdTemplateHelper.getAdInfo(mAdTemplate);
        // 1.1 加载上限控制
        if (checkAdLoadLimit(mAdInfo, TAG)) {
            return;
        }
        final Context mContext = context.mContext;
        if (shouldInterceptPlay(TAG, mAdTemplate, mAdInfo)) {
            return;
        }
        // 2、构建上报数据，初始化上报
        AdLogParams reportBuilder =
                new AdLogParams().setActionType(182).setSource(8);
        // 3、App已安装，拉起App
        boolean appInstalled = AppInstallChecker.checkInstalled(mContext, AdInfoHelper.getPackageName(mAdInfo))
                == 1;
        Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + appInstalled);
        // Each successful branch reports a click, launches the app and records the launch with
        // RewardActivityLauncher, whose launch count feeds checkAdLoadLimit.
        if (appInstalled) {
            RewardReporter.reportClick(
                    mAdTemplate, StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), reportBuilder, null
            );
            AppLaunchUtils.launchByPackage(mContext, AdInfoHelper.getPackageName(mAdInfo), mAdTemplate);
            RewardActivityLauncher.recordLaunch(mContext);
            return;
        }
        // 4、检查 App 可拉起状态
        final String appPackageName = AdInfoHelper.getLaunchPackageName(mAdInfo);
        Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + appPackageName);
        // Falls back to the separate launch package name. Here the return value of launchByPackage
        // decides the branch, while the installed branch above ignores it.
        if (AppLaunchUtils.launchByPackage(mContext, appPackageName, mAdTemplate)) {
            RewardReporter.reportClick(
                    mAdTemplate, StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), reportBuilder, null
            );
            AdLogReporter.reportLaunchResult(mAdTemplate, 1, 8);
            RewardActivityLauncher.recordLaunch(mContext);
            return;
        }
        // 5、应用商店跳转
        if (AppLaunchUtils.launchAppMarket(mContext, mAdTemplate)) {
            RewardReporter.reportClick(
                    mAdTemplate, StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), reportBuilder, null
            );
            AdLogReporter.reportLaunchResult(mAdTemplate, 0, 8);
            RewardActivityLauncher.recordLaunch(mContext);
        } else {
            Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    // 执行播放结束
    public static void handlePlayComplete(RewardPageContext context) {
        final AdTemplate adTemplate = context.mAdTemplate;
        final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        // A non-playable page finishes with verification disabled and no reward.
        if (!context.playable) {
            disableRewardVerify(context);
            context.finish();
        } else {
            // 1、获取广告配置信息
            final boolean isAdBlocked = isAdBlocked(adTemplate);
            final boolean isDisabled = isTemplateDisabled(adTemplate);
            // 2、正常播放路径
            if (!isAdBlocked && !isDisabled) {
                long rewardThreshold = AdInfoHelper.getRewardTime(adInfo);
                // Either condition is enough. For example, with a reward time of 30000 and
                // currentPlayTime of 31000 the reward is granted even if playedEnough is false.
                boolean shouldReward = context.playedEnough
                        || context.currentPlayTime >= rewardThreshold;
                if (shouldReward) {
                    triggerRewardVerify(context);
                }
                // Verification is turned off whether or not a grant just happened, and only then
                // does the page finish.
                disableRewardVerify(context);
                context.finish();
            }
            // 3、拦截/屏蔽路径（弹窗）
            else {
                reportPlayProgress(context);
                // closing, set by prepareEndCard or the video-end path, suppresses the dialog, so
                // a page already heading to its end card just finishes.
                boolean shouldShowDialog = !context.isCloseDialogDisabled()
                        && isSkipAllowed(context.mAdTemplate)
                        && !context.closing;
                if (!shouldShowDialog) {
                    disableRewardVerify(context);
                    context.finish();
                    return;
                }
                showRewardDialog(context);
            }
        }
    }

    /**
     * Dialog used after play completes. However it closes, the reward is disabled and the page
     * finishes; resuming only clears the showing flag and reports action 150.
     */
    private static void showRewardDialog(RewardPageContext context) {
        final AdTemplate adTemplate = context.mAdTemplate;
        RewardPageContext.showDialog(context, RewardDialogHelper
                .createDialogState(context, null), new RewardDialogHelper.RewardDialogListener() {
            @Override
            public void onShow() {
                context.setDialogShowing(true);
                AdLogReporter.reportDialogShow(adTemplate, 149, context.mReportExtData);
            }

            @Override
            public void onClose(boolean countdownFinished) {
                context.setDialogShowing(false);
                if (!countdownFinished) {
                    AdLogReporter.reportDialogAction(adTemplate, 151);
                }
                notifyRewardDisabled(context);
                context.finish();
            }

            @Override
            public void onResume() {
                context.setDialogShowing(false);
                AdLogReporter.reportDialogAction(adTemplate, 150);
            }
        });
    }

    private static void disableRewardVerify(RewardPageContext context) {
        context.rewardListener.setRewardVerifyEnabled(false);
    }

    private static void triggerRewardVerify(RewardPageContext context) {
        context.rewardListener.onRewardVerify();
    }

    // 判断是否拦截播放
    private static boolean shouldInterceptPlay(String TAG, AdTemplate adTemplate, AdInfo adInfo) {
        if (AdInfoHelper.isClickBlocked(adInfo)) {
            Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        if (!AdInfoHelper.isClickEnabled(adInfo)) {
            Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        if (AdTemplateHelper.isIntercepted(adTemplate, RewardConfigHelper.isInterceptEnabled(adInfo))) {
            Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        if (RewardPageContext.shouldIgnoreClick(adInfo)) {
            Logger.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        return false;
    }

    // 加载上限控制
    private static boolean checkAdLoadLimit(AdInfo adInfo, String TAG) {
        // With the limit switch off this returns true, so the click stops rather than running
        // unlimited.
        if (!RewardConfigHelper.isAdLoadLimitEnabled()) {
            Logger.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        // An empty launch package name also stops the click.
        if (TextUtils.isEmpty(AdInfoHelper.getLaunchPackageName(adInfo))) {
            return true;
        }
        int adLoadMaxCount = RewardConfigHelper.getAdLoadMaxCount();
        Logger.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + adLoadMaxCount);
        // A non-positive maximum stops every click. Otherwise, for example, a maximum of 3 allows
        // launches while the count is 0, 1 or 2 and stops at 3.
        if (adLoadMaxCount <= 0) {
            return true;
        }
        int launchCount = RewardActivityLauncher.getLaunchCount();
        return launchCount >= adLoadMaxCount;
    }

    /**
     * Dialog for the blocked path of handleRewardState. It pauses playback while shown, resumes it
     * on resume, and hands the close decision to outerListener.
     */
    private static void showRewardDialog(final RewardPageContext context, @NonNull final RewardDialogHelper.RewardDialogListener outerListener) {
        final AdTemplate adTemplate = context.mAdTemplate;
        final AdInfo info = AdTemplateHelper.getAdInfo(adTemplate);
        final JSONObject reportExt = context.mReportExtData;
        final String defaultTitle = StringDecoder.decode(new byte[]{}, new byte[]{});
        final long limit = AdInfoHelper.getRewardLimitTime(info);
        // The limit goes into the title only when a positive limit is below the video duration,
        // e.g. limit 30 with duration 60. A limit of 0, or a video no longer than the limit, gets
        // the default title.
        final RewardDialogHelper.RewardDialogState state = RewardDialogHelper
                .createDialogState(context, (limit > 0 && AdInfoHelper.getVideoDuration(info) > limit) ?
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + limit
                                + StringDecoder.decode(new byte[]{}, new byte[]{}) : defaultTitle);

        RewardPageContext.showDialog(context, state, new RewardDialogHelper.RewardDialogListener() {
            @Override
            public void onShow() {
                if (context.videoPlayer != null) {
                    context.videoPlayer.pause();
                }
                context.setDialogShowing(true);
                // Style 0 logs a close-dialog show; any other style logs the generic show with
                // 149.
                if (state.getStyle() == 0) {
                    AdLogReporter.reportCloseDialogShow(adTemplate, reportExt);
                } else {
                    AdLogReporter.reportDialogShow(adTemplate, 149, reportExt);
                }
            }

            @Override
            public void onClose(boolean countdownFinished) {
                context.setDialogShowing(false);
                if (!countdownFinished) {
                    AdLogReporter.reportDialogAction(adTemplate, 151);
                }
                if (outerListener != null) {
                    outerListener.onClose(countdownFinished);
                }
            }

            @Override
            public void onCountdown() {
                super.onCountdown();
                AdLogReporter.reportDialogAction(adTemplate, 150);
                context.performAction(1, context.mContext, 156, 1);
            }

            @Override
            public void onStart() {
                super.onStart();
                context.setDialogShowing(false);
            }

            @Override
            public void onResume() {
                context.setDialogShowing(false);
                if (context.videoPlayer != null) {
                    context.videoPlayer.resume();
                }
                // Styles 1, 2, 5 and 8 report the generic action 150; every other style reports
                // the close-dialog resume.
                if (state.getStyle() != 1 &&
                        state.getStyle() != 2 &&
                        state.getStyle() != 5 &&
                        state.getStyle() != 8) {
                    AdLogReporter.reportCloseDialogResume(adTemplate, reportExt);
                } else {
                    AdLogReporter.reportDialogAction(adTemplate, 150);
                }
            }

            @Override
            public void onProgress(int totalSeconds, int remainingSeconds) {
                super.onProgress(totalSeconds, remainingSeconds);
                // Each tick forwards the countdown's total and remaining values to performAction,
                // using the same first argument 1 as onCountdown.
                context.performAction(1, context.mContext, totalSeconds, remainingSeconds);
            }
        });
    }
}
