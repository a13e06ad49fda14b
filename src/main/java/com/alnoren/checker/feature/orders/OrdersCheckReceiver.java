package com.alnoren.checker.feature.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.ActionTask;

/** The order-reminder alarm (request 5001): runs the order sync off the main thread. */
public final class OrdersCheckReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        new Thread(new ActionTask(context.getApplicationContext(), pendingResult, 16)).start();
    }
}
