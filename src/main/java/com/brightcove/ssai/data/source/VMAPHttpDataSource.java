/*
 * Fetches a VMAP over HTTP on an AsyncTask and parses it before handing it to the caller's
 * callback. Each call stores the callback and timeouts in fields and then creates a GetVMAPTask,
 * whose field initializers copy those values at construction. A later call therefore cannot change
 * a task that has already started. The background step downloads and parses the document. The
 * post-execute step, which AsyncTask runs on the main thread, routes the result to onError or
 * onSuccess.
 */
package com.brightcove.ssai.data.source;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.tracking.AsyncTaskResult;

import java.net.URI;

public class VMAPHttpDataSource implements VMAPDataSource {

    private SSAICallback<VMAP> mVMAPCallback;
    private int connectTimeout;
    private int readTimeout;

    @Override
    public void getVMAP(@NonNull URI uri, @NonNull SSAICallback<VMAP> callback) {
        // Uses 10000 for both the connect and read timeouts.
        getVMAP(uri, callback, 10000, 10000);
    }

    @Override
    public void getVMAP(@NonNull URI uri, @NonNull SSAICallback<VMAP> callback, int connectTimeout, int readTimeout) {
        // These fields are copied by the task when it is created, so each task keeps its own
        // timeouts and callback.
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.mVMAPCallback = callback;
        new GetVMAPTask().execute(uri);
    }

    @SuppressLint("StaticFieldLeak")
    public class GetVMAPTask extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {

        private final SSAICallback<VMAP> mCallback = mVMAPCallback;
        private final int mConnectTimeout = connectTimeout;
        private final int mReadTimeout = readTimeout;

        @Override
        public AsyncTaskResult<VMAP, Exception> doInBackground(URI... uriList) {
            // Anything other than exactly one URI is treated as no URI, so the task returns a
            // result with neither a VMAP nor an error.
            URI uri = uriList != null && uriList.length == 1 ? uriList[0] : null;

            VMAP vmap = null;
            Exception error = null;
            if (uri != null) {
                HttpService httpService = new HttpService(mConnectTimeout, mReadTimeout);
                try {
                    String response = httpService.doGetRequest(uri);
                    vmap = new VMAP(response);
                    vmap.parse();
                } catch (Exception e) {
                    error = e;
                }
            }
            return AsyncTaskResult.create(vmap, error);
        }

        @Override
        public void onPostExecute(AsyncTaskResult<VMAP, Exception> response) {
            // With no error, onSuccess is called even when the result is null, which happens when
            // no single URI was passed.
            if (response.getError() != null) {
                mCallback.onError(response.getError());
            } else {
                mCallback.onSuccess(response.getResult());
            }
        }

    }

}
