package lk.ideahub.dapp.module.accounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import lk.ideahub.framework.android.common.Logger;

/**
 * Passes the text of each incoming SMS on to ValidateOtpActivity, which picks the OTP out of it.
 * A long SMS comes in several parts, so their bodies are joined in order.
 */
public class SmsOtpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Logger.log("I", "SmsOtpReceiver: SMS received");

        Intent otpIntent = new Intent("lk.ideahub.dapp.sms.otp.receive");
        otpIntent.setPackage(context.getPackageName());
        otpIntent.putExtra("bdl_dapp_sms_data", text.toString());
        context.sendBroadcast(otpIntent);
    }
}
