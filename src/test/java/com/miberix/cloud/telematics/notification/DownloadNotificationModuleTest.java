/*
 * Checks the Notification bridge module: a toast, the notification-permission check, and a
 * download progress notification under id 1 that stays ongoing until it is made closable. It also
 * drives DownloadNotificationClick directly. With no process list set, a tap becomes a JS event.
 * When the app's process is cached, the tap starts MainActivity on a deep link instead.
 */
package com.miberix.cloud.telematics.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.miberix.cloud.telematics.BridgeConsole;
import com.miberix.cloud.telematics.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeConsole.App.class, shadows = BridgeConsole.ShadowArguments.class)
public class DownloadNotificationModuleTest {

    /**
     * Both tests use this application for system services and their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        BridgeConsole.start();
    }

    @Test
    public void toastAndDownloadProgressNotification() throws Exception {
        // The arguments are the text and a Toast duration.
        BridgeConsole.call("Notification", "show", "saved", Toast.LENGTH_LONG);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // True while notifications are enabled on the manager, false once its shadow disables
        // them.
        assertTrue((Boolean) BridgeConsole.call("Notification", "getNotificationPermission").value);
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse((Boolean) BridgeConsole.call("Notification", "getNotificationPermission").value);

        // POST_NOTIFICATIONS is granted before initNotification posts notification 1 with a
        // progress maximum of 100.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BridgeConsole.call("Notification", "initNotification");
        assertEquals(100, shadowOf(manager).getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Progress 40 replaces notification 1 under the same id, and the notification stays
        // ongoing so the user cannot dismiss it.
        BridgeConsole.call("Notification", "setDownloadProgress", 40);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Clears the ongoing flag and sets a tap intent that opens MainActivity.
        BridgeConsole.call("Notification", "setDownloadNotificationCanClose");
        shown = shadowOf(manager).getNotification(1);
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tapReachesJsInForegroundAndRelaunchesInBackground() {
        // With no process list set, the tap is posted to JS through the main looper, which is
        // idled before EVENTS is read.
        new DownloadNotificationClick().onReceive(app, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals("downloadNotificationClick", BridgeConsole.EVENTS.get(0)[0]);
        assertEquals("{}", BridgeConsole.json(BridgeConsole.EVENTS.get(0)[1]));

        // Marking the app's own process as cached makes it count as being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The launched activity can be read with no idling, so the receiver starts it within
        // onReceive.
        new DownloadNotificationClick().onReceive(app, new Intent());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        // The activity opens on the Security deep link.
        assertEquals("electron://telematics/Security", launched.getDataString());
        assertEquals(1, BridgeConsole.EVENTS.size());
    }
}
