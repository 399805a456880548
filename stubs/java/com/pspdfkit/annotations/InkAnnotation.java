// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): an ink annotation (freehand strokes).
package com.pspdfkit.annotations;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {
    private List<List<PointF>> lines = new ArrayList<>();

    public InkAnnotation(int pageIndex) {
        super(AnnotationType.INK, pageIndex);
    }

    public List<List<PointF>> getLines() { return new ArrayList<>(lines); }

    public void setLines(List<List<PointF>> lines) {
        this.lines = new ArrayList<>(lines);
        List<PointF> all = new ArrayList<>();
        for (List<PointF> line : lines) all.addAll(line);
        fit(all);
        touch();
    }
}
