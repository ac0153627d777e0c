package com.tv.player.ebox;

import com.getcapacitor.a1_2;
import com.getcapacitor.j0_2;
import com.getcapacitor.u0_2;
import com.getcapacitor.v0_2;

import ebox.EboxClient;

import app.annotations.b_2;

@b_2(name="EBOX")
public class EBOXPlugin extends u0_2 {

  /**
   * Always answers false, whatever the call carries.
   */
  private static void replyAccountInfo(v0_2 call) {
    j0_2 result = new j0_2();
    result.put("value", false);
    call.y(result);
  }
  @a1_2
  public void getAccountInfo(v0_2 call) {
    // Each method replies from a new thread, so the fetch does not block the thread that invoked
    // the plugin.
    new Thread(() -> {
       replyAccountInfo(call);
    }).start();
  }

  private static void replyChannels(v0_2 call) {
    String token = call.p("token");
    String deviceId = call.p("deviceId");
    j0_2 result = new j0_2();
    // Token and deviceId are passed as given, including null when absent.
    result.put("value", EboxClient.fetchChannels(token, deviceId));
    call.y(result);
  }
  @a1_2
  public void getChannels(v0_2 call) {
    new Thread(() -> {
      replyChannels(call);
    }).start();
  }

  private static void replyToken(v0_2 call) {
    String username = call.p("username");
    String password = call.p("password");
    String deviceId = call.p("deviceId");
    j0_2 result = new j0_2();
    result.m("value", EboxClient.fetchToken(username,password,deviceId));
    call.y(result);
  }

  @a1_2
  public void getToken(v0_2 call) {
    new Thread(() -> {
      replyToken(call);
    }).start();
  }
}
