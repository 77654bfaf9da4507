package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * Defines an ad pod, a collection of ads.  The terms *ad break* and *ad pod*
 * are terms usually used interchangeably, So an AdPod will be characterized by these following
 * rules:
 * <ul>
 * <li>One or more AdBreaks will be present in an AdPod.</li>
 * <li>An AdPod *always* contains at least one AdBreak.</li>
 * <li>An AdPod contains an ordered set of AdBreaks, sorted by its bookmarked position.</li>
 *
 * Determining how many one or more AdPods sorted by their time offset is how an Ad hierarchy
 * can be set up for a certain Video.
 */
public class AdPod {

    private long mRelativeStartPosition;
    /**
     * First and last positions are read from the deque ends, so breaks must be in ascending
     * position order. addAdBreak appends without sorting.
     */
    private final Deque<AdBreak> mAdBreakList;


    private AdPod(long relativeStartPosition, Deque<AdBreak> adBreakList) {
        this.mRelativeStartPosition = relativeStartPosition;
        this.mAdBreakList = adBreakList;
    }


    /**
     * Creates an AdPod given a start position and pool of AdBreaks.
     *
     * @param relativeStartPosition the relative start position within the content portion
     *                             of the AdPod in milliseconds.
     * @param adBreakList a collection of {@link AdBreak}.
     * @return  the AdPod instance.
     */
    public static AdPod create(long relativeStartPosition, @NonNull Deque<AdBreak> adBreakList) {
        // The caller's deque is copied, so later changes to it do not reach this pod.
        return new AdPod(relativeStartPosition, new ArrayDeque<>(adBreakList));
    }


    /**
     * Creates an empty AdPod given a start position.
     *
     * @param relativeStartPosition the relative start position within the content portion
     *                             of the AdPod in milliseconds.
     * @return  the AdPod instance.
     */
    public static AdPod create(long relativeStartPosition) {
        return new AdPod(relativeStartPosition, new ArrayDeque<>());
    }


    /**
     * Creates a null-like AdPod representation.
     *
     * @return  the AdPod instance.
     */
    public static AdPod empty() {
        // Relative start -1 and no breaks. isEmpty() is true here and for create(long), but only
        // this one has a relative start of -1.
        return new AdPod(-1, new ArrayDeque<>());
    }


    /**
     * Adds a new AdBreak in this collection.
     *
     * @param adBreak an instance of an {@link AdBreak} to be added to THIS AdPod.
     */
    public void addAdBreak(AdBreak adBreak) {
        this.mAdBreakList.addLast(adBreak);
    }


    /**
     * Returns the absolute end position of the content portion in milliseconds.
     *
     * @return The absolute end position, or -1 if empty
     */
    public long getAbsoluteEndPosition() {
        // Takes the last break's end, not the largest end, so it relies on breaks being kept in
        // order.
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekLast().getAbsoluteEndPosition();
    }


    /**
     * Returns the absolute start position of the content portion in milliseconds.
     *
     * @return The absolute start position, or -1 if empty
     */
    public long getAbsoluteStartPosition() {
        return mAdBreakList.isEmpty() ? -1 : mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }


    /**
     * Returns a given {@link Ad} given an offset, in milliseconds.
     *
     * @param offset the position in milliseconds where the corresponding Ad may be located.
     * @return an instance of {@link Ad} if found at the indicated position, {@code null} otherwise.
     */
    @Nullable
    public Ad<?> getAdAt(long offset) {
        // The same absolute offset is used for both lookups. Returns null when no break, or no ad
        // within the chosen break, covers it.
        AdBreak adBreak = getAdBreakAt(offset);
        if (adBreak != null) {
            return adBreak.getAdAt(offset);
        }
        return null;
    }


    /**
     * Returns a given {@link AdBreak} for THIS AdPod given a certain content position.
     *
     * @param  offset the offset within this pod in milliseconds.
     * @return an instance of {@link AdBreak} referencing the indicated offset.
     */
    @Nullable
    public AdBreak getAdBreakAt(long offset) {
        // Inclusive at both ends, and the last match wins, so of two breaks sharing a boundary the
        // later one is returned.
        AdBreak in = null;
        for (AdBreak adbreak : mAdBreakList) {
            long start = adbreak.getAbsoluteStartPosition();
            long end = adbreak.getAbsoluteEndPosition();
            if ((offset >= start) && (offset <= end)) {
                in = adbreak;
            }
        }
        return in;
    }


    /**
     * Returns the collection of individual AdBreaks.
     *
     * @return the AdBreak collection, or an empty collection if there are none.
     */
    public Collection<AdBreak> getAdBreakList() {
        return Collections.unmodifiableCollection(mAdBreakList);
    }


    /**
     * Returns the duration of the ad collection.
     *
     * @return the duration of the ad collection.
     */
    public long getDuration() {
        // This spans any content between breaks: breaks 0–15000 and 60000–75000 give 75000. An
        // empty pod returns -1, like the position getters.
        return mAdBreakList.isEmpty() ? -1
                                      : mAdBreakList.peekLast().getAbsoluteEndPosition() -
                                                mAdBreakList.peekFirst().getAbsoluteStartPosition();
    }


    /**
     * Returns the position where this pod starts, relative to the video's position.
     *
     * @return The relative start position.
     */
    public long getRelativeStartPosition() {
        return mRelativeStartPosition;
    }

    public boolean isEmpty() {
        return mAdBreakList.isEmpty();
    }

}
