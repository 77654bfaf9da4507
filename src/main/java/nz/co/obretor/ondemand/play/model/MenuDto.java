/*
 * Holds the navigation menu, which is a list of links and a nav bar logo image.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import nz.co.obretor.ondemand.play.model.embedded.Image;

public final class MenuDto implements Serializable {
    @SerializedName("items")
    private List<? extends MenuLink> items;
    @SerializedName("navBarLogo")
    private Image navBarLogo;

    /**
     * Unchecked cast from the wildcard list type; a null list stays null. Elements built by
     * MenuLinkGsonAdapter may be MenuList instances.
     */
    public final List<MenuLink> getItems() {
        return (List<MenuLink>) this.items;
    }

    public final Image getNavBarLogo() {
        return this.navBarLogo;
    }

    public final void setItems(List<? extends MenuLink> items) {
        this.items = items;
    }

    public final void setNavBarLogo(Image image) {
        this.navBarLogo = image;
    }
}
