// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a underline text markup.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public class UnderlineAnnotation extends TextMarkupAnnotation {
    public UnderlineAnnotation(int pageIndex, List<RectF> rects) {
        super(AnnotationType.UNDERLINE, pageIndex, rects);
    }
}
