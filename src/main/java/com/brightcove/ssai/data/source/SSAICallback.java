package com.brightcove.ssai.data.source;

/**
 * The result of an asynchronous SSAI request.
 *
 * @param <T> The type of the result.
 */
public interface SSAICallback<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
