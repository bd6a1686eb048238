package de.ralberio.widget;

import android.content.Context;

import unnamed.ActionHandler;
import unnamed.ActionParams;
import unnamed.BaseContinuation;
import unnamed.CancelTask;
import unnamed.ContinuationRef;
import unnamed.SuspendState;
import unnamed.UnitValue;
import unnamed.WidgetId;
import unnamed.WidgetStateActions;

/**
 * Widget action that runs CancelTask through a widget state update.
 */
public final class CancelAction implements ActionHandler {

    public CancelAction() { }

    @Override
    public Object onAction(Context context, WidgetId glanceId, ActionParams parameters, ContinuationRef continuation) {
        // If the update suspended, the marker must be returned unchanged so the caller resumes
        // later. Otherwise the update has finished and Unit is returned.
        if (WidgetStateActions.updateState(context, glanceId, new CancelTask(2, null, 0), (BaseContinuation) continuation) == SuspendState.COROUTINE_SUSPENDED) {
            return SuspendState.COROUTINE_SUSPENDED;
        }

        return UnitValue.INSTANCE;
    }
}
