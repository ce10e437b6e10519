package com.cyrotec.app.mass;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits an EventsManager handler to some events: Integer and Message events (by what) must be
 * listed in what(), String and Intent events (by action) in msg(). Other events never pass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventFilter {
    int[] what() default {};

    String[] msg() default {};
}
