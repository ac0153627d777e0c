package common;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The app's shared OkHttp client. setLoggingEnabled switches its request/response logging
 * (basic level) on or off.
 */
public class HttpClient {
    private static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(logging).build();
        }
        return client;
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging.setLevel(enabled ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);
    }
}
