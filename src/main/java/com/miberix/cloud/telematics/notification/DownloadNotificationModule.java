/*
 * Drives one progress notification for a download and relays notification taps to JavaScript. The
 * first progress update, or initNotification, creates a channel and a builder. Later
 * setDownloadProgress calls reuse that builder and re-post under id 1, so the same entry updates.
 * setDownloadNotificationCanClose clears the ongoing flag. A receiver registered at construction
 * turns each NotificationEvent broadcast into a downloadNotificationClick event, and invalidate
 * unregisters it.
 */
package com.miberix.cloud.telematics.notification;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.miberix.cloud.telematics.MainActivity;
import com.miberix.cloud.telematics.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class DownloadNotificationModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * Both stay null until createNotification runs. Without a channel, notificationManager is set
     * while downloadBuilder stays null, so the update paths test downloadBuilder first.
     */
    private NotificationCompat.Builder  downloadBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * This is the progress bar's maximum, so progress is read as a percentage. For example, 45
     * shows the text 45% and a bar 45/100 full.
     */
    private final static int PROGRESS_MAX = 100;


    private final ReactApplicationContext reactContext;
    private BroadcastReceiver receiver;

    public DownloadNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        listenNotificationEvent();
    }

    @Override
    public String getName() {
        return "Notification";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JavaScript reads these as SHORT and LONG and passes one back as the duration for show.
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    private String createNotificationChannel() {
        // Channels exist only from API 26. Below that, null is returned and createNotification
        // posts nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "download_app";
            CharSequence channelName = "质子APP下载";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            return null;
        }
    }

     @ReactMethod
     public void initNotification() {
         // On API 24 and 25, createNotification still runs but returns once it gets no channel id.
         // Only API 26 and up actually shows the notification.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
           createNotification(0);
         }
    }

    @ReactMethod
    public void getNotificationPermission(Promise promise) {
        // Only reports whether the user allows this app's notifications, as a boolean. It never
        // requests permission.
        Log.i("areNotificationsEnabled", NotificationManagerCompat.from(reactContext).areNotificationsEnabled()+"");
    promise.resolve(NotificationManagerCompat.from(reactContext).areNotificationsEnabled());
    }

  @ReactMethod
  public void setDownloadProgress(int progress) {
      // After the first build, each update changes the same builder and re-posts it. Before that,
      // an update creates the notification starting at the given progress.
      if (downloadBuilder != null) {
          downloadBuilder.setPriority(NotificationCompat.PRIORITY_MIN).setContentText(Integer.toString(progress) + "%");
          downloadBuilder.setProgress(PROGRESS_MAX, progress, false);
          // Without POST_NOTIFICATIONS granted, the builder is still updated but nothing is
          // posted. A call made after the grant therefore shows the current progress.
          if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
              return;
          }
          // Every post in this module uses id 1, so each call replaces the single notification
          // instead of adding another.
          notificationManager.notify(1, downloadBuilder.build());
      } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
         createNotification(progress);
      }
  }
    private void createNotification(int progress) {
        String channelId = createNotificationChannel();

        Intent clickIntent = new Intent(reactContext, MainActivity.class);
        // Tapping the notification opens MainActivity in a new task and clears any existing one.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(reactContext, 0, clickIntent, PendingIntent.FLAG_MUTABLE);

        // This is assigned before the channel check, so on API levels without channels it ends up
        // non-null while the builder stays null.
        notificationManager = NotificationManagerCompat.from(reactContext);
        if (channelId == null) {
            return;
        }
        downloadBuilder = new NotificationCompat.Builder(reactContext, channelId);
        // setOngoing(true) keeps the user from swiping the notification away until
        // setDownloadNotificationCanClose clears the flag.
        downloadBuilder.setContentTitle("质子APP下载").setContentText(Integer.toString(progress) + "%").setSmallIcon(R.mipmap.notification)
                .setPriority(NotificationCompat.PRIORITY_MIN).setOngoing(true);

            downloadBuilder.setContentIntent(contentIntent);
        downloadBuilder.setProgress(PROGRESS_MAX, progress, false);
        if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(1, downloadBuilder.build());
    }

    @ReactMethod
    public void setDownloadNotificationCanClose() {
        // Does nothing if no notification was ever built. Otherwise it re-posts with ongoing
        // cleared and keeps the title, text and progress.
        if (downloadBuilder != null && notificationManager != null) {
            downloadBuilder.setOngoing(false);
            if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            notificationManager.notify(1, downloadBuilder.build());
        }
    }

    private void sendEvent(Object event) {
        // The payload is an empty map, so listeners learn only that a tap happened.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("downloadNotificationClick",  event);
        Log.i("ReactSystemNotification", "NotificationModule: sendEvent (to JS): downloadNotificationClick");
    }

    /**
     * This is called from the constructor, so each module instance registers its own receiver as
     * soon as it exists.
     */
    private void listenNotificationEvent() {
        IntentFilter filter = new IntentFilter("NotificationEvent");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                 sendEvent(Arguments.createMap());
            }
        };
        // invalidate unregisters this same receiver object, so the field must not be replaced
        // while the receiver is registered.
        getReactApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void invalidate() {
        // The receiver goes with this module, so a reloaded bridge leaves no receiver behind.
        getReactApplicationContext().unregisterReceiver(receiver);
        // The receiver is removed before the base class tears the module down.
        super.invalidate();
    }
}
