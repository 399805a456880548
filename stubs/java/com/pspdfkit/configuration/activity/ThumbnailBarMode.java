// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): thumbnail bar modes.
package com.pspdfkit.configuration.activity;

public enum ThumbnailBarMode { THUMBNAIL_BAR_MODE_NONE }
