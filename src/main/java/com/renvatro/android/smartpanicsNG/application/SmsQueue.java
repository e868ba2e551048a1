package com.renvatro.android.smartpanicsNG.application;

import android.telephony.SmsManager;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Text messages waiting to be sent, one entry per recipient. A message that cannot be sent
 * (no SMS permission) stays queued for the next send.
 */
public class SmsQueue {
    private final ArrayDeque<String[]> pending = new ArrayDeque<>();

    public synchronized void addSms(List<String> numbers, String message, boolean sendNow) {
        for (String number : numbers) {
            pending.add(new String[]{number, message});
        }
        if (sendNow) send();
    }

    private void send() {
        SmsManager smsManager = SmsManager.getDefault();
        while (!pending.isEmpty()) {
            String[] sms = pending.peek();
            try {
                smsManager.sendMultipartTextMessage(sms[0], null, smsManager.divideMessage(sms[1]), null, null);
                pending.poll();
            } catch (SecurityException e) {
                new ReadWriteLog().writeOnLog("SMS not sent to " + sms[0] + ": " + e.getMessage());
                return;
            }
        }
    }
}
