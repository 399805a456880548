// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): BorderStyle.
package com.pspdfkit.annotations;

public enum BorderStyle { NONE, SOLID, DASHED, BEVELED, INSET, UNDERLINE }
