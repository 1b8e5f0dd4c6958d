/*
 * Keeps one RoboInjector per Context, created on the first request and returned on every later
 * one. Contexts are held as weak keys, and the synchronized lookup keeps two threads from creating
 * two injectors for one context.
 */
package roboguice;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

import roboguice.inject.RoboInjector;

/**
 * Hands out one injector per context.
 */
public class RoboGuice {

    private static final Map<Context, RoboInjector> injectors = new WeakHashMap<Context, RoboInjector>();

    public static synchronized RoboInjector getInjector(Context context) {
        RoboInjector injector = injectors.get(context);
        if (injector == null) {
            injector = new RoboInjector(context);
            injectors.put(context, injector);
        }
        return injector;
    }
}
