// Stand-in for the Flic (first generation) device SDK (not served by any registry).
package io.flic.poiclib;

import android.os.Handler;

public class FlicScanWizard {
    static final int NO_BUTTONS_FOUND_DURING_SCAN = 2;
    private static final long SCAN_TIME_MS = 10000;

    private final Handler handler;
    private int scanId;

    FlicScanWizard(Handler handler) {
        this.handler = handler;
    }

    /**
     * Scans nothing: after ten seconds it only reports onFailed, unless cancelled first; the SDK
     * searches over Bluetooth.
     */
    public void start(Callback callback) {
        final int id = ++scanId;
        handler.postDelayed(() -> {
            if (id == scanId) {
                scanId++;
                callback.onFailed(this, NO_BUTTONS_FOUND_DURING_SCAN);
            }
        }, SCAN_TIME_MS);
    }

    void cancel() {
        scanId++;
    }

    public abstract static class Callback {
        public abstract void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode,
                                          int advertisementPacketMismatch);

        public abstract void onBLEConnected(FlicScanWizard wizard, String bdAddr);

        public abstract void onCompleted(FlicScanWizard wizard, FlicButton button);

        public abstract void onFailed(FlicScanWizard wizard, int result);
    }
}
