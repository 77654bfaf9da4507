/*
 * Receives an asynchronous call's outcome: a response, or the IOException that ended it.
 */
package app.http;

import java.io.IOException;

import okhttp3.Response;

public interface Callback {

    void onResponse(Call call, Response response) throws IOException;

    void onFailure(Call call, IOException e);

}
