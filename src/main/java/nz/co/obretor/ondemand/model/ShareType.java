/*
 * Builds share links for two services by adding the given relative URL to a fixed site host and
 * passing the result as a query parameter. Null or empty input yields null.
 */
package nz.co.obretor.ondemand.model;

import android.net.Uri;


import com.welveza.core4.extensions.CharSequenceUtil;

import kotlin.NoWhenBranchMatchedException;

public enum ShareType {
    FACEBOOK,
    TWITTER;

    public final String getUrl(String originalUrl) {
        if (!CharSequenceUtil.isNotNullOrEmpty(originalUrl)) {
            return null;
        }
        // originalUrl must start with a path separator, because it is appended directly to the
        // host.
        String tempUrl = "https://www.streaming.example" + originalUrl;
        switch (this) {
            case FACEBOOK:
                return Uri.parse("http://www.facebook.com/sharer.php").buildUpon().appendQueryParameter("u", tempUrl).build().toString();
            case TWITTER:
                return Uri.parse("https://twitter.com/intent/tweet/").buildUpon().appendQueryParameter("url", tempUrl).build().toString();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
