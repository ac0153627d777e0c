package com.zalvilin.stalker;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Resolves the plugin call exactly once: the raw body on a 2xx status, "{}" on any other status or
 * transport failure.
 */
class RawBodyCallback implements Callback {
    final JSObject programGuideList;
    final PluginCall pluginCall;
    RawBodyCallback(
        JSObject programGuideList,
        PluginCall pluginCall
    ) {
        this.programGuideList = programGuideList;
        this.pluginCall = pluginCall;
    }
    @Override
    public void onFailure(Call call, IOException exception) {
        this.programGuideList.put("value", "{}");
        this.pluginCall.resolve(this.programGuideList);
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The try-with-resources closes the body on both branches.
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful()) {
                this.programGuideList.put("value", "{}");
                this.pluginCall.resolve(this.programGuideList);
            } else {
                String body = responseBody.string();
                response.close();
                this.programGuideList.put("value", body);
                this.pluginCall.resolve(this.programGuideList);
            }
        }
    }
}
