package de.ralberio.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.ralberio.MainActivity;
import de.ralberio.R;
import de.ralberio.WeatherApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.ActionHandler;
import unnamed.ActionParams;
import unnamed.ParamKey;
import unnamed.ResourceStrings;
import unnamed.WidgetId;

public final class OpenAppAction implements ActionHandler {

    public OpenAppAction() { }

    @Override
    public Object onAction(Context context, WidgetId glanceId, ActionParams parameters, Continuation<? super Unit> continuation) {
        ParamKey iOpenApp = new ParamKey("location");

        // May be null when the parameter is absent. String concatenation then puts the text "null"
        // into the link.
        String location = (String) parameters.map.get(iOpenApp);

        // NEW_TASK is needed because the context here is not an activity.
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class)
                .setAction("android.intent.action.VIEW")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        WeatherApplication application = WeatherApplication.instance;
        Uri deepLink = Uri.parse(
                ResourceStrings.get(R.string.deeplink_scheme) + "://" + ResourceStrings.get(R.string.deeplink_host) + "/weather/overview/?location=" + location);

        Intent view = intent.setData(deepLink);
        view.getClass();
        context.startActivity(view);

        return Unit.INSTANCE;
    }
}
