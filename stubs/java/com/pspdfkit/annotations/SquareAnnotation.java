// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a square annotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class SquareAnnotation extends Annotation {
    public SquareAnnotation(int pageIndex, RectF rect) {
        super(AnnotationType.SQUARE, pageIndex);
        setBoundingBox(rect);
    }
}
