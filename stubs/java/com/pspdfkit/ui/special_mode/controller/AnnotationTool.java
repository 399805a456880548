// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the annotation tools of the creation mode.
package com.pspdfkit.ui.special_mode.controller;

public enum AnnotationTool { NONE, NOTE, HIGHLIGHT, UNDERLINE, STRIKEOUT, SQUIGGLY, INK, ERASER, SQUARE, CIRCLE, LINE, FREETEXT }
