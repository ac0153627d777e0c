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
 * Entry activity launched on devices with the leanback feature.
 */
public class MainActivity extends BridgeActivity  {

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
   * @param serviceClass service class
   * @return true if running
   */
  public boolean isServiceRunning(Class serviceClass) {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service. The match is on the fully qualified class
    // name. On current Android only this app's own services are listed, which is all the callers
    // check.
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
      // never runs. Other keys follow the normal path.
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
    // A partial wake lock keeps the CPU running with the screen off. It is acquired with no
    // timeout.
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"NorsaFenPlayer::WakeLock");
    wakeLock.acquire();
    // Services are started only when not already running, so recreating the activity sends no
    // duplicate starts. Each must call startForeground soon after.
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

    // Unlike AOSPActivity, the client is set once in onCreate. The new 1x1 bitmap is transparent,
    // so video elements show no poster before playback.
    getBridge().getWebView().setWebChromeClient(new WebChromeClient() {

      @Override
      public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
    });

    /* VPN SECTION */
    try {
      // A null holder backend throws here, which triggers creating the GoBackend. An NPE from
      // inside getRunningTunnelNames() also replaces the backend.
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
  }
}
