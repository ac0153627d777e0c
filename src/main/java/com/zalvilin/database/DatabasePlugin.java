/*
 * Lets JavaScript call, by name, a method on one of a fixed set of database service objects
 * through the single call method. invokeService reads className, methodName and data from the
 * call, maps className to a class with findServiceClass, and looks up a public method that takes a
 * JSObject by reflection. It then invokes that method on the object that getServiceInstance
 * returns. The result goes into value only when it is a JSArray, JSObject, Integer, Long or
 * Double; any other type, including void and null, leaves value null. Both switches have to list
 * the same names, because one supplies the method's class and the other its receiver.
 */
package com.zalvilin.database;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.zalvilin.database.services.CategoryChannelService;
import com.zalvilin.database.services.CategoryService;
import com.zalvilin.database.services.ChannelService;
import com.zalvilin.database.services.ConfigService;
import com.zalvilin.database.services.EPGChannelUpdateService;
import com.zalvilin.database.services.EPGProgrammeService;
import com.zalvilin.database.services.EPGService;
import com.zalvilin.database.services.FavouriteService;
import com.zalvilin.database.services.PlaylistService;
import com.zalvilin.database.services.RTCProgramService;
import com.zalvilin.database.services.RecordingScheduleService;
import com.zalvilin.database.services.RecordingService;
import com.zalvilin.database.services.SeriesCacheService;
import com.zalvilin.database.services.SeriesCategoryService;
import com.zalvilin.database.services.SeriesFavoriteService;
import com.zalvilin.database.services.SeriesHistoryService;
import com.zalvilin.database.services.VODCacheService;
import com.zalvilin.database.services.VODCategoryService;
import com.zalvilin.database.services.VODFavoriteService;
import com.zalvilin.database.services.VODHistoryService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Database plugin.
 */
@CapacitorPlugin(
        name = "Database"
)
public class DatabasePlugin extends Plugin {
    /**
     * Maps the name seen by JavaScript to its class, which is used only to find the method. An
     * unknown name returns null, so getMethod throws a NullPointerException that invokeService
     * catches and turns into a rejection.
     */
    private Class findServiceClass(String name) {
        switch (name) {
            case "ChannelService": {
                return ChannelService.class;
            }
            case "CategoryChannelService": {
                return CategoryChannelService.class;
            }
            case "CategoryService": {
                return CategoryService.class;
            }
            case "ConfigService": {
                return ConfigService.class;
            }
            case "EPGService": {
                return EPGService.class;
            }
            case "EPGChannelUpdateService": {
                return EPGChannelUpdateService.class;
            }
            case "EPGProgrammeService": {
                return EPGProgrammeService.class;
            }
            case "PlaylistService": {
                return PlaylistService.class;
            }
            case "FavouriteService": {
                return FavouriteService.class;
            }
            case "RecordingService": {
                return RecordingService.class;
            }
            case "RecordingScheduleService": {
                return RecordingScheduleService.class;
            }
            case "SeriesCacheService": {
                return SeriesCacheService.class;
            }
            case "SeriesHistoryService": {
                return SeriesHistoryService.class;
            }
            case "SeriesCategoryService": {
                return SeriesCategoryService.class;
            }
            case "SeriesFavoriteService": {
                return SeriesFavoriteService.class;
            }
            case "VODCacheService": {
                return VODCacheService.class;
            }
            case "VODHistoryService": {
                return VODHistoryService.class;
            }
            case "VODCategoryService": {
                return VODCategoryService.class;
            }
            case "VODFavoriteService": {
                return VODFavoriteService.class;
            }
            case "RTCProgramService": {
                return RTCProgramService.class;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns the object from that class's static getInstance, given the plugin's Android context,
     * which becomes the receiver of the reflective call. A new service needs a case here and in
     * findServiceClass with the same string.
     */
    private Object getServiceInstance(String name) {
        Context ctx = getContext();
        switch (name) {
            case "ChannelService": {
                return ChannelService.getInstance(ctx);
            }
            case "CategoryChannelService": {
                return CategoryChannelService.getInstance(ctx);
            }
            case "CategoryService": {
                return CategoryService.getInstance(ctx);
            }
            case "ConfigService": {
                return ConfigService.getInstance(ctx);
            }
            case "EPGService": {
                return EPGService.getInstance(ctx);
            }
            case "EPGChannelUpdateService": {
                return EPGChannelUpdateService.getInstance(ctx);
            }
            case "EPGProgrammeService": {
                return EPGProgrammeService.getInstance(ctx);
            }
            case "PlaylistService": {
                return PlaylistService.getInstance(ctx);
            }
            case "FavouriteService": {
                return FavouriteService.getInstance(ctx);
            }
            case "RecordingService": {
                return RecordingService.getInstance(ctx);
            }
            case "RecordingScheduleService": {
                return RecordingScheduleService.getInstance(ctx);
            }
            case "SeriesCacheService": {
                return SeriesCacheService.getInstance(ctx);
            }
            case "SeriesHistoryService": {
                return SeriesHistoryService.getInstance(ctx);
            }
            case "SeriesCategoryService": {
                return SeriesCategoryService.getInstance(ctx);
            }
            case "SeriesFavoriteService": {
                return SeriesFavoriteService.getInstance(ctx);
            }
            case "VODCacheService": {
                return VODCacheService.getInstance(ctx);
            }
            case "VODHistoryService": {
                return VODHistoryService.getInstance(ctx);
            }
            case "VODCategoryService": {
                return VODCategoryService.getInstance(ctx);
            }
            case "VODFavoriteService": {
                return VODFavoriteService.getInstance(ctx);
            }
            case "RTCProgramService": {
                return RTCProgramService.getInstance(ctx);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Runs on the worker thread started by call. It resolves with value on success, or rejects
     * with the error text when the lookup or the service method throws.
     */
    private void invokeService(PluginCall call) {
        JSObject ret = new JSObject();
        // value starts as null, so a service method that returns void or an unhandled type still
        // resolves with value null.
        ret.put("value", null);
        Object value = null;

        String className = call.getString("className");

        String methodName = call.getString("methodName");

        JSObject dataObj = null;
        JSArray dataArr = null;
        try {
            // getArray is read only when getObject throws; if neither yields data, both stay null
            // and no method is invoked.
            dataObj = call.getObject("data", null);
        } catch (Exception e) {
            dataArr = call.getArray("data", null);
        }

        try {
            Class c = findServiceClass(className);
            // The lookup matches the method name with a single JSObject parameter only, so
            // overloads with other parameter types are not found. A missing method throws
            // NoSuchMethodException, whose text becomes the rejection.
            java.lang.reflect.Method method = c.getMethod(methodName, JSObject.class);

            // With no data at all, nothing is invoked and the call resolves with value null.
            if (dataObj != null) {
                value = method.invoke(getServiceInstance(className), dataObj);
            } else if (dataArr != null) {
                value = method.invoke(getServiceInstance(className), dataArr);
            }

            // Each branch uses the matching put overload so numbers reach JavaScript as JSON
            // numbers; a Long 1700 becomes value 1700, while a String or Boolean result falls
            // through and leaves value null.
            if (value instanceof JSArray) {
                ret.put("value", (JSArray) value);
            } else if (value instanceof JSObject) {
                ret.put("value", (JSObject) value);
            } else if (value instanceof Integer) {
                ret.put("value", ((Integer) value).intValue());
            } else if (value instanceof Long) {
                ret.put("value", ((Long) value).longValue());
            } else if (value instanceof Double) {
                ret.put("value", ((Double) value).doubleValue());
            }
        } catch (Exception e) {
            // The stack trace goes to the device log, while JavaScript receives only the message
            // text built below.
            e.printStackTrace();
            // an unknown service or method, or the method's own failure (wrapped by invoke)
            call.reject(String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e));
            // Returning here keeps the call from also being resolved after the try block.
            return;
        }

        call.resolve(ret);
    }

    @PluginMethod
    public void call(PluginCall call) {
        // Each request gets its own thread, so service methods run off the calling thread and
        // several calls can run at once against the same service objects.
        new Thread(() -> invokeService(call)).start();
    }
}
