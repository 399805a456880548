// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): AnnotationFlags.
package com.pspdfkit.annotations;

public enum AnnotationFlags { INVISIBLE, HIDDEN, PRINT, NOZOOM, NOROTATE, NOVIEW, READONLY, LOCKED, TOGGLENOVIEW, LOCKEDCONTENTS }
