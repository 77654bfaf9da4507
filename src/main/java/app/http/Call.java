/*
 * Declares one HTTP request that can run blocking through execute or asynchronously through
 * enqueue, be cancelled and be time-limited, while Factory creates calls from requests.
 */
package app.http;

import com.google.firebase.perf.network.InstrumentOkHttpEnqueueCallback;

import java.io.IOException;

import okhttp3.Response;

import okio.Timeout;

public interface Call extends Cloneable {
    okhttp3.Request request();

    Response execute() throws IOException;

    void enqueue(InstrumentOkHttpEnqueueCallback responseCallback);

    void cancel();

    boolean isCanceled();

    Timeout timeout();

    interface Factory {
        Call newCall(okhttp3.Request request);
    }

}
