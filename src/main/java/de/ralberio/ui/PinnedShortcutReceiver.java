package de.ralberio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CoroutineScopes;
import unnamed.Coroutines;
import unnamed.DispatcherProvider;
import unnamed.ReceiverTask;

/**
 * Starts the work on a new IO scope and returns at once. The context and intent are not passed to
 * the task.
 */
public final class PinnedShortcutReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Coroutines.launch(CoroutineScopes.create(DispatcherProvider.io()), null, null, new ReceiverTask(2, null, 4), 3);
    }
}
