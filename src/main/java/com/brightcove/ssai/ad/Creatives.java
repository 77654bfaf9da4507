/*
 * Two factories for Creative: one hands the inputs and a long to a mapper such as CreativeMapper,
 * and the other wraps an already mapped main creative and its companions in CreativeBase.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.functional.Function2;

import java.util.List;

/**
 * Factory class for creating {@link Creative} instances.
 */
class Creatives {

    private Creatives() {
    }

    @NonNull
    public static <T> Creative create(long payloadLength, @NonNull List<T> inputs,
                                      @NonNull Function2<List<T>, Long, Creative> mapper)
            throws Exception {
        return mapper.apply(inputs, payloadLength);
    }

    @SuppressWarnings("unchecked")
    public static Creative<?> create(@NonNull CreativeType<?> mainCreative,
                                    @NonNull List<CreativeType<?>> companionAds) {
        // Unchecked because the raw CreativeBase is built from wildcard-typed arguments.
        return new CreativeBase(mainCreative, companionAds);
    }

}
