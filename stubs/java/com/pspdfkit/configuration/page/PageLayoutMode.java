// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): page layout modes.
package com.pspdfkit.configuration.page;

public enum PageLayoutMode { SINGLE, DOUBLE, AUTO }
