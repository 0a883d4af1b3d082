/*
 * Robolectric tests that deliver messaging intents to FirebaseNotificationService, found through
 * the manifest, and inspect what the NotificationManager shadow holds: the id, channel, title and
 * text, and the intent a tap would send. setUp first delivers a new token, as a fresh install
 * would. tearDown resets GameApplication.appVersion and stops the stats sampler, which a screen
 * opened by the gift test may have started. A message carries a sender, a type and a content
 * string whose fields are split at '|'. Topic messages here post under id 5, and the gift from a
 * direct sender posts under id 6.
 */
package com.alvenor.hexchest.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.SplashActivity;
import com.alvenor.hexchest.TapActivity;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.canhub.cropper.GameHelper;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Zeroed in both setUp and tearDown, so a value one test leaves there never reaches the
        // next.
        GameApplication.appVersion = 0;
        // A fresh install gets its token first.
        send(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
    }

    @After
    public void tearDown() throws Exception {
        GameApplication.appVersion = 0;
        SaveGameTest.stopSampler();
    }

    /** Hands an intent to the service the manifest declares for messaging events. */
    private void send(Intent intent) {
        // The package makes the intent explicit to this app.
        intent.setPackage(app.getPackageName());
        // Checks that the manifest routes the messaging action to this service, so a changed
        // declaration fails here first.
        ResolveInfo service = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(FirebaseNotificationService.class.getName(), service.serviceInfo.name);
        // A fresh service is built for each intent and passed through create and startCommand with
        // flags 0 and start id 1; the tests read the result straight after, with no looper idle.
        Robolectric.buildService(FirebaseNotificationService.class, intent).create().startCommand(0, 1);
    }

    private void receive(String from, String type, String content) {
        // A null type or content is put as a null extra, which the last tests rely on.
        send(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", from).putExtra("type", type).putExtra("content", content));
    }

    /** The notification posted under the id, on the app's channel. Its sound (the channel's on this
     * API level) names the raw resource pinned at 2131624001. */
    private Notification posted(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        assertNotNull(n);
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        assertEquals("raw", app.getResources().getResourceTypeName(2131624001));
        return n;
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent tap(Notification n) {
        // The shadow returns the intent wrapped in the notification's PendingIntent, which is what
        // a tap would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStoredAndBothTopicsDeliver() {
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_NOTIFICATION_TOKEN", null));
        // Both topic names post under the same id 5, so the second message replaces the first and
        // posted returns the newer one.
        receive("/topics/update", "custom_message", "Hello");
        assertEquals("Hello", text(posted(5)));
        receive("/topics/HXC_update", "custom_message", "Again");
        assertEquals("Again", text(posted(5)));
    }

    @Test
    public void customLinkOpensItsLink() {
        // The content is split at '|': the part before is the notification text, and the part
        // after is the link the tap opens.
        receive("/topics/update", "custom_link", "New wallpapers|https://example.org/news");
        Notification n = posted(5);
        assertEquals(app.getString(R.string.notification_message_title), title(n));
        assertEquals("New wallpapers", text(n));
        assertEquals(Intent.ACTION_VIEW, tap(n).getAction());
        assertEquals("https://example.org/news", tap(n).getDataString());
    }

    @Test
    public void customMessageOpensTheAppAtTheSplash() {
        receive("/topics/HXC_update", "custom_message", "Double gold this weekend");
        Notification n = posted(5);
        assertEquals(app.getString(R.string.notification_message_title), title(n));
        assertEquals("Double gold this weekend", text(n));
        assertEquals(SplashActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void updateAppOpensTheStorePageOnlyWhenANewerVersionIsKnown() throws Exception {
        GameServer server = GameServer.start();
        try {
            // First the server reports the installed version, so no update is known and id 5 stays
            // empty; then it reports one higher, and the update notification appears.
            server.hxc.put("app_version", GameApplication.getVersionCode(app));
            receive("/topics/update", "update_app", null);
            assertNull(shadowOf(notifications).getNotification(5));

            server.hxc.put("app_version", GameApplication.getVersionCode(app) + 1);
            receive("/topics/update", "update_app", null);
            Notification n = posted(5);
            assertEquals(app.getString(R.string.notification_update_app_title), title(n));
            assertEquals(app.getString(R.string.notification_update_app_msg), text(n));
            assertEquals(Intent.ACTION_VIEW, tap(n).getAction());
            assertEquals("market://details?id=" + app.getPackageName(), tap(n).getDataString());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running into
            // later tests.
            server.stop();
        }
    }

    @Test
    public void giftOpensTheMainScreenWhichOffersTheGift() {
        // A sender that is not a topic. The five content fields are the gold, formatted by
        // formatGold, and four counts, filled into the gift text in that order.
        receive("424242", "gift", "1500.5|2|3|10|4");
        Notification n = posted(6);
        assertEquals(app.getString(R.string.notification_gift_title), title(n));
        assertEquals(app.getString(R.string.notification_gift_msg), text(n));
        Intent open = tap(n);
        assertEquals(TapActivity.class.getName(), open.getComponent().getClassName());

        // The preferences and ad settings are set before the screen opens, because the test then
        // takes the latest dialog as the gift one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_SHOW_TUTORIAL_TAP", false)
                .putInt("APP_CHANGELOG_VERSION", 1).putInt("feedback_status", -1).commit();
        AdBannerHelper.promoEnabled = false;
        AdBannerHelper.interstitialInterval = 100;
        // The screen is set up and then paused; the idle runs the work it posted to the main
        // looper, where the gift dialog is shown.
        Robolectric.buildActivity(TapActivity.class, open).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        assertEquals(app.getString(R.string.notification_gift_content, GameHelper.formatGold(1500.5), 2, 3, 10, 4),
                ((TextView) gift.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aMessageWithoutATypePostsNothing() {
        // Neither a topic message nor a direct message without a type posts anything, checked over
        // all notifications rather than one id.
        receive("/topics/update", null, "Hello");
        receive("424242", null, "Hello");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unknownTypePostsNothing() {
        // A type outside those the service handles posts nothing, even with a well-formed text and
        // link content.
        receive("/topics/update", "survey", "Tell us|https://example.org/survey");
        assertEquals(0, shadowOf(notifications).size());
    }
}
