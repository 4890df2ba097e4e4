/*
 * Base for lazily built view units. getView2 calls createView only while view is null, and
 * createView is expected to assign view. loadData is left to subclasses to fill the view.
 * WeakHandler forwards messages to handleMessage2 only while the BaseView is still reachable, and
 * unregister cancels requests tagged with this object.
 */
package com.jalsaza.universitypie.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalsaza.universitypie.utils.RequestManager;

import java.lang.ref.WeakReference;

public abstract class BaseView {

    protected String className = getClass().getSimpleName();


    protected Context context;

    public View view;


    public BaseView(Context context) {
        this.context = context;
    }

    public abstract void createView();

    public void handleMessage2(Message msg) {

    }

    public static class WeakHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the BaseView alive.
         */
        WeakReference<BaseView> ref;

        public WeakHandler(BaseView object) {
            ref = new WeakReference<BaseView>(object);
        }

        @Override
        public void handleMessage(Message msg) {

            BaseView object = ref.get();

            if (object != null) {
                object.handleMessage2(msg);
            }
        }

    }

    public View getView2() {

        // If createView leaves view null, it runs again on the next call.
        if (view == null) {
            createView();
        }

        return view;
    }

    public abstract void loadData();


    public int position;

    public void unregister() {
        RequestManager.getInstance().cancelAll(this);
    }
}
