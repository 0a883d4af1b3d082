/*
 * Turns incoming push messages into local notifications. Messages sent to the update topics are
 * routed by their type field to one of three notifications: a link that opens a URL, an update
 * prompt that opens the store listing, or a plain message that opens SplashActivity. Separately
 * from the topic check, a gift message carries pipe-separated amounts that become extras for
 * TapActivity. Link, update and message notifications share id 5, so each replaces the last, while
 * gifts use id 6. onNewToken stores the token and subscribes to both topics.
 */
package com.alvenor.hexchest.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.SplashActivity;
import com.alvenor.hexchest.TapActivity;

import java.util.regex.Pattern;

public class FirebaseNotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A topic message's sender looks like /topics/update, which splits into an empty string,
        // topics and update, so index 2 is the topic name. A sender with no slash splits into one
        // part and gives none.
        String topic = remoteMessage.getFrom().split("/").length > 1 ? remoteMessage.getFrom().split("/")[2] : "none";
        if(topic.equalsIgnoreCase("update") || topic.equalsIgnoreCase("HXC_update")) {

            // Unknown or missing types fall through with no notification.
            switch(String.valueOf(remoteMessage.getData().get("type"))) {
                case "custom_link":
                    String content = (String) remoteMessage.getData().get("content");
                    // content holds title|url. Pattern.quote is needed because split takes a
                    // regex, where a bare | would match the empty string. Example: News|x gives
                    // the title News and the url x.
                    String title = content.split(Pattern.quote("|"))[0];
                    String url = content.split(Pattern.quote("|"))[1];

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            new Intent("android.intent.action.VIEW", Uri.parse(url)),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // On Android 8 and later the notification appears only if a channel with this
                    // id exists.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL");
                    builder.setSmallIcon(R.drawable.ic_chest);
                    builder.setContentTitle(getString(R.string.notification_message_title));
                    builder.setContentText(title);
                    builder.setAutoCancel(true);
                    builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131624001"));
                    builder.setStyle(new NotificationCompat.BigTextStyle());
                    builder.setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(5, builder.build());
                    break;
                case "update_app":
                    // An appVersion of 0 also triggers the prompt. Example: appVersion 12 with
                    // installed version 10 notifies, while 10 against 10 does not.
                    GameApplication.loadServiceConfig();
                    // Only notify when a newer version than the installed one is known
                    if(GameApplication.appVersion == 0 || GameApplication.appVersion > GameApplication.getVersionCode(this)) {
                        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder appBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL");

                        appBuilder.setSmallIcon(R.drawable.ic_chest);
                        appBuilder.setContentTitle(getString(R.string.notification_update_app_title));
                        appBuilder.setContentText(getString(R.string.notification_update_app_msg));
                        appBuilder.setAutoCancel(true);
                        appBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131624001"));
                        appBuilder.setStyle(new NotificationCompat.BigTextStyle());
                        appBuilder.setContentIntent(appIntent);
                        NotificationManager appNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                        appNotificationManager.notify(5, appBuilder.build());
                    }
                    break;
                case "custom_message":
                    // The whole content string becomes the text; unlike the link and gift types,
                    // it is not split on pipes.
                    String message = (String) remoteMessage.getData().get("content");

                    PendingIntent messageIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, SplashActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL");
                    messageBuilder.setSmallIcon(R.drawable.ic_chest);
                    messageBuilder.setContentTitle(getString(R.string.notification_message_title));
                    messageBuilder.setContentText(message);
                    messageBuilder.setAutoCancel(true);
                    messageBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131624001"));
                    messageBuilder.setStyle(new NotificationCompat.BigTextStyle());
                    messageBuilder.setContentIntent(messageIntent);
                    NotificationManager messageNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    messageNotificationManager.notify(5, messageBuilder.build());
                    break;
            }
        }

        // This check sits outside the topic test, so a gift is handled from any sender. A missing
        // type is simply not equal, because equalsIgnoreCase on a literal accepts null.
        if("gift".equalsIgnoreCase(remoteMessage.getData().get("type"))) {
            String content = (String) remoteMessage.getData().get("content");
            // content must be gold|chests|keys|blue|orange. Example: 1500.5|2|3|0|4 gives 1500.5
            // gold, 2 chests, 3 keys, 0 blue and 4 orange essence. Gold is parsed as a double and
            // the rest as ints, and a malformed part throws from its parse call.
            double giftGold = Double.parseDouble(content.split(Pattern.quote("|"))[0]);
            int giftChests = Integer.parseInt(content.split(Pattern.quote("|"))[1]);
            int giftKeys = Integer.parseInt(content.split(Pattern.quote("|"))[2]);
            int giftEssenceBlue = Integer.parseInt(content.split(Pattern.quote("|"))[3]);
            int giftEssenceOrange = Integer.parseInt(content.split(Pattern.quote("|"))[4]);

            Intent targetIntent = new Intent(this, TapActivity.class);
            // The gift flag and these five amounts are what TapActivity receives when the
            // notification is tapped.
            targetIntent.putExtra("com.alvenor.hexchest.gift", true);
            targetIntent.putExtra("com.alvenor.hexchest.gift_gold", giftGold);
            targetIntent.putExtra("com.alvenor.hexchest.gift_chests", giftChests);
            targetIntent.putExtra("com.alvenor.hexchest.gift_keys", giftKeys);
            targetIntent.putExtra("com.alvenor.hexchest.gift_essence_blue", giftEssenceBlue);
            targetIntent.putExtra("com.alvenor.hexchest.gift_essence_orange", giftEssenceOrange);

            // Request code 0 with FLAG_UPDATE_CURRENT makes an existing PendingIntent for
            // TapActivity take the newest gift extras, so a tap always delivers the latest
            // amounts.
            PendingIntent giftIntent = PendingIntent.getActivity(this, 0,
                    targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder giftBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL");
            giftBuilder.setSmallIcon(R.drawable.ic_chest);
            giftBuilder.setContentTitle(getString(R.string.notification_gift_title));
            giftBuilder.setContentText(getString(R.string.notification_gift_msg));
            giftBuilder.setAutoCancel(true);
            giftBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131624001"));
            giftBuilder.setStyle(new NotificationCompat.BigTextStyle());
            giftBuilder.setContentIntent(giftIntent);
            NotificationManager giftNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            giftNotificationManager.notify(6, giftBuilder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved and both topics are subscribed again each time a new token is issued.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("PREF_NOTIFICATION_TOKEN", token).apply();
        FirebaseMessaging.getInstance().subscribeToTopic("update");
        FirebaseMessaging.getInstance().subscribeToTopic("HXC_update");
    }
}
