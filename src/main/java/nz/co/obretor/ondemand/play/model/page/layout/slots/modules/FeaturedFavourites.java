/*
 * Extends FeaturedContent with what is shown when a user has no favourites: a flag from the JSON
 * and a RichText. The RichText's plain text is split at its first period into a title and a
 * message. Both getters recompute these parts from noFavouritesText on every call.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;



public final class FeaturedFavourites extends FeaturedContent {

    @SerializedName("displayNoFavouritesMessage")
    private boolean displayNoFavouritesMessage;
    private CharSequence noFavouritesMessage;

    @SerializedName("noFavourites")
    private RichText noFavouritesText;
    private String noFavouritesTitle;

    public final boolean getDisplayNoFavouritesMessage() {
        return this.displayNoFavouritesMessage;
    }

    /**
     * Returns the text after the first period, so "No favourites. Add some." gives " Add some."
     * with its leading space. When there is no period, or the period is at index 0, the whole text
     * comes back.
     */
    public final CharSequence getNoFavouritesMessage() {
        String plainText;
        int dotIndex;
        RichText richText = this.noFavouritesText;
        if (richText == null || (plainText = richText.getPlainText()) == null) {
            return null;
        }
        if ((dotIndex = StringsKt.indexOf(plainText, ".", 0, false)) > 0 && dotIndex < plainText.length()) {
            return plainText.substring(dotIndex + 1);
        }
        return plainText;
    }

    public final RichText getNoFavouritesText() {
        return this.noFavouritesText;
    }

    /**
     * Returns the text before the first period, which is "No favourites" for the example above.
     * With no period it returns null, and a period at index 0 gives an empty string.
     */
    public final String getNoFavouritesTitle() {
        RichText richText = this.noFavouritesText;
        if (richText == null) {
            return null;
        }
        String plainText = richText.getPlainText();
        if (plainText != null) {
            int dotIndex = StringsKt.indexOf(plainText, ".", 0, false);
            if (dotIndex >= 0 && dotIndex < plainText.length()) {
                return plainText.substring(0, dotIndex);
            }
        }
        return null;
    }

    public final void setDisplayNoFavouritesMessage(boolean displayNoFavouritesMessage) {
        this.displayNoFavouritesMessage = displayNoFavouritesMessage;
    }

    public final void setNoFavouritesMessage(CharSequence charSequence) {
        this.noFavouritesMessage = charSequence;
    }

    public final void setNoFavouritesText(RichText richText) {
        this.noFavouritesText = richText;
    }

    public final void setNoFavouritesTitle(String noFavouritesTitle) {
        this.noFavouritesTitle = noFavouritesTitle;
    }
}
