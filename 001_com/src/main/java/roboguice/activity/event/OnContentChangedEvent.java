package roboguice.activity.event;

import android.app.Activity;

import roboguice.event.Event;

/**
 * This event is received when onContentChanged is called on RoboActivity
 *
 */
public class OnContentChangedEvent extends Event {

    protected Activity activity;

    /**
     * Holds the activity whose content changed, for observers to read.
     */
    public OnContentChangedEvent(Activity activity) {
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
