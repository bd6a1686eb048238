/*
 * Widget action that reads the location parameter and passes it, with the widget id, to
 * saveLocation. It returns the COROUTINE_SUSPENDED marker if that call suspends, and Unit
 * otherwise.
 */
package de.ralberio.widget;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import unnamed.ActionHandler;
import unnamed.ActionParams;
import unnamed.ParamKey;
import unnamed.WidgetId;
import unnamed.WidgetStateActions;

public final class SaveLocationAction implements ActionHandler {

    public SaveLocationAction() { }

    @Override
    public Object onAction(Context context, WidgetId glanceId, ActionParams parameters, Continuation<? super Unit> continuation) {
        ParamKey locationKey = new ParamKey("location");

        // A missing entry gives null, which is passed on unchanged; a value that is not a String
        // throws ClassCastException here.
        String location = (String) parameters.map.get(locationKey);

        if (WidgetStateActions.saveLocation(context, glanceId, location, continuation) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }

        return Unit.INSTANCE;
    }
}
