/*
 * Receives SMS broadcasts and joins the parts of each message into one text. It passes that text
 * and its sender to the listener when the sender matches the configured number. The number can be
 * given at construction or changed later with setSmsNumber. Nothing is delivered until
 * setSmsListener has been called.
 */
package com.evberex.yuk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the listener the text of each incoming SMS from the given number (any number when
 * it is null). Numbers match when one ends with the other, so "+98912..." matches "0912..." by its
 * tail.
 */
public class SMSReceiver extends BroadcastReceiver {
    private String smsNumber;
    private SMSListener smsListener;

    public SMSReceiver(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Returns before reading any part when no listener is set, so messages that arrive before
        // setSmsListener are dropped.
        if (messages == null || smsListener == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        String sender = null;
        for (SmsMessage message : messages) {
            if (message == null) {
                continue;
            }
            // A long SMS comes as several parts in one broadcast. Their bodies are joined in
            // order, and the sender kept is that of the last non-null part.
            sender = message.getOriginatingAddress();
            body.append(message.getMessageBody());
        }
        if (sender == null || !isFromSmsNumber(sender)) {
            return;
        }
        smsListener.onSMSReceived(sender, body.toString());
    }

    private boolean isFromSmsNumber(String sender) {
        if (smsNumber == null) {
            return true;
        }
        String from = trimPrefix(sender);
        String expected = trimPrefix(smsNumber);
        // The tail test works either way: "+98 912 345" trims to "98912345" and "0912345" trims to
        // "912345", which the first ends with. If trimming leaves the expected number empty, every
        // sender matches.
        return from.endsWith(expected) || expected.endsWith(from);
    }

    // Drops spaces and the leading '+' and zeros.
    private static String trimPrefix(String number) {
        String trimmed = number.replace(" ", "");
        while (trimmed.startsWith("+") || trimmed.startsWith("0")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }

    public void setSmsListener(SMSListener smsListener) {
        this.smsListener = smsListener;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public interface SMSListener {
        void onSMSReceived(String number, String text);
    }
}
