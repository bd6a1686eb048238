/*
 * Launches a background task on the IO dispatcher for any broadcast and returns at once without
 * reading the context or the intent. A new scope is created on each call, so nothing here keeps or
 * cancels the task.
 */
package de.ralberio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import unnamed.ReceiverTask;

public final class PinnedShortcutReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReceiverTask(2, null, 4));
    }
}
