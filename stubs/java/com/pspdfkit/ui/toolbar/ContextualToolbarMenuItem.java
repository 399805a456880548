// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): an item of a contextual toolbar, or a group of items.
package com.pspdfkit.ui.toolbar;

import java.util.ArrayList;
import java.util.List;

public class ContextualToolbarMenuItem {
    private final int id;
    private final List<ContextualToolbarMenuItem> subMenuItems;
    private final boolean selectable;

    public ContextualToolbarMenuItem(int id, List<ContextualToolbarMenuItem> subMenuItems, boolean selectable) {
        this.id = id;
        this.subMenuItems = new ArrayList<>(subMenuItems);
        this.selectable = selectable;
    }

    public int getId() { return id; }
    public List<ContextualToolbarMenuItem> getSubMenuItems() { return new ArrayList<>(subMenuItems); }
    public boolean isSelectable() { return selectable; }
}
