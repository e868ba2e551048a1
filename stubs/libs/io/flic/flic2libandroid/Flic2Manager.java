// Stand-in for the Flic 2 device SDK (not served by any registry): one in-memory stand-in button.
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Flic2Manager {
    private static Flic2Manager instance;

    private final Handler handler;
    /**
     * Kept only in memory, so a new process starts with no paired button, unlike the Flic 2 SDK,
     * which keeps pairings across restarts.
     */
    private final List<Flic2Button> buttons = new ArrayList<>();
    private int scanId;

    private Flic2Manager(Handler handler) {
        this.handler = handler;
    }

    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (instance == null) instance = new Flic2Manager(handler);
        return instance;
    }

    public static synchronized Flic2Manager getInstance() {
        if (instance == null) throw new IllegalStateException("Flic2Manager not initialized");
        return instance;
    }

    /**
     * Scans no radio: it makes up a new button at once, or, once one is paired, reports that one
     * again and ends without a new one.
     */
    public void startScan(Flic2ScanCallback callback) {
        final int id = ++scanId;
        if (!buttons.isEmpty()) {
            final Flic2Button paired = buttons.get(0);
            handler.post(() -> {
                if (id == scanId) callback.onDiscoveredAlreadyPairedButton(paired);
            });
            handler.post(() -> {
                if (id == scanId) callback.onComplete(Flic2ScanCallback.RESULT_FAILED_NO_NEW_BUTTONS_FOUND, 0, null);
            });
            return;
        }
        long t = System.currentTimeMillis();
        String uuid = String.format("%032x", t);
        String bdAddr = String.format("80:E4:DA:%02X:%02X:%02X", (t >> 16) & 0xff, (t >> 8) & 0xff, t & 0xff);
        final Flic2Button button = new Flic2Button(uuid, "F2-" + uuid.substring(26), handler);
        handler.post(() -> {
            if (id == scanId) callback.onDiscovered(bdAddr);
        });
        handler.post(() -> {
            if (id == scanId) callback.onConnected();
        });
        handler.post(() -> {
            if (id != scanId) return;
            scanId++;
            buttons.add(button);
            button.connect();
            callback.onComplete(Flic2ScanCallback.RESULT_SUCCESS, 0, button);
        });
    }

    public void stopScan() {
        scanId++;
    }

    public List<Flic2Button> getButtons() {
        return new ArrayList<>(buttons);
    }

    public void forgetButton(Flic2Button button) {
        button.disconnectOrAbortPendingConnection();
        buttons.remove(button);
    }
}
