/*
 * Holds in-memory state that RenvaTroApplication fills from SharedPreferences when it builds a new
 * instance, and updates on each login. The alarm settings, PIN, device id and inbox user id have
 * package-private setters, so only the application package changes them. setPushToken is the only
 * setter that writes through to storage, while restorePushToken just sets the field. Unread
 * counters, polls and load flags live only in memory and go back to their defaults whenever the
 * application replaces this object, as clearData does.
 */
package com.renvatro.android.smartpanicsNG.application;

import com.renvatro.android.smartpanicsNG.domain.GeocercaDealer;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;

/**
 * Run-time state of the app: the user's PIN and alarm settings (timer in ms), the device id, the
 * chat user id, unread counters and what has been loaded since the last login.
 */
public class GlobalData {
    /**
     * Starts as an empty string rather than null; the application restores it from storage with
     * the same default.
     */
    private String pin = "";
    /**
     * Milliseconds; the application defaults it to 10000 when nothing is stored.
     */
    private int timer;
    private int background;
    private int sound;
    private int sosOnPowerButton;
    private int repeatSound;
    private String imei;
    private String userIdInboxMessage;
    private String pushToken;
    private int inboxUnreadMessages;
    private PollsEntity pollsEntity;
    private boolean modulesLoaded;
    private boolean mailsLoaded;
    private boolean geofencesLoaded;
    /**
     * Created once per instance; applyLogin replaces its coordinates rather than the object, so
     * anyone holding this reference sees the new geofence.
     */
    private final GeocercaDealer geocercaDealer = new GeocercaDealer();

    public String getPin() {
        return pin;
    }

    void setPin(String pin) {
        this.pin = pin;
    }

    public int getTimer() {
        return timer;
    }

    void setTimer(int timer) {
        this.timer = timer;
    }

    public int getBackground() {
        return background;
    }

    void setBackground(int background) {
        this.background = background;
    }

    public int getSound() {
        return sound;
    }

    void setSound(int sound) {
        this.sound = sound;
    }

    public int getSosOnPowerButton() {
        return sosOnPowerButton;
    }

    void setSosOnPowerButton(int sosOnPowerButton) {
        this.sosOnPowerButton = sosOnPowerButton;
    }

    public int getRepeatSound() {
        return repeatSound;
    }

    void setRepeatSound(int repeatSound) {
        this.repeatSound = repeatSound;
    }

    public String getImei() {
        return imei;
    }

    void setImei(String imei) {
        this.imei = imei;
    }

    public String getUserIdInboxMessage() {
        return userIdInboxMessage;
    }

    void setUserIdInboxMessage(String userIdInboxMessage) {
        this.userIdInboxMessage = userIdInboxMessage;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Persists through the application instance, so this needs RenvaTroApplication.onCreate to
     * have run first.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        RenvaTroApplication.getAppContext().savePushToken(pushToken);
    }

    /**
     * Sets the field without saving it, for a token that was just read from storage.
     */
    void restorePushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getInboxUnreadMessages() {
        return inboxUnreadMessages;
    }

    public void setInboxUnreadMessages(int inboxUnreadMessages) {
        this.inboxUnreadMessages = inboxUnreadMessages;
    }

    public PollsEntity getPollsEntity() {
        return pollsEntity;
    }

    public void setPollsEntity(PollsEntity pollsEntity) {
        this.pollsEntity = pollsEntity;
    }

    public void setModulesLoaded(boolean modulesLoaded) {
        this.modulesLoaded = modulesLoaded;
    }

    public void setMailsLoaded(boolean mailsLoaded) {
        this.mailsLoaded = mailsLoaded;
    }

    public void setGeofencesLoaded(boolean geofencesLoaded) {
        this.geofencesLoaded = geofencesLoaded;
    }

    public GeocercaDealer getGeocercaDealer() {
        return geocercaDealer;
    }
}
