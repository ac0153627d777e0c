package com.tv.player;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;

import app.vpn.BackendHolder;

import com.getcapacitor.BridgeActivity;
import com.zalvilin.epgmanager.EPGService;
import com.zalvilin.recordingmanager.RecordingService;
import com.zalvilin.utils.UtilsService;
import com.wireguard.android.backend.GoBackend;

/**
 * Entry activity that the boot and screen-on launchers start when the device lacks the leanback
 * feature. MainActivity is started on leanback devices.
 */
public class AOSPActivity extends BridgeActivity {

  private BroadcastReceiver broadcastReceiver;
  private static String[] storagePermissions = {
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.MANAGE_EXTERNAL_STORAGE
  };
  private static String[] foregroundServicePermissions = {
          Manifest.permission.FOREGROUND_SERVICE
  };


  /**
   * Tells whether the service given is running or not
   *
   * @param serviceClass service class
   * @return true if running
   */
  public boolean isServiceRunning(Class serviceClass) {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service so none is cut off. The match is on the
    // fully qualified class name. On current Android this list holds only this app's own services,
    // which is all the callers check.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    switch (event.getKeyCode()) {
      // Back is handed to the window's views and reported as handled, so the activity's default back handling
      // never runs. Other keys take the normal path.
      case KeyEvent.KEYCODE_BACK:
        getBridge().getActivity().getWindow().superDispatchKeyEvent(event);
        return true;
    }
    return super.dispatchKeyEvent(event);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    registerPlugins(AppPlugins.ALL);
    super.onCreate(savedInstanceState);
    PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running while the screen is off. It is acquired with no
    // timeout.
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NorsaFenPlayer::WakeLock");
    wakeLock.acquire();
    // Each service is started only when it is not already listed as running, so recreating the
    // activity sends no duplicate starts. A service started this way must call startForeground
    // soon after.
    if (!isServiceRunning(RecordingService.class)) {
      //Start Recording service only once
      Intent serviceIntent = new Intent(this, RecordingService.class);
      startForegroundService(serviceIntent);
    }

    if (!isServiceRunning(EPGService.class)) {
      //Start EPGService service only once
      Intent serviceIntent = new Intent(this, EPGService.class);
      startForegroundService(serviceIntent);
    }

    if (!isServiceRunning(UtilsService.class)) {
      //Start UtilsService service only once
      Intent serviceIntent = new Intent(this, UtilsService.class);
      startForegroundService(serviceIntent);
    }

    if (!isServiceRunning(DreamListenerService.class)) {
      //Start DreamListenerService service only once
      Intent serviceIntent = new Intent(this, DreamListenerService.class);
      startForegroundService(serviceIntent);
    }

    /* VPN SECTION */
    try {
      // A null holder backend makes this line throw NullPointerException, and that is what
      // triggers creating the GoBackend. An NPE thrown inside getRunningTunnelNames() also lands in the catch and
      // replaces the backend.
      BackendHolder.getInstance().getBackend().getRunningTunnelNames();
    } catch (NullPointerException e) {
      BackendHolder.getInstance().setBackend(new GoBackend(this));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
  }

  @Override
  public void onPause() {
    keepRunning = true;
    super.onPause();
  }

  @Override
  public void onStart() {
    // Here you can handle  must load local storage permission
    if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Only the write permission is checked. When it is missing, all three storage permissions
      // are requested together under code 1.
      ActivityCompat.requestPermissions(this, storagePermissions, 1);
    }

    if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, foregroundServicePermissions, 2);
    }

    super.onStart();
    // This runs after super.onStart() on every start and replaces any client set before. A new 1x1
    // ARGB_8888 bitmap is fully transparent, so video elements show no poster image before
    // playback.
    getBridge().getWebView().setWebChromeClient(new WebChromeClient() {

      @Override
      public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
    });
  }
}
