// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): an open PDF. Page count and crop boxes are read
// from the file with PDFBox; annotations live in the document's AnnotationProvider (in memory, not written to the file).
package com.pspdfkit.document;

import android.graphics.RectF;

import com.pspdfkit.annotations.AnnotationProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripperByArea;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    private final File file;
    private final List<RectF> cropBoxes = new ArrayList<>();
    private final AnnotationProvider annotationProvider;
    private PDDocument pages;

    public PdfDocument(File file) throws IOException {
        this.file = file;
        pages = Loader.loadPDF(file);
        for (int i = 0; i < pages.getNumberOfPages(); i++) {
            PDRectangle box = pages.getPage(i).getCropBox();
            cropBoxes.add(new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY()));
        }
        annotationProvider = new AnnotationProvider(this, cropBoxes.size(), (int) pages.getDocument().getHighestXRefObjectNumber());
    }

    public int getPageCount() {
        return cropBoxes.size();
    }

    public RectF getPageBox(int pageIndex, PdfBox box) {
        return new RectF(cropBoxes.get(pageIndex));
    }

    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    public boolean isValidForEditing() {
        return file.canWrite();
    }

    /** Drops the parsed file kept for reading page text; the next read parses it again. */
    public synchronized void invalidateCache() {
        try {
            if (pages != null) pages.close();
        } catch (IOException ignored) {
        }
        pages = null;
    }

    /** Commits every pending annotation change (listeners hear of each once); returns whether there was any. */
    public boolean saveIfModified() throws IOException {
        return annotationProvider.commitAll();
    }

    /** Page text inside rect, whose coordinates are PDF points from the crop box's lower-left corner. */
    public synchronized String getPageText(int pageIndex, RectF rect) {
        try {
            if (pages == null) pages = Loader.loadPDF(file);
            RectF crop = cropBoxes.get(pageIndex);
            float lo = Math.min(rect.top, rect.bottom), hi = Math.max(rect.top, rect.bottom);
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            stripper.addRegion("r", new Rectangle2D.Float(rect.left, crop.top - crop.bottom - hi, rect.width(), hi - lo));
            stripper.extractRegions(pages.getPage(pageIndex));
            return stripper.getTextForRegion("r");
        } catch (IOException e) {
            return "";
        }
    }
}
