package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

/** Looks up panic button registrations on the server ({"total":n,"rows":[...]}). */
public interface ButtonActionService {

    /** The buttons registered to a phone (ip with scheme). */
    void getActionByImei(ServiceFinishedListener listener, String ip, int port, String imei, String extra);

    /** The registrations of a button. */
    void getButtonAssociation(ServiceFinishedListener listener, String ip, int port, String buttonUuid, String extra);
}
