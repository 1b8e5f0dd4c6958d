/*
 * Lets injection code treat platform and support fragments alike through the f interface, with one
 * implementation per Fragment class. When the class loads, it checks the class path for each
 * Fragment class. The accessor for a missing class is null, so callers must check hasNative or
 * hasSupport before using nativeFrag or supportFrag, as RoboInjector does.
 */
package roboguice.fragment;

import android.app.Activity;
import android.view.View;

/**
 * Reaches the platform's and the support library's fragments alike, for those on the class path.
 */
public class FragmentUtil {

    public interface f<fragType, activityType> {
        Class<?> fragmentType();

        Activity getActivity(fragType fragment);

        Object getParentFragment(fragType fragment);

        View getView(fragType fragment);
    }

    public static final boolean hasNative = exists("android.app.Fragment");
    public static final boolean hasSupport = exists("android.support.v4.app.Fragment");

    /**
     * Each implementation is created only when its Fragment class was found, so loading this class
     * does not fail when one library is absent.
     */
    public static final f<Object, Object> nativeFrag = hasNative ? new NativeFragment() : null;
    public static final f<Object, Object> supportFrag = hasSupport ? new SupportFragment() : null;

    private static boolean exists(String className) {
        try {
            // Catches Throwable rather than only ClassNotFoundException, so a class that fails to
            // link also counts as absent.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static class NativeFragment implements f<Object, Object> {
        @Override
        public Class<?> fragmentType() {
            return android.app.Fragment.class;
        }

        @Override
        public Activity getActivity(Object fragment) {
            // Casts without checking; callers test fragmentType().isInstance on the object first.
            return ((android.app.Fragment) fragment).getActivity();
        }

        @Override
        public Object getParentFragment(Object fragment) {
            return ((android.app.Fragment) fragment).getParentFragment();
        }

        @Override
        public View getView(Object fragment) {
            return ((android.app.Fragment) fragment).getView();
        }
    }

    /** The support library's Fragment has no parent fragment. */
    private static class SupportFragment implements f<Object, Object> {
        @Override
        public Class<?> fragmentType() {
            return android.support.v4.app.Fragment.class;
        }

        @Override
        public Activity getActivity(Object fragment) {
            return ((android.support.v4.app.Fragment) fragment).getActivity();
        }

        @Override
        public Object getParentFragment(Object fragment) {
            // Always null, so any lookup of a parent through this accessor falls back to the
            // activity.
            return null;
        }

        @Override
        public View getView(Object fragment) {
            return ((android.support.v4.app.Fragment) fragment).getView();
        }
    }
}
