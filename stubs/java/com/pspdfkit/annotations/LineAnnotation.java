// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a line annotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.util.Pair;

import java.util.Arrays;

public class LineAnnotation extends Annotation {
    private Pair<PointF, PointF> points;
    private Pair<LineEndType, LineEndType> lineEnds = Pair.create(LineEndType.NONE, LineEndType.NONE);

    public LineAnnotation(int pageIndex, PointF start, PointF end) {
        super(AnnotationType.LINE, pageIndex);
        setPoints(start, end);
    }

    public Pair<PointF, PointF> getPoints() { return points; }

    public void setPoints(PointF start, PointF end) {
        points = Pair.create(start, end);
        if (start != null && end != null) fit(Arrays.asList(start, end));
        touch();
    }

    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }
    public void setLineEnds(LineEndType start, LineEndType end) { lineEnds = Pair.create(start, end); touch(); }
}
