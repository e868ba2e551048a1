// Stand-in for the Flic (first generation) device SDK (not served by any registry).
package io.flic.poiclib;

public abstract class FlicButtonAdapter {
    public abstract void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff,
                                                           boolean isSingleClick, boolean isDoubleClick, boolean isHold);
}
