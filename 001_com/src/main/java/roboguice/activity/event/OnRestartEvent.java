package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onRestart is called on RoboActivity
 *
 */
public class OnRestartEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity being restarted.
     */
    public OnRestartEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

	@Override
	public Class<?>[] handler() {
		return null;
	}
}
