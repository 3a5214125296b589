/*
 * Holds the provider choices and a helper that sends one plain text SMS.
 */
package com.melveria.rechargeinsaudinetworks;

import android.telephony.SmsManager;

/**
 * What the screens share: the providers to choose from, and sending an SMS.
 */
public class Shared {

    public enum ServiceProviders {
        STC, Mobily, Zain
    }

    /**
     * Sends the message as one SMS through the default SmsManager; this needs the SEND_SMS
     * permission.
     */
    public static void sendSMS(String to, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // A null service centre uses the default one; null intents ask for no sent or delivery
        // report.
        smsManager.sendTextMessage(to, null, message, null, null);
    }
}
