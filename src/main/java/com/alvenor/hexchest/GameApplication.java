/*
 * Sets up the process when the app starts: it creates the notification channel on newer Android
 * versions, installs the default font for inflated views, and keeps a static reference to itself.
 * The class also acts as a shared static store for data other code reads and writes, such as
 * service URLs, item lists, and the signed-in account. loadServiceConfig fills the URL, ad, and
 * version fields from a remote JSON list.
 */
package com.alvenor.hexchest;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Player;

import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.shop.ShopTab;
import com.alvenor.hexchest.data2.StatsSampler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import viewinflate.intercept.ViewPump;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameApplication extends Application {

    /**
     * Set in onCreate, so getAppContext works only after the Application has been created.
     */
    private static GameApplication instance;

    /**
     * These statics are shared across the whole process. The URLs and appVersion stay null or 0
     * until loadServiceConfig finds an HXC entry.
     */
    public static String profileUrl;
    public static String saveGameUrl;
    public static StatsSampler statsSampler;
    public static ArrayList<Reward> skins;
    public static ArrayList<Badge> wards;
    public static ArrayList<ShopTab> shopTabs;
    public static ArrayList<Label> champions;
    public static ArrayList<IconInfo> icons;

    public static GoogleSignInAccount signedInAccount;
    public static Player player;
    public static int appVersion;

    @Override
    public void onCreate() {

        //create notification channels
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //this is the only notification we need to register
            CharSequence name = getString(R.string.notification_message_title);
            // On API 26 and above, a notification has to name a registered channel id; this string
            // is the id other code must use. Re-creating an existing channel with the same id does
            // not create a duplicate.
            NotificationChannel mChannel = new NotificationChannel("NOTIFICATION_CHANNEL", name, NotificationManager.IMPORTANCE_DEFAULT);

            //register it on the service
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

        }

        //handle fonts everywhere
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/hextech_normal_regular.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        //init
        GameApplication.instance = this;

        //finish
        super.onCreate();

    }

    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getAppContext() {
        return GameApplication.instance.getApplicationContext();
    }

    /**
     * Builds a new client on each call with the default Games sign-in options, so every caller
     * gets the same configuration.
     */
    public static GoogleSignInClient getSignInClient(Context context){
        return GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Returns 0 when the package lookup fails, so callers cannot tell a failure apart from a real
     * version of 0.
     */
    public static int getVersionCode(Context context) {

        int v = 0;
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {}

        return v;

    }

    /**
     * Runs a blocking HTTP request through OkHttp's execute(). It must run off the Android main
     * thread, or the platform throws NetworkOnMainThreadException, which the catch below would
     * only print. Any failure, such as a network error, a bad status, or a missing JSON key, is
     * printed and swallowed. Fields assigned before the failing key keep their new values. For
     * example, if ad_opencount is missing, the URLs and the three priorities are already set, but
     * the counts and appVersion are not.
     */
    public static void loadServiceConfig(){

        try{

            final OkHttpClient client = new OkHttpClient();

            // The system property hexchest.services_url points the services list at another server.
            Request request = new Request.Builder().url(System.getProperty("hexchest.services_url", "https://www.game-services.example/services")).build();

            Response response = client.newCall(request).execute();

            // The response is closed before throwing, so a rejected call does not keep its
            // connection open.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            JSONObject json = new JSONObject(response.body().string());

            JSONArray services = json.getJSONArray("services");

            for(int i = 0; i < services.length(); i++) {

                String id = services.getJSONObject(i).getString("id");

                // The id match ignores case. If several entries match, each one overwrites the
                // fields, so the last match wins.
                if(id.equalsIgnoreCase("HXC")) {
                    saveGameUrl = services.getJSONObject(i).getString("savegame_URL");
                    profileUrl = services.getJSONObject(i).getString("profile_URL");
                    AdBannerHelper.openPriority = services.getJSONObject(i).getString("ad_open_priority");
                    services.getJSONObject(i).getString("ad_promo_priority");
                    AdBannerHelper.minigamesPriority = services.getJSONObject(i).getString("ad_minigames_priority");
                    AdBannerHelper.resumePriority = services.getJSONObject(i).getString("ad_resume_priority");
                    AdBannerHelper.interstitialThreshold = services.getJSONObject(i).getInt("ad_opencount");
                    AdBannerHelper.adInterval = services.getJSONObject(i).getInt("ad_minigamecount");
                    AdBannerHelper.interstitialInterval = services.getJSONObject(i).getInt("ad_resumecount");
                    AdBannerHelper.promoEnabled = services.getJSONObject(i).getBoolean("ad_promo_enabled");
                    AdBannerHelper.promoIntervalMinutes = services.getJSONObject(i).getInt("ad_promo_time");
                    appVersion = services.getJSONObject(i).getInt("app_version");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
