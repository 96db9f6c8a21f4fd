/*
 * Pins down the reward page's flows through RewardFlowController and the preload presenter with
 * Robolectric and AdServer. Each case builds a fresh page with page(), which resets logs, recorded
 * calls and the click debounce and plays a 30000 ms clip. The reward callbacks and the play
 * listener write into calls, and events() lists server logs in order. Dialogs are driven by
 * pressing buttons and advancing main-looper time.
 */
package com.kwad.components.ad.reward.presenter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;

import com.kwad.components.ad.reward.RewardPageContext;
import com.kwad.components.ad.reward.config.RewardConfigHelper;
import com.kwad.components.ad.reward.launch.RewardActivityLauncher;
import com.kwad.components.ad.reward.listener.RewardListener;
import com.kwad.components.core.adload.AdLoadManager;
import com.kwad.components.core.adload.AdLoadResult;
import com.kwad.components.core.video.VideoPlayer;
import com.kwad.sdk.core.local.LocalAdCache;
import com.kwad.sdk.core.response.model.AdScene;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /**
     * Holds reward callbacks and play-skip notices in the order they happen; each page() call
     * clears it.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private MediaPlayer player;

    /**
     * Each call replaces activity and player, so assertions after it refer to the newest page.
     */
    private RewardPageContext page(String adJson) throws Exception {
        AdServer.LOGS.clear();
        calls.clear();
        // The static click debounce outlives a test.
        Field lastInvokeTime = RewardFlowController.class.getDeclaredField("lastInvokeTime");
        lastInvokeTime.setAccessible(true);
        lastInvokeTime.set(null, 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        player = new MediaPlayer();
        player.setDataSource("v.mp4");
        player.prepare();
        player.start();
        RewardPageContext page = new RewardPageContext(activity, new AdTemplate(new JSONObject(adJson)),
                new RewardListener(new RewardListener.Callback() {
                    public void onRewardVerify() {
                        calls.add("reward");
                    }

                    public void onVideoSkipToEnd(long playDuration) {
                        calls.add("skipToEnd " + playDuration);
                    }
                }));
        page.videoPlayer = new VideoPlayer(player);
        page.playListeners.add(() -> calls.add("skipped"));
        return page;
    }

    private List<String> events() {
        // optString gives an empty string when result is missing, so only launch-result logs carry
        // a suffix, such as launchResult1.
        return AdServer.LOGS.stream().map(log -> log.optString("event") + log.optString("result")).collect(Collectors.toList());
    }

    /**
     * Registers a match for the intent so package-manager lookups resolve it; without it, launch
     * and market intents find no activity.
     */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app";
        info.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * idle(0) runs whatever the click posted at the current time.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void rewardEarnedAtTheLimitOnlyWhenShorterThanTheVideo() throws Exception {
        // Reward time here is 10000 ms (limit 10 under duration 30), and 12000 is past it. With
        // skipEndCard set, the expected result is a reward, a skip to end at 12000, a finished
        // player and a finishing activity.
        RewardPageContext page = page("{adInfo:{videoDuration:30,rewardLimitTime:10,skipEndCard:true}}");
        page.currentPlayTime = 12000;
        RewardFlowController.handleRewardState(page, false);
        assertEquals(List.of("reward", "skipToEnd 12000"), calls);
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());

        // Limit 40 is not below duration 30, so reward time is 30000, and position 30000 reaches
        // it. With endCardReady set, the page skips the video but stays open, matching
        // RewardEndHelper, which finishes only without an end card.
        page = page("{adInfo:{videoDuration:30,rewardLimitTime:40}}");
        page.currentPlayTime = 30000;
        page.endCardReady = true;
        RewardFlowController.handleRewardState(page, false);
        idle(10);
        assertEquals(List.of("reward", "skipped"), calls);
        assertEquals(30000, player.getCurrentPosition());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void earlyCloseAsksFirst() throws Exception {
        // At 12000 of 30000 with canSkip set, a confirm dialog pauses the player; cancel resumes
        // play and keeps the page open.
        RewardPageContext page = page("{adInfo:{videoDuration:30,canSkip:true}}");
        page.currentPlayTime = 12000;
        RewardFlowController.handleRewardState(page, false);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        press(BUTTON_NEGATIVE);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertFalse(activity.isFinishing());

        // The second ask is confirmed with OK, which skips to the end at 12000 and finishes; each
        // ask logs playProgress and closeDialogShow first.
        RewardFlowController.handleRewardState(page, false);
        press(BUTTON_POSITIVE);
        assertEquals(List.of("skipped", "skipToEnd 12000"), calls);
        assertTrue(activity.isFinishing());
        assertEquals(List.of("playProgress", "closeDialogShow", "closeDialogResume",
                "playProgress", "closeDialogShow", "dialogAction"), events());
    }

    @Test
    public void countdownDialogClosesItselfUnlessAButtonStopsIt() throws Exception {
        // dialogCountdown 3 gives ticks at 0, 1000 and 2000 ms and the automatic close at 3000 ms,
        // as traced in showDialog.
        RewardPageContext page = page("{adInfo:{videoDuration:30,canSkip:true,dialogStyle:1,dialogCountdown:3}}");
        RewardFlowController.handleRewardState(page, false);
        idle(1000);
        // Cancel at 1000 ms removes the pending tick, so 5 more seconds pass without a close.
        press(BUTTON_NEGATIVE);
        idle(5000);
        assertFalse(activity.isFinishing());

        // Clears the first round's logs so the lists below hold only the self-closing round.
        AdServer.LOGS.clear();
        RewardFlowController.handleRewardState(page, false);
        idle(3000);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(List.of("playProgress", "dialogShow", "action", "action", "action", "dialogAction", "action"), events());
        // The three action values 3, 2 and 1 match the remaining counts that showDialog passes to
        // onProgress before each decrement.
        assertEquals(List.of(0, 0, 3, 2, 1, 0, 1), AdServer.LOGS.stream().map(log -> log.optInt("value")).collect(Collectors.toList()));
    }

    @Test
    public void videoCannotPlay() throws Exception {
        // An unplayable video is expected to skip to the end at play time 0, mark the page
        // completed and start the market view for com.app.
        RewardPageContext page = page("{adInfo:{clickEnabled:true,packageName:'com.app',launchPackageName:'com.app.main'}}");
        // A max count of 100 keeps the launch counter below the limit.
        RewardConfigHelper.setConfig(new JSONObject("{adLoadLimitEnabled:true,adLoadMaxCount:100}"));
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app")));
        page.playable = false;
        idle(1000);
        RewardFlowController.handleRewardState(page, false);
        assertEquals(List.of("skipped", "skipToEnd 0"), calls);
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(page.completed);
        assertEquals(List.of("skipToEnd", "click", "launchResult0"), events());
        assertEquals("market://details?id=com.app", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void playComplete() throws Exception {
        RewardPageContext page = page("{adInfo:{videoDuration:30}}");
        // With playedEnough set, completion lets the reward through and finishes the page.
        page.playedEnough = true;
        RewardFlowController.handlePlayComplete(page);
        page.rewardListener.onRewardVerify();
        assertEquals(List.of("reward"), calls);
        assertTrue(activity.isFinishing());

        // An intercepted template with interceptEnabled shows a dialog instead; after OK the
        // reward call yields nothing, so verification has been switched off.
        page = page("{intercepted:true,adInfo:{videoDuration:30,canSkip:true,interceptEnabled:true}}");
        page.currentPlayTime = 30000;
        RewardFlowController.handlePlayComplete(page);
        press(BUTTON_POSITIVE);
        page.rewardListener.onRewardVerify();
        assertEquals(List.of(), calls);
        assertTrue(activity.isFinishing());
        assertEquals(List.of("playProgress", "dialogShow", "dialogAction"), events());
    }

    @Test
    public void openAdPassesEveryGate() throws Exception {
        String ad = "{adInfo:{clickEnabled:true,packageName:'com.app',launchPackageName:'com.app.main'";
        int launches = RewardActivityLauncher.getLaunchCount();
        // Each row breaks exactly one gate: loading limit off, max count equal to the current
        // launch count, empty launch package, click blocked, click disabled, intercepted, or empty
        // package. A click on such a page must log nothing and launch nothing.
        String[][] ignored = {{"false", "100", ad}, {"true", "" + launches, ad}, {"true", "100", ad + ",launchPackageName:''"},
                {"true", "100", ad + ",clickBlocked:true"}, {"true", "100", ad + ",clickEnabled:false"},
                {"true", "100", "{intercepted:true," + ad.substring(1) + ",interceptEnabled:true"}, {"true", "100", ad + ",packageName:''"}};
        RewardPageContext page = page(ad + "}}");
        resolvable(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app.main"));
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app")));
        idle(1000);
        for (String[] row : ignored) {
            RewardConfigHelper.setConfig(new JSONObject("{adLoadLimitEnabled:" + row[0] + ",adLoadMaxCount:" + row[1] + "}"));
            idle(1000);
            RewardFlowController.handleAdClick(page(row[2] + "}}"));
            assertEquals(row[2], List.of(), events());
        }
        assertEquals(launches, RewardActivityLauncher.getLaunchCount());

        page = page(ad + "}}");
        idle(1000);
        RewardFlowController.handleAdClick(page);
        // The second click comes within the debounce window and adds no logs, so exactly one click
        // and one launch result appear.
        RewardFlowController.handleAdClick(page);
        assertEquals(List.of("click", "launchResult1"), events());
        assertEquals("com.app.main", shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());

        // Once com.app is installed and launchable, a click starts com.app itself and logs only
        // click, with no launch result.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.app";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        resolvable(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app"));
        AdServer.LOGS.clear();
        idle(1000);
        RewardFlowController.handleAdClick(page);
        assertEquals(List.of("click"), events());
        assertEquals("com.app", shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
        // The two successful clicks raised the counter by two, and the ignored rows raised it by
        // none.
        assertEquals(launches + 2, RewardActivityLauncher.getLaunchCount());
    }

    @Test
    public void prepareEndCardWaitsForTheDialogAndCloseEndsTheReward() throws Exception {
        RewardPageContext page = page("{adInfo:{videoDuration:30,canSkip:true}}");
        // Opens the confirm dialog; prepareEndCard must close it at once but notify the play
        // listener and seek to 30000 only after 200 ms.
        RewardFlowController.handleRewardState(page, false);
        RewardFlowController.prepareEndCard(page);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of(), calls);
        idle(200);
        assertEquals(List.of("skipped"), calls);
        assertEquals(30000, player.getCurrentPosition());

        // Closing the page afterwards drops any later reward call and finishes the activity.
        RewardFlowController.closeRewardPage(page);
        page.rewardListener.onRewardVerify();
        assertEquals(List.of("skipped"), calls);
        assertTrue(activity.isFinishing());
    }

    /**
     * Binds a preload presenter to a page whose scene has the given position id, recording every
     * AdLoadListener callback in calls.
     */
    private void preload(long posId) throws Exception {
        RewardPageContext page = page("{adInfo:{}}");
        page.mAdTemplate.mAdScene = new AdScene(posId);
        page.getAdLoadListeners().add(new AdLoadManager.AdLoadListener() {
            public void onAdLoaded(List<AdLoadResult> adModels) {
                calls.add("loaded " + adModels.get(0).getAdTemplate().json.optInt("creativeId"));
            }

            public void onError(int errorCode, String errorMsg) {
                calls.add("error " + errorCode + " " + errorMsg);
            }

            public void onRequestResult(int adNumber) {
                calls.add("count " + adNumber);
            }
        });
        new RewardAdLoadPresenter().bind(page);
    }

    @Test
    public void preloadsTheNextAdIntoTheLocalCache() throws Exception {
        JSONObject ad = new JSONObject("{creativeId:71,localCacheable:true,adInfo:{videoDuration:15}}");
        AdServer.putAd(9001, ad);
        LocalAdCache.init(RuntimeEnvironment.getApplication());
        preload(9001);
        // onRequestResult comes before onAdLoaded, as in AdLoadManager, and the cached entry is
        // keyed by position id 9001 with the whole ad JSON as its value.
        assertEquals(List.of("count 1", "loaded 71"), calls);
        assertEquals(ad.toString(), activity.getSharedPreferences("local_ad_cache", Context.MODE_PRIVATE).getString("9001", null));
    }

    @Test
    public void errorReachesTheListenersAndNoCacheMeansNoRequest() throws Exception {
        AdServer.putAd(9003, new JSONObject("{creativeId:73}"));
        LocalAdCache.init(RuntimeEnvironment.getApplication());
        // Nothing is registered at 9002, so the server's error code and message reach the
        // listener.
        preload(9002);
        assertEquals(List.of("error 40003 no ad at position 9002"), calls);

        // Clearing the static preferences makes LocalAdCache.isEnabled false, and the preload then
        // produces no callback at all.
        Field preferences = LocalAdCache.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        preload(9003);
        assertEquals(List.of(), calls);
    }
}
