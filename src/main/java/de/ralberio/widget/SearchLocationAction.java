/*
 * Widget click handler that opens MainActivity on the weather search deep link and carries the
 * widget id from the action parameters in the query string. FLAG_ACTIVITY_NEW_TASK lets the start
 * work from a context that is not an activity.
 */
package de.ralberio.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.ralberio.MainActivity;
import de.ralberio.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.ActionHandler;
import unnamed.ActionParams;
import unnamed.ParamKey;
import unnamed.ResourceStrings;
import unnamed.WidgetId;

public final class SearchLocationAction implements ActionHandler  {

    public SearchLocationAction() { }

    @Override
    public Object onAction(Context context, WidgetId glanceId, ActionParams parameters, Continuation<? super Unit> continuation) {
        ParamKey widgetIdKey = new ParamKey("widgetId");

        Integer widgetId = (Integer) parameters.map.get(widgetIdKey);

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri deepLink = Uri.parse(
                ResourceStrings.get(R.string.deeplink_scheme) + "://" + ResourceStrings.get(R.string.deeplink_host) + "/weather/search/?widgetId=" + widgetId);

        context.startActivity(intent.setData(deepLink));

        return Unit.INSTANCE;
    }
}
