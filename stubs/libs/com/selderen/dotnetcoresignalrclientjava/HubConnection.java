// Stand-in for the .NET Core SignalR Java client (not served by any registry): the hub connection interface.
package com.selderen.dotnetcoresignalrclientjava;

public interface HubConnection {
    void connect();

    void disconnect();

    void invoke(String target, Object... args);

    void addListener(HubConnectionListener listener);

    void removeListener(HubConnectionListener listener);

    void subscribeToEvent(String target, HubEventListener listener);

    void unSubscribeFromEvent(String target, HubEventListener listener);
}
