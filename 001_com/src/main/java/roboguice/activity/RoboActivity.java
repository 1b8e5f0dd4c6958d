/*
 * Gives a support FragmentActivity its injector, event manager and notification center, and turns
 * its lifecycle callbacks into events. onCreate fetches the per-context injector, injects the
 * non-view members and registers the activity's observer methods before the platform's onCreate
 * runs, so observers exist before any event is fired. Each later callback calls super first and
 * then fires its event. onContentChanged injects the views once a layout is set, and onDestroy
 * removes the activity's observers from both managers.
 */
package roboguice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import roboguice.RoboGuice;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

/**
 * Hosts the support fragments, injects its own members and fires its lifecycle as events.
 */
public class RoboActivity extends FragmentActivity {
    protected EventManager eventManager;
    protected NotificationCenter notificationCenter;
    private RoboInjector injector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These steps come before super.onCreate, so the managers are set before any later
        // callback fires an event.
        injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        notificationCenter = injector.getInstance(NotificationCenter.class);
        // Only @Inject fields and observer registration happen here, because the views do not
        // exist until a layout is set; onContentChanged fills them.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventManager.fire(new OnResumeEvent(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventManager.fire(new OnPauseEvent(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.fire(new OnStopEvent(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches by object identity. Without this, the application-wide NotificationCenter would
        // keep calling a destroyed activity.
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged can run before onCreate has set the injector; in that case view
        // injection and the event are skipped.
        if (injector != null) {
            // The activity is not a fragment, so injectViewMembers looks each id up with the
            // activity's findViewById.
            injector.injectViewMembers(this, null);
            eventManager.fire(new OnContentChangedEvent(this));
        }
    }
}
