/*
 * Turns the outcome of an asynchronous OkHttp request into a Capacitor reply: the plugin call is
 * always resolved, never rejected, with the response text under "value" on a 2xx status and the
 * text "{}" on a transport failure or any other status.
 */
package com.zalvilin.stalker;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

class RawBodyCallback implements Callback {
    final JSObject result;
    final PluginCall pluginCall;
    RawBodyCallback(
        JSObject result,
        PluginCall pluginCall
    ) {
        this.result = result;
        this.pluginCall = pluginCall;
    }
    @Override
    public void onFailure(Call call, IOException exception) {
        this.result.put("value", "{}");
        this.pluginCall.resolve(this.result);
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody responseBody = response.body()) {
            // A non-2xx body is never read, and the try-with-resources still closes it.
            if (!response.isSuccessful()) {
                this.result.put("value", "{}");
                this.pluginCall.resolve(this.result);
            } else {
                String body = responseBody.string();
                response.close();
                this.result.put("value", body);
                this.pluginCall.resolve(this.result);
            }
        }
    }
}
