/*
 * Fixes how the PDF viewer's contextual toolbar groups its items, choosing between two static
 * presets by the type string given at construction. The string "creation", in any letter case,
 * selects the annotation creation layout, and any other value selects the short text selection
 * layout. Both presets are built once in the static initializer. The same list objects are
 * returned on every call, whatever overflow id or item count is passed.
 */
package com.veltafen.pspdfkit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltafen.R;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

public class CustomAnnotationCreationToolbar extends PresetMenuItemGroupingRule {

    /**
     * Six top-level entries: note, a markup group, a drawing group, free text, picker and undo.
     */
    private static final List<MenuItem> CUSTOM_ITEMS_GROUPING = new ArrayList<>(6);

    private static final List<MenuItem> CUSTOM_ITEMS_GROUPING_CONTEXT;

    /**
     * Overwritten by the constructor; a null value would make getGroupPreset throw on
     * equalsIgnoreCase.
     */
    String type = "";

    static {

        CUSTOM_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_note));

        // The markup group collects highlight, strikeout and underline under one group id.
        CUSTOM_ITEMS_GROUPING
                .add(
                        new MenuItem(
                                R.id.pspdf__annotation_creation_toolbar_group_markup,
                                new int[]{
                                        R.id.pspdf__annotation_creation_toolbar_item_highlight,
                                        R.id.pspdf__annotation_creation_toolbar_item_strikeout,
                                        R.id.pspdf__annotation_creation_toolbar_item_underline}));

        // The drawing group holds five tools: ink pen, square, circle, line and eraser.
        CUSTOM_ITEMS_GROUPING
                .add(
                        new MenuItem(
                                R.id.pspdf__annotation_creation_toolbar_group_drawing,
                                new int[]{
                                        R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
                                        R.id.pspdf__annotation_creation_toolbar_item_square,
                                        R.id.pspdf__annotation_creation_toolbar_item_circle,
                                        R.id.pspdf__annotation_creation_toolbar_item_line,
                                        R.id.pspdf__annotation_creation_toolbar_item_eraser}));

        CUSTOM_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_freetext));

        CUSTOM_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));

        // The undo entry reuses an id from the document editing toolbar.
        CUSTOM_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__document_editing_toolbar_item_undo));

        // Two entries for the text selection toolbar: copy and highlight.
        CUSTOM_ITEMS_GROUPING_CONTEXT = new ArrayList<>(6);

        CUSTOM_ITEMS_GROUPING_CONTEXT.add(
                new MenuItem(R.id.pspdf__text_selection_toolbar_item_copy)
        );

        CUSTOM_ITEMS_GROUPING_CONTEXT.add(
                new MenuItem(R.id.pspdf__text_selection_toolbar_item_highlight)
        );
    }

    /** Initializes the custom mode grouping */
    public CustomAnnotationCreationToolbar(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Nullable
    @Override
    public List<MenuItem> getGroupPreset(int overflowMenuId, int numberOfMenuItems) {
        if (this.type.equalsIgnoreCase("creation")) {
            return CUSTOM_ITEMS_GROUPING;
        } else {
            return CUSTOM_ITEMS_GROUPING_CONTEXT;
        }
    }

    @Override
    public List<ContextualToolbarMenuItem> groupMenuItems(
            @NonNull List<ContextualToolbarMenuItem> flatMenuItems, int width) {
        // Delegates unchanged to the base class, which works from the preset returned above.
        return super.groupMenuItems(flatMenuItems, width);
    }

    @Override
    public boolean areGeneratedGroupItemsSelectable() {
        // Returning true lets the generated group buttons be selected.
        return true;
    }
}
