// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): page scroll directions.
package com.pspdfkit.configuration.page;

public enum PageScrollDirection { HORIZONTAL, VERTICAL }
