// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): theme modes.
package com.pspdfkit.configuration.theming;

public enum ThemeMode { DEFAULT, NIGHT }
