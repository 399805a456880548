/*
 * Opens the fixture PDF the way JS would. prepare writes veltafen/42.pdf under the app data dir
 * and sends setLicenseKey. present calls present with id "42" and waits for a new CustomActivity
 * that CurrentPdfSingleton also holds, and open puts setAnnotationCreator("Ann") between the two.
 * until polls a condition by pumping the host.
 */
package com.veltafen.pspdfkit;

import static org.junit.Assert.assertTrue;

import com.veltafen.example.Host;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** Test fixture: a two-page PDF (crop box from (20, 30), "Hello" at (120, 500) on page 0) opened as JS does. */
final class Viewer {
  static void until(Host host, BooleanSupplier done) {
    // At most 1000 pumps of 10 ms, about 10 s of pumped time, before failing on the condition.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) host.pump(10);
    assertTrue(done.getAsBoolean());
  }

  static CustomActivity open(Host host) throws Exception {
    prepare(host);
    host.call("PSPDFKit", "setAnnotationCreator", "[\"Ann\"]");
    return present(host);
  }

  /** Writes the file and makes the licence check (refused) that the viewer opens behind. */
  static void prepare(Host host) throws Exception {
    // The name 42 matches the document id that present passes.
    File file = new File(host.context().getApplicationInfo().dataDir, "veltafen/42.pdf");
    file.getParentFile().mkdirs();
    try (PDDocument d = new PDDocument()) {
      for (int i = 0; i < 2; i++) {
        PDPage page = new PDPage(PDRectangle.LETTER);
        // The crop box origin (20, 30) is the offset applied to every annotation coordinate
        // exchanged with JS.
        page.setCropBox(new PDRectangle(20, 30, 500, 700));
        d.addPage(page);
      }
      try (PDPageContentStream text = new PDPageContentStream(d, d.getPage(0))) {
        text.beginText();
        text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
        text.newLineAtOffset(120, 500);
        text.showText("Hello");
        text.endText();
      }
      d.save(file);
    }
    host.call("PSPDFKit", "setLicenseKey", "[\"any-key\"]");
    // The key is refused, so an error event for setLicenseKey is awaited before presenting.
    host.await("error PSPDFKit.setLicenseKey", 5000);
  }

  static CustomActivity present(Host host) {
    // Recorded so an activity left from an earlier presentation is not mistaken for the new one.
    CustomActivity before = host.activity(CustomActivity.class);
    host.call("PSPDFKit", "present", "[\"42\", \"pdf\", \"Report\", \"any-key\"]");
    until(host, () -> host.activity(CustomActivity.class) != null && host.activity(CustomActivity.class) != before
        && CurrentPdfSingleton.INSTANCE.getCustomActivity() == host.activity(CustomActivity.class));
    return host.activity(CustomActivity.class);
  }
}
