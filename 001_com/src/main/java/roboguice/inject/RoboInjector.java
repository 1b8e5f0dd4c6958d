/*
 * Performs injection for the objects of one context. getInstance resolves a type to the context
 * itself, to this injector's EventManager, to the shared NotificationCenter, or to a newly built
 * object. injectMembersWithoutViews fills @Inject fields through getInstance, which recurses into
 * new objects, and then registers the instance's observer methods with both managers.
 * injectViewMembers is a separate, later step, run once a view hierarchy exists, that fills
 * @InjectView fields from a fragment's view or from the activity.
 */
package roboguice.inject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import javax.inject.Inject;

import roboguice.event.EventManager;
import roboguice.fragment.FragmentUtil;
import roboguice.inject.annotation.InjectView;
import roboguice.notification.NotificationCenter;

/**
 * Injects the members of the objects of one context: {@link Inject} fields, {@link InjectView}
 * fields, and the registration of their observer methods.
 */
public class RoboInjector {

    private final Context context;
    /**
     * One EventManager per injector, so its events reach only observers of this context; the
     * NotificationCenter spans all contexts.
     */
    private final EventManager eventManager = new EventManager();

    public RoboInjector(Context context) {
        this.context = context;
    }

    /**
     * The context itself, its EventManager, the NotificationCenter, or a new object of that class
     * with its own members injected.
     */
    @SuppressWarnings("unchecked")
    public <T> T getInstance(Class<T> type) {
        // Any type the context is an instance of, such as Context, Activity or an interface the
        // activity implements, resolves to the context itself. The tests rely on this for
        // Helper.context.
        if (type.isInstance(context)) {
            return (T) context;
        }
        if (type == EventManager.class) {
            return (T) eventManager;
        }
        if (type == NotificationCenter.class) {
            return (T) NotificationCenter.getInstance();
        }
        try {
            // Needs an accessible no-argument constructor. Each call builds a new object, so two
            // fields of the same type get separate instances.
            T instance = type.newInstance();
            injectMembersWithoutViews(instance);
            return instance;
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + type, e);
        }
    }

    public void injectMembersWithoutViews(Object instance) {
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    set(field, instance, getInstance(field.getType()));
                }
            }
        }
        eventManager.registerObserver(instance);
        NotificationCenter.getInstance().registerObserver(instance);
    }

    /**
     * Looks each view up in the fragment's view, or in the activity.
     */
    public void injectViewMembers(Object instance, Bundle savedInstanceState) {
        // Support fragments are tested first. A fragment whose view is still null, or any object
        // that is not a fragment, falls through to the activity lookup, which casts the instance
        // to Activity.
        View root = null;
        if (FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isInstance(instance)) {
            root = FragmentUtil.supportFrag.getView(instance);
        } else if (FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isInstance(instance)) {
            root = FragmentUtil.nativeFrag.getView(instance);
        }
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    // An id that is not found gives null, and that null is set into the field.
                    View view = root != null ? root.findViewById(injectView.value())
                            : ((Activity) instance).findViewById(injectView.value());
                    set(field, instance, view);
                }
            }
        }
    }

    private void set(Field field, Object instance, Object value) {
        try {
            field.setAccessible(true);
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
