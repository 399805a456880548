// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): one entry of a toolbar grouping preset, a single
// item id or a group id with the ids it gathers.
package com.pspdfkit.ui.toolbar.grouping.presets;

public class MenuItem {
    final int id;
    final int[] subIds;

    public MenuItem(int id) {
        this(id, null);
    }

    public MenuItem(int id, int[] subIds) {
        this.id = id;
        this.subIds = subIds;
    }
}
