/*
 * Manages EPG source records and their priorities per playlist. It covers lookup, insertion at a
 * given or front position, field updates and deletion. Deleting a playlist's sources also clears
 * their programmes through the programme DAO. It is a lazily created singleton that keeps the
 * Context from the first getInstance call.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import org.json.JSONException;

import app.data.model.EpgSource;

public class EPGService {

    private static EPGService instance;

    private Context context;



    private EPGService(Context context) {

        this.context = context;

    }



    public static EPGService getInstance(Context context){

        if( instance == null)

            instance = new EPGService(context);



        return instance;

    }



    /**
     * The request is ignored; sources of every playlist are returned.
     */
    public JSArray findAll(JSObject data) {

        JSArray array = new JSArray();

        List<EpgSource> epgSources = TVDatabase.getDatabase(context).getEpgDao().findAll();

        for(EpgSource epgSource : epgSources){

            JSObject epg = epgSource.toJSObject();

            array.put(epg);

        }

        return array;

    }



    public JSArray findAllByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        JSArray array = new JSArray();

        List<EpgSource> epgSources = TVDatabase.getDatabase(context).getEpgDao().findAllByPlaylistId(playlistId);

        for(EpgSource epgSource : epgSources){

            JSObject epg = epgSource.toJSObject();

            array.put(epg);

        }

        return array;

    }



    /**
     * Matches on name across all playlists. It returns null when the DAO finds nothing.
     */
    public JSObject findByName(JSObject data) {

        String name = data.getString("name");

        EpgSource epgSource = TVDatabase.getDatabase(context).getEpgDao().findByName(name);

        if(epgSource == null){

            return null;

        }else{

            return epgSource.toJSObject();

        }

    }

    /**
     * Like findByName, but restricted to one playlist. It returns null when there is no match.
     */
    public JSObject findByNameAndPlaylistId(JSObject data) throws JSONException {

        String name = data.getString("name");

        int playlistId = data.getInt("playlistId");



        EpgSource epgSource = TVDatabase.getDatabase(context).getEpgDao().findByNameAndPlaylistId(name, playlistId);

        if(epgSource == null){

            return null;

        }else{

            return epgSource.toJSObject();

        }

    }

    /**
     * Returns null when the DAO finds no provider source for the playlist.
     */
    public JSObject findProviderEPGByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");



        EpgSource epgSource = TVDatabase.getDatabase(context).getEpgDao().findProviderEpgByPlaylistId(playlistId);

        if(epgSource == null){

            return null;

        }else{

            return epgSource.toJSObject();

        }

    }

    /**
     * The caller supplies the priority, and nothing here reorders existing sources to make room
     * for it; insertAtFirst is the variant that does that.
     */
    public void insert(JSObject data) throws JSONException {

        String name = data.getString("name");

        String url = data.getString("url");

        int interval = data.getInt("interval");

        int  priority = data.getInt("priority");

        // The flag is stored as an int taken straight from isProviderEPG.
        int  is_provider_epg = data.getInt("isProviderEPG");

        int  playlistId = data.getInt("playlistId");



        EpgSource epgSource = new EpgSource(

                name,

                url,

                interval,

                priority,

                is_provider_epg,

                playlistId

        );

        TVDatabase.getDatabase(context).getEpgDao().insert(epgSource);

    }

    /**
     * The order is required: shiftPrioritiesByPlaylistId runs before the insert, so the new source
     * is not shifted along with the others and keeps priority 0.
     */
    public void insertAtFirst(JSObject data) throws JSONException {

        String name = data.getString("name");

        String url = data.getString("url");

        int interval = data.getInt("interval");

        int  is_provider_epg = data.getInt("isProviderEPG");

        int  playlistId = data.getInt("playlistId");

        int priority = 0;



        TVDatabase db = TVDatabase.getDatabase(context);

        // Moves the playlist's existing sources back so the new one goes first

        db.getEpgDao().shiftPrioritiesByPlaylistId(playlistId);



        EpgSource epgSource = new EpgSource(

                name,

                url,

                interval,

                priority,

                is_provider_epg,

                playlistId

        );

        db.getEpgDao().insert(epgSource);

    }

    /**
     * Deletes every source but calls no programme DAO, unlike truncateByPlaylistId.
     */
    public void truncate(JSObject data){

        TVDatabase.getDatabase(context).getEpgDao().deleteAll();

    }

    /**
     * Deletes only the source row; its programmes are left for the caller to remove.
     */
    public void truncateById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        TVDatabase.getDatabase(context).getEpgDao().deleteById(id);

    }

    /**
     * The programmes of each source are deleted first, while the sources can still be listed by
     * playlist. Reversing the order would leave those programmes with no way to find them by
     * playlist.
     */
    public void truncateByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        TVDatabase db = TVDatabase.getDatabase(context);

        List<EpgSource> epg_details = db.getEpgDao().findAllByPlaylistId(playlistId);

        for(EpgSource epg_detail : epg_details){

            db.getEpgProgrammeDao().deleteByEpgId(epg_detail.getId());

        }

        db.getEpgDao().deleteByPlaylistId(playlistId);

    }

    /**
     * Read-modify-write of url and interval only; the other fields are kept as loaded. An unknown
     * id is ignored without error.
     */
    public void updateById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        String url = data.getString("url");

        int interval = data.getInt("interval");

        TVDatabase db = TVDatabase.getDatabase(context);

        EpgSource epgSource = db.getEpgDao().findById(id);

        if(epgSource != null){

            epgSource.setUrl(url);

            epgSource.setInterval(interval);

            db.getEpgDao().update(epgSource);

        }

    }

    /**
     * Same pattern as updateById, touching only lastUpdate.
     */
    public void updateLastUpdateById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int last_update = data.getInt("lastUpdate");

        TVDatabase db = TVDatabase.getDatabase(context);

        EpgSource epgSource = db.getEpgDao().findById(id);

        if(epgSource != null){

            epgSource.setLastUpdate(last_update);

            db.getEpgDao().update(epgSource);

        }

    }

    /**
     * Sets one source's priority directly and leaves the playlist's other sources unchanged, so
     * two sources can end up with equal priority.
     */
    public void updatePriorityById(JSObject data) throws JSONException {

        int id = data.getInt("id");

        int priority = data.getInt("priority");

        TVDatabase db = TVDatabase.getDatabase(context);

        EpgSource epgSource = db.getEpgDao().findById(id);

        if(epgSource != null){

            epgSource.setPriority(priority);

            db.getEpgDao().update(epgSource);

        }

    }

}
