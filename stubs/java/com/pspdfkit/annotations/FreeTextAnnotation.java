// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a free text annotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class FreeTextAnnotation extends Annotation {
    private float textSize = 12;
    private int textStrokeColor;

    public FreeTextAnnotation(int pageIndex, RectF rect, String contents) {
        super(AnnotationType.FREETEXT, pageIndex);
        setBoundingBox(rect);
        setContents(contents);
    }

    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; touch(); }
    public void setTextStrokeColor(int color) { textStrokeColor = color; touch(); }
}
