// Stand-in for the Flic (first generation) device SDK (not served by any registry).
package io.flic.poiclib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {
    private final String buttonUuid;
    private final String name;
    private final List<FlicButtonAdapter> listeners = new CopyOnWriteArrayList<>();
    private boolean connected;

    FlicButton(String buttonUuid, String name) {
        this.buttonUuid = buttonUuid;
        this.name = name;
    }

    public String getButtonUuid() {
        return buttonUuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Only sets a flag, with no Bluetooth link, and nothing here calls the listeners, so no click
     * is ever reported.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void addEventListener(FlicButtonAdapter listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(FlicButtonAdapter listener) {
        listeners.remove(listener);
    }
}
