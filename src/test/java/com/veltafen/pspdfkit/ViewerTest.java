/*
 * Robolectric tests that drive the viewer through the JavaScript bridge. Each test starts a fresh
 * Host, sends calls as a module, a method and a JSON argument array, and waits up to a timeout for
 * a named message such as "error PSPDFKit.setLicenseKey" or "resolve
 * PSPDFKit.showUploadErrorDialog". Viewer.open or Viewer.present supplies the CustomActivity whose
 * title, document, configuration, toolbars and dialogs are checked.
 */
package com.veltafen.pspdfkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;
import com.veltafen.R;
import com.veltafen.example.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
  @Test
  public void setLicenseKeyIsRefused() {
    Host host = Host.start();
    host.call("PSPDFKit", "setLicenseKey", "[\"any-key\"]");
    // The licence stub throws for every key. The bridge catches the exception and emits "error
    // <Module>.<method>" with a message set to the exception's toString(), so the JSON carries
    // "invalid license key".
    assertTrue(host.await("error PSPDFKit.setLicenseKey", 5000).json.contains("invalid license key"));
  }

  @Test
  public void presentOpensTheFileWithTitleCreatorAndDefaults() throws Exception {
    Host host = Host.start();
    CustomActivity viewer = Viewer.open(host);
    assertEquals("Report", viewer.getTitle());
    assertEquals("Ann", PSPDFKitPreferences.get(viewer).getAnnotationCreator());
    assertSame(viewer.getDocument(), CurrentPdfSingleton.INSTANCE.getActiveDocument());
    assertSame(viewer, CurrentPdfSingleton.INSTANCE.getCustomActivity());
    assertEquals(2, viewer.getDocument().getPageCount());
    // RectF takes left, top, right, bottom, so top 730 lies above bottom 30, with y growing
    // upward. Index 1 is the second of the two pages.
    assertEquals(new RectF(20, 730, 520, 30), viewer.getDocument().getPageBox(1, PdfBox.CROP_BOX));
    PdfActivityConfiguration c = viewer.getConfiguration();
    assertEquals(R.style.PSPDFVeltafen_Theme, c.getTheme());
    assertEquals(PageScrollMode.PER_PAGE, c.getScrollMode());
    assertEquals(PageLayoutMode.AUTO, c.getLayoutMode());
    assertEquals(PageScrollDirection.HORIZONTAL, c.getScrollDirection());
    assertEquals(ThemeMode.DEFAULT, c.getThemeMode());
  }

  @Test
  public void settingsChangedInOneViewerAndDarkThemeReachTheNext() throws Exception {
    Host host = Host.start();
    CustomActivity viewer = Viewer.open(host);
    viewer.pickSetting(PageScrollMode.CONTINUOUS);
    viewer.pickSetting(PageLayoutMode.DOUBLE);
    viewer.pickSetting(PageScrollDirection.VERTICAL);
    viewer.close();
    // The theme changes only after the first viewer has closed. NIGHT must therefore come from
    // setTheme, while the three picked settings must outlive the viewer they were picked in.
    host.call("PSPDFKit", "setTheme", "[\"dark\"]");
    PdfActivityConfiguration c = Viewer.present(host).getConfiguration();
    assertEquals(PageScrollMode.CONTINUOUS, c.getScrollMode());
    assertEquals(PageLayoutMode.DOUBLE, c.getLayoutMode());
    assertEquals(PageScrollDirection.VERTICAL, c.getScrollDirection());
    assertEquals(ThemeMode.NIGHT, c.getThemeMode());
  }

  @Test
  public void creationToolbarIsGroupedByTheCustomPreset() throws Exception {
    Host host = Host.start();
    CustomActivity viewer = Viewer.open(host);
    assertEquals("[note, group_markup[highlight, strikeout, underline], group_drawing[ink_pen, square, circle, line, eraser], "
        + "freetext, picker, undo]", names(viewer, viewer.getPSPDFKitViews().getAnnotationCreationToolbar().getMenuItems()));
    assertEquals("[copy, highlight]", names(viewer, viewer.getPSPDFKitViews().getTextSelectionToolbar().getMenuItems()));
  }

  private static String names(CustomActivity viewer, List<ContextualToolbarMenuItem> items) {
    List<String> names = new ArrayList<>();
    for (ContextualToolbarMenuItem item : items) {
      // The greedy pattern keeps only what follows the last "_item_" or "_toolbar_". For example,
      // "x_toolbar_item_note" becomes "note". An item with sub-items is printed as its name
      // followed by its bracketed sub-list, as in "group_markup[...]".
      String name = viewer.getResources().getResourceEntryName(item.getId()).replaceAll(".*_(item|toolbar)_", "");
      names.add(item.getSubMenuItems().isEmpty() ? name : name + names(viewer, item.getSubMenuItems()));
    }
    return names.toString();
  }

  @Test
  public void uploadErrorDialogRetriesOrClosesTheViewer() throws Exception {
    Host host = Host.start();
    Viewer.open(host);
    for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
      // The previous dialog is kept so that the wait below ends only when a new dialog appears,
      // not on the one from the last round.
      AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
      host.call("PSPDFKit", "showUploadErrorDialog", "[]");
      Viewer.until(host, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
      ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
      host.pump(50);
    }
    // Each click settles its own call, in order: the positive button resolves "RETRY" and the
    // negative button resolves "CANCEL". Both arrive as JSON strings, so they keep their quotes.
    assertEquals("\"RETRY\"", host.await("resolve PSPDFKit.showUploadErrorDialog", 5000).json);
    assertEquals("\"CANCEL\"", host.await("resolve PSPDFKit.showUploadErrorDialog", 5000).json);
    // Only the negative button is expected to close the viewer, leaving no CustomActivity.
    Viewer.until(host, () -> host.activity(CustomActivity.class) == null);
  }
}
