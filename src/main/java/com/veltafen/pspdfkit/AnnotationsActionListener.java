/*
 * Turns annotation provider callbacks into "single-annotation-update" events for JavaScript, each
 * an array of one map. A name found in AnnotationsHelper's ignore ids suppresses the event and is
 * handed to removeIgnoreId. Created or updated FreeText and Ink annotations are not sent here;
 * their name becomes the pending id in CurrentPdfSingleton, and AnnotationModeChangeListener emits
 * them later. Updates to other types are sent as a diff against the cached selected annotation
 * when one exists, otherwise as full data. Removals send only the id and a deleted flag.
 */
package com.veltafen.pspdfkit;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.List;

public class AnnotationsActionListener implements AnnotationProvider.OnAnnotationUpdatedListener {

    private final ReactApplicationContext reactContext;
    private final PdfDocument document;
    private final PdfFragment pdfFragment;
    private final PSPDFKitViews views;

    public AnnotationsActionListener(
            ReactApplicationContext reactContext,
            PSPDFKitViews views,
            PdfDocument document,
            PdfFragment pdfFragment
    ) {
        this.reactContext = reactContext;
        this.views = views;
        this.document = document;
        this.pdfFragment = pdfFragment;
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        System.out.println("***Annotation created: " + annotation);
        // An ignored name produces no event and no tool re-entry; it only goes to removeIgnoreId.
        if(AnnotationsHelper.getIgnoreIds().has(annotation.getName())) {
            AnnotationsHelper.removeIgnoreId(annotation.getName());
        } else {
            RectF cropBox = document.getPageBox(annotation.getPageIndex(), PdfBox.CROP_BOX);
            String type = annotation.getType().toString();
            // The tool is read before the switch below, which re-enters this same tool afterwards.
            AnnotationTool activeAnnotationTool = this.pdfFragment.getActiveAnnotationTool();
            // Re-enter the active text markup tool
            if (activeAnnotationTool == AnnotationTool.HIGHLIGHT
                    || activeAnnotationTool == AnnotationTool.STRIKEOUT
                    || activeAnnotationTool == AnnotationTool.UNDERLINE
                    || activeAnnotationTool == AnnotationTool.SQUIGGLY
            ) {
                this.pdfFragment.enterAnnotationCreationMode(AnnotationTool.NONE);
                this.pdfFragment.enterAnnotationCreationMode(activeAnnotationTool);
            }

            // Type names are compared ignoring case; free text and ink only record the pending id
            // here and emit nothing until a mode event picks it up.
            if (type.equalsIgnoreCase("FreeText") || type.equalsIgnoreCase("Ink")) {
                CurrentPdfSingleton.INSTANCE.setLastUpdatedFreeTextId(annotation.getName());
            } else {
                WritableArray changesArray = Arguments.createArray();
                changesArray.pushMap(AnnotationsHelper.convertToJSONData(annotation, cropBox));

                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("single-annotation-update", changesArray);
            }
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        System.out.println("***Annotation updated: " + annotation);
        // Unnamed annotations are dropped with no event and no ignore-id check.
        if(annotation.getName() != null) {
            String annName = annotation.getName();
            if(!AnnotationsHelper.getIgnoreIds().has(annName)) {
                RectF cropBox = document.getPageBox(annotation.getPageIndex(), PdfBox.CROP_BOX);
                String type = annotation.getType().toString();

                // This overwrites any earlier pending id, so only the latest free text or ink name
                // is kept.
                if (type.equalsIgnoreCase("FreeText") || type.equalsIgnoreCase("Ink")) {
                    CurrentPdfSingleton.INSTANCE.setLastUpdatedFreeTextId(annotation.getName());
                } else {
                    WritableArray changesArray = Arguments.createArray();

                    // The cached data belongs to whichever annotation was last selected and stays
                    // until deselection.
                    if(CurrentPdfSingleton.INSTANCE.getSelectedAnnotationData() != null){
                        // if we have a cached version of this annotation, let's just use the fields that have changed
                        WritableMap changes = AnnotationsHelper.getAnnotationChanges(
                                CurrentPdfSingleton.INSTANCE.getSelectedAnnotationData(),
                                AnnotationsHelper.convertToJSONData(annotation, cropBox)
                        );

                        // matches needs the whole type string, case-sensitive, to equal "NOTE" or
                        // one of the four markup names, unlike the equalsIgnoreCase checks above.
                        if (type.matches("NOTE")){
                            changes.putString("contents", annotation.getContents());
                            // The contents go out under both keys, "contents" and "content".
                            changes.putString("content", annotation.getContents());
                        } else if (type.matches("HIGHLIGHT|UNDERLINE|STRIKEOUT|SQUIGGLY")) {
                            // The cast is reached only for the four text markup types matched just
                            // above.
                            changes.putString("markupText", ((TextMarkupAnnotation)annotation).getHighlightedText());
                        }

                        changesArray.pushMap(changes);
                    }
                    else{
                        // With no selection there is no base to diff against, so the full
                        // converted annotation is sent.
                        changesArray.pushMap(AnnotationsHelper.convertToJSONData(annotation, cropBox));
                    }

                    // Only emit when the change carries more than two fields or the annotation has no contents
                    if (changesArray.getMap(0).toHashMap().size() > 2 || annotation.getContents() == null) {
                        reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("single-annotation-update", changesArray);
                    }
                }
            } else {
                AnnotationsHelper.removeIgnoreId(annotation.getName());
            }
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        // Unlike updates, a null name is not filtered out first; it goes straight to the ignore-id
        // check.
        if(!AnnotationsHelper.getIgnoreIds().has(annotation.getName())) {
            this.pdfFragment.notifyAnnotationHasChanged(annotation);
            WritableArray changesArray = Arguments.createArray();
            WritableMap changes = Arguments.createMap();
            // The map carries only the annotation's name under "id" and deleted true, with no
            // other annotation data.
            changes.putString("id",annotation.getName());
            changes.putBoolean("deleted", true);

            changesArray.pushMap(changes);
            System.out.println("***Annotation removed: " + annotation.getType() + " : " + annotation.getName());

            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("single-annotation-update", changesArray);
        } else {
            AnnotationsHelper.removeIgnoreId(annotation.getName());
        }
    }

    @Override
    public void onAnnotationZOrderChanged(int i, @NonNull List<Annotation> list, @NonNull List<Annotation> list1) {

    }
}
