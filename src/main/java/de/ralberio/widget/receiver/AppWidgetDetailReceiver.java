package de.ralberio.widget.receiver;

import unnamed.AppWidget;
import unnamed.AppWidgetReceiver;

/**
 * A {@link AppWidgetReceiver} for Widget responsibility on the detail
 */
public final class AppWidgetDetailReceiver extends AppWidgetReceiver {

    /**
     * {@link AppWidget}
     */
    public final AppWidget widget = new AppWidget(0);

    /**
     * {@inheritDoc}
     */
    @Override
    public final AppWidget getWidget() {
        // Returns the same field on every call; this receiver uses 0, distinct from overview's 1
        // and today's 2.
        return this.widget;
    }
}
