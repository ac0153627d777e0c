/*
 * Exposes three plugin methods to JavaScript under the name Tuner. Each one starts a new thread
 * that resolves the call with an object whose value key holds the result. getToken passes
 * username, password and deviceId to TunerAuth.login, and getChannels passes token and deviceId to
 * TunerAuth.fetchChannels. getAccountInfo answers false without contacting anything.
 */
package com.tv.player.tuner;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import auth.TunerAuth;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Tuner")
public class TunerPlugin extends Plugin {

    /**
     * Resolves with value false and reads none of the call's arguments.
     */
    private static void replyFalse(PluginCall call) {
        final JSObject ret = new JSObject();
        ret.put("value", false);
        call.resolve(ret);
    }

    private static void replyChannels(PluginCall call) {
        final String token = call.getString("token");
        final String deviceId = call.getString("deviceId");

        final JSObject ret = new JSObject();
        ret.put("value", TunerAuth.fetchChannels(token, deviceId));
        call.resolve(ret);
    }

    private static void replyLogin(PluginCall call) {
        final String username = call.getString("username");
        final String password = call.getString("password");
        final String deviceId = call.getString("deviceId");

        final JSObject ret = new JSObject();
        ret.put("value", TunerAuth.login(username, password, deviceId));
        call.resolve(ret);
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        // The login runs on its own thread, so this method returns at once and the call stays
        // pending until replyLogin resolves it.
        new Thread(() -> replyLogin(call)).start();
    }

    @PluginMethod
    public void getAccountInfo(PluginCall call) {
        new Thread(() -> replyFalse(call)).start();
    }

    @PluginMethod
    public void getChannels(PluginCall call) {
        new Thread(() -> replyChannels(call)).start();
    }
}
