package com.tm.face.http.base;

/**
 * The server's envelope: {"code":200,"msg":"...","data":...}.
 */
public class HttpLibResultModel<T> {
    public int code;
    public String msg;
    public T data;
}
