/*
 * Robolectric tests that drive MOM the way the game would, then check what reaches the MOMBridge
 * and which ad requests are logged under the tag Ads. setUp gives each test an Activity as
 * UnityPlayer.currentActivity, takes the shared MOM from ins() and registers the recording bridge.
 * Some tests expect results right after a call. Others expect them only after idle moves the main
 * looper on and runs what was posted. Ad behaviour is read back from ShadowLog through
 * adsRequests, since nothing is shown on screen.
 */
package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MOMTest {
    /**
     * Each delivery is stored as its id or event type, a space, then its args, in arrival order,
     * so expected lists like "5 {}" compare directly.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Same index as received, so each entry can be checked for the thread it arrived on.
     */
    private final List<Thread> threads = new ArrayList<>();
    private final MOMBridge bridge = new MOMBridge() {
        public void onCallback(int callback, String args) {
            received.add(callback + " " + args);
            threads.add(Thread.currentThread());
        }

        public void onEvent(String eventType, String args) {
            received.add(eventType + " " + args);
            threads.add(Thread.currentThread());
        }
    };
    private MOM mom;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mom = MOM.ins();
        // Registered from the test thread, which Robolectric runs as the main looper's thread;
        // delivery is expected on that thread.
        mom.setCallback(bridge);
    }

    private static List<String> adsRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests.add(item.msg);
        }
        return requests;
    }

    /**
     * The main looper's clock moves forward by ms and tasks due by then run; idle(0) runs only
     * tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void connectKeepsOneInstanceAndDeliversOnTheSetCallbackThread() throws Exception {
        assertSame(mom, MOM.ins());
        // Calls made off the main thread must not reach the bridge there; received stays empty
        // until the main looper idles.
        Thread worker = new Thread(() -> {
            mom.doCallback(5, new JSONObject());
            mom.doEvent("Saved", null);
        });
        worker.start();
        worker.join();
        assertEquals(Collections.emptyList(), received);

        idle(0);
        assertEquals(Arrays.asList("5 {}", "Saved "), received);
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void nothingIsSentBeforeSetCallback() {
        // A fresh instance, so init runs with no bridge set; idling after setCallback shows that
        // nothing from before is replayed.
        MOM fresh = new MOM();
        fresh.init(1);
        fresh.setCallback(bridge);
        idle(0);
        assertEquals(Collections.emptyList(), received);
    }

    @Test
    public void initAnswersWithTheXiaomiConfig() {
        mom.init(7);
        assertEquals(Collections.singletonList("7 {\"Config\":{\"TypeName\":\"xiaomi\",\"IAPEnable\":false,"
                + "\"IAAEnable\":true,\"LeaderboardEnable\":false,\"EmailEnable\":false}}"), received);
    }

    @Test
    public void purchasesAnswerAtOnceWithAnEmptyPayload() {
        mom.purchases("trade", 1);
        mom.consumable("sku", 2);
        mom.checkSubscription("sku", 3);
        mom.queryPurchases("sku", 4);
        assertEquals(Arrays.asList("1 ", "2 ", "3 ", "4 "), received);
    }

    @Test
    public void reportEventParsesTheJsonAndShowsTheBannerOnLevelStart() {
        final List<Object> reported = new ArrayList<>();
        // Overriding doReportEvent captures what reportEvent passes on; HashMap's toString turns
        // {"level":3} into {level=3}.
        MOM reporting = new MOM() {
            @Override
            public void doReportEvent(String eventId, HashMap args) {
                reported.add(eventId + " " + args);
            }
        };
        reporting.reportEvent("Level_Start", "{\"level\":3}");
        assertEquals(Collections.singletonList("Level_Start {level=3}"), reported);
        assertEquals(Collections.singletonList("displayBanner"), adsRequests());

        // Unparsable args report nothing yet still log displayBanner, so the banner follows the
        // event id rather than the parse. Level_End adds no banner.
        reporting.reportEvent("Level_Start", "not json");
        reporting.reportEvent("Level_End", "{}");
        assertEquals(Arrays.asList("Level_Start {level=3}", "Level_End {}"), reported);
        assertEquals(Arrays.asList("displayBanner", "displayBanner"), adsRequests());
    }

    @Test
    public void videoAdsReportStartThenFinishAndAskForTheRewardVideo() {
        assertTrue(mom.isVideoAdsReady("video"));
        mom.showVideoAds("video", 1, 2, 3);
        // Start and finish arrive with no idle, in the order 1 then 2.
        assertEquals(Arrays.asList("1 {}", "2 {\"Status\":true}"), received);
        assertEquals(Collections.singletonList("showRewardVideo"), adsRequests());
    }

    @Test
    public void interAdsAskForTheGameInterstitial() {
        assertTrue(mom.isInterAdsReady("inter"));
        mom.showInterAds("inter", 1, 2, 3);
        assertEquals(Collections.singletonList("showInterstitial, interGame"), adsRequests());
    }

    @Test
    public void floatAdsOnPauseAskAtOnce() {
        mom.showFloatAds("GamePause", "center", 1, 2, 3);
        assertEquals(Collections.singletonList("showInterstitial, interPause"), adsRequests());
    }

    @Test
    public void floatAdsOnDailyGamesWaitASecondAndOthersShowNothing() {
        mom.showFloatAds("DailyGameWin", "center", 1, 2, 3);
        mom.showFloatAds("Other", "center", 1, 2, 3);
        // After 999 ms nothing is logged; 1 ms more reaches the delay, and a single request shows
        // that "Other" adds none.
        idle(999);
        assertEquals(Collections.emptyList(), adsRequests());
        idle(1);
        assertEquals(Collections.singletonList("showInterstitial, interDaily"), adsRequests());
    }

    @Test
    public void vibratorVibratesOnceForTheGivenTime() {
        mom.vibrator(200, 128);
        // The shadow vibrator records the last duration asked for; the second argument is not
        // checked.
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void storeFactsNameTheChannelAndThisApp() {
        assertEquals("MI", mom.getChannelName());
        // Built from the running Activity's package name, so it follows whichever app hosts the
        // bridge.
        assertEquals("market://details?id=" + UnityPlayer.currentActivity.getPackageName(), mom.getMarketURL());
    }
}
