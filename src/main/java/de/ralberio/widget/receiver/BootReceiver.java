package de.ralberio.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import unnamed.WidgetUpdateScheduler;

/**
 * Reacts to the device having finished booting.
 */
public final class BootReceiver extends BroadcastReceiver {

    /**
     * Only the boot-completed action leads to scheduling; any other action delivered here does
     * nothing at all.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {

        // check for right action
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            WidgetUpdateScheduler.schedule(context);
        }
    }
}
