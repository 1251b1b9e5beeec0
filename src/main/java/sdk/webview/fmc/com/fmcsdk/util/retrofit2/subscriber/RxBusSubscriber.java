/*
 * A base subscriber for RxBus events. It passes each event to receive, ignores completion, and
 * writes errors only to logcat.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Subscriber;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * RxBus的订阅者，子类只需实现receive
 */
public abstract class RxBusSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
        receive(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        XLog.i("RxBus:" + e.getMessage());
    }

    public abstract void receive(T data);
}
