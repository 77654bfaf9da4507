package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.Collection;
import java.util.Iterator;

/**
 * Merge strategy to replace place holder ad pods which only {@link AdBreak#isSlate() AdBreak.isSlate()}
 * returns <code>true</code> with a new {@link AdPod} containing the actual ads.
 */
final class ReplaceAdPlaceholderAdPodStrategy implements MergeStrategy<AdPod> {

    /**
     * Instantiates a new instance of {@link ReplaceAdPlaceholderAdPodStrategy}.
     */
    public ReplaceAdPlaceholderAdPodStrategy() {
    }

    /**
     * {@inheritDoc}
     *
     * For each pair of ad breaks, a slate in the first ad pod is replaced by the
     * corresponding ad break of the second ad pod when that one is not a slate.
     * Otherwise the ad break of the first ad pod is kept.
     *
     * Finally it returns an ad pod containing the new list of ad breaks. Returns {@link Optional#empty()}
     * if no slate was replaced.
     */
    @NonNull
    @Override
    public Optional<AdPod> merge(@NonNull AdPod firstAdPod, @NonNull AdPod secondAdPod) {
        // The merged pod keeps the first pod's relative start position.
        AdPod mergedAdPod = AdPod.create(firstAdPod.getRelativeStartPosition());
        boolean merged = false;
        Collection<AdBreak> firstAdBreakList = firstAdPod.getAdBreakList();
        Collection<AdBreak> secondAdBreakList = secondAdPod.getAdBreakList();
        // Breaks are paired in iteration order, and the loop stops at the shorter list, so extra
        // breaks of the longer pod are dropped. updateAdBlock only calls this for pods with equal
        // break counts.
        for (Iterator<AdBreak> firstAdBreakIterator = firstAdBreakList.iterator(), secondAdBreakIterator = secondAdBreakList.iterator(); firstAdBreakIterator.hasNext() && secondAdBreakIterator.hasNext();) {
            AdBreak currentAdBreak = firstAdBreakIterator.next();
            AdBreak nextAdBreak = secondAdBreakIterator.next();
            // A non-slate break replaces a slate. In every other case the first pod's break is
            // kept.
            if (currentAdBreak.isSlate() && !nextAdBreak.isSlate()) {
                merged = true;
                mergedAdPod.addAdBreak(nextAdBreak);
            } else {
                mergedAdPod.addAdBreak(currentAdBreak);
            }
        }
        // Returns empty when no slate was replaced, so the caller keeps the existing pod.
        return merged ? new Optional<>(mergedAdPod) : Optional.empty();
    }
}
