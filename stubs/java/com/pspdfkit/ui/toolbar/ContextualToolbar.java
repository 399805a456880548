// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a contextual toolbar (draws nothing); its items are
// the flat items grouped by the grouping rule set on it.
package com.pspdfkit.ui.toolbar;

import android.content.Context;

import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

public class ContextualToolbar {
    private final Context context;
    private final List<ContextualToolbarMenuItem> flatItems = new ArrayList<>();
    private PresetMenuItemGroupingRule groupingRule;

    public ContextualToolbar(Context context, String... itemIdNames) {
        this.context = context;
        for (String name : itemIdNames) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            if (id != 0) flatItems.add(new ContextualToolbarMenuItem(id, new ArrayList<>(), true));
        }
    }

    public void setMenuItemGroupingRule(PresetMenuItemGroupingRule rule) {
        groupingRule = rule;
    }

    public List<ContextualToolbarMenuItem> getMenuItems() {
        if (groupingRule == null) return new ArrayList<>(flatItems);
        return groupingRule.groupMenuItems(flatItems, context.getResources().getDisplayMetrics().widthPixels);
    }
}
