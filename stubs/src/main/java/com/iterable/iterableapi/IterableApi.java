// Stand-in for the Iterable marketing SDK's IterableApi (not served by any registry): it keeps the
// device token it is given; nothing is registered with a server.
package com.iterable.iterableapi;

public class IterableApi {
    private static final IterableApi sharedInstance = new IterableApi();
    private String deviceToken;

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    public void registerDeviceToken(String token) {
        deviceToken = token;
    }
}
