// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): page scroll modes (page transition).
package com.pspdfkit.configuration.page;

public enum PageScrollMode { PER_PAGE, CONTINUOUS }
