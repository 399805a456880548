// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): which page box to read.
package com.pspdfkit.document;

public enum PdfBox { CROP_BOX }
