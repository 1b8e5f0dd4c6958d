package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onPause is called on RoboActivity
 *
 */
public class OnPauseEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity being paused.
     */
    public OnPauseEvent(Activity activity) {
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
