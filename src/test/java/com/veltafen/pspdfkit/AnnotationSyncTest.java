/*
 * Checks two-way annotation sync on the two-page fixture opened by Viewer. loadNewAnnotations and
 * deleteAnnotations from JS change the document's AnnotationProvider without sending anything
 * back. Edits made in the PdfFragment are each sent as one single-annotation-update event. Tests
 * poll the provider with Viewer.until and await or count update events on the Host. Coordinates
 * sent either way are offset by the fixture's crop box origin (20, 30).
 */
package com.veltafen.pspdfkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.facebook.react.bridge.ReadableType;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.veltafen.example.Host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnotationSyncTest {
  // "m" as the native side writes it and the server sends it: in UTC
  private static final SimpleDateFormat M = new SimpleDateFormat("yyyyMMddHHmmssZZZZZ");
  static {
    // A fixed zone makes M1 and M2 the same strings on any machine, whatever the JVM default zone
    // is.
    M.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  /**
   * Two instants 3600000 ms (one hour) apart, so an entry stamped M2 is newer than one stamped M1.
   */
  private static final String M1 = M.format(new Date(1704110400000L)), M2 = M.format(new Date(1704114000000L));

  private static String square(String name, String page, String m, String color) {
    // The rect [120,130,220,230] minus the crop origin (20, 30) becomes the bounding box
    // (100,100,200,200) checked below.
    return "{\"name\":\"" + name + "\",\"subtype\":\"Square\",\"pageNumber\":\"" + page
        + "\",\"rect\":[120,130,220,230],\"m\":\"" + m + "\",\"color\":" + color + "}";
  }

  private static long updates(Host host) {
    return host.lines().stream().filter(l -> l.name.equals("single-annotation-update")).count();
  }

  private static JSONObject update(Host host) throws JSONException {
    return new JSONArray(host.await("single-annotation-update", 5000).json).getJSONObject(0);
  }

  /**
   * Adds the square while square creation mode is active, as a user drawing it would.
   */
  private static SquareAnnotation drawSquare(PdfFragment fragment) {
    fragment.enterAnnotationCreationMode(AnnotationTool.SQUARE);
    // Local coordinates (10,60,50,20) are sent as [30,90,70,50] once the crop origin (20, 30) is
    // added.
    SquareAnnotation sq = new SquareAnnotation(0, new RectF(10, 60, 50, 20));
    fragment.addAnnotationToPage(sq, false);
    return sq;
  }

  @Test
  public void loadNewAnnotationsAddsUpdatesReplacesOrKeepsWithoutEcho() throws Exception {
    Host host = Host.start();
    AnnotationProvider provider = Viewer.open(host).getDocument().getAnnotationProvider();
    host.call("PSPDFKit", "loadNewAnnotations", "[[" + square("sq", "1", M1, "[0,0,255]")
        + ",{\"name\":\"ink\",\"subtype\":\"Ink\",\"pageNumber\":\"0\",\"lines\":[[[30,40],[50,60]]],\"m\":\"" + M1 + "\"}"
        + ",{\"name\":\"hl\",\"subtype\":\"Highlight\",\"pageNumber\":\"0\",\"rects\":[[115,495,150,510]],\"m\":\"" + M1 + "\"}"
        + ",{\"name\":\"nt\",\"subtype\":\"Text\",\"pageNumber\":\"1\",\"rect\":[40,50,60,70],\"content\":\"Hi\",\"m\":\"" + M1 + "\"}]]");
    // pageNumber is a string; page "1" receives the square and the note, so two annotations there
    // mean the batch has landed.
    Viewer.until(host, () -> provider.getAnnotations(1).size() == 2);
    Annotation sq = provider.getAnnotations(1).get(0);
    assertEquals(new RectF(100, 100, 200, 200), sq.getBoundingBox());
    // Ink points [30,40] and [50,60] minus (20, 30) become (10,10) and (30,30).
    assertEquals("[[PointF(10.0, 10.0), PointF(30.0, 30.0)]]", ((InkAnnotation) provider.getAnnotations(0).get(0)).getLines().toString());
    // The highlight rect [115,495,150,510] minus (20, 30) becomes (95,465,130,480).
    assertEquals("[RectF(95.0, 465.0, 130.0, 480.0)]", ((HighlightAnnotation) provider.getAnnotations(0).get(1)).getRects().toString());

    // NT keeps the same m as before, hl switches to Underline with a newer m, and sq gets a newer
    // m and red.
    host.call("PSPDFKit", "loadNewAnnotations", "[[{\"name\":\"NT\",\"content\":\"changed\",\"m\":\"" + M1 + "\"}"
        + ",{\"name\":\"hl\",\"subtype\":\"Underline\",\"replaceAnnotationType\":true,\"pageNumber\":\"0\",\"rects\":[[115,495,150,510]],\"m\":\"" + M2 + "\"}"
        + "," + square("sq", "1", M2, "[255,0,0]") + "]]");
    Viewer.until(host, () -> sq.getColor() == Color.RED);
    // A newer square updates the existing object in place instead of replacing it.
    assertSame(sq, provider.getAnnotations(1).get(0));
    assertEquals(M2, M.format(sq.getModifiedDate()));
    // replaceAnnotationType swaps in an UnderlineAnnotation that keeps the name hl and index 1 on
    // page 0.
    assertTrue(provider.getAnnotations(0).get(1) instanceof UnderlineAnnotation);
    assertEquals("hl", provider.getAnnotations(0).get(1).getName());
    // "NT" matches "nt" despite the case, but its m is not newer, so the content stays "Hi".
    assertEquals("Hi", ((NoteAnnotation) provider.getAnnotations(1).get(1)).getContents());
    // Gives time for any echo; JS-originated changes must produce no update events.
    host.pump(50);
    assertEquals(0, updates(host));
  }

  @Test
  public void moreThanHundredLoadBehindTheProgressDialog() throws Exception {
    Host host = Host.start();
    AnnotationProvider provider = Viewer.open(host).getDocument().getAnnotationProvider();
    StringBuilder batch = new StringBuilder("[[");
    // i runs from 0 to 100 inclusive, so 101 squares, one more than a hundred, each with an empty
    // color array.
    for (int i = 0; i <= 100; i++) batch.append(i == 0 ? "" : ",").append(square("s" + i, "0", M1, "[]"));
    host.call("PSPDFKit", "loadNewAnnotations", batch.append("]]").toString());
    // Passes only once all 101 exist and the latest dialog is a ProgressDialog that has already
    // been dismissed.
    Viewer.until(host, () -> provider.getAnnotations(0).size() == 101
        && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    assertEquals(0, updates(host));
  }

  @Test
  public void deleteAnnotationsRemovesByNameWithoutEcho() throws Exception {
    Host host = Host.start();
    AnnotationProvider provider = Viewer.open(host).getDocument().getAnnotationProvider();
    host.call("PSPDFKit", "loadNewAnnotations", "[[" + square("a", "0", M1, "[]") + "," + square("b", "0", M1, "[]") + "]]");
    // "B" removes the annotation named "b", so name matching ignores case.
    host.call("PSPDFKit", "deleteAnnotations", "[[{\"name\":\"B\"}]]");
    Viewer.until(host, () -> provider.getAnnotations(0).size() == 1);
    host.pump(50);
    assertEquals("a", provider.getAnnotations(0).get(0).getName());
    assertEquals(0, updates(host));
  }

  @Test
  public void userEditsAreSentAsSingleAnnotationUpdates() throws Exception {
    Host host = Host.start();
    CustomActivity viewer = Viewer.open(host);
    PdfFragment fragment = viewer.getPdfFragment();
    SquareAnnotation sq = drawSquare(fragment);
    JSONObject created = update(host);
    assertEquals(sq.getName(), created.getString("id"));
    assertEquals("Square", created.getString("subtype"));
    // The title comes from the setAnnotationCreator("Ann") call made by Viewer.open.
    assertEquals("Ann", created.getString("title"));
    assertEquals("[30,90,70,50]", created.getJSONArray("rect").toString());

    fragment.exitCurrentlyActiveMode();
    fragment.setSelectedAnnotation(sq);
    sq.setColor(Color.RED);
    fragment.notifyAnnotationHasChanged(sq);
    // A change sends only the id and the changed fields; the color goes out as a hex string.
    JSONObject changed = update(host);
    assertEquals("#FF0000", changed.getString("color"));
    assertEquals(sq.getName(), changed.getString("id"));
    assertFalse(changed.has("rect") || changed.has("title"));

    fragment.clearSelectedAnnotations();
    viewer.getDocument().getAnnotationProvider().removeAnnotationFromPage(sq);
    // A removal sends just the id with deleted: true.
    assertEquals("{\"id\":\"" + sq.getName() + "\",\"deleted\":true}", update(host).toString());

    fragment.enterAnnotationCreationMode(AnnotationTool.INK);
    InkAnnotation ink = new InkAnnotation(0);
    ink.setLines(List.of(List.of(new PointF(1, 2), new PointF(3, 4))));
    fragment.addAnnotationToPage(ink, false);
    // Still three updates: the ink is held while the ink tool stays active.
    assertEquals(3, updates(host));
    fragment.enterAnnotationCreationMode(AnnotationTool.FREETEXT);
    // Leaving the ink tool sends it, with points (1,2) and (3,4) shifted by (20, 30).
    assertEquals("[[[21,32],[23,34]]]", update(host).getJSONArray("lines").toString());

    FreeTextAnnotation text = new FreeTextAnnotation(0, new RectF(10, 60, 50, 20), "");
    fragment.addAnnotationToPage(text, true);
    fragment.exitCurrentlyActiveMode();
    text.setContents("Note");
    fragment.notifyAnnotationHasChanged(text);
    // Four updates (the ink is the fourth): the free text is not sent while it is selected.
    assertEquals(4, updates(host));
    fragment.clearSelectedAnnotations();
    // Clearing the selection sends the free text with its final contents.
    JSONObject sent = update(host);
    assertEquals("FreeText", sent.getString("subtype"));
    assertEquals("Note", sent.getString("contents"));

    fragment.enterAnnotationCreationMode(AnnotationTool.HIGHLIGHT);
    // The crop-space rect (95,485,140,465) is (115,505,160,495) in page space, over the "Hello"
    // drawn at (120, 500), which is sent as markupText.
    fragment.addAnnotationToPage(new HighlightAnnotation(0, List.of(new RectF(95, 485, 140, 465))), false);
    assertEquals("Hello", update(host).getString("markupText"));
    assertEquals(AnnotationTool.HIGHLIGHT, fragment.getActiveAnnotationTool());
    // one not yet added has no modified date
    assertEquals(ReadableType.Null, AnnotationsHelper.convertToJSONData(new SquareAnnotation(0, new RectF(10, 60, 50, 20)), new RectF()).getType("m"));
  }

  @Test
  public void firstEditReachesJsWhenPresentCameBeforeSetAnnotationCreator() throws Exception {
    // Clears the React context held by the singleton, then presents without setAnnotationCreator,
    // to check the first edit still reaches JS.
    CurrentPdfSingleton.INSTANCE.setReactContext(null); // a fresh process
    Host host = Host.start();
    Viewer.prepare(host);
    SquareAnnotation sq = drawSquare(Viewer.present(host).getPdfFragment());
    JSONObject created = update(host);
    assertEquals(sq.getName(), created.getString("id"));
    assertEquals("Square", created.getString("subtype"));
  }
}
