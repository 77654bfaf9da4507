/*
 * Serializable request body that carries one boolean under the "newsletterSubscription" key.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SubscribeToNewsLetterBody implements Serializable {
    @SerializedName("newsletterSubscription")
    private boolean newsletterSubscription;


    public final boolean getNewsletterSubscription() {
        return this.newsletterSubscription;
    }

    public final void setNewsletterSubscription(boolean newsletterSubscription) {
        this.newsletterSubscription = newsletterSubscription;
    }

    public SubscribeToNewsLetterBody(boolean newsletterSubscription) {
        this.newsletterSubscription = newsletterSubscription;
    }

    /**
     * Defaults to subscribing, so new SubscribeToNewsLetterBody() serializes the flag as true.
     * Gson also calls this constructor when reading, so a payload without the key ends up true.
     */
    public SubscribeToNewsLetterBody() {
        this(true);
    }
}
