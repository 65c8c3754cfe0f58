/*
 * Sets up the single HTTP stack. init copies the builder's headers and sets HttpLib.httpApi, which
 * later calls go through. The shared headers map is read again for every request, so a header set
 * later through updateHeader reaches every request sent after it.
 */
package com.tm.face.http.base;

import android.content.Context;

import com.tm.face.http.HttpApi;
import com.tm.face.root.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client: every request carries the builder's headers, and requests for the
 * video host go to the video_url setting instead.
 */
public class HttpManager {
    private static final String VIDEO_HOST = "video.service.example";
    /**
     * Created eagerly, so get() always returns this one instance, even before init has run.
     */
    private static final HttpManager manager = new HttpManager();
    /**
     * Shared between updateHeader on the caller's thread and the interceptor on OkHttp's worker
     * threads, so both use it only under its own lock.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static HttpManager get() {
        return manager;
    }

    /**
     * Call this once before any request: until it runs, HttpLib.httpApi is not set. The release
     * flag picks which of the builder's two base URLs Retrofit uses.
     */
    public void init(Context context, HttpBuilder builder, boolean release) {
        headers.putAll(builder.headers);
        // Parsed once per init from the video_url setting. HttpUrl.get throws
        // IllegalArgumentException if the value is not a valid http or https URL.
        HttpUrl video = HttpUrl.get((String) AppConfig.getConfig().get("video_url"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().equals(VIDEO_HOST)) {
                url = url.newBuilder().scheme(video.scheme()).host(video.host()).port(video.port()).build();
            }
            Request.Builder next = request.newBuilder().url(url);
            // header() replaces any header of the same name, so these values win over one that
            // Retrofit or OkHttp would set, such as User-Agent.
            synchronized (headers) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    next.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(next.build());
        }).build();
        // Retrofit throws IllegalArgumentException if the chosen base URL does not end in "/".
        HttpLib.httpApi = new Retrofit.Builder()
                .baseUrl(release ? builder.baseUrl_release : builder.baseUrl_debug)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HttpApi.class);
    }

    /**
     * Takes effect from the next request on. A second call with the same key overwrites the value.
     * LoginActivity uses it to send "uid" after a login.
     */
    public void updateHeader(String key, String value) {
        synchronized (headers) {
            headers.put(key, value);
        }
    }

    /**
     * The values sent as headers on every request, and the two base URLs.
     */
    public static class HttpBuilder {
        /**
         * A LinkedHashMap keeps the order in which the setters were first called, and a repeated
         * setter keeps only its last value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String baseUrl_debug, baseUrl_release;

        public void setUa(String ua) {
            headers.put("User-Agent", ua);
        }

        public void setBaseUrl_debug(String url) {
            baseUrl_debug = url;
        }

        public void setBaseUrl_release(String url) {
            baseUrl_release = url;
        }

        public void setVersion(String version) {
            headers.put("version", version);
        }

        public void setMac(String mac) {
            headers.put("mac", mac);
        }

        public void setAndroidId(String androidId) {
            headers.put("androidId", androidId);
        }

        public void setIMei(String imei) {
            headers.put("imei", imei);
        }

        public void setOAid(String oaid) {
            headers.put("oaid", oaid);
        }

        public void setChannel(String channel) {
            headers.put("channel", channel);
        }

        public void setTag(String tag) {
            headers.put("tag", tag);
        }
    }
}
