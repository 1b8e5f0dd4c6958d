package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onStop is called on RoboActivity
 *
 */
public class OnStopEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity being stopped.
     */
    public OnStopEvent(Activity activity) {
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
