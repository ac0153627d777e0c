package bus;

import com.google.common.eventbus.EventBus;

/**
 * Holds the app's one event bus (Guava), shared by the plugins, the services and the recording and download
 * managers. Guava dispatches by the event's class on the posting thread and accepts registered objects that have
 * no {@code @Subscribe} method, which the managers rely on.
 */
public final class EventBusHolder {
    private static final EventBus INSTANCE = new EventBus();

    private EventBusHolder() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
