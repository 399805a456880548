/*
 * Reacts to annotation mode and selection events from the PDF annotation manager and relays
 * finished free text and ink edits to JavaScript as a "single-annotation-update" event.
 * AnnotationsActionListener stores the name of a created or updated FreeText or Ink annotation as
 * the pending id in CurrentPdfSingleton. Changing or leaving creation mode, or leaving editing
 * mode, then looks that annotation up and emits it. Selecting an annotation caches its JSON in the
 * same singleton and deselecting clears it; AnnotationsActionListener uses that cache as the base
 * for its change diffs.
 */
package com.veltafen.pspdfkit;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class AnnotationModeChangeListener implements
        AnnotationManager.OnAnnotationEditingModeChangeListener,
        AnnotationManager.OnAnnotationCreationModeChangeListener,
        AnnotationManager.OnAnnotationSelectedListener,
        AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * Only this context is checked for null before emitting; when it is null the pending id stays
     * set.
     */
    private ReactApplicationContext reactContext;

    /**
     * Used only for crop boxes; the annotation search reads the singleton's active document
     * instead.
     */
    private final PdfDocument document;

    public AnnotationModeChangeListener(ReactApplicationContext reactContext, PdfDocument document) {
        this.reactContext = reactContext;
        this.document = document;
    }


    /**
     * Entering creation mode emits nothing; the pending id is checked only when the mode changes
     * or exits.
     */
    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {

    }

    /**
     * Changing the tool and leaving creation mode both call with true, so a pending ink annotation
     * is sent right away while pending free text waits.
     */
    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        updateAnnotationData(true);
    }

    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        updateAnnotationData(true);
    }

    /**
     * Entering or changing editing mode emits nothing; only leaving it passes false.
     */
    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {

    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {

    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        // With false the type check is skipped, so any pending annotation, free text included, is
        // sent.
        updateAnnotationData(false);
    }

    /**
     * Emits the annotation whose name matches the pending id, then clears that id. With inkOnly
     * true, only ink is sent; other types stay pending until editing mode exits, which passes
     * false.
     */
    private void updateAnnotationData(boolean inkOnly) {
        // Null means nothing is pending, and the method returns without scanning the document.
        String lastUpdatedFreeTextId = CurrentPdfSingleton.INSTANCE.getLastUpdatedFreeTextId();
        if (lastUpdatedFreeTextId != null) {
            //TODO: Find a better way to get the annotation here
            List<Annotation> annotations = listAllAnnotationsFromDocument();
            Annotation freeTextAnnotation = null;
            // The first annotation whose name equals the id, ignoring case, is used; annotations
            // without a name are skipped.
            for (Annotation ann : annotations) {
                if (ann.getName() != null && ann.getName().equalsIgnoreCase(lastUpdatedFreeTextId)) {
                    freeTextAnnotation = ann;
                    break;
                }
            }

            // When nothing matches, the pending id stays in place and is tried again on the next
            // mode event.
            if (freeTextAnnotation != null && reactContext != null) {
                // The crop box comes from this listener's document, at the page index of the
                // annotation that was found.
                RectF cropBox = document.getPageBox(freeTextAnnotation.getPageIndex(), PdfBox.CROP_BOX);

                // Worked case: a FreeText id is pending and the creation tool changes, so inkOnly
                // is true and the type is not ink. The method returns before the id is cleared,
                // and leaving editing mode later calls with false and sends it.
                if (!freeTextAnnotation.getType().toString().equalsIgnoreCase("Ink") && inkOnly) {
                    return;
                }

                // Cleared before emitting, so this annotation is sent once here until the id is
                // set again.
                CurrentPdfSingleton.INSTANCE.setLastUpdatedFreeTextId(null);

                WritableArray changesArray = Arguments.createArray();
                // The payload is an array holding one converted annotation, the same shape that
                // AnnotationsActionListener emits.
                changesArray.pushMap(AnnotationsHelper.convertToJSONData(freeTextAnnotation, cropBox));

                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("single-annotation-update", changesArray);
            }
        }
    }

    /**
     * Requires CurrentPdfSingleton's active document to be set; pages are read in ascending order,
     * so the list keeps page order.
     */
    private List<Annotation> listAllAnnotationsFromDocument() {
        List<Annotation> allAnnotations = new ArrayList<>();
        PdfDocument activeDocument = CurrentPdfSingleton.INSTANCE.getActiveDocument();
        int pageCount = activeDocument.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            List<Annotation> pageAnnotations = activeDocument.getAnnotationProvider().getAnnotations(i);
            allAnnotations.addAll(pageAnnotations);
        }

        return allAnnotations;
    }

    @Override
    public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController annotationSelectionController, @NonNull Annotation annotation, boolean b) {
        // Returning true lets every selection go ahead.
        return true;
    }

    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean b) {
        AnnotationsHelper.removeIgnoreId(annotation.getName());
        RectF cropBox = document.getPageBox(annotation.getPageIndex(), PdfBox.CROP_BOX);

        // This cached JSON stays until deselection and is what onAnnotationUpdated in
        // AnnotationsActionListener diffs new data against.
        CurrentPdfSingleton.INSTANCE.setSelectedAnnotationData(
                AnnotationsHelper.convertToJSONData(annotation, cropBox)
        );

    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean b) {
        // With the cache cleared, the next update of a non-ink, non-free-text annotation emits its
        // full data instead of a diff.
        CurrentPdfSingleton.INSTANCE.setSelectedAnnotationData(null);
    }
}
