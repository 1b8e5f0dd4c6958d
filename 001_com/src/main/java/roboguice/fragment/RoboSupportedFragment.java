/*
 * A support-library Fragment base class that ties RoboGuice injection to the lifecycle. onAttach
 * binds callback fields, and onCreate injects non-view members and fetches the event manager and
 * notification center. onCreateView inflates the ContentView layout, and onViewCreated injects
 * view members. onDestroy unregisters the fragment from both.
 */
package roboguice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

public abstract class RoboSupportedFragment extends Fragment {
    protected EventManager eventManager;
    protected NotificationCenter notificationCenter;
    private RoboInjector injector;
    private FragmentHelper fragmentHelper;
    
    public RoboSupportedFragment(){
        this.fragmentHelper = new FragmentHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is usable here because onAttach has already run.
        injector = RoboGuice.getInjector(this.getActivity());
        injector.injectMembersWithoutViews(this);
        eventManager = injector.getInstance(EventManager.class);
        notificationCenter = injector.getInstance(NotificationCenter.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Callback fields are filled on attach, before onCreate and before any view exists.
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
        // Views can only be injected here, once onCreateView has returned the inflated layout.
        injector.injectViewMembers(this, savedInstanceState);
    }
    
    /** If you override this method, remember to call super().onDestroy() at the end!! */
    @Override
    public void onDestroy() {
        super.onDestroy();

        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }
}
