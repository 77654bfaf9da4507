/*
 * Exception carrying the tracking events that failed. Equality and hash code depend only on that
 * list, so two instances with equal lists compare equal regardless of message or stack trace.
 */
package com.brightcove.ssai.exception;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;
import java.util.Objects;

public class TrackingException extends Exception {

    /**
     * Holds the caller's list itself, so later changes to that list show through the getter and in
     * equals.
     */
    private final List<TrackingEvent> failedUris;

    public TrackingException(List<TrackingEvent> failedUris) {
        this.failedUris = failedUris;
    }

    public List<TrackingEvent> getFailedTrackingEvents() {
        return failedUris;
    }

    /**
     * Treats both a null list and an empty list as having no failures.
     */
    public boolean hasFailedUris() {
        return failedUris != null && !failedUris.isEmpty();
    }

    @Override
    public int hashCode() {
        return failedUris != null ? failedUris.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TrackingException that = (TrackingException) obj;
        return Objects.equals(failedUris, that.failedUris);
    }
}
