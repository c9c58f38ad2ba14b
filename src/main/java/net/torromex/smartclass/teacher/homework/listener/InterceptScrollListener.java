/*
 * A callback given a scroll value x; its boolean result reports whether the scroll is intercepted.
 */
package net.torromex.smartclass.teacher.homework.listener;

/**
 * scroll intercept
 */

public interface InterceptScrollListener {
    boolean onInterceptScrolled(float x);
}
