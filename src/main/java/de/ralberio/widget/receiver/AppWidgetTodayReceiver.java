package de.ralberio.widget.receiver;

import unnamed.AppWidget;
import unnamed.AppWidgetReceiver;

/**
 * A {@link AppWidgetReceiver} for Widget responsibility on the today
 */
public final class AppWidgetTodayReceiver extends AppWidgetReceiver {

    /**
     * {@link AppWidget}
     */
    public final AppWidget widget = new AppWidget(2);

    /**
     * {@inheritDoc}
     */
    @Override
    public final AppWidget getWidget() {
        // Returns the same field on every call; this receiver uses 2, distinct from detail's 0 and
        // overview's 1.
        return this.widget;
    }
}
