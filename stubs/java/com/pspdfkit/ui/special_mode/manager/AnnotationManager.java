// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the annotation manager's listener types.
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/**
 * Only the listener types are declared in this stub, whereas the SDK's AnnotationManager also
 * declares the methods that add and remove these listeners.
 */
public interface AnnotationManager {
    interface OnAnnotationCreationModeChangeListener {
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);
        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);
        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    interface OnAnnotationEditingModeChangeListener {
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);
        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);
        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }

    interface OnAnnotationSelectedListener {
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean annotationCreated);
        void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected);
    }
}
