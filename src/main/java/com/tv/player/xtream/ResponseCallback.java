/*
 * Turns an OkHttp response into the resolution of a pending plugin call. The outcome is stored as
 * a string under the value key of the result object that the caller supplies.
 */
package com.tv.player.xtream;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

class ResponseCallback implements Callback {
    final JSObject result;
    final PluginCall pluginCall;

    ResponseCallback(JSObject result, PluginCall pluginCall) {
        this.result = result;
        this.pluginCall = pluginCall;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure with no response still resolves rather than rejects, and the value
        // is a JSON string whose ipBanned flag is true.
        result.put("value", "{\"ipBanned\":true}");
        pluginCall.resolve(result);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful()) {
                String responseBody = body.string();
                response.close();
                result.put(
                        "value", responseBody
                );
                pluginCall.resolve(result);
                return;
            }
            // A non-2xx status resolves with an empty JSON object string instead of the body.
            result.put(
                    "value", "{}"
            );
            pluginCall.resolve(result);
        }
    }
}
