/*
 * Wraps a GraphQL request for a key so it runs only when call is invoked, on the calling thread,
 * with forceRefresh passed through to the broker.
 */
package nz.co.obretor.ondemand.common.service;

import java.io.IOException;
import java.util.concurrent.Callable;

final public class GraphQLCallable implements Callable {
    public final String key;
    public final boolean forceRefresh;

    /**
     * The constructor takes forceRefresh before key.
     */
    public GraphQLCallable(boolean forceRefresh, String key) {
        this.forceRefresh = forceRefresh;
        this.key = key;
    }

    @Override
    public  final Object call() throws IOException {
        boolean forceRefresh = this.forceRefresh;
        String key = this.key;
        return GraphQLServiceBroker.performGraphQlRequest(key, forceRefresh);
    }
}
