/*
 * Holds a list of thumbnails and finds the one that covers a given playback time. The constructor
 * sorts a copy of the input by start time, passes it through the supplied filter, and takes
 * overall start and end bounds from the sorted, unfiltered list. get checks those bounds first and
 * then scans the filtered list. Equality and hashing both use the list and the two bounds.
 */
package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 *  Default implementation for {@link ThumbnailDocument}.
 */
public final class DefaultThumbnailDocument implements ThumbnailDocument {
    @NonNull
    private final List<TimedThumbnail> timedThumbnailList;

    private final long globalStartTime;
    private final long globalEndTime;

    public DefaultThumbnailDocument(@NonNull List<TimedThumbnail> list,
                                    @NonNull TimedThumbnailFilter filter) {
        Objects.requireNonNull(list, "TimedThumbnail list cannot be null");
        Objects.requireNonNull(filter, "TimedThumbnailFilter cannot be null");
        // Sorting a copy leaves the caller's list untouched, and the filter receives its entries
        // already in start-time order.
        List<TimedThumbnail> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new StartTimeComparator());
        timedThumbnailList = new ArrayList<>(filter.filter(sortedList));

        // With no entries both bounds are -1, and get still returns EMPTY because there is nothing
        // to match.
        if (sortedList.isEmpty()) {
            this.globalStartTime = -1;
            this.globalEndTime = -1;
        } else {
            this.globalStartTime = sortedList.get(0).getStartTime();
            // The end bound comes from the entry that sorts last by start time, not from the
            // largest end time.
            this.globalEndTime = sortedList.get(sortedList.size() - 1).getEndTime();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultThumbnailDocument that = (DefaultThumbnailDocument) o;

        if (globalStartTime != that.globalStartTime) {
            return false;
        }
        if (globalEndTime != that.globalEndTime) {
            return false;
        }
        return timedThumbnailList.equals(that.timedThumbnailList);
    }

    @NonNull
    @Override
    public TimedThumbnail get(long time) {
        TimedThumbnail result = TimedThumbnail.EMPTY;

        if (isWithinTimeBoundaries(time, globalStartTime, globalEndTime)) {
            // The first match wins and both ends are inclusive, so with entries [0,10] and [10,20]
            // a time of 10 returns the first entry.
            for (final TimedThumbnail timedThumbnail : timedThumbnailList) {
                if (isWithinTimeBoundaries(time,
                        timedThumbnail.getStartTime(),
                        timedThumbnail.getEndTime())) {
                    result = timedThumbnail;
                    break;
                }
            }
        }

        return result;
    }

    @NonNull
    @Override
    public List<TimedThumbnail> getAll() {
        return timedThumbnailList;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timedThumbnailList, globalStartTime, globalEndTime);
    }

    private boolean isWithinTimeBoundaries(long time, long startTime, long endTime) {
        return time >= startTime && time <= endTime;
    }

    /**
     * A {@link TimedThumbnail} comparator by start time.
     */
    public static class StartTimeComparator implements Comparator<TimedThumbnail> {

        @Override
        public int compare(TimedThumbnail timedThumbnail, TimedThumbnail timedThumbnail1) {
            // Comparing instead of subtracting avoids long overflow; equal start times give 0, and
            // Collections.sort is stable, so such ties keep their input order.
            return timedThumbnail.getStartTime() < timedThumbnail1.getStartTime() ? -1 :
                    timedThumbnail.getStartTime() > timedThumbnail1.getStartTime() ? 1 : 0;
        }

    }

}
