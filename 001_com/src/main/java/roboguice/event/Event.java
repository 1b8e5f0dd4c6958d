package roboguice.event;

import java.lang.reflect.Method;

/**
 * Base class
 *
 */
public abstract class Event {

	/**
	 * if observer is instance of at least one handler, the event is received
	 * @param observer the object owning the observing method.
	 * @param method the method defined with {@link EventObserves}.
	 * @return if observer is instance of at least one handler, or handler() is null, the event is received
	 */
	public final boolean couldTransmitTo(Object observer, Method method) {
		boolean received = false;
		Class<?>[] handlers = handler();
		if (handlers == null) {
			// A null handler() restricts nothing, so every observer receives the event.
			return true;
		}
		// Stops at the first match; the method argument is never read, and an empty array yields
		// false.
		for (Class<?> handlerType : handlers) {
			if(handlerType.isInstance(observer)){
				received=true;
				break;
			}
		}
		return received;
	}

	/**
	 * the types an observer must be an instance of to receive this event.
	 * @return the handler types
	 */
	public abstract Class<?>[] handler();
}
