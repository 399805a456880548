// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the text markups (highlight, underline, strike-out, squiggly):
// rects on the page; the highlighted text is read from the page under them.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class TextMarkupAnnotation extends Annotation {
    private List<RectF> rects = new ArrayList<>();

    protected TextMarkupAnnotation(AnnotationType type, int pageIndex, List<RectF> rects) {
        super(type, pageIndex);
        setRects(rects);
    }

    public List<RectF> getRects() { return new ArrayList<>(rects); }

    public void setRects(List<RectF> rects) {
        this.rects = new ArrayList<>(rects);
        List<PointF> corners = new ArrayList<>();
        for (RectF r : rects) {
            corners.add(new PointF(r.left, r.top));
            corners.add(new PointF(r.right, r.bottom));
        }
        fit(corners);
    }

    /** The page text under the rects, or null while the annotation is on no document. */
    public String getHighlightedText() {
        if (provider == null) return null;
        StringBuilder text = new StringBuilder();
        for (RectF r : rects) text.append(provider.document.getPageText(getPageIndex(), r));
        return text.toString().trim();
    }
}
