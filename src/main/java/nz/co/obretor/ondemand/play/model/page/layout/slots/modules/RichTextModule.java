/*
 * Rich text module that keeps only the plainText string from its JSON. It is a Module in its own
 * right, unlike RichText, which is a value nested inside another module.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

public final class RichTextModule extends Module {

    @SerializedName("plainText")
    private String plainText;

    public final String getPlainText() {
        return this.plainText;
    }

    public final void setPlainText(String plainText) {
        this.plainText = plainText;
    }
}
