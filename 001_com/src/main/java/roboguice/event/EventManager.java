/*
 * Records the observer methods of registered objects and dispatches fired events to them.
 * registerObserver scans the object's class and its superclasses for methods whose first parameter
 * carries EventObserves, and keeps the owner, the method and the requested thread. fire copies the
 * list under the lock and then, outside it, calls each observer whose parameter type accepts the
 * event and whose owner the event's couldTransmitTo allows. A UI observer reached from a thread
 * other than the main one is posted to the main looper instead of being called at once.
 */
package roboguice.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the observer methods registered with it, those whose first parameter carries
 * {@link EventObserves}, with each event fired that their parameter type takes.
 */
public class EventManager {

    private static class Observer {
        final Object owner;
        final Method method;
        final EventThread thread;

        Observer(Object owner, Method method, EventThread thread) {
            this.owner = owner;
            this.method = method;
            this.thread = thread;
        }
    }

    private final List<Observer> observers = new ArrayList<Observer>();
    /**
     * Bound to the main looper whichever thread creates the manager, so posted calls always run on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public synchronized void registerObserver(Object owner) {
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation[][] annotations = method.getParameterAnnotations();
                // Methods without parameters have an empty annotation array and are skipped.
                if (annotations.length == 0) {
                    continue;
                }
                // Only the first parameter's annotations count, and the event is passed as the
                // single argument. Registering the same owner again adds its methods again, so
                // each event would reach them twice.
                for (Annotation annotation : annotations[0]) {
                    if (annotation instanceof EventObserves) {
                        method.setAccessible(true);
                        observers.add(new Observer(owner, method, ((EventObserves) annotation).value()));
                    }
                }
            }
        }
    }

    public synchronized void unregisterObserver(Object owner) {
        // Walks backwards so that removing an index does not skip the entry after it. Owners are
        // matched by identity, not equals.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).owner == owner) {
                observers.remove(i);
            }
        }
    }

    public void fire(final Event event) {
        List<Observer> targets;
        synchronized (this) {
            // The copy lets observers register or unregister while an event is being dispatched,
            // and the lock is not held while observer code runs.
            targets = new ArrayList<Observer>(observers);
        }
        for (final Observer observer : targets) {
            if (!observer.method.getParameterTypes()[0].isInstance(event)
                    || !event.couldTransmitTo(observer.owner, observer.method)) {
                continue;
            }
            // For example, a Ping fired on a worker thread runs a CURRENT observer at once on that
            // thread, while a UI observer waits until the main looper runs. Fired on the main
            // thread, both run at once, in registration order.
            if (observer.thread == EventThread.UI && Looper.myLooper() != Looper.getMainLooper()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(observer, event);
                    }
                });
            } else {
                invoke(observer, event);
            }
        }
    }

    private void invoke(Observer observer, Event event) {
        try {
            observer.method.invoke(observer.owner, event);
        } catch (Exception e) {
            // Reflection errors, including an exception thrown by the observer itself, leave fire
            // unchecked. A call that was posted to the UI thread throws on the main thread
            // instead.
            throw new RuntimeException(e);
        }
    }
}
