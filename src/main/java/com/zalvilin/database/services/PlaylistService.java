/*
 * Stores and edits playlist records, each with credentials, device IDs, sync timestamps, expiry
 * and playback settings. All reads and writes go through the DAO returned by getSeriesHistoryDao.
 * Each request's JSObject is unpacked and the fields are passed on one by one. Almost every update
 * method changes a single column by id through a dedicated DAO call, with no read-modify-write
 * step. The service is a lazily created singleton that keeps the first Context it receives.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import org.json.JSONException;

import app.data.model.Playlist;

public class PlaylistService {

    private static PlaylistService instance;

    private Context context;

    private PlaylistService(Context context) {

        this.context = context;

    }

    public static PlaylistService getInstance(Context context){

        if( instance == null)

            instance = new PlaylistService(context);

        return instance;

    }

    /**
     * The request is ignored; every stored playlist is returned.
     */
    public JSArray findAll(JSObject data){

        JSArray array = new JSArray();

        List<Playlist> data_c = TVDatabase.getDatabase(context).getSeriesHistoryDao().findAll();

        for(Playlist playlist : data_c){

            array.put(playlist.toJSObject());

        }

        return array;

    }

    /**
     * The filter for "active" is applied inside the DAO; this method only converts the rows.
     */
    public JSArray findAllActive(JSObject data){

        JSArray array = new JSArray();

        List<Playlist> data_c = TVDatabase.getDatabase(context).getSeriesHistoryDao().findAllActive();

        for(Playlist playlist : data_c){

            array.put(playlist.toJSObject());

        }

        return array;

    }

    /**
     * All seventeen keys must be present. Any missing integer key makes getInt throw JSONException
     * before the DAO is called. The constructor is positional, so the argument order below must
     * match Playlist exactly. The final argument is always null for a newly inserted playlist.
     */
    public Long insert(JSObject data) throws JSONException {

        String name = data.getString("name");

        String type = data.getString("type");

        String url = data.getString("url");

        String username = data.getString("username");

        String password = data.getString("password");

        String mac = data.getString("mac");

        int active = data.getInt("active");

        int manuallyDisabled = data.getInt("manuallyDisabled");

        int lastSync = data.getInt("lastSync");

        int lastVODSync = data.getInt("lastVODSync");

        int lastSeriesSync = data.getInt("lastSeriesSync");

        int expiresAt = data.getInt("expiresAt");

        String playbackMethod = data.getString("playbackMethod");

        String bufferSize = data.getString("bufferSize");

        String appDeviceId1 = data.getString("appDeviceId1");

        String appDeviceId2 = data.getString("appDeviceId2");

        String appDeviceId3 = data.getString("appDeviceId3");



        Playlist playlist = new Playlist(

                name,

                type,

                url,

                username,

                password,

                mac,

                active,

                manuallyDisabled,

                lastSync,

                lastVODSync,

                lastSeriesSync,

                expiresAt,

                playbackMethod,

                bufferSize,

                appDeviceId1,

                appDeviceId2,

                appDeviceId3,

                null

        );

        // The Long from the DAO insert is returned unchanged to the caller.
        return TVDatabase.getDatabase(context).getSeriesHistoryDao().insert(playlist);

    }

    /**
     * Deletes every playlist but leaves channels, categories and EPG sources alone; those services
     * have their own truncate calls.
     */
    public void truncate(JSObject data){

        TVDatabase.getDatabase(context).getSeriesHistoryDao().deleteAll();

    }

    /**
     * Deletes only the playlist row; rows in other tables keyed by this playlist id are not
     * touched here.
     */
    public void truncateById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().deleteById(id);

    }

    /**
     * Writes the given active value as is; no range is enforced here.
     */
    public void updateActiveById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int active = data.getInt("active");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateActive(id, active);

    }

    /**
     * All three device IDs are written together in one DAO call, so each one must be sent, even if
     * unchanged.
     */
    public void updateAppDeviceIdsById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String appDeviceId1 = data.getString("appDeviceId1");

        String appDeviceId2 = data.getString("appDeviceId2");

        String appDeviceId3 = data.getString("appDeviceId3");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateAppDeviceIds(id, appDeviceId1, appDeviceId2, appDeviceId3);

    }

    public void updateBufferSizeById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String buffer_size = data.getString("bufferSize");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateBufferSize(id, buffer_size);

    }

    public void updateExpiresAtById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int expiresAt = data.getInt("expiresAt");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateExpiresAt(id, expiresAt);

    }

    /**
     * Stores the given lastError string directly in a single DAO call.
     */
    public void updateLastErrorById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String lastError = data.getString("lastError");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateLastError(id, lastError);

    }

    public void updateLastSeriesSyncById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int lastSeriesSync = data.getInt("lastSeriesSync");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateLastSeriesSync(id, lastSeriesSync);

    }

    /**
     * Sync times are int values written unchanged. The VOD and series sync columns have their own
     * methods below, so changing one does not touch the others.
     */
    public void updateLastSyncById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int lastSync = data.getInt("lastSync");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateLastSync(id, lastSync);

    }

    public void updateLastVODSyncById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int lastVODSync = data.getInt("lastVODSync");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateLastVODSync(id, lastVODSync);

    }

    public void updateMacById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String mac = data.getString("mac");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateMac(id, mac);

    }

    public void updateManuallyDisabledById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int manuallyDisabled = data.getInt("manuallyDisabled");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateManuallyDisabled(id, manuallyDisabled);

    }

    public void updatePlaybackMethodById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String playbackMethod = data.getString("playbackMethod");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updatePlaybackMethod(id, playbackMethod);

    }

    public void updateUrlById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String url = data.getString("url");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateUrl(id, url);

    }

    /**
     * Username and password are always updated together in one DAO call.
     */
    public void updateUsernamePasswordById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String username = data.getString("username");

        String password = data.getString("password");

        TVDatabase.getDatabase(context).getSeriesHistoryDao().updateUsernamePassword(id, username, password);

    }

}
