// Stand-in for the Flic 2 device SDK (not served by any registry).
package io.flic.flic2libandroid;

public interface Flic2ScanCallback {
    int RESULT_SUCCESS = 0;
    int RESULT_FAILED_NO_NEW_BUTTONS_FOUND = 2;

    void onDiscoveredAlreadyPairedButton(Flic2Button button);

    void onDiscovered(String bdAddr);

    void onConnected();

    void onComplete(int result, int subCode, Flic2Button button);
}
