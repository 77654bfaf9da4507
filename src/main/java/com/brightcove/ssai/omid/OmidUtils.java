/*
 * Collects the OM verification scripts declared in a VAST ad, loads the bundled OM SDK JavaScript
 * from a raw resource, and registers the player view with an ad session. The tracker calls it
 * while building each ad session: the verification list and the SDK script go into the session
 * context, and the view is registered once the session exists. It holds no state and cannot be
 * instantiated.
 */
package com.brightcove.ssai.omid;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.annotation.RestrictTo;

import com.brightcove.iabparser.common.Extension;
import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.AdVerifications;
import com.brightcove.iabparser.vast.InLine;
import com.brightcove.iabparser.vast.JavaScriptResource;
import com.brightcove.iabparser.vast.Verification;
import com.brightcove.iabparser.vast.VerificationParameters;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.iab.omid.library.brightcove.adsession.AdSession;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class OmidUtils {

    /**
     * Raw resource holding the OM SDK JavaScript that getOmidJs reads for the native session
     * context.
     */
    @RawRes
    private static final int OMID_JS_RESOURCE = R.raw.omsdk_v1;

    /**
     * Throwing here also blocks creation through reflection, not just through the private access.
     */
    private OmidUtils() {
        throw new IllegalStateException("no instances");
    }

    /**
     * Finds all verification resources in an ad object.
     *
     * @param ad The ad object.
     * @return A list of verification resources appropriate for use when creating
     * an ad session.
     */
    public static List<VerificationScriptResource> createVerificationScripts(Ad ad) {
        // A fresh mutable ArrayList is returned, so callers may append to it; the tracker adds its
        // configured scripts to this same list.
        ArrayList<VerificationScriptResource> scripts = new ArrayList<>();
        // A null result, for example an ad with no InLine element, leaves the list empty.
        AdVerifications adVerifications = getAdVerifications(ad);
        if (adVerifications != null) {
            // Loop through verifications and add each script to the scripts array...
            List<Verification> verifications = adVerifications.getVerifications();
            for (Verification verification : verifications) {
                // Each verification can contribute several resources, one per JavaScript resource,
                // and any entry that fails to build is left out.
                scripts.addAll(createVerificationScripts(verification));
            }
        }
        return scripts;
    }

    private static AdVerifications getAdVerifications(@NonNull Ad ad) {
        // Only an InLine ad is searched; any other ad yields null.
        InLine inLine = ad.getInLine();
        if (inLine != null) {
            if (inLine.getAdVerifications() != null) {
                // An AdVerifications element placed directly in InLine takes precedence over any
                // found in extensions.
                return inLine.getAdVerifications();
            } else { // check extensions for ad verifications...
                Extensions extensions = inLine.getExtensions();
                if (extensions != null) {
                    List<Extension> extensionList = extensions.getExtensionList();
                    if (extensionList != null) {
                        // Extensions are checked in order and the first one with a non-null
                        // AdVerifications wins; later ones are ignored.
                        for (Extension extension : extensionList) {
                            AdVerifications verifications = extension.getAdVerifications();
                            if (verifications != null) {
                                return verifications;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getOmidJs(Context context) {
        return readRawResource(context, OMID_JS_RESOURCE);
    }

    private static String readRawResource(Context context, @RawRes int idResource) {
        final Resources resources = context.getResources();
        try {
            String result;
            try (final InputStream openRawResource = resources.openRawResource(idResource)) {
                // The buffer is sized from the stream's available() count before reading.
                final byte[] buffer = new byte[openRawResource.available()];
                // Only the byte count returned by the single read call is decoded, as UTF-8.
                result = new String(buffer, 0, openRawResource.read(buffer), StandardCharsets.UTF_8);
            }
            return result;
        } catch (final IOException e) {
            // An IOException becomes an IllegalArgumentException carrying the resource name, so
            // callers get an unchecked exception.
            final String resourceName = resources.getResourceName(idResource);
            throw new IllegalArgumentException(resourceName + " not found", e);
        }
    }

    public static void registerAdView(BaseVideoView videoView, AdSession adSession) {
        adSession.registerAdView(videoView);
    }

    @NonNull
    private static List<VerificationScriptResource> createVerificationScripts(
            @NonNull Verification verification
    ) {
        final VerificationParameters vParams = verification.getVerificationParameters();
        final ArrayList<VerificationScriptResource> resources = new ArrayList<>();
        for (JavaScriptResource resource : verification.getJavaScriptResources()) {
            try {
                // Each resource's text is parsed as a URL; a value that does not parse throws
                // MalformedURLException and that resource is skipped.
                final URL url = new URL(resource.getText());
                final String vendor = verification.getVendor();
                final String params = vParams != null ? vParams.getText() : null;
                // The parameterized form needs both vendor and parameter text; if either is
                // missing only the URL is used, so a vendor with no parameters still yields a
                // URL-only resource.
                if (params == null || vendor == null) {
                    resources.add(
                            VerificationScriptResource
                                    .createVerificationScriptResourceWithoutParameters(url)
                    );
                } else {
                    resources.add(
                            VerificationScriptResource
                                    .createVerificationScriptResourceWithParameters(vendor, url, params)
                    );
                }
            } catch (IllegalArgumentException | MalformedURLException e) {
                // An IllegalArgumentException thrown by the SDK factory methods is also caught
                // here, so one bad resource does not stop the loop.
                e.printStackTrace();
            }
        }
        return resources;
    }

}
