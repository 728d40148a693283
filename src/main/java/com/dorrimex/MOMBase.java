/*
 * Bridges a Unity game to native platform services: most public entry points log the request and
 * hand it to a matching overridable do* hook on the UI thread through runOnUiThread. Results
 * travel back as an integer callback id plus JSON text through the MOMBridge registered by
 * setCallback, delivered on the thread whose looper backs mHandler. setCallback must run before
 * any result is expected, because doCallback and doEvent drop everything while no bridge is set.
 * Most hooks here are empty or answer at once, while a few entry points call the Ads class
 * directly on the caller's thread for banners, reward videos and interstitials. One shared
 * instance of the MOM subclass is reached through ins().
 */
package com.dorrimex;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;

import com.crazy.craft.Ads;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MOMBase {
    /**
     * Log tag used by every log call in this class; it is static and not final, so reassigning it
     * changes it for all instances.
     */
    protected static String TAG = "crazyMOM";

    /**
     * Created lazily by ins(); it is a MOM, so MOM's overrides such as getConfig are what run on
     * it.
     */
    private static MOM _ins = null;

    /**
     * Bound to the looper of whichever thread called setCallback, so results are delivered on that
     * thread; null until setCallback runs.
     */
    private Handler mHandler;
    /**
     * Receiver of every callback and event; while it is null, results are discarded without any
     * error.
     */
    private MOMBridge mBridge;

    /**
     * The first call constructs the instance and every later call returns that same object.
     */
    public static MOM ins() {
        if (_ins == null) {
            _ins = new MOM();
        }
        return _ins;
    }

    /**
     * Passes the JSON text of args, or an empty string when args is null, under the
     * caller-supplied id. On the handler's own thread the bridge is called synchronously; from any
     * other thread the call is posted and runs later, so ordering against the caller's next steps
     * is not guaranteed. mHandler is only read after the bridge null check, so calling this before
     * setCallback is a no-op.
     */
    protected void doCallback(final int callback, final JSONObject args) {
        if (mBridge != null) {
            if (Thread.currentThread() == mHandler.getLooper().getThread()) {
                mBridge.onCallback(callback, args != null ? args.toString() : "");
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        mBridge.onCallback(callback, args != null ? args.toString() : "");
                    }
                });
            }
        }
    }

    /**
     * Follows the same thread and null rules as doCallback, keyed by an event type string instead
     * of an integer id.
     */
    protected void doEvent(final String eventType, final JSONObject args) {
        if (mBridge != null) {
            if (Thread.currentThread() == mHandler.getLooper().getThread()) {
                mBridge.onEvent(eventType, args != null ? args.toString() : "");
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        mBridge.onEvent(eventType, args != null ? args.toString() : "");
                    }
                });
            }
        }
    }

    // 事件回调段(带后缀，不需要单独调用的方法)
    public void doInit(int callback) {
        //////////////// init后通用代码 ////////////////

        doInitBase();
        //////////////// init后通用代码 ////////////////

        JSONObject data = null;
        try {
            // data is assigned before the put, so if the put throws, the callback still gets an
            // empty object instead of null. With MOM the reply looks like
            // {"Config":{"TypeName":...,"IAPEnable":false,"IAAEnable":true,...}}.
            data = new JSONObject();
            data.put("Config", getConfig());
        } catch (JSONException e) {
        }

        // Init is reported only after doInitBase has returned, so subclass setup finishes before
        // the game sees the config.
        doCallback(callback, data);
    }

    /**
     * Subclass hook run at the start of doInit, before the config is read; it does nothing here.
     */
    public void doInitBase() {
    }

    /**
     * Sign-in and sign-out hooks are empty, so their callback ids are never answered.
     */
    public void doSignIn(String type, int callback) {
    }

    public void doSignOut(int callback) {
    }

    /**
     * These purchase hooks answer at once with null args, so the bridge receives an empty string
     * rather than an error or no reply.
     */
    public void doPurchases(String outTradeNo, int callback) {
        doCallback(callback, null);
    }

    public void doConsumable(String sku, int callback) {
        doCallback(callback, null);
    }

    public void doCheckSubscription(String sku, int callback) {
        doCallback(callback, null);
    }

    public void doQueryPurchases(String sku, int callback) {
        doCallback(callback, null);
    }

    /**
     * Receives the map built by reportEvent; it is empty here.
     */
    public void doReportEvent(String eventId, HashMap args) {
    }

    public void doInitLeaderboard() {
    }

    public void doReportLeaderboard(String key, String value) {
    }

    public void doShowLeaderboard(String key) {
    }

    public void doInitAds() {
    }

    public void doHideFloatAds() {
    }

    public void doHideBoxAds() {
    }

    public void doHideNativeAds() {
    }

    public void doHideBannerAds() {
    }

    /**
     * Reports a finished reward without showing anything: the start id gets "{}", then the finish
     * id gets {"Status":true}, in that order. The click id is never used.
     */
    public void doShowVideoAds(String adsId, int start, int finish, int click) {
        JSONObject data = new JSONObject();
        try {
            data.put("Status", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallback(start, new JSONObject());
        doCallback(finish, data);
    }

    /**
     * The interstitial, banner, float, native and box hooks are empty, so their start, finish and
     * click ids are never answered.
     */
    public void doShowInterAds(String adsId, int start, int finish, int click) {
    }

    public void doShowBannerAds(String adsId, int start, int finish, int click) {
    }

    public void doShowFloatAds(String adsId, ViewGroup group, int start, int finish, int close) {
    }

    public void doShowNativeAds(String adsId, ViewGroup group, int start, int finish, int click) {
    }

    public void doShowBoxAds(String adsId, ViewGroup group, int start, int finish, int click) {
    }

    public void doUpdateAdsConfig(String adsConfig) {
    }

    public void doGetCloudFileUrl(String fileId, int callback) {
    }

    public void doGetCloudFileMetadata(String fileId, int callback) {
    }

    public void doUploadCloudFile(String path, String base64, String fileId, int callback) {
    }

    public void doDeleteCloudFile(String fileId, int callback) {
    }

    public void doUpdatePrice(String productPrices) {
    }

    public void doReview() {
    }

    public void doExit() {
    }

    // 回调段
    public void setCallback(MOMBridge callback) {
        // Must run before any result can reach the game. new Handler() binds to the calling
        // thread's looper, so that thread needs a looper or construction throws; calling again
        // replaces both the handler and the bridge.
        Log.d(TAG, "setCallback");

        mHandler = new Handler();
        this.mBridge = callback;
    }

    public void init(final int callback) {
        Log.d(TAG, "init, " + callback);
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so init may return before doInit runs; every do* hook reached through these
        // wrappers runs on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doInit(callback);
            }
        });
    }

    public void signIn(final String type, final int callback) {
        Log.d(TAG, "signIn, " + type + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doSignIn(type, callback);
            }
        });
    }

    public void signOut(final int callback) {
        Log.d(TAG, "signOut, " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doSignOut(callback);
            }
        });
    }

    public void purchases(final String outTradeNo, final int callback) {
        Log.d(TAG, "purchases, " + outTradeNo + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doPurchases(outTradeNo, callback);
            }
        });
    }

    public void consumable(final String sku, final int callback) {
        Log.d(TAG, "consumable, " + sku + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doConsumable(sku, callback);
            }
        });
    }

    public void checkSubscription(final String sku, final int callback) {
        Log.d(TAG, "checkSubscription, " + sku + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doCheckSubscription(sku, callback);
            }
        });
    }

    public void queryPurchases(final String sku, final int callback) {
        Log.d(TAG, "queryPurchases, " + sku + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doQueryPurchases(sku, callback);
            }
        });
    }

    public void reportEvent(final String eventId, final String arg) {
        Log.d(TAG, "reportEvent, " + eventId + ", " + arg);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // arg must be JSON object text. Each top-level key is copied into the map with
                    // its value as org.json parsed it, so {"level":3} gives {level=3}. Any parse
                    // failure is printed, and the event is dropped before doReportEvent.
                    JSONObject jsonObject = new JSONObject(arg);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, jsonObject.get(key));
                    }
                    doReportEvent(eventId, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 进入关卡或每日挑战时显示横幅
        if("Level_Start".equals(eventId) || "DailyChallenge_Start".equals(eventId)){
            // This runs on the caller's thread, outside the posted task, so the banner call
            // happens even when arg fails to parse and may come before the event is reported.
            Ads.displayBanner();
        }
    }

    public void initLeaderboard() {
        Log.d(TAG, "initLeaderboard");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doInitLeaderboard();
            }
        });
    }

    public void reportLeaderboard(final String key, final String value) {
        Log.d(TAG, "reportLeaderboard, " + key + ", " + value);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doReportLeaderboard(key, value);
            }
        });
    }

    public void showLeaderboard(final String key) {
        Log.d(TAG, "showLeaderboard, " + key);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doShowLeaderboard(key);
            }
        });
    }

    public void initAds() {
        Log.d(TAG, "initAds");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doInitAds();
            }
        });
    }

    public void hideFloatAds() {
        Log.d(TAG, "hideFloatAds");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doHideFloatAds();
            }
        });
    }

    public void hideBoxAds() {
        Log.d(TAG, "hideBoxAds");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doHideBoxAds();
            }
        });
    }

    public void hideNativeAds() {
        Log.d(TAG, "hideNativeAds");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doHideNativeAds();
            }
        });
    }

    public void hideBannerAds() {
        Log.d(TAG, "hideBannerAds");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doHideBannerAds();
            }
        });
    }

    public void updateAdsConfig(final String adsConfig) {
        Log.d(TAG, "updateAdsConfig, " + adsConfig);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doUpdateAdsConfig(adsConfig);
            }
        });
    }

    public boolean isVideoAdsReady(final String adsId) {
        // Always reports ready, so callers never wait for or fall back on availability.
        return true;
    }

    public void showVideoAds(final String adsId,final int start,final int finish,final int click) {
        Log.d(TAG, "showVideoAds, " + adsId + ", " + start);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doShowVideoAds(adsId, start, finish, click);
            }
        });

        // Runs on the caller's thread right after the post, so the reward video request can start
        // before the start and finish callbacks from doShowVideoAds arrive; those callbacks do not
        // depend on its outcome.
        Ads.showRewardVideo();
    }

    public boolean isInterAdsReady(final String adsId) {
        // Always true, like isVideoAdsReady.
        return true;
    }

    public void showInterAds(final String adsId, final int start, final int finish,final int click) {
        Log.d(TAG, "showInterAds, " + adsId + ", " + start);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doShowInterAds(adsId, start, finish, click);
            }
        });

        // adsId does not choose the placement; every call requests "interGame".
        Ads.showInterstitial("interGame");
    }

    public void showBannerAds(final String adsId, final int start, final int finish, final int click) {
        Log.d(TAG, "showBannerAds, " + adsId + ", " + start);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doShowBannerAds(adsId, start, finish, click);
            }
        });
    }

    /**
     * doShowFloatAds is never reached; adsId picks an interstitial placement instead. "GamePause"
     * requests "interPause" at once on the caller's thread, the two daily result ids request
     * "interDaily" after 1000 ms, and any other id is only logged. None of start, finish or close
     * is called.
     */
    public void showFloatAds(final String adsId, final String pos, final int start, final int finish, final int close) {
        Log.d(TAG, "showFloatAds, " + adsId + ", " + pos);
        if("GamePause".equals(adsId)){
            Ads.showInterstitial("interPause");
        } else if("DailyGameFail".equals(adsId) || "DailyGameWin".equals(adsId)){
            // Posting to the main looper makes the delayed request run on the UI thread whatever
            // thread called this method.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Ads.showInterstitial("interDaily");
                }
            }, 1000);
        }
    }

    public void showNativeAds(final String adsId, final String pos, final int start, final int finish, final int click) {
        // Only logs; no hook runs and no callback id is answered, as in showBoxAds.
        Log.d(TAG, "showNativeAds, " + adsId + ", " + pos);
    }

    public void showBoxAds(final String adsId, final String pos, final int start, final int finish, final int click) {
        Log.d(TAG, "showBoxAds, " + adsId + ", " + pos);
    }

    public void updatePrice(final String productPrices) {
        Log.d(TAG, "updatePrice, " + productPrices);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doUpdatePrice(productPrices);
            }
        });
    }

    public void review() {
        Log.d(TAG, "review");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doReview();
            }
        });
    }

    public void vibrator(int milliseconds, int amplitude) {
        // Runs on the calling thread rather than through runOnUiThread; the null check turns a
        // missing vibrator service into a no-op.
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE); //震动提醒
        if (vibrator != null) {
            // VibrationEffect exists from API 26. milliseconds must be positive, and amplitude
            // must be 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE, or createOneShot throws.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
            } else {
                // Older devices take only a duration, so amplitude is ignored.
                vibrator.vibrate(milliseconds);
            }
        }
    }

    public void cleanNotification() {
        // Both notification methods only log; title, text, time and loop trigger nothing else.
        Log.d(TAG, "cleanNotification");
    }

    public void localNotification(final String title, final String text, final long time, final boolean loop) {
        Log.d(TAG, "localNotification, " + title + ", " + text);
    }

    public void getCloudFileUrl(final String fileId, final int callback) {
        Log.d(TAG, "getCloudFileUrl, " + fileId + ", " + callback);
        // The cloud file hooks these wrappers reach are empty, so their callback ids are never
        // answered unless a subclass does so.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doGetCloudFileUrl(fileId, callback);
            }
        });
    }

    public void getCloudFileMetadata(final String fileId, final int callback) {
        Log.d(TAG, "getCloudFileMetadata, " + fileId + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doGetCloudFileMetadata(fileId, callback);
            }
        });
    }

    public void uploadCloudFile(final String path, final String base64, final String fileId, final int callback) {
        Log.d(TAG, "uploadCloudFile, " + path + ", " + base64 + ", " + fileId + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doUploadCloudFile(path, base64, fileId, callback);
            }
        });
    }

    public void deleteCloudFile(final String fileId, final int callback) {
        Log.d(TAG, "deleteCloudFile, " + fileId + ", " + callback);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                doDeleteCloudFile(fileId, callback);
            }
        });
    }

    public void exit() {
        Log.d(TAG, "exit");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // doExit is empty here, so exit does nothing beyond logging.
                doExit();
            }
        });
    }

    // 其他
    public JSONObject getConfig() {
        // MOM overrides this with its flags, and doInit places the result under "Config".
        return new JSONObject();
    }

    public String getChannelName() {
        // A fixed channel string, the same on every call.
        return "MI";
    }

    public String getMarketURL() {
        return "market://details?id=" + UnityPlayer.currentActivity.getPackageName();
    }

    // 通用代码
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes are logged; the Intent is ignored.
        Log.d(TAG, "onActivityResult, " + requestCode + ", " + resultCode);
    }

    /**
     * Permission results are not acted on.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
