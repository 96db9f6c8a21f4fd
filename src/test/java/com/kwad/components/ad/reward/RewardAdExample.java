/*
 * Runs the reward flow once end to end against AdServer under Robolectric. It seeds two ads at
 * position 7001, loads them and plays the first on a 30-second shadow clip. It then binds the
 * preload presenter and asks for the reward state, and finally prints what reached the local cache
 * and the server.
 */
package com.kwad.components.ad.reward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.kwad.components.ad.reward.config.RewardConfigHelper;
import com.kwad.components.ad.reward.listener.RewardListener;
import com.kwad.components.ad.reward.presenter.RewardAdLoadPresenter;
import com.kwad.components.ad.reward.presenter.RewardFlowController;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

// The app's and the reward page's part: mvn -B test -Dtest=RewardAdExample
@RunWith(RobolectricTestRunner.class)
public class RewardAdExample {

    @Test
    public void showRewardAd() throws Exception {
        // Ad 101 is cacheable, and its reward time is 10000 ms because its limit 10 is positive
        // and under its duration 30.
        AdServer.putAd(7001, new JSONObject("{creativeId:101,localCacheable:true,adInfo:{videoDuration:30,rewardLimitTime:10,skipEndCard:true}}"));
        AdServer.putAd(7001, new JSONObject("{creativeId:102,adInfo:{videoDuration:15}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LocalAdCache must be initialized before binding; the error test below shows that without
        // it no request is made.
        LocalAdCache.init(activity.getApplication());
        RewardConfigHelper.setConfig(new JSONObject("{adLoadLimitEnabled:true,adLoadMaxCount:3}"));

        AdTemplate[] loaded = new AdTemplate[1];
        // loadAd calls back before returning, so loaded[0] is set by the next line; the
        // one-element array lets the anonymous listener write it.
        AdLoadManager.loadAd(new AdScene(7001), new AdLoadManager.AdLoadListener() {
            public void onAdLoaded(List<AdLoadResult> adModels) {
                loaded[0] = adModels.get(0).getAdTemplate();
            }

            public void onError(int errorCode, String errorMsg) {
            }

            public void onRequestResult(int adNumber) {
            }
        });

        // Registers a 30000 ms clip for the shadow player so prepare succeeds and getDuration
        // returns 30000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("ad.mp4");
        mediaPlayer.prepare();
        RewardPageContext page = new RewardPageContext(activity, loaded[0], new RewardListener(new RewardListener.Callback() {
            public void onRewardVerify() {
                System.out.println("reward earned");
            }

            public void onVideoSkipToEnd(long playDuration) {
                System.out.println("page closed at " + playDuration + " ms");
            }
        }));
        page.videoPlayer = new VideoPlayer(mediaPlayer);
        page.totalPlayTime = mediaPlayer.getDuration();
        new RewardAdLoadPresenter().bind(page);

        mediaPlayer.start();
        // Advances main-looper time 12 seconds with the player started, so the position read next
        // is past the 10000 ms reward time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        page.currentPlayTime = mediaPlayer.getCurrentPosition();
        RewardFlowController.handleRewardState(page, true);

        System.out.println("local cache: " + activity.getSharedPreferences("local_ad_cache", Context.MODE_PRIVATE).getAll());
        for (JSONObject log : AdServer.LOGS) {
            System.out.println("ad server received: " + log);
        }
    }
}
