// Stand-in for the player SDK's request settings for catalog calls (an optional token).
package com.brightcove.player.network;

public class HttpRequestConfig {
    private static final HttpRequestConfig EMPTY = new HttpRequestConfig(null);
    private static HttpRequestConfig instance = EMPTY;
    private final String token;

    public HttpRequestConfig(String token) {
        this.token = token;
    }

    public static HttpRequestConfig empty() {
        return EMPTY;
    }

    public static HttpRequestConfig getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HttpRequestConfig && java.util.Objects.equals(token, ((HttpRequestConfig) o).token);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(token);
    }
}
