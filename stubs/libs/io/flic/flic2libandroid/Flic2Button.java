// Stand-in for the Flic 2 device SDK (not served by any registry): a button kept in memory.
package io.flic.flic2libandroid;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Flic2Button {
    private final String uuid;
    private final String name;
    private final Handler handler;
    private final List<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();
    private boolean connected;

    Flic2Button(String uuid, String name, Handler handler) {
        this.uuid = uuid;
        this.name = name;
        this.handler = handler;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Only sets a flag here, with no Bluetooth link; the Flic 2 SDK connects to the device itself.
     */
    public void connect() {
        connected = true;
    }

    public void disconnectOrAbortPendingConnection() {
        connected = false;
    }

    public void addListener(Flic2ButtonListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Flic2ButtonListener listener) {
        listeners.remove(listener);
    }

    /** The device's own event: the user presses the stand-in button once. */
    public void press() {
        if (!connected) return;
        long timestamp = System.currentTimeMillis();
        handler.post(() -> {
            for (Flic2ButtonListener l : listeners)
                l.onButtonSingleOrDoubleClickOrHold(this, false, true, timestamp, true, false, false);
        });
    }
}
