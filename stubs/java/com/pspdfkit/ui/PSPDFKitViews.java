// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the viewer's views; here the two contextual
// toolbars, holding the items the configuration enables.
package com.pspdfkit.ui;

import android.content.Context;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.toolbar.ContextualToolbar;

import java.util.ArrayList;
import java.util.List;

public class PSPDFKitViews {
    private final ContextualToolbar annotationCreationToolbar;
    private final ContextualToolbar textSelectionToolbar;

    PSPDFKitViews(Context context, PdfActivityConfiguration configuration) {
        List<AnnotationTool> tools = configuration.getEnabledAnnotationTools();
        List<String> items = new ArrayList<>();
        for (AnnotationTool tool : tools) {
            items.add("pspdf__annotation_creation_toolbar_item_" + (tool == AnnotationTool.INK ? "ink_pen" : tool.name().toLowerCase()));
        }
        items.add("pspdf__annotation_creation_toolbar_item_picker");
        items.add("pspdf__document_editing_toolbar_item_undo");
        annotationCreationToolbar = new ContextualToolbar(context, items.toArray(new String[0]));
        textSelectionToolbar = new ContextualToolbar(context,
                configuration.isCopyPasteEnabled() ? "pspdf__text_selection_toolbar_item_copy" : "",
                tools.contains(AnnotationTool.HIGHLIGHT) ? "pspdf__text_selection_toolbar_item_highlight" : "");
    }

    public ContextualToolbar getAnnotationCreationToolbar() {
        return annotationCreationToolbar;
    }

    public ContextualToolbar getTextSelectionToolbar() {
        return textSelectionToolbar;
    }
}
