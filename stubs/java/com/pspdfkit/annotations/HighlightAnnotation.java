// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a highlight text markup.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public class HighlightAnnotation extends TextMarkupAnnotation {
    public HighlightAnnotation(int pageIndex, List<RectF> rects) {
        super(AnnotationType.HIGHLIGHT, pageIndex, rects);
    }
}
