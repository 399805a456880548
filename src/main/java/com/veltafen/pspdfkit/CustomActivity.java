/*
 * Extends the PSPDFKit viewer activity. Once a document loads, the document and the activity are
 * published through CurrentPdfSingleton, listeners built on the React context are attached to the
 * document and its fragment, and both toolbars get a custom grouping rule. Every configuration
 * applied is written to the default shared preferences. Other code can show or hide a blocking
 * progress dialog, or close the viewer, through the instance held by the singleton.
 */
package com.veltafen.pspdfkit;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfFragment;

/**
 * The viewer present() opens. On load it shares the document and itself through CurrentPdfSingleton and attaches
 * the listeners that report annotation edits to JS; page settings the user changes are kept for the next present().
 */
public class CustomActivity extends PdfActivity {

    private ProgressDialog dialog;

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        super.onDocumentLoaded(document);
        // Overwrites whatever document and activity the singleton held, so the most recently
        // loaded document is the one other code reaches.
        CurrentPdfSingleton.INSTANCE.setActiveDocument(document);
        CurrentPdfSingleton.INSTANCE.setCustomActivity(this);

        // The listeners get the context the singleton holds at load time, not one kept by this
        // activity.
        ReactApplicationContext reactContext = CurrentPdfSingleton.INSTANCE.getReactContext();
        PdfFragment fragment = getPdfFragment();
        document.getAnnotationProvider().addOnAnnotationUpdatedListener(
                new AnnotationsActionListener(reactContext, getPSPDFKitViews(), document, fragment));

        // One listener object serves all four fragment callbacks, so creation, editing, selection
        // and deselection events go through the same instance.
        AnnotationModeChangeListener modeListener = new AnnotationModeChangeListener(reactContext, document);
        fragment.addOnAnnotationCreationModeChangeListener(modeListener);
        fragment.addOnAnnotationEditingModeChangeListener(modeListener);
        fragment.addOnAnnotationSelectedListener(modeListener);
        fragment.addOnAnnotationDeselectedListener(modeListener);

        getPSPDFKitViews().getAnnotationCreationToolbar()
                .setMenuItemGroupingRule(new CustomAnnotationCreationToolbar(this, "creation"));
        getPSPDFKitViews().getTextSelectionToolbar()
                .setMenuItemGroupingRule(new CustomAnnotationCreationToolbar(this, "textSelection"));
    }

    @Override
    public void setConfiguration(@NonNull PdfActivityConfiguration configuration) {
        super.setConfiguration(configuration);
        // Read back by present() as the settings "at last session"
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("page_scroll_mode", configuration.getScrollMode().name())
                .putString("page_layout_mode", configuration.getLayoutMode().name())
                .putString("page_scroll_direction", configuration.getScrollDirection().name())
                .apply();
    }

    public void showDialog() {
        // Both dialog methods post to the UI thread, so callers on other threads can use them, and
        // a hide queued after a show runs after it; the dialog is indeterminate and cannot be
        // cancelled.
        runOnUiThread(() -> {
            dialog = ProgressDialog.show(this, null, "Loading annotations…", true, false);
        });
    }

    public void hideDialog() {
        runOnUiThread(() -> {
            // Null until a show has run, so a hide with no dialog shown does nothing.
            if (dialog != null) dialog.dismiss();
        });
    }

    public void close() {
        finish();
    }
}
