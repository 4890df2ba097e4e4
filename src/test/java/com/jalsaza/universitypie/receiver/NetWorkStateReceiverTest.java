/*
 * Checks that the connectivity receiver posts the String event net on the default EventBus only
 * when the network returns after being lost, and not on every connectivity broadcast. The test
 * subscribes itself through onEvent and collects what arrives. Each broadcast is followed by a
 * main-looper idle, so the receiver has run before the count is checked.
 */
package com.jalsaza.universitypie.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    /**
     * Strings received from the bus; EventBus calls onEvent(String) once for each String posted
     * while this instance is registered.
     */
    private final List<String> events = new ArrayList<>();

    public void onEvent(String event) {
        events.add(event);
    }

    private static void broadcast(Context app, Intent change) {
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so unregistering keeps this instance
        // from receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void comingBackOnlineAsksScreensToReload() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Sent once before subscribing, so whatever the receiver posts on its first broadcast is
        // not counted.
        broadcast(app, change);
        EventBus.getDefault().register(this);

        broadcast(app, change);
        assertEquals(0, events.size());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(app, change);
        assertEquals(0, events.size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the original network after it was null is the only change that posts net; a
        // further broadcast while still connected adds nothing.
        broadcast(app, change);
        assertEquals(1, events.size());
        assertEquals("net", events.get(0));
        broadcast(app, change);
        assertEquals(1, events.size());
    }
}
