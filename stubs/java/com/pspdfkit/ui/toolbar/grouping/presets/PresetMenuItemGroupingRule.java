// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): groups a toolbar's flat items by the preset the
// subclass gives; items the preset does not name are left out.
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class PresetMenuItemGroupingRule {
    private final float itemWidth;

    public PresetMenuItemGroupingRule(Context context) {
        itemWidth = 48 * context.getResources().getDisplayMetrics().density;
    }

    @Nullable
    public abstract List<MenuItem> getGroupPreset(int overflowMenuId, int numberOfMenuItems);

    public boolean areGeneratedGroupItemsSelectable() {
        return false;
    }

    public List<ContextualToolbarMenuItem> groupMenuItems(@NonNull List<ContextualToolbarMenuItem> flatMenuItems, int width) {
        List<MenuItem> preset = getGroupPreset(View.NO_ID, (int) (width / itemWidth));
        if (preset == null) return new ArrayList<>(flatMenuItems);
        List<ContextualToolbarMenuItem> grouped = new ArrayList<>();
        for (MenuItem entry : preset) {
            if (entry.subIds == null) {
                ContextualToolbarMenuItem item = find(flatMenuItems, entry.id);
                if (item != null) grouped.add(item);
                continue;
            }
            List<ContextualToolbarMenuItem> members = new ArrayList<>();
            for (int id : entry.subIds) {
                ContextualToolbarMenuItem item = find(flatMenuItems, id);
                if (item != null) members.add(item);
            }
            if (!members.isEmpty()) grouped.add(new ContextualToolbarMenuItem(entry.id, members, areGeneratedGroupItemsSelectable()));
        }
        return grouped;
    }

    private static ContextualToolbarMenuItem find(List<ContextualToolbarMenuItem> items, int id) {
        for (ContextualToolbarMenuItem item : items) if (item.getId() == id) return item;
        return null;
    }
}
