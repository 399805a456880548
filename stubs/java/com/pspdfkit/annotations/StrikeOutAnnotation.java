// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a strikeout text markup.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public class StrikeOutAnnotation extends TextMarkupAnnotation {
    public StrikeOutAnnotation(int pageIndex, List<RectF> rects) {
        super(AnnotationType.STRIKEOUT, pageIndex, rects);
    }
}
