/*
 * A sticky foreground service that listens for screen-on broadcasts for as long as it lives. Each
 * broadcast starts a new thread that reads the START_ON_WAKE_UP setting. When the value is "1", it
 * launches MainActivity on leanback (TV) devices and AOSPActivity on other devices, in a new task.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it is active only while
 * the service exists.
 */
package com.tv.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import app.data.model.KeyValue;

import playlist.SettingStore;

public class DreamListenerService extends Service {
  private static final String logTag = DreamListenerService.class.getSimpleName();
  /**
   * Registered at runtime in onCreate, because screen-on broadcasts are delivered only to
   * receivers registered in code, not to ones declared in the manifest.
   */
  private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
    private void launchActivityIfEnabled(Context context) {
      // A missing setting (null) and any value other than "1" both mean no launch.
      KeyValue setting = SettingStore.getInstance(context).getSetting("START_ON_WAKE_UP");
      if (setting != null) {
        if (setting.getValue().equals("1")) {
          Intent intent;
          // The leanback feature marks a TV device, which gets MainActivity; every other device
          // gets AOSPActivity.
          if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.tv.player", "com.tv.player.MainActivity");
          } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.tv.player", "com.tv.player.AOSPActivity");
          }
          // NEW_TASK is needed because the start comes from a receiver context rather than an
          // activity; without it, startActivity throws.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_SCREEN_ON == intent.getAction()) {
        // The setting lookup and the launch run on a separate thread, so onReceive returns at
        // once.
        new Thread(() -> {
          launchActivityIfEnabled(context);
        }).start();
      }
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not offered; the service is only ever started.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // again and re-registers the receiver.
    return START_STICKY;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Tapping the notification opens MainActivity on every device type.
    Intent notificationIntent = new Intent(this, MainActivity.class);
    PendingIntent pendingIntent =
            PendingIntent.getActivity(this,
                    0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
    String id = "TV_PLAYER_FOREGROUND_SERVICE";
    // The channel id also serves as its visible name. Creating a channel that already exists again
    // does no harm.
    NotificationChannel channel = new NotificationChannel(
            id,
            id,
            NotificationManager.IMPORTANCE_LOW
    );
    NotificationManager notificationManager = getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(channel);

    Notification not = new Notification.Builder(this, id)
            .setContentText("Service is running")
            .setContentTitle("Service enabled")
            .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher_background)
            .build();
    // Callers start this service with startForegroundService, so it must enter the foreground
    // promptly. Otherwise the system stops the app.
    startForeground(1, not);
    Log.d(logTag, "Deploy notification");
    //register our broadcast receiver
    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenOnReceiver, screenFilter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate.
    unregisterReceiver(screenOnReceiver);
  }
}
