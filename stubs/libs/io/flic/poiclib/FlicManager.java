// Stand-in for the Flic (first generation) device SDK (not served by any registry): finds no button of its kind.
package io.flic.poiclib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FlicManager {
    private static FlicManager manager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never filled here, so getKnownButtons is always empty; the SDK lists the buttons paired
     * earlier.
     */
    private final List<FlicButton> knownButtons = new ArrayList<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard(handler);

    private FlicManager() {
    }

    public static synchronized void init(Context context) {
        if (manager == null) manager = new FlicManager();
    }

    public static synchronized FlicManager getManager() {
        if (manager == null) throw new IllegalStateException("FlicManager not initialized");
        return manager;
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }

    public void stopScan() {
        scanWizard.cancel();
    }

    public List<FlicButton> getKnownButtons() {
        return new ArrayList<>(knownButtons);
    }

    public void disconnectAll() {
        for (FlicButton button : knownButtons) button.disconnect();
    }

    public void forgetButton(FlicButton button) {
        button.disconnect();
        knownButtons.remove(button);
    }
}
