package com.tm.face.http.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the envelope: data goes to onResult when code is 200, anything else to onError; onOver
 * follows either way.
 */
public abstract class HttpLibObserver<T> implements Observer<HttpLibResultModel<T>> {

    protected abstract void onResult(T data);

    protected abstract void onError(String errorCode, String msg);

    protected abstract void onOver();

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpLibResultModel<T> model) {
        if (model.code == 200) {
            onResult(model.data);
        } else {
            onError(String.valueOf(model.code), model.msg);
        }
        onOver();
    }

    @Override
    public void onError(Throwable e) {
        onError("-1", e.getMessage());
        onOver();
    }

    @Override
    public void onComplete() {
    }
}
