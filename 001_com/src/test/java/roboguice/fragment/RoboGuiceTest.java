/*
 * Checks the injection and event layers on activities built by Robolectric. HostActivity observes
 * each lifecycle event and two custom events, and records each name with the thread it ran on. The
 * fragments cover @Inject, @InjectView and FragmentCallback binding for support plain, list and
 * dialog fragments, and for nested platform fragments. Other tests fire events from a worker
 * thread, remove a fragment before an event, and use the application-wide NotificationCenter
 * across two activities.
 */
package roboguice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Event;
import roboguice.event.EventObserves;
import roboguice.event.EventThread;
import roboguice.inject.annotation.ContentView;
import roboguice.inject.annotation.InjectView;
import roboguice.notification.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class RoboGuiceTest {

    /**
     * Marker interface. HostActivity and PlatformParent implement it, so they can be bound as
     * callbacks and can receive CallbackEvent.
     */
    public interface Callback {
    }

    /** Reaches only observers that are Callbacks. */
    public static class CallbackEvent extends Event {
        @Override
        public Class<?>[] handler() {
            // As the tests show, only owners of these types are reached; PlainFragment is not a
            // Callback and gets no CallbackEvent.
            return new Class<?>[]{Callback.class};
        }
    }

    public static class Ping extends Event {
        @Override
        public Class<?>[] handler() {
            // With a null list, the tests show a Ping reaching every registered observer of its
            // type.
            return null;
        }
    }

    public static class HostActivity extends RoboActivity implements Callback {
        final List<String> events = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();

        /**
         * With no value, the observer runs on the UI thread, as the worker-thread test shows for
         * onPing.
         */
        void onPause(@EventObserves OnPauseEvent e) { record("pause"); }
        void onResume(@EventObserves OnResumeEvent e) { record("resume"); }
        void onStop(@EventObserves OnStopEvent e) { record("stop"); }
        void onRestart(@EventObserves OnRestartEvent e) { record("restart"); }
        void onNewIntent(@EventObserves OnNewIntentEvent e) { record("newIntent"); }
        void onContent(@EventObserves OnContentChangedEvent e) { record("content"); }
        void onCallback(@EventObserves CallbackEvent e) { record("callback"); }
        void onPing(@EventObserves Ping e) { record("ping"); }
        /**
         * CURRENT runs on the thread that fires, with no posting.
         */
        void onPingHere(@EventObserves(EventThread.CURRENT) Ping e) { record("ping-current"); }

        /**
         * Both lists grow together, so events.get(i) ran on threads.get(i).
         */
        private void record(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    /**
     * Built by getInstance through its no-argument constructor; its context field resolves to the
     * activity.
     */
    public static class Helper {
        @Inject
        Context context;
    }

    @ContentView(android.R.layout.simple_list_item_1)
    public static class PlainFragment extends RoboSupportedFragment {
        @Inject
        Helper helper;
        @InjectView(android.R.id.text1)
        TextView text;
        /**
         * Bound to the hosting activity here, which the assertions check.
         */
        @FragmentHelper.FragmentCallback
        Callback callback;
        final List<String> events = new ArrayList<String>();

        void onPause(@EventObserves OnPauseEvent e) { events.add("pause"); }
        void onCallback(@EventObserves CallbackEvent e) { events.add("callback"); }
    }

    @ContentView(android.R.layout.list_content)
    public static class ListFragment extends RoboSupportedListFragment {
        @InjectView(android.R.id.list)
        ListView list;
        @FragmentHelper.FragmentCallback
        Callback callback;
    }

    @ContentView(android.R.layout.simple_list_item_1)
    public static class DialogFragment extends RoboSupportedDialogFragment {
        @InjectView(android.R.id.text1)
        TextView text;
        @FragmentHelper.FragmentCallback
        Callback callback;
    }

    public static class PlatformChild extends android.app.Fragment {
        @FragmentHelper.FragmentCallback
        Callback callback;

        @Override
        public void onAttach(android.app.Activity activity) {
            super.onAttach(activity);
            // A platform fragment not derived from the Robo classes binds its callback by hand
            // once it is attached.
            new FragmentHelper(this).bindFragmentCallback();
        }
    }

    public static class PlatformParent extends android.app.Fragment implements Callback {
        final PlatformChild child = new PlatformChild();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the child during the parent's onCreate, so child.callback is set
            // before the test checks it.
            getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        }
    }

    private void add(HostActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // executePendingTransactions makes the add synchronous, so views and injection are done
        // when add returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void supportFragmentsGetViewMembersAndCallback() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PlainFragment plain = new PlainFragment();
        ListFragment list = new ListFragment();
        DialogFragment dialog = new DialogFragment();
        add(activity, plain);
        add(activity, list);
        // show commits the dialog's transaction, and the following executePendingTransactions runs
        // it.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();

        assertNotNull(plain.text);
        // The injected field is the very view that the fragment's own layout holds, not a copy.
        assertSame(plain.text, plain.getView().findViewById(android.R.id.text1));
        // Helper was built by getInstance, and its Context field resolved to the activity.
        assertSame(activity, plain.helper.context);
        assertSame(activity, plain.callback);
        assertNotNull(plain.eventManager);
        assertNotNull(plain.notificationCenter);

        assertSame(list.getListView(), list.list);
        assertSame(activity, list.callback);

        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(dialog.text);
        // The dialog fragment's view is reached through the dialog, whose content holds it.
        assertSame(dialog.text, dialog.getDialog().findViewById(android.R.id.text1));
        assertSame(activity, dialog.callback);
    }

    @Test
    public void platformFragmentCallbackPrefersParentFragment() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PlatformParent parent = new PlatformParent();
        PlatformChild direct = new PlatformChild();
        // In one transaction: the nested child finds its parent as the callback, while direct,
        // having no parent fragment, falls back to the activity.
        activity.getFragmentManager().beginTransaction().add(parent, "parent").add(direct, "direct").commitNow();

        assertSame(parent, parent.child.callback);
        assertSame(activity, direct.callback);
    }

    @Test
    public void lifecycleEventsReachActivityAndFragmentsOnUiThread() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        PlainFragment fragment = new PlainFragment();
        add(activity, fragment);
        // Cleared so that only the events from the steps below are counted.
        activity.events.clear();
        activity.threads.clear();

        // Each step calls the matching callback. start adds nothing, because RoboActivity fires no
        // event on start.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        // Called directly to fire OnContentChangedEvent, which is recorded as "content".
        activity.onContentChanged();

        assertEquals("[pause, stop, restart, resume, newIntent, content]", activity.events.toString());
        for (Thread thread : activity.threads) {
            // Every recorded event ran on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
        // Among these events the fragment observes only the pause.
        assertEquals("[pause]", fragment.events.toString());
    }

    @Test
    public void eventThreadAndHandlerDecideWhoGetsAnEvent() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        add(activity, fragment);
        activity.events.clear();
        activity.threads.clear();

        // The same EventManager the activity uses, because getInstance returns the injector's own.
        final roboguice.event.EventManager manager = RoboGuice.getInjector(activity).getInstance(roboguice.event.EventManager.class);
        Thread firing = new Thread(new Runnable() {
            @Override
            public void run() {
                manager.fire(new Ping());
            }
        });
        firing.start();
        // join waits for fire to return; by then the UI observers have only been posted.
        firing.join();
        // Only the CURRENT observer has run so far, and on the worker thread.
        assertEquals("[ping-current]", activity.events.toString());
        assertSame(firing, activity.threads.get(0));
        // Running the main looper's queue delivers the posted UI call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ping-current, ping]", activity.events.toString());

        // Fired on the main thread, so it is delivered at once. The fragment is not a Callback, so
        // it gets nothing.
        manager.fire(new CallbackEvent());
        assertTrue(activity.events.contains("callback"));
        assertTrue(fragment.events.isEmpty());
    }

    @Test
    public void destroyedFragmentNoLongerGetsEvents() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        PlainFragment fragment = new PlainFragment();
        add(activity, fragment);
        // After removal, the assertions show the pause no longer reaches the fragment, while the
        // activity still gets it.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        controller.pause();
        assertTrue(fragment.events.isEmpty());
        assertTrue(activity.events.contains("pause"));
    }

    @Test
    public void notificationCenterReachesObserversOfEveryActivity() {
        HostActivity first = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostActivity second = Robolectric.buildActivity(HostActivity.class).setup().get();
        // getInstance returns the single NotificationCenter, whichever injector is asked.
        NotificationCenter center = RoboGuice.getInjector(first).getInstance(NotificationCenter.class);
        first.events.clear();
        second.events.clear();

        // Both activities registered with the shared center when created, so each gets the Ping.
        center.fire(new Ping());

        assertTrue(first.events.contains("ping"));
        assertTrue(second.events.contains("ping"));
    }
}
