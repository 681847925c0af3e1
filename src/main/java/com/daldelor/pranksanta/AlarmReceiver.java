/*
 * Hands the scheduled broadcast to the incoming-call screen, passing every extra through
 * unchanged.
 */
package com.daldelor.pranksanta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that CreateFakeCallActivity sets and opens the incoming call with its extras.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent incoming = new Intent(context, IncomingCallActivity.class);
        incoming.putExtras(intent);
        // Starting an activity from a receiver's context needs a new task.
        incoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(incoming);
    }
}
