/*
 * An Rx Subscriber that forwards each onNext, onError and onCompleted call unchanged to a
 * ResponseHandler built from the caller's CustomHandler and view, so response handling is kept in
 * that handler.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Subscriber;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 所有接口请求的订阅者，结果交给ResponseHandler处理
 */
public class BaseSubscriber<T> extends Subscriber<T> {
    private ResponseHandler<T> responseHandler;

    public BaseSubscriber(ResponseHandler.CustomHandler<T> handler, BaseView view) {
        responseHandler = new ResponseHandler<T>(handler, view);
    }

    @Override
    public void onCompleted() {
        responseHandler.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        responseHandler.onError(e);
    }

    @Override
    public void onNext(T t) {
        responseHandler.onNext(t);
    }
}
