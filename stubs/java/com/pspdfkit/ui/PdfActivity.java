// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the viewer activity (draws nothing). It opens the
// document its intent names with the intent's configuration, then hands it to onDocumentLoaded on the main thread
// once the activity has resumed, as the SDK's asynchronous load does. It opens only after
// the licence check (PSPDFKit.initialize) has been made. pickSetting is the user's choice in the settings menu.
package com.pspdfkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PdfDocument;

import java.io.File;
import java.io.IOException;

public class PdfActivity extends Activity {
    private PdfActivityConfiguration configuration;
    private PdfDocument document;
    private PdfFragment fragment;
    private PSPDFKitViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configuration = (PdfActivityConfiguration) getIntent().getSerializableExtra(PdfActivityIntentBuilder.EXTRA_CONFIGURATION);
        if (configuration == null) configuration = new PdfActivityConfiguration.Builder(this).build();
        if (configuration.getTheme() != 0) setTheme(configuration.getTheme());
        super.onCreate(savedInstanceState);
        if (configuration.getTitle() != null) setTitle(configuration.getTitle());
        views = new PSPDFKitViews(this, configuration);
        try {
            if (!PSPDFKit.isLicenseChecked()) throw new IllegalStateException("PSPDFKit.initialize was not called");
            Log.w("PSPDFKit", "No valid license: the viewer runs unlicensed");
            document = new PdfDocument(new File(getIntent().getData().getPath()));
        } catch (IOException | RuntimeException e) {
            onDocumentLoadFailed(e);
            return;
        }
        fragment = new PdfFragment(this, document);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isDestroyed()) onDocumentLoaded(document);
        });
    }

    public void onDocumentLoaded(@NonNull PdfDocument document) {}

    public void onDocumentLoadFailed(@NonNull Throwable exception) {
        Log.e("PSPDFKit", "Could not open the document", exception);
        finish();
    }

    public PdfDocument getDocument() { return document; }
    public PdfFragment getPdfFragment() { return fragment; }
    public PSPDFKitViews getPSPDFKitViews() { return views; }
    public PdfActivityConfiguration getConfiguration() { return configuration; }

    public void setConfiguration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The settings menu: the user picks a page transition, layout, scroll direction or theme. */
    public void pickSetting(Enum<?> value) {
        PdfActivityConfiguration.Builder b = new PdfActivityConfiguration.Builder(configuration);
        if (value instanceof PageScrollMode) b.scrollMode((PageScrollMode) value);
        if (value instanceof PageLayoutMode) b.layoutMode((PageLayoutMode) value);
        if (value instanceof PageScrollDirection) b.scrollDirection((PageScrollDirection) value);
        if (value instanceof ThemeMode) b.themeMode((ThemeMode) value);
        setConfiguration(b.build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (document != null && configuration.isAutosaveEnabled()) document.saveIfModified();
        } catch (IOException e) {
            Log.e("PSPDFKit", "Autosave failed", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (document != null) document.invalidateCache();
    }
}
