// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a polygon annotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PolygonAnnotation extends Annotation {
    private List<PointF> points;

    public PolygonAnnotation(int pageIndex, List<PointF> points) {
        super(AnnotationType.POLYGON, pageIndex);
        setPoints(points);
    }

    public List<PointF> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<PointF> points) { this.points = new ArrayList<>(points); fit(points); touch(); }
}
