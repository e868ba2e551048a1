// Stand-in for the .NET Core SignalR Java client (not served by any registry): callback for one hub event target.
package com.selderen.dotnetcoresignalrclientjava;

public interface HubEventListener {
    void onEventMessage(HubMessage message);
}
