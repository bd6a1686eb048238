package de.ralberio.widget.receiver;

import unnamed.AppWidget;
import unnamed.AppWidgetReceiver;

/**
 * A {@link AppWidgetReceiver} for Widget responsibility on the overview
 */
public final class AppWidgetOverviewReceiver extends AppWidgetReceiver {

    /**
     * {@link AppWidget}
     */
    public final AppWidget widget = new AppWidget(1);

    /**
     * {@inheritDoc}
     */
    @Override
    public final AppWidget getWidget() {
        // Returns the same field on every call; this receiver uses 1, distinct from detail's 0 and
        // today's 2.
        return this.widget;
    }
}
