/*
 * Capacitor plugin "EBOX" with three calls. Each call spawns a thread that runs a static helper.
 * The helper reads the call's string arguments, wraps one result under "value" and resolves the
 * call from that thread.
 */
package com.tv.player.ebox;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

import auth.TunerAuth;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name="EBOX")
public class EBOXPlugin extends Plugin {

  private static void replyAccountInfo(PluginCall call) {
    JSObject result = new JSObject();
    // The answer is always false, and the call's arguments are not read.
    result.put("value", false);
    call.resolve(result);
  }
  @PluginMethod
  public void getAccountInfo(PluginCall call) {
    new Thread(() -> {
       replyAccountInfo(call);
    }).start();
  }

  private static void replyChannels(PluginCall call) {
    String token = call.getString("token");
    String deviceId = call.getString("deviceId");
    JSObject result = new JSObject();
    // Absent arguments reach TunerAuth as null, because getString returns null for a missing key.
    result.put("value", TunerAuth.fetchChannels(token, deviceId));
    call.resolve(result);
  }
  @PluginMethod
  public void getChannels(PluginCall call) {
    new Thread(() -> {
      replyChannels(call);
    }).start();
  }

  private static void replyToken(PluginCall call) {
    String username = call.getString("username");
    String password = call.getString("password");
    String deviceId = call.getString("deviceId");
    JSObject result = new JSObject();
    // Whatever TunerAuth.login returns is passed to JavaScript unchanged as "value".
    result.put("value", TunerAuth.login(username,password,deviceId));
    call.resolve(result);
  }

  @PluginMethod
  public void getToken(PluginCall call) {
    new Thread(() -> {
      replyToken(call);
    }).start();
  }
}
