// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): a document's annotations, kept per page.
// Listeners hear of additions, removals and committed changes synchronously, on the caller's thread.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationProvider {
    public interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);
        void onAnnotationUpdated(@NonNull Annotation annotation);
        void onAnnotationRemoved(@NonNull Annotation annotation);
        void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder);
    }

    final PdfDocument document;
    private final List<List<Annotation>> pages = new ArrayList<>();
    private final List<OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private int lastObjectNumber;

    public AnnotationProvider(PdfDocument document, int pageCount, int lastObjectNumber) {
        this.document = document;
        this.lastObjectNumber = lastObjectNumber;
        for (int i = 0; i < pageCount; i++) pages.add(new ArrayList<>());
    }

    public void addOnAnnotationUpdatedListener(OnAnnotationUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized List<Annotation> getAnnotations(int pageIndex) {
        return new ArrayList<>(pages.get(pageIndex));
    }

    public void addAnnotationToPage(Annotation annotation) {
        synchronized (this) {
            pages.get(annotation.getPageIndex()).add(annotation);
            annotation.attach(this, ++lastObjectNumber);
        }
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationCreated(annotation);
    }

    public void removeAnnotationFromPage(Annotation annotation) {
        synchronized (this) {
            if (!pages.get(annotation.getPageIndex()).remove(annotation)) return;
            annotation.provider = null;
        }
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationRemoved(annotation);
    }

    /** Commits the annotation's pending change: listeners hear of it once. Returns whether there was one. */
    public boolean commit(Annotation annotation) {
        synchronized (this) {
            if (annotation.provider != this || !annotation.commit()) return false;
        }
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationUpdated(annotation);
        return true;
    }

    /** Commits every pending change; returns whether there was any. */
    public boolean commitAll() {
        boolean any = false;
        for (int i = 0; i < pages.size(); i++) {
            for (Annotation a : getAnnotations(i)) any |= commit(a);
        }
        return any;
    }
}
