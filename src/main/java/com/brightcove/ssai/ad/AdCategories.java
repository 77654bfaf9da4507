package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

/**
 * Ad category helpers.
 */
public final class AdCategories {

    /**
     * Get the standard {@link Ad.Category} of a given {@link Ad}.
     *
     * @param ad the {@link Ad}.
     * @return the standard ad category.
     */
    @NonNull
    public static Ad.Category standardCategoryOf(final Ad ad) {
        // The argument is never read; every ad, including slates, yields STANDARD.
        return Ad.Category.STANDARD;
    }
}
