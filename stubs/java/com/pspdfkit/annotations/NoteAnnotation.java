// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a note (PDF "Text") annotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class NoteAnnotation extends Annotation {
    public NoteAnnotation(int pageIndex, RectF rect, String contents, String iconName) {
        super(AnnotationType.NOTE, pageIndex);
        setBoundingBox(rect);
        setContents(contents);
    }
}
