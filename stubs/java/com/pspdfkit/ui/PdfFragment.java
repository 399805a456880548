// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the document view (draws nothing). Its annotation
// manager tells listeners of creation mode, editing mode, selection and deselection; its public methods are the
// user's actions (pick a tool, leave a mode, draw an annotation, select or deselect one, commit an edit).
package com.pspdfkit.ui;

import android.content.Context;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfFragment implements AnnotationCreationController, AnnotationEditingController, AnnotationSelectionController {
    private final Context context;
    private final PdfDocument document;
    private final List<AnnotationManager.OnAnnotationCreationModeChangeListener> creationListeners = new CopyOnWriteArrayList<>();
    private final List<AnnotationManager.OnAnnotationEditingModeChangeListener> editingListeners = new CopyOnWriteArrayList<>();
    private final List<AnnotationManager.OnAnnotationSelectedListener> selectedListeners = new CopyOnWriteArrayList<>();
    private final List<AnnotationManager.OnAnnotationDeselectedListener> deselectedListeners = new CopyOnWriteArrayList<>();
    private AnnotationTool activeTool;
    private Annotation selected;

    PdfFragment(Context context, PdfDocument document) {
        this.context = context;
        this.document = document;
    }

    public void addOnAnnotationCreationModeChangeListener(AnnotationManager.OnAnnotationCreationModeChangeListener l) { creationListeners.add(l); }
    public void addOnAnnotationEditingModeChangeListener(AnnotationManager.OnAnnotationEditingModeChangeListener l) { editingListeners.add(l); }
    public void addOnAnnotationSelectedListener(AnnotationManager.OnAnnotationSelectedListener l) { selectedListeners.add(l); }
    public void addOnAnnotationDeselectedListener(AnnotationManager.OnAnnotationDeselectedListener l) { deselectedListeners.add(l); }

    /** The tool of the creation mode, or null outside it. */
    public AnnotationTool getActiveAnnotationTool() {
        return activeTool;
    }

    public void enterAnnotationCreationMode(AnnotationTool tool) {
        boolean change = activeTool != null;
        activeTool = tool;
        for (AnnotationManager.OnAnnotationCreationModeChangeListener l : creationListeners) {
            if (change) l.onChangeAnnotationCreationMode(this);
            else l.onEnterAnnotationCreationMode(this);
        }
    }

    /** Leaves the creation mode, or else the editing of the selected annotation. */
    public void exitCurrentlyActiveMode() {
        if (activeTool == null) {
            clearSelectedAnnotations();
            return;
        }
        activeTool = null;
        for (AnnotationManager.OnAnnotationCreationModeChangeListener l : creationListeners) l.onExitAnnotationCreationMode(this);
    }

    /** The user's drawing: the annotation gets the preferences' creator and is added to its page. */
    public void addAnnotationToPage(Annotation annotation, boolean selectAnnotationAfterAdding) {
        if (annotation.getCreator() == null) annotation.setCreator(PSPDFKitPreferences.get(context).getAnnotationCreator());
        document.getAnnotationProvider().addAnnotationToPage(annotation);
        if (selectAnnotationAfterAdding) setSelectedAnnotation(annotation);
    }

    /** Selects the annotation and enters its editing mode. */
    public void setSelectedAnnotation(Annotation annotation) {
        for (AnnotationManager.OnAnnotationSelectedListener l : selectedListeners) {
            if (!l.onPrepareAnnotationSelection(this, annotation, false)) return;
        }
        clearSelectedAnnotations();
        selected = annotation;
        for (AnnotationManager.OnAnnotationSelectedListener l : selectedListeners) l.onAnnotationSelected(annotation, false);
        for (AnnotationManager.OnAnnotationEditingModeChangeListener l : editingListeners) l.onEnterAnnotationEditingMode(this);
    }

    /** Deselects the selected annotation and leaves its editing mode. */
    public void clearSelectedAnnotations() {
        Annotation annotation = selected;
        if (annotation == null) return;
        selected = null;
        for (AnnotationManager.OnAnnotationDeselectedListener l : deselectedListeners) l.onAnnotationDeselected(annotation, false);
        for (AnnotationManager.OnAnnotationEditingModeChangeListener l : editingListeners) l.onExitAnnotationEditingMode(this);
    }

    /** Commits the annotation's edits: the document's listeners hear of the change once. */
    public void notifyAnnotationHasChanged(Annotation annotation) {
        document.getAnnotationProvider().commit(annotation);
    }
}
