/*
 * Sets up the app's process-wide services once at launch and keeps the resulting settings objects
 * in static fields for the rest of the app. onCreate builds, in a fixed order, the crash reporting
 * and Facebook SDKs, image loading options, content, language, UI, quiz and push settings. It then
 * loads the app content, configures the alerts module and starts or stops location tracking from
 * stored preferences. loadApp rebuilds the UI model, badges, feeds and zones from cached content,
 * both at startup and each time a content update has been downloaded. Most settings are read back
 * through each library's getInstance(), so later steps depend on earlier builders having run.
 */
package com.garmerex.gdpc.main.hzd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.manager.DateManager;
import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.CrowdsourcingLocationService;
import com.garmerex.gdpc.lib.factory.IntentFactory;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.LegacyViewHelper;
import com.garmerex.gdpc.lib.manager.CacheManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.FeedsManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.receiver.PushReceiver;
import com.garmerex.gdpc.lib.service.LocationTrackerService;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.MessageSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.content.lib.Environment;
import com.garmerex.storm.content.lib.listener.UpdateListener;
import com.garmerex.storm.language.lib.processor.LanguageTextProcessor;
import com.garmerex.storm.message.lib.listener.RegisterListener;
import com.garmerex.storm.ui.QuizSettings;
import com.garmerex.storm.ui.data.ContentSize;
import com.garmerex.storm.ui.lib.migration.LegacyImageViewProcessor;
import com.garmerex.storm.ui.lib.processor.TextProcessor;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.facebook.FacebookSdk;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicHeader;

public class MainApplication extends Application {

    /**
     * Static settings and image options are assigned only in onCreate, so each getter below
     * returns null if called before the application has been created.
     */
    private static ContentSettings contentSettings;
    private static UiSettings uiSettings;
    private static LanguageSettings languageSettings;
    private static MessageSettings messageSettings;
    private static QuizSettings quizSettings;
    private static DisplayImageOptions contactImageOptions;
    private static DisplayImageOptions imageOptions;

    public static ContentSettings getContentSettings() {
        return contentSettings;
    }

    public static UiSettings getUiSettings() {
        return uiSettings;
    }

    public static LanguageSettings getLanguageSettings() {
        return languageSettings;
    }

    public static MessageSettings getMessageSettings() {
        return messageSettings;
    }

    public static QuizSettings getQuizSettings() {
        return quizSettings;
    }

    public static DisplayImageOptions getContactImageOptions() {
        return contactImageOptions;
    }

    public static DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    /**
     * Lazily created single image loader kept apart from the default ImageLoader instance; the
     * volatile field plus the second null check inside the lock ensure that racing threads create
     * only one instance.
     */
    public static class FlickrImageLoader extends ImageLoader {

        private volatile static FlickrImageLoader instance;

        public static FlickrImageLoader getInstance() {
            if (instance == null) {
                synchronized (ImageLoader.class) {
                    if (instance == null) {
                        instance = new FlickrImageLoader();
                    }
                }
            }
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is started first so that failures in the setup steps below are reported;
        // debuggable(false) keeps the Fabric debug output off.
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(false).build());

        FacebookSdk.sdkInitialize(this);

        // Creates the cache folder the alerts module writes into; the call's result is ignored, so
        // it makes no difference whether the folder already existed.
        new File(CacheManager.getCachePath() + "/alerts/").mkdir();

        // Default options: images are cached in memory and on disk and downsampled by powers of
        // two, and the target view is cleared before each load.
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .build();

        // Same caching as imageOptions, but shows the contact drawable while loading, on failure
        // and when the URI is empty.
        contactImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_contact)
                .showImageForEmptyUri(R.drawable.ic_contact)
                .showImageOnLoading(R.drawable.ic_contact)
                .resetViewBeforeLoading(true)
                .build();

        contentSettings = new ContentSettings.Builder(this)
                .appId("YOUR_ORG-YOUR_PROJECT-YOUR_APP_ID")
                .contentBaseUrl("https://content.example/")
                .contentVersion("v1.6")
                .contentEnvironment(Environment.LIVE)
                .updateListener(new UpdateListener() {
                    // After new content has been downloaded, the app model is rebuilt from cache
                    // and the language is reloaded so screens pick up the new strings.
                    @Override
                    public void onUpdateDownloaded() {
                        loadApp();
                        LanguageSettings.getInstance().reloadLanguage(MainApplication.this);
                    }
                })
                .build();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean developerMode = prefs.getBoolean("developer_mode", false);

        // When developer mode is on, content is fetched from the test environment with the stored
        // developer token; an unset token is sent as an empty string.
        if (developerMode) {
            contentSettings.setAuthorizationToken(prefs.getString("developer_token", ""));
            contentSettings.setContentEnvironment(Environment.TEST);
        }

        languageSettings = new LanguageSettings.Builder(this)
                .registerUriResolver("cache", ContentSettings.getInstance().getUriResolvers().get("cache"))
                .defaultLanguage(prefs.contains("locale") ? Uri.parse("cache://languages/" + prefs.getString("locale", "").toLowerCase(Locale.US) + ".json") : findFallbackLanguage())
                .fallbackLanguage(findFallbackLanguage())
                .build();

        uiSettings = new UiSettings.Builder(this)
                .registerUriResolver("cache", ContentSettings.getInstance().getUriResolvers().get("cache"))
                .registerViewResolver(LegacyViewHelper.getLegacyViewResolvers())
                .textProcessor(new TextProcessor() {
                    LanguageTextProcessor processor = new LanguageTextProcessor();
                    @Nullable
                    @Override
                    public String process(@Nullable TextProperty text) {
                        return processor.process(super.process(text));
                    }
                })
                .registerType(new TypeToken<ArrayList<ImageProperty>>(){}.getType(), new LegacyImageViewProcessor())
                .contentSize(ContentSize.LARGE)
                .build();

        quizSettings = new QuizSettings.Builder(uiSettings)
                .intentFactory(new IntentFactory())
                .build();

        messageSettings = new MessageSettings.Builder(this)
                .projectNumber("YOUR_PROJECT_NUMBER")
                .messageReceiver(new PushReceiver())
                .registerListener(new RegisterListener() {
                    @Override
                    public void onDeviceRegistered(@NonNull Context context, @Nullable String registrationId) {
                        if(registrationId != null) {
                            Crowdsourcing.register(context, "http://crowdsourcing.example/", "v1.0/", "YOUR_APP_ID", registrationId);
                            startService(new Intent(MainApplication.this, CrowdsourcingLocationService.class));
                        }
                    }
                })
                .build();

        // Runs after uiSettings is built, because loadApp reads UiSettings.getInstance().
        loadApp();
        loadSettings();

        ModuleSettings.ALERTS_BASE_URL = "https://alerts.example/";
        ModuleSettings.ALERTS_VERSION = "v1.1/";
        // Each alerts API request carries the content app ID in a StormId header.
        AlertsAPIManager.CUSTOM_HEADERS.add(new BasicHeader("StormId", contentSettings.getAppId()));
        if (prefs.contains("locale")) {
            // The stored locale must contain an underscore or parts[1] throws. The first part is
            // used as the country and the second as the language, so "gbr_en" gives language "en"
            // with country "gbr".
            String[] parts = prefs.getString("locale", "").split("_");
            ModuleSettings.LOCALE =  new Locale(parts[1], parts[0]);
        }

        AnalyticsHelper.initialise(this);

        // Registers this object with the shared event bus.
        BusHelper.getInstance().register(this);
        // DisasterManager was already initialised inside loadApp above, so at startup it is
        // initialised twice.
        DisasterManager.getInstance().initialise(this);
        DateManager.getInstance().initialise(this);
        UserManager.getInstance().initialise(this);

        //Config
        Configuration.getConfig().configure(this);

        // When tracking is on, the service is stopped and started again so it restarts fresh;
        // otherwise any running instance is stopped.
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("tracking_location", false)) {
            stopService(new Intent(getBaseContext(), LocationTrackerService.class));
            startService(new Intent(getBaseContext(), LocationTrackerService.class));
        } else {
            stopService(new Intent(getBaseContext(), LocationTrackerService.class));
        }
    }

    /**
     * Picks a language file, checking downloaded content first and bundled assets only when that
     * folder does not exist. The first file whose name contains "_en.json" wins, else the first
     * listed file, and gbr_en.json is used when none are found or the asset listing throws.
     */
    private Uri findFallbackLanguage() {
        String[] listFiles = new String[0];
        File file = new File(ContentSettings.getInstance().getStoragePath() + "/languages/");
        if (file.exists()) {
            listFiles = file.list();
        } else {
            try {
                listFiles = getAssets().list("languages");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (listFiles.length > 0) {
            for (String fileName : listFiles) {
                if (fileName.contains("_en.json")) {
                    return Uri.parse("cache://languages/" + fileName);
                }
            }

            return Uri.parse("cache://languages/" + listFiles[0]);
        } else {
            return Uri.parse("cache://languages/gbr_en.json");
        }
    }

    /**
     * Builds the UI model from cached app.json. A null result leaves any previously set app in
     * place and skips loading badges, but feeds, zones and zone differences are still refreshed.
     */
    private void loadApp() {
        String appUri = "cache://app.json";

        App app = UiSettings.getInstance().getViewBuilder().buildApp(Uri.parse(appUri));

        if (app != null) {
            UiSettings.getInstance().setApp(app);
            BadgeManager.getInstance().loadBadges(Uri.parse("cache://data/badges.json"));
        }

        DisasterManager.getInstance().initialise(this);
        FeedsManager.getInstance().initialise(this);
        try {
            // Zones are parsed only when the file opens; any exception is printed and the rest of
            // the load continues.
            InputStream inputStream = ContentSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/zones.json"));
            if (inputStream != null) {
                ZonesManager.getInstance().parse(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserManager.getInstance().calculateDifferenceInZones(this);
    }

    public void loadSettings() {
        // With readAgain false, preference defaults from the XML are applied only on the first run
        // and never overwrite values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isConnectedToWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True when Wi-Fi is connected or still connecting; a device without Wi-Fi info gives
        // false.
        return wifi != null && wifi.isConnectedOrConnecting();
    }
}
