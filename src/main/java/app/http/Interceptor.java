/*
 * Handlers take the chain's request and get a response by calling proceed, possibly with a changed
 * request.
 */
package app.http;

import java.io.IOException;

import okhttp3.Response;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        okhttp3.Request request();

        Response proceed(okhttp3.Request request) throws IOException;
    }
}
