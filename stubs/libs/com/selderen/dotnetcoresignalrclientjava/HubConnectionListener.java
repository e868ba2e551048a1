// Stand-in for the .NET Core SignalR Java client (not served by any registry): connection state and message callbacks.
package com.selderen.dotnetcoresignalrclientjava;

public interface HubConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(HubMessage message);

    void onError(Exception exception);
}
