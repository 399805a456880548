// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): AnnotationType.
package com.pspdfkit.annotations;

public enum AnnotationType { NOTE, HIGHLIGHT, UNDERLINE, STRIKEOUT, SQUIGGLY, INK, SQUARE, CIRCLE, LINE, POLYLINE, POLYGON, FREETEXT }
