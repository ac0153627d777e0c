/*
 * Writes and reads VodCategory rows through the getVodCategoryDao accessor of TVDatabase.
 * batchInsert parses a JSON array of categories into a list and passes it to insertAll in one
 * call, and insert stores one category from top-level keys. findAll returns all categories as a
 * JSArray of JSObjects, and the truncate methods delete one playlist's categories or all of them.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.VodCategory;

public class VODCategoryService {
    private Context context;
    private static VODCategoryService instance;


    private VODCategoryService(Context context) {
        this.context = context;
    }

    public static VODCategoryService getInstance(Context context) {
        if (instance == null) {
            instance = new VODCategoryService(context);
        }
        return instance;
    }

    public void batchInsert(JSObject call)  throws JSONException{
        JSONArray jsonArrayData = call.getJSONArray("data");
        List<VodCategory> data = new ArrayList<>();
        // Every element is converted before the DAO is called, so an element lacking categoryId,
        // name, order or playlistId throws JSONException and none of the batch is written; a
        // non-object element also throws, from getJSONObject.
        for (int i = 0; i<jsonArrayData.length(); i++) {
            JSONObject temp = jsonArrayData.getJSONObject(i);
            VodCategory vodCategory = new VodCategory(
                    temp.getString("categoryId"),
                    temp.getString("name"),
                    temp.getInt("order"),
                    temp.getInt("playlistId")
            );

            data.add(vodCategory);
        }

        TVDatabase.getDatabase(context).getVodCategoryDao().insertAll(data);
    }

    public JSArray findAll(JSObject call) {
        JSArray array = new JSArray();

        for (VodCategory category:TVDatabase.getDatabase(context).getVodCategoryDao().getAll()) {
            array.put(category.toJsObject());
        }

        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String categoryId = call.getString("categoryId");
        String name = call.getString("name");
        // getInt throws JSONException for a missing or non-numeric order or playlistId, so nothing
        // is inserted.
        int order = call.getInt("order");
        int playlistId = call.getInt("playlistId");

        VodCategory category = new VodCategory(categoryId, name, order, playlistId);

        TVDatabase.getDatabase(context).getVodCategoryDao().insert(category);
    }


    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getVodCategoryDao().deleteByPlaylist(playlistId);
    }

    public void truncate (JSObject call) {
        TVDatabase.getDatabase(context).getVodCategoryDao().deleteAll();
    }

}
