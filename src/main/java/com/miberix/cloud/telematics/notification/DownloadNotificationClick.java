/*
 * Handles a tap on the download notification. If the app's process is not in the foreground, it
 * takes the app's launch intent, adds a deep-link URI and fires it through a PendingIntent in a
 * fresh task. Otherwise it broadcasts a NotificationEvent intent. DownloadNotificationModule's
 * registered receiver turns that broadcast into a JavaScript event.
 */
package com.miberix.cloud.telematics.notification;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DownloadNotificationClick extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!applicationIsRunning(context)) {
            // The package must declare a launcher activity, because the next lines use the
            // returned intent directly.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK together with CLEAR_TASK discards any existing back stack, so the activity
            // starts at the root of a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.setData(Uri.parse("electron://telematics/Security"));

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_MUTABLE);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }else {
            sendBroadcast(context);
        }
    }

    private void sendBroadcast(Context context) {
        context.sendBroadcast(new Intent("NotificationEvent"));
    }

    private boolean applicationIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name counts, and only at foreground
        // importance. A process running in the background returns false, which leads to a relaunch
        // instead of a broadcast.
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getApplicationContext().getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String packageName : appProcess.pkgList) {
                        Log.v("ReactSystemNotification", "NotificationEventReceiver: ok: " + packageName);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
