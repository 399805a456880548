// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the viewer's configuration and its builder.
// Options that only change what is drawn or shown are accepted and have no effect (nothing is drawn).
package com.pspdfkit.configuration.activity;

import android.content.Context;

import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PdfActivityConfiguration implements Serializable, Cloneable {
    private int theme;
    private String title;
    private boolean autosaveEnabled = true, copyPasteEnabled;
    private List<AnnotationTool> enabledAnnotationTools = new ArrayList<>();
    private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
    private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
    private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    private ThemeMode themeMode = ThemeMode.DEFAULT;

    public int getTheme() { return theme; }
    public String getTitle() { return title; }
    public boolean isAutosaveEnabled() { return autosaveEnabled; }
    public boolean isCopyPasteEnabled() { return copyPasteEnabled; }
    public List<AnnotationTool> getEnabledAnnotationTools() { return new ArrayList<>(enabledAnnotationTools); }
    public PageScrollMode getScrollMode() { return scrollMode; }
    public PageLayoutMode getLayoutMode() { return layoutMode; }
    public PageScrollDirection getScrollDirection() { return scrollDirection; }
    public ThemeMode getThemeMode() { return themeMode; }

    public static class Builder {
        private final PdfActivityConfiguration c;

        public Builder(Context context) {
            c = new PdfActivityConfiguration();
        }

        /** Starts from an existing configuration (as the settings menu does). */
        public Builder(PdfActivityConfiguration configuration) {
            try {
                c = (PdfActivityConfiguration) configuration.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public Builder theme(int theme) { c.theme = theme; return this; }
        public Builder autosaveEnabled(boolean enabled) { c.autosaveEnabled = enabled; return this; }
        public Builder title(String title) { c.title = title; return this; }
        public Builder setThumbnailBarMode(ThumbnailBarMode mode) { return this; }
        public Builder memoryCacheSize(int size) { return this; }
        public Builder hidePageLabels() { return this; }
        /**
         * Ignored in this stub, unlike the SDK, where this setting decides whether redo is offered
         * next to undo.
         */
        public Builder redoEnabled(boolean enabled) { return this; }
        public Builder enableCopyPaste() { c.copyPasteEnabled = true; return this; }
        /**
         * Ignored in this stub, unlike the SDK, where these features decide whether users can
         * reply to annotations.
         */
        public Builder annotationReplyFeatures(AnnotationReplyFeatures features) { return this; }
        public Builder enabledAnnotationTools(List<AnnotationTool> tools) { c.enabledAnnotationTools = new ArrayList<>(tools); return this; }
        public Builder disableBookmarkList() { return this; }
        public Builder setSettingsMenuItems(EnumSet<SettingsMenuItemType> items) { return this; }
        public Builder scrollMode(PageScrollMode mode) { c.scrollMode = mode; return this; }
        public Builder layoutMode(PageLayoutMode mode) { c.layoutMode = mode; return this; }
        public Builder scrollDirection(PageScrollDirection direction) { c.scrollDirection = direction; return this; }
        public Builder themeMode(ThemeMode mode) { c.themeMode = mode; return this; }

        public PdfActivityConfiguration build() {
            return new Builder(c).c;
        }
    }
}
