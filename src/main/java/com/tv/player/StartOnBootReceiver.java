/*
 * On BOOT_COMPLETED, a new thread reads the START_ON_BOOT setting. When the value is "1", it
 * starts MainActivity on leanback devices and AOSPActivity on other devices, as a new task.
 */
package com.tv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.data.model.KeyValue;

import playlist.SettingStore;

public class StartOnBootReceiver extends BroadcastReceiver {
  private static void launchActivityIfEnabled(Context context) {
    // A null setting counts as switched off, the same as any value other than "1".
    KeyValue setting = SettingStore.getInstance(context).getSetting("START_ON_BOOT");
    if (setting != null) {
      if (setting.getValue().equals("1")) {
        Intent intent;
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
          intent = new Intent(Intent.ACTION_MAIN);
          intent.setClassName("com.tv.player", "com.tv.player.MainActivity");
        } else {
          intent = new Intent(Intent.ACTION_MAIN);
          intent.setClassName("com.tv.player", "com.tv.player.AOSPActivity");
        }
        // Required when starting an activity from a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The constant is compared against the action, so a broadcast with a null action simply fails
    // the check.
    if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
      new Thread(() -> {
        launchActivityIfEnabled(context);
      }).start();
    }
  }
}
