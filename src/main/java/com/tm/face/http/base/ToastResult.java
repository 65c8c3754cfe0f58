/*
 * Serves as the usual callback for a request: the subclass writes only success. A failure shows
 * the message as a toast and ignores the code, and over does nothing.
 */
package com.tm.face.http.base;

import android.content.Context;

import com.tm.face.utils.ToastUtils;

/**
 * A request whose failure shows the server's message.
 */
public abstract class ToastResult<T> implements HttpLibResult<T> {
    private final Context context;

    public ToastResult(Context context) {
        this.context = context;
    }

    @Override
    public void err(String code, String msg) {
        // The message is shown as it arrives, whether it is the server's msg or the exception's
        // message for a transport failure.
        ToastUtils.show(context, msg);
    }

    @Override
    public void over() {
    }
}
