package roboguice.notification;

import roboguice.event.EventManager;

/**
 * The application-wide event manager: observers registered from any activity get its events.
 */
public class NotificationCenter extends EventManager {

    private static NotificationCenter instance;

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }
}
