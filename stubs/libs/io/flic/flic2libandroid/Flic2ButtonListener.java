// Stand-in for the Flic 2 device SDK (not served by any registry).
package io.flic.flic2libandroid;

public abstract class Flic2ButtonListener {
    public abstract void onButtonSingleOrDoubleClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                                           long timestamp, boolean isSingleClick, boolean isDoubleClick,
                                                           boolean isHold);
}
