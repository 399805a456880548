// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the settings menu's items.
package com.pspdfkit.configuration.settings;

public enum SettingsMenuItemType { PAGE_TRANSITION, PAGE_LAYOUT, SCROLL_DIRECTION, THEME, SCREEN_AWAKE }
