/*
 * Delivers call state changes to an EMCallManager on the given Looper's thread. Each message's
 * payload is unpacked into a state and an error, and both are passed to two manager calls in turn,
 * with debug logs around them.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.d.i;

import com.hyphenate.util.EMLog;

class StateChangeHandler extends Handler
{
    final EMCallManager callManager;
    
    StateChangeHandler(final EMCallManager manager, final Looper looper) {
        super(looper);
        this.callManager = manager;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        // msg.obj must be a non-null payload of this type, or the cast and field reads throw.
        final i p = (i)msg.obj;
        final EMCallStateChangeListener.CallState state = (EMCallStateChangeListener.CallState)p.a;
        final EMCallStateChangeListener.CallError error = (EMCallStateChangeListener.CallError)p.b;
        EMLog.d("EMCallManager", "stateChangeHandler handleMessage BEGIN ---- state:" + state);
        EMCallManager._access$100(this.callManager, state, error);
        this.callManager.handleCallStateChange(state, error);
        EMLog.d("EMCallManager", "stateChangeHandler handleMessage  END  ----");
    }
}
