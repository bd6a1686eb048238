/*
 * Widget action that updates the clicked widget's state with a cancel task and ignores its
 * parameters. It follows the suspend-call convention: if the update suspends, the
 * COROUTINE_SUSPENDED marker is returned so the caller resumes later, and otherwise Unit is
 * returned.
 */
package de.ralberio.widget;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import unnamed.ActionHandler;
import unnamed.ActionParams;
import unnamed.CancelTask;
import unnamed.WidgetId;
import unnamed.WidgetStateActions;

public final class CancelAction implements ActionHandler {

    public CancelAction() { }

    @Override
    public Object onAction(Context context, WidgetId glanceId, ActionParams parameters, Continuation<? super Unit> continuation) {
        if (WidgetStateActions.updateState(context, glanceId, new CancelTask(2, null, 0), continuation) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }

        return Unit.INSTANCE;
    }
}
