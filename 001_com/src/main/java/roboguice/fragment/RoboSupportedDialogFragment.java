/*
 * A support-library DialogFragment base class that wires RoboGuice injection and observer removal
 * into the fragment lifecycle. onCreate injects members that don't need views, and onCreateView
 * takes the layout from FragmentHelper. onViewCreated injects view members once the view exists.
 * onDestroy unregisters the fragment from the event manager and the notification center.
 */
package roboguice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

/**
 * support
 *
 */
public abstract class RoboSupportedDialogFragment extends DialogFragment {
    protected EventManager eventManager;
    protected NotificationCenter notificationCenter;
    private RoboInjector injector;
    private FragmentHelper fragmentHelper;
    public RoboSupportedDialogFragment(){
        // The helper is built in the constructor so it is ready for onAttach, which the framework
        // calls before onCreate.
        this.fragmentHelper = new FragmentHelper(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injector = RoboGuice.getInjector(getActivity());
        injector.injectMembersWithoutViews(this);
        eventManager =  injector.getInstance(EventManager.class);
        notificationCenter = injector.getInstance(NotificationCenter.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentHelper.bindFragmentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return fragmentHelper.createView(inflater, container);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // injector was set in onCreate, which the framework runs before onViewCreated.
        injector.injectViewMembers(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }
}
