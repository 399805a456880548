// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a circle annotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class CircleAnnotation extends Annotation {
    public CircleAnnotation(int pageIndex, RectF rect) {
        super(AnnotationType.CIRCLE, pageIndex);
        setBoundingBox(rect);
    }
}
