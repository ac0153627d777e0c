/*
 * A foreground service that keeps two background loops running for VPN upkeep. onStartCommand
 * posts its notification and launches startWorkers on a thread, which hands the application
 * context to VpnManager and starts both loops: a watchdog that checks the stored license expiry
 * every 60 seconds and refreshes VPN state until the license lapses, and a relay fetcher that
 * caches the relay list every 15 minutes without end. The loops share state only through
 * SettingStore, the database and VpnManager.
 */
package com.zalvilin.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalvilin.databasemanager.TVDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.data.model.KeyValue;

import device.AppIcons;

import playlist.SettingStore;
import helpers.VpnManager;

public class UtilsService extends  Service {

    /**
     * Expiry is stored as seconds since the epoch, so current millis are divided by 1000: with
     * expiresAt 1000, a time of 1001 s counts as expired. Then VPN_ENABLED becomes "0",
     * LAST_VPN_INFO is dropped and the loop ends for good; without the setting, a pass only
     * sleeps.
     */
    private void runWatchdog(){
        while (true){
            Date nowDate = Calendar.getInstance().getTime();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            KeyValue kv = SettingStore.getInstance(getApplicationContext()).getSetting("LICENSE_EXPIRES_AT");
            if (kv != null){
                Long expiresAt = Long.valueOf(kv.getValue());
                if (System.currentTimeMillis() / 1000 > expiresAt){
                    //disable vpn
                    SettingStore.getInstance(getApplicationContext()).putSetting("VPN_ENABLED", "0");
                    SettingStore.getInstance(getApplicationContext()).deleteSetting("LAST_VPN_INFO");
                    Log.i("UtilsService", "License is expired");
                    break;
                }else{
                    VpnManager.refreshVpnState(getApplicationContext());
                }
            }
            try {
                // The logged timestamp is the one taken at the top of this pass; an interrupt only
                // prints its trace and the loop continues.
                Log.i("UtilsService", "[" + dateFormat.format(nowDate) + "] VPN Watchdog next check in " + 60000 + " ms");
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores each fetched relay list under CACHED_RELAYS; a null fetch keeps the previous cache
     * and is retried on the next pass.
     */
    private void runRelayFetcher(){
        while (true){
            Date nowDate = Calendar.getInstance().getTime();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String relays = VpnManager.fetchRelays();
            if (relays != null){
                TVDatabase db = TVDatabase.getDatabase(getApplicationContext());
                db.getWatchHistoryDao().insert(new KeyValue("CACHED_RELAYS", relays));
                Log.i("UtilsService", "[" + dateFormat.format(nowDate) + "] Getting VPN Relays success");
            }
            //fetch relays up-to-date every 15 minutes
            try {
                Log.i("UtilsService", "[" + dateFormat.format(nowDate) + "] Next VPN GetRelays in 15 minutes");
                Thread.sleep(15 * 60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startWorkers(){
        // VpnManager gets the context first, before either loop can call into it.
        VpnManager.setContext(getApplicationContext());
        //check for VPN state every 60 seconds
        new Thread(this::runWatchdog).start();
        //fetch the relays every 15 minutes
        new Thread(this::runRelayFetcher).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Workers run on their own thread so startForeground below is reached at once; each start
        // command launches a fresh pair of loops.
        new Thread(this::startWorkers).start();
        NotificationChannel serviceChannel = new NotificationChannel("TV_PLAYER_FOREGROUND_SERVICE", "TV_PLAYER_FOREGROUND_SERVICE", NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
        Notification notification = new Notification.Builder(this, "TV_PLAYER_FOREGROUND_SERVICE")
                .setContentText("Service is running")
                .setContentTitle("Service enabled")
                .setSmallIcon(AppIcons.ICON)
                .build();
        // Id 1001 with the low-importance channel keeps the service in the foreground with a
        // visible notification.
        startForeground(1001, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
