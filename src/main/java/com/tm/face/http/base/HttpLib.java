package com.tm.face.http.base;

/**
 * Base of Http: holds the Retrofit service that HttpManager.init builds.
 */
public class HttpLib {
    protected static Object httpApi;
}
