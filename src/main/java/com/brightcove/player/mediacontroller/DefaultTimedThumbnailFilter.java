package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Filters the {@link TimedThumbnail}s and returns a {@link List} of evenly spaced {@link TimedThumbnail}s
 * when there are at least {@link #MAX_NUMBER_OF_TIMED_THUMBNAILS} of them.
 *
 * The list is split into continuous runs. The total duration T is the sum of the durations
 * of each run (end time of its last {@link TimedThumbnail} minus start time of its first one).
 * The step is S = T / {@link #MAX_NUMBER_OF_TIMED_THUMBNAILS}, and the {@link TimedThumbnail}s
 * are re-timed using that step.
 */
public class DefaultTimedThumbnailFilter implements TimedThumbnailFilter {

    /**
     * Number of {@link TimedThumbnail}s from which the list is filtered, and by which
     * the total duration is divided to get the step.
     */
    public final static int MAX_NUMBER_OF_TIMED_THUMBNAILS = 50;

    /**
     * A run's duration is its first start to its last end, so gaps between runs are not counted.
     */
    private long calculateSingleListDuration(List<TimedThumbnail> timedThumbnailList) {
        return getMax(timedThumbnailList) - getMin(timedThumbnailList);
    }

    private long calculateThumbnailDuration(@NonNull List<List<TimedThumbnail>> continuousList) {
        long thumbnailDuration = 0;
        for (List<TimedThumbnail> continuousTimedThumbnailList : continuousList) {
            thumbnailDuration += calculateSingleListDuration(continuousTimedThumbnailList);
        }

        return thumbnailDuration;
    }

    private long getMax(List<TimedThumbnail> timedThumbnailList) {
        return timedThumbnailList.get(timedThumbnailList.size() - 1).getEndTime();
    }

    private long getMin(List<TimedThumbnail> timedThumbnailList) {
        return timedThumbnailList.get(0).getStartTime();
    }

    @Override
    @NonNull
    public List<TimedThumbnail> filter(@NonNull List<TimedThumbnail> timedThumbnailList) {
        Objects.requireNonNull(timedThumbnailList, "List of TimedThumbnail cannot be null");
        List<TimedThumbnail> originalTimedThumbnailList = timedThumbnailList;
        List<TimedThumbnail> cappedTimedThumbnailList;

        // Fewer than 50 entries: the input list is returned as is, not re-timed.
        if (originalTimedThumbnailList.size() >= MAX_NUMBER_OF_TIMED_THUMBNAILS) {
            cappedTimedThumbnailList = new ArrayList<>();
            List<List<TimedThumbnail>> continuousTimedThumbnailList = splitDiscontinuities(originalTimedThumbnailList);
            long totalThumbnailDuration = calculateThumbnailDuration(continuousTimedThumbnailList);
            // Integer division. Example: a total of 100000 gives a step of 2000.
            long step = totalThumbnailDuration / MAX_NUMBER_OF_TIMED_THUMBNAILS;
            // Time zero is the reference, so a leading gap before the first run is preserved.
            long previousEndTime = 0;
            long currentEndTime = 0;

            for (List<TimedThumbnail> continuousSubList : continuousTimedThumbnailList) {
                // Re-timed entries keep the real gap between runs: the cursor jumps by the same
                // gap.
                long gap = getMin(continuousSubList) - previousEndTime;
                previousEndTime = getMax(continuousSubList);
                currentEndTime += gap;

                for (final TimedThumbnail timedThumbnail : continuousSubList) {
                    long startTime = timedThumbnail.getStartTime();
                    // Keeps at most one entry per step. Example: step 2000 with 1000-long
                    // thumbnails from 0: keeps [0,2000]; skips starts 1000 and 2000; re-times the
                    // one starting at 3000 to [2000,4000].
                    if ((cappedTimedThumbnailList.size() == 0) ||
                            startTime > currentEndTime) {
                        long endTime = currentEndTime + step;
                        cappedTimedThumbnailList.add(new TimedThumbnail(currentEndTime, endTime,
                                timedThumbnail.getThumbnailUri()));
                        currentEndTime = endTime;
                    }
                }
            }
        } else {
            cappedTimedThumbnailList = originalTimedThumbnailList;
        }

        return cappedTimedThumbnailList;
    }

    @VisibleForTesting
    @NonNull
    public List<List<TimedThumbnail>> splitDiscontinuities(List<TimedThumbnail> originalTimedThumbnailList) {
        ArrayList<List<TimedThumbnail>> result = new ArrayList<>();
        ListIterator<TimedThumbnail> it = originalTimedThumbnailList.listIterator();
        // -1 marks "no previous thumbnail", so the first entry never starts a new run.
        long cont = -1;
        int subListIndex = 0;
        while (it.hasNext()) {
            int index = it.nextIndex();
            TimedThumbnail timedThumbnail = it.next();
            final long startTime = timedThumbnail.getStartTime();
            final long endTime = timedThumbnail.getEndTime();
            // A new run begins whenever a start time differs from the previous end time.
            if (cont != -1 && cont != timedThumbnail.getStartTime()) {
                result.add(originalTimedThumbnailList.subList(subListIndex, index));
                subListIndex = index;
            }
            cont = timedThumbnail.getEndTime();
        }

        // Always adds the final run; an empty input yields one empty sublist.
        result.add(originalTimedThumbnailList.subList(subListIndex,
                originalTimedThumbnailList.size()));

        return result;
    }

}
