package com.tm.face.http.base;

/**
 * The caller's side of one request: success with the envelope's data, err with its code and
 * message (or "-1" on a transport failure), then over in both cases.
 */
public interface HttpLibResult<T> {
    void success(T data);

    void err(String code, String msg);

    void over();
}
