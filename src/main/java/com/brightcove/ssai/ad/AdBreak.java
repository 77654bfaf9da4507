package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.functional.Function2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * A class that represent VMAP's AdBreak abstraction, a chunk of time where ads take place
 * for a certain {@link com.brightcove.player.model.Video}.
 */
public class AdBreak {

    /**
     * Ads stay in insertion order. AdBreakMapper adds them in sequence order with back-to-back
     * start times. Both public creators copy the caller's collection into a new deque, so later
     * changes to that collection do not reach this break.
     */
    @NonNull
    private Deque<Ad> mAds;
    private String mId;
    private long mStartPosition;
    private long mEndPosition;


    /**
     * Creates an AdBreak.
     *
     * @param id The id of the AdBreak.
     * @param startPosition The start position in milliseconds.
     * @param endPosition The end position in milliseconds.
     * @param adList The Deque of Ads.
     */
    private AdBreak(@NonNull String id, long startPosition, long endPosition, @NonNull Deque<Ad> adList) {
        this.mId = id;
        this.mStartPosition = startPosition;
        this.mEndPosition = endPosition;
        this.mAds = adList;
    }


    /**
     * Creates an AdBreak containing a collection of {@link Ad} instances that are present in the
     * break chunk.
     *
     * @param adList a valid list of ads to create an ad break.
     * @param startPosition the position in which this ad break occurs
     * @param endPosition the end position  in which this ad break concludes
     * @return an instance of AdBreak with the indicated ad list and position.
     */
    public static AdBreak create(long startPosition, long endPosition, @NonNull Collection<Ad> adList) {
        // The id defaults to "" rather than null.
        return new AdBreak("", startPosition, endPosition, new ArrayDeque<>(adList));
    }


    /**
     * Creates an AdBreak containing a collection of {@link Ad} instances that are present in the
     * break chunk.
     *
     * @param id the id of the AdBreak.
     * @param startPosition the position in which this ad break occurs
     * @param endPosition the end position  in which this ad break concludes
     * @param adList a valid list of ads to create an ad break.
     * @return an instance of AdBreak with the indicated ad list and position.
     */
    public static AdBreak create(@NonNull String id,
                                 long startPosition,
                                 long endPosition,
                                 @NonNull Collection<Ad> adList) {
        return new AdBreak(id, startPosition, endPosition, new ArrayDeque<>(adList));
    }


    /**
     * Creates an AdBreak from a raw ad break using the given mapper.
     *
     * @param offset a long representing the absolute offset of this {@link AdBreak}, expressed in milliseconds.
     * @param rawAdBreak The raw ad break.
     * @param mapper a function, such as {@link AdBreakMapper}, that's responsible of creating a {@link AdBreak}
     *               instance from the raw ad break.
     * @return The AdBreak.
     */
    public static <T> AdBreak create(Long offset,
                                     @NonNull T rawAdBreak,
                                     @NonNull Function2<T, Long, AdBreak> mapper) throws Exception {
        // Any exception from the mapper, such as InvalidVMAPException from AdBreakMapper, reaches
        // the caller unchanged.
        return mapper.apply(rawAdBreak, offset);
    }


    /**
     * Creates a slate.
     *
     * @param startPosition The start position in milliseconds.
     * @param endPosition The end position in milliseconds.
     * @return the created ad break.
     */
    public static AdBreak createSlate(long startPosition, long endPosition) {
        // A slate break holds exactly one SlateAd spanning the break's own start and end, so
        // isSlate() is true for it.
        Ad slate = new SlateAd(startPosition, endPosition);
        Deque<Ad> adList = new ArrayDeque<>();
        adList.add(slate);
        return new AdBreak("", startPosition, endPosition, adList);
    }


    /**
     * Returns the absolute ending position of this {@link AdBreak}, expressed in milliseconds.
     *
     * @return the absolute ending position.
     */
    public long getAbsoluteEndPosition() {
        return mEndPosition;
    }


    /**
     * Returns the absolute starting position of this {@link AdBreak}, expressed in milliseconds.
     *
     * @return the absolute starting position.
     */
    public long getAbsoluteStartPosition() {
        return mStartPosition;
    }


    /**
     * Returns the Ad available at the indicated position.
     *
     * @param offset the position in which the {@link Ad} is queried.
     * @return the {@link Ad} instance if found at the indicated position, {@code null} otherwise.
     */
    @Nullable
    public Ad<?> getAdAt(long offset) {
        // Every ad is scanned, and both ends of the range are inclusive. When ads touch, the later
        // one in deque order wins. For ads 0–5000 and 5000–9000, offset 5000 returns the second.
        // Returns null when no ad covers the offset.
        Ad in = null;
        for (Ad ad : mAds) {
            long start = ad.getAbsoluteStartPosition();
            long end = ad.getAbsoluteEndPosition();
            if ((offset >= start) && (offset <= end)) {
                in = ad;
            }
        }
        return in;
    }


    /**
     * Returns a {@link Collection} of {@link Ad} with all Ads held by THIS instance.
     */
    @NonNull
    public Collection<Ad> getAds() {
        // Read-only view over the live deque, not a copy.
        return Collections.unmodifiableCollection(mAds);
    }


    /**
     * Returns the duration of this {@link AdBreak} expressed in milliseconds.
     *
     * @return this ad break duration.
     */
    public long getDuration() {
        // For example, start 10000 and end 40000 give 30000.
        return mEndPosition - mStartPosition;
    }


    /**
     * The ID of this Ad Break.
     *
     * @return see above.
     */
    public String getId() {
        return mId;
    }


    /**
     * Returns whether this is a slate.
     *
     * @return whether this is a slate.
     */
    public boolean isSlate() {
        // True if any ad is a SLATE, so a break with no ads is never a slate.
        boolean isSlate = false;
        for (Ad ad : getAds()) {
            if (ad.getCategory() == Ad.Category.SLATE) {
                isSlate = true;
            }
        }
        return isSlate;
    }


}
