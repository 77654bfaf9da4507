/*
 * A menu entry that holds child links and an expanded flag. The flag has no SerializedName and
 * defaults to false.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class MenuList extends MenuLink {
    private boolean expanded;
    @SerializedName("items")
    private List<MenuLink> items;

    public final boolean getExpanded() {
        return this.expanded;
    }

    public final List<MenuLink> getItems() {
        return this.items;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void setItems(List<MenuLink> items) {
        this.items = items;
    }
}
