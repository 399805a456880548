// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a polyline annotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PolylineAnnotation extends Annotation {
    private List<PointF> points;
    private Pair<LineEndType, LineEndType> lineEnds = Pair.create(LineEndType.NONE, LineEndType.NONE);

    public PolylineAnnotation(int pageIndex, List<PointF> points) {
        super(AnnotationType.POLYLINE, pageIndex);
        setPoints(points);
    }

    public List<PointF> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<PointF> points) { this.points = new ArrayList<>(points); fit(points); touch(); }
    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }
    public void setLineEnds(LineEndType start, LineEndType end) { lineEnds = Pair.create(start, end); touch(); }
}
