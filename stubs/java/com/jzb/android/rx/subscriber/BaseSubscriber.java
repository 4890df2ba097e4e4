// Stand-in for the partner library's BaseSubscriber (com.jzb.android.rx.subscriber): receives a request's answer.
package com.jzb.android.rx.subscriber;

public abstract class BaseSubscriber {

    public abstract void onNext(Object o);
}
