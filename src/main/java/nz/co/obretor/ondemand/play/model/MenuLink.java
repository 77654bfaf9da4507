/*
 * A menu entry with a link, a title and an optional image read from JSON; MenuList extends it with
 * child items.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuLink implements Serializable {
    @SerializedName("link")
    private String link;
    @SerializedName("menuImage")
    private MenuImage menuImage;
    @SerializedName("title")
    private String title;
    /**
     * Has no SerializedName, but Gson still binds non-transient fields by their own name, so a
     * JSON key isSubMenu would set it; otherwise it stays false.
     */
    private boolean isSubMenu;

    public final String getLink() {
        return this.link;
    }

    public final MenuImage getMenuImage() {
        return this.menuImage;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isSubMenu() {
        return this.isSubMenu;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setMenuImage(MenuImage menuImage) {
        this.menuImage = menuImage;
    }

    public final void setSubMenu(boolean isSubMenu) {
        this.isSubMenu = isSubMenu;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
