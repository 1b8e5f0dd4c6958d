package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onResume is called on RoboActivity
 *
 */
public class OnResumeEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity being resumed.
     */
    public OnResumeEvent(Activity activity) {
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
