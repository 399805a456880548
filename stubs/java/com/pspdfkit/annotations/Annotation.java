// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the annotation model. Setters mark the
// annotation modified; the provider reports the change once when it is committed (save or notifyAnnotationHasChanged).
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public abstract class Annotation {
    private final AnnotationType type;
    private final int pageIndex;
    private String name, creator, contents, richText;
    private int color, fillColor, objectNumber = -1;
    private float borderWidth;
    private BorderStyle borderStyle = BorderStyle.NONE;
    private List<Integer> borderDashArray = new ArrayList<>();
    private EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
    private Date createdDate, modifiedDate;
    private RectF boundingBox = new RectF();
    private boolean modified, dated;
    AnnotationProvider provider;

    protected Annotation(AnnotationType type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    protected void touch() {
        modified = true;
    }

    /** Bounding box around the points, as the SDK computes it for point-based shapes. */
    protected void fit(List<PointF> points) {
        if (points.isEmpty()) return;
        RectF r = new RectF(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
        for (PointF p : points) {
            r.left = Math.min(r.left, p.x);
            r.right = Math.max(r.right, p.x);
            r.bottom = Math.min(r.bottom, p.y);
            r.top = Math.max(r.top, p.y);
        }
        setBoundingBox(r);
    }

    /** Ends a modification: stamps the modified date unless one was set, returns whether anything changed. */
    boolean commit() {
        if (!modified) return false;
        if (!dated) modifiedDate = new Date();
        modified = dated = false;
        return true;
    }

    void attach(AnnotationProvider provider, int objectNumber) {
        this.provider = provider;
        this.objectNumber = objectNumber;
        if (name == null) name = java.util.UUID.randomUUID().toString();
        if (createdDate == null) createdDate = new Date();
        if (modifiedDate == null) modifiedDate = createdDate;
        modified = dated = false;
    }

    public AnnotationType getType() { return type; }
    public int getPageIndex() { return pageIndex; }
    public int getObjectNumber() { return objectNumber; }
    public boolean isModified() { return modified; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; touch(); }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; touch(); }
    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; touch(); }
    public void setRichText(String richText) { this.richText = richText; touch(); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; touch(); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; touch(); }
    public float getBorderWidth() { return borderWidth; }
    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; touch(); }
    public BorderStyle getBorderStyle() { return borderStyle; }
    public void setBorderStyle(BorderStyle borderStyle) { this.borderStyle = borderStyle; touch(); }
    public List<Integer> getBorderDashArray() { return borderDashArray; }
    public void setBorderDashArray(List<Integer> dashArray) { borderDashArray = new ArrayList<>(dashArray); touch(); }
    public EnumSet<AnnotationFlags> getFlags() { return EnumSet.copyOf(flags); }
    public void setFlags(EnumSet<AnnotationFlags> flags) { this.flags = EnumSet.copyOf(flags); touch(); }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date date) { createdDate = date; touch(); }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(Date date) { modifiedDate = date; dated = true; touch(); }
    public RectF getBoundingBox() { return new RectF(boundingBox); }
    public void setBoundingBox(RectF box) { boundingBox = new RectF(box); touch(); }

    @Override
    public String toString() {
        return type + " " + name + " on page " + pageIndex;
    }
}
