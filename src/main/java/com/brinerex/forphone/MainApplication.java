/*
 * Sets up the app at process start: it reads the device's Android ID, prepares an interstitial ad,
 * initialises keys and preferences, then runs a background task that works out the server settings
 * and the ringtone list. The task first reads the saved country, servers and storage from
 * RingPreferences. When offline it builds URLBuilder from those saved values alone. When online it
 * looks up the country, fetches server info, picks the matching or fallback settings, saves them
 * back, rewrites the cached ringtone JSON if needed and starts the top-list downloads. When the
 * task ends, the player gets the app context and any open splash screen is closed.
 */
package com.brinerex.forphone;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.brinerex.forphone.model.CommonInfo;
import com.brinerex.forphone.model.JsonSetting;
import com.brinerex.forphone.model.Ring;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.model.Settings;
import com.brinerex.forphone.request.DownService;
import com.brinerex.forphone.request.HttpRequest;
import com.brinerex.forphone.request.URLBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * Created in initMInterstitialAd and set to null by removeInterstitialAd; after that,
     * showMInterstitialAd builds a new one.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set at the start of onCreate, so get() returns null until the application has been created.
     */
    private static MainApplication _instance;
    /**
     * Replaced by the device's Android ID in initMInterstitialAd. It is then used as a test-device
     * ID for ad requests and as the parameter of the settings task.
     */
    private static String ANDROID_ID = "08A3885D9463AE365B56C859AF40041A";

    public static MainApplication get() {
        return _instance;
    }

    @Override
    public void onCreate() {
        _instance = this;
        // Runs first so that ANDROID_ID holds the device ID before settingRingtone passes it to
        // the task.
        initMInterstitialAd();
        super.onCreate();
        Utils.initPrivateKey(null);
        // Must come before settingRingtone, because its task reads the preferences through
        // RingPreferences.getInstance().
        RingPreferences.newInstance(getApplicationContext());
        settingRingtone();
    }

    private void settingRingtone() {
        final Context context = getApplicationContext();
        try {
            // Runs the network work off the main thread. Its single parameter is the value given
            // to execute, and it reaches URLBuilder as the third argument.
            AsyncTask<String, Integer, Void> getInfoTask = new AsyncTask<String, Integer, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    RingPreferences preferences = RingPreferences.getInstance();
                    String country = preferences.getString("setting_country", Locale.US.getCountry());
                    String server = preferences.getString("setting_domain", URLBuilder.DEFAULT_DOMAIN);
                    String serverNtf = preferences.getString("setting_server_ntf", URLBuilder.DEFAULT_DOMAIN_NTF);
                    String storage = preferences.getString("setting_storage", URLBuilder.DEFAULT_STORAGE);
                    // The stored time of the last applied server update. With the fixed default on
                    // first run, any larger server lastUpdate counts as newer.
                    Long lastUpdate = preferences.getLong("setting_last_update", 1457836462781L);
                    String lang = params[0];
                    // Language prefix, joined with a country code to form the locale string given
                    // to URLBuilder; for example en_ plus US gives en_US.
                    String language = Locale.getDefault().getLanguage() + "_";
                    // When offline, URLBuilder is built from the saved values only, and the cache,
                    // saved update time and top lists are left alone.
                    if (!CheckNet.isOnline(context)) {
                        URLBuilder.newInstance(new Settings(server, serverNtf, storage, country), language + country, lang);
                    } else {
                        try {
                            // The country from the lookup replaces the saved one; if any step
                            // fails, the saved or default country stays.
                            String resultStr = HttpRequest.sendGet(DownService.urlCountry);
                            JSONObject jsonCountry = new JSONObject(resultStr);
                            country = jsonCountry.getString("country").toUpperCase();
                        } catch (Exception e) {
                            Utils.LOG(e, getClass().getName());
                        }
                        Settings current = new Settings(server, serverNtf, storage, country);
                        // OTHER starts as the locally built settings, so if the server list has no
                        // ot entry, those settings are the fallback.
                        Settings OTHER = current;
                        CommonInfo commonInfo = new CommonInfo();
                        try {
                            String json = HttpRequest.sendGet(DownService.urlServerInfo);
                            if (json != null && !json.trim().isEmpty()) {
                                final Gson gson = new Gson();
                                JsonSetting jsonSetting = gson.fromJson(json, JsonSetting.getType());
                                commonInfo = jsonSetting.getCommonInfo();
                                // The server choice changes only when the server's update time is
                                // newer than the saved one. The last entry whose country matches
                                // wins. For example, with country DE and entries US and ot,
                                // nothing matches, so current becomes the ot entry.
                                if (commonInfo.getLastUpdate() > lastUpdate) {
                                    boolean isSet = false;
                                    for (Settings setting : jsonSetting.getServerInfo()) {
                                        if (setting.getCountry().equalsIgnoreCase(country)) {
                                            current = setting;
                                            isSet = true;
                                        }
                                        if (setting.getCountry().equalsIgnoreCase("ot")) {
                                            OTHER = setting;
                                        }
                                    }
                                    if (!isSet) {
                                        current = OTHER;
                                    }
                                    // A chosen entry with no ringtones borrows the fallback's
                                    // list.
                                    if (current.getRingtones().isEmpty()) {
                                        current.setRingtones(OTHER.getRingtones());
                                    }
                                    preferences.putValue("setting_country", current.getCountry());
                                    preferences.putValue("setting_domain", current.getServer());
                                    preferences.putValue("setting_storage", current.getStorage());
                                }
                                // The notification server is taken from the common info whenever
                                // the JSON parsed, even when the update time is not newer.
                                current.setServerNtf(commonInfo.getServerNtf());
                                preferences.putValue("setting_server_ntf", current.getServerNtf());
                            }
                        } catch (Exception e) {
                            Utils.LOG(e, getClass().getName());
                        }
                        // Built with the chosen settings, so picking the fallback entry also
                        // changes the country part of the locale string.
                        URLBuilder.newInstance(current, (language + current.getCountry()), lang);
                        // The ringtone cache is rewritten when it does not exist yet or when the
                        // server data is newer. A null or empty ringtone list leaves the cache
                        // untouched.
                        if (!Utils.isExitsFileCache(context, "data_cache.json") || commonInfo.getLastUpdate() > lastUpdate) {
                            try {
                                final List<Ring> items = current.getRingtones();
                                // Local IDs for the listed ringtones start at 1000 and rise by one
                                // per item.
                                int count = 1000;
                                if (items != null && !items.isEmpty()) {
                                    StringBuilder result = new StringBuilder();
                                    result.append("[");
                                    for (final Ring ring : items) {
                                        String url = ring.getFile();
                                        // The length test decides whether to add a comma: after
                                        // the opening bracket alone the length is 1, so the first
                                        // item gets none.
                                        if(result.length() > 20) {
                                            result.append(",");
                                        }
                                        // Each ring becomes an online, non-zing Ringtone, and its
                                        // string form is appended as one array element.
                                        Ringtone ringtone = Ringtone.newRingtone(ring.getTitle(), url).id(String.valueOf(count)).zing(false).online(true);
                                        result.append(String.valueOf(ringtone));
                                        count++;
                                    }
                                    result.append("]");
                                    Utils.writeFileCache(context, "data_cache.json", result.toString());
                                }
                            } catch (Exception e) {
                                Utils.LOG(e, getClass().getName(), "Get info error ");
                            }
                        }
                        Utils.LOG("INFO: ", "Setting OK");
                        // Saved even when the server fetch failed; in that case the value comes
                        // from the default CommonInfo built above.
                        preferences.putValue("setting_last_update", commonInfo.getLastUpdate());
                        preferences.putValue("await_send", commonInfo.getAwaitSend());
                        // Called only in the online branch, after URLBuilder has been set up with
                        // the chosen settings.
                        DownService.topnewRingtone();
                        DownService.topdownRingtone();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ThePlayer.getInstances().setContext(context);
                    if (SPlashActivity.get() != null) {
                        SPlashActivity.get().finish();
                    }
                }
            };
            getInfoTask.execute(ANDROID_ID);
        } catch (Exception e) {
            Utils.LOG(e, getClass().getName());
        }
    }

    private void initMInterstitialAd() {
        // Overwrites the ANDROID_ID field that buildAdRequest and settingRingtone read later.
        ANDROID_ID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Prepare the next ad
                requestNewInterstitial();
            }
        });
        // Loads the first ad now; the listener above loads the next one each time an ad is closed.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(buildAdRequest());
    }

    /**
     * Public and static so other screens can build requests. It marks the emulator and the ID then
     * held in ANDROID_ID as test devices, so the value at call time is used.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(ANDROID_ID)
                .build();
    }
    /**
     * Posts show() to the main looper, so it can be called from background threads such as
     * SetRingtoneDialog's polling thread. If the ad was removed, a new one is created and the call
     * repeats once, now with a non-null ad.
     */
    public void showMInterstitialAd() {
        if(mInterstitialAd != null) {
            Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            };
            mainHandler.post(myRunnable);
        } else {
            initMInterstitialAd();
            showMInterstitialAd();
        }
    }
    /**
     * After this, the next showMInterstitialAd call creates and loads a new ad before showing it.
     */
    public void removeInterstitialAd() {
     mInterstitialAd = null;
    }
}
