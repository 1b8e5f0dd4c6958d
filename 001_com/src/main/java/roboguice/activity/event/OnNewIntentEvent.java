package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onNewIntent is called on an activity
 *
 */
public class OnNewIntentEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity that received the new intent.
     */
    public OnNewIntentEvent(Activity activity) {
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
