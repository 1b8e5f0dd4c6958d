package roboguice.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * If you define a observer and use this annotation, the event manager will helps to
 *      fill the first parameter with the event.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.PARAMETER )
public @interface EventObserves {

    /**
     * specified that the observer is called in the UI-Thread or just in the Event transmiting thread.
     *      UI-Thread is default.
     * 
     * @return the event thread
     */
    EventThread value() default EventThread.UI;
}
