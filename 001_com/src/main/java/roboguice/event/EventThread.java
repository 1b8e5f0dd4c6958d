package roboguice.event;

/**
 * Where an observer is called: on the UI thread, or on the thread that fires the event.
 */
public enum EventThread {
    UI,
    CURRENT
}
