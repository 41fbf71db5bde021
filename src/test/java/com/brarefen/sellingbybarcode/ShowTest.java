/*
 * Drives the Show lookup screen, reached from MainActivity's navigation, with one Apple product
 * stored under an EAN-13 code. It also follows the scanner's path into both Show and the Addition
 * form. Suggestions are picked from the autocomplete popup, stock is changed through the floating
 * button's dialog, and the camera permission is granted or refused through Robolectric. Scanned
 * codes come from zxing itself: a barcode image is encoded and then decoded into the BarcodeResult
 * the scanner would receive.
 */
package com.brarefen.sellingbybarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarefen.sellingbybarcode.interfaces.MainActivity;
import com.brarefen.sellingbybarcode.interfaces.Show;
import com.brarefen.sellingbybarcode.tools.ScanCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.MultiFormatWriter;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** The lookup screen, the scanner and the camera permission. */
public class ShowTest extends AppTest {

    /**
     * This must be a valid EAN-13, because scan() encodes it as one.
     */
    private static final String EAN = "4006381333931";

    private ActivityController<Show> show;

    @Before
    public void openShow() {
        // AppTest.insert stores retail 2, wholesale 1 and stock 10, the values that assertShown
        // expects.
        insert("Apple", EAN, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class)
                .setup();
        click(main.get().findViewById(R.id.show));
        show = next(main.get(), Show.class);
    }

    @Test
    public void choosingANameOrABarcodeShowsTheProduct() {
        // Typing the start of the name suggests the full name.
        choose("App", "Apple");
        assertShown("Apple", "10");

        show.pause().resume();
        // Typing the start of the barcode suggests the full code, which shows the same product.
        choose("4006", EAN);
        assertShown("Apple", "10");
    }

    @Test
    public void stockIsAddedAndSubtractedButNotPastTheStock() {
        // With no product chosen, the stock button opens no dialog.
        click(show.get().findViewById(R.id.floating_action));
        assertTrue(ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());

        choose("App", "Apple");
        // Adding 5 to 10 gives 15, and the dialog closes after saving.
        changeStock(R.id.filledButton, "5");
        assertShown("Apple", "15");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Subtracting 16 from 15 would go below zero, so the dialog stays open and the stored
        // stock stays 15.
        Dialog subtract = changeStock(R.id.filledButton2, "16");
        assertTrue(subtract.isShowing());
        assertEquals("15", db().mainDao().getAll().get(0).getQuantity());
        ((TextView) subtract.findViewById(R.id.Edit_quantity)).setText("");
        // An empty amount is also refused, and the dialog stays open.
        click(subtract.findViewById(R.id.saveButton));
        assertTrue(subtract.isShowing());
        ((TextView) subtract.findViewById(R.id.Edit_quantity)).setText("15");
        // Subtracting the whole stock (15 − 15) is allowed and leaves 0.
        click(subtract.findViewById(R.id.saveButton));
        assertFalse(subtract.isShowing());
        assertShown("Apple", "0");
        assertEquals("0", db().mainDao().getAll().get(0).getQuantity());
    }

    @Test
    public void refusedCameraIsAskedForAndToastedAndAGrantOpensTheScanner() {
        // Without the camera permission, the scanner button asks for it with request code 514,
        // CameraPermission.REQUEST_CAMERA.
        click(show.get().findViewById(R.id.image_scanner));
        ShadowActivity.PermissionsRequest request = shadowOf(show.get())
                .getLastRequestedPermission();
        assertEquals(514, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertNoScanner(show.get());

        // A denial shows the camera string as a toast and still opens no scanner.
        show.get().onRequestPermissionsResult(514, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(show.get().getString(R.string.camera), ShadowToast.getTextOfLatestToast());
        assertNoScanner(show.get());

        // A grant for the same request starts the scanner for a result, with the key extra set to
        // Show.
        show.get().onRequestPermissionsResult(514, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Show", shadowOf(show.get()).getNextStartedActivityForResult()
                .intent.getStringExtra("key"));
    }

    @Test
    public void aScannedCodeShowsItsProduct() throws Exception {
        // The permission is granted up front, so the click starts the scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(show.get().findViewById(R.id.image_scanner));
        ShadowActivity.IntentForResult opened = shadowOf(show.get())
                .getNextStartedActivityForResult();
        // The scanner is built from the Intent that Show sent, so its key extra is Show.
        ActivityController<ScanCodeActivity> scanner =
                Robolectric.buildActivity(ScanCodeActivity.class, opened.intent).setup();

        scanner.get().barcodeResult(scan(EAN));
        assertTrue(scanner.get().isFinishing());
        // Hands the scanner's result code 514 and its Show extra back to Show, as the system would
        // when the scanner finishes.
        shadowOf(show.get()).receiveResult(opened.intent, shadowOf(scanner.get()).getResultCode(),
                shadowOf(scanner.get()).getResultIntent());
        idle();
        assertShown("Apple", "10");
    }

    @Test
    public void aScannedCodeLandsInTheForm() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class)
                .setup();
        click(main.get().findViewById(R.id.floatingactionbutton));
        ActivityController<Addition> form = next(main.get(), Addition.class);

        // In the form, profile_image opens the scanner after the same permission check.
        click(form.get().findViewById(R.id.profile_image));
        assertEquals(514, shadowOf(form.get()).getLastRequestedPermission().requestCode);
        assertNoScanner(form.get());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form.get().findViewById(R.id.profile_image));
        ActivityController<ScanCodeActivity> scanner = next(form.get(), ScanCodeActivity.class);
        // With key Addition, the scan is written straight into Addition's barcode field instead of
        // being returned.
        scanner.get().barcodeResult(scan("5901234123457"));
        assertTrue(scanner.get().isFinishing());

        assertEquals("5901234123457", ((TextView) form.get().findViewById(R.id.Text_barcode))
                .getText().toString());
        for (int field : new int[]{R.id.Text_name, R.id.Text_Retail, R.id.Text_Wholesale,
                R.id.Text_Quantity}) {
            ((TextView) form.get().findViewById(field)).setText("1");
        }
        click(form.get().findViewById(R.id.save));
        // The new row sits at index 1, after the Apple inserted before each test.
        assertEquals("5901234123457", db().mainDao().getAll().get(1).getBarcode_name());
    }

    /** Only the system's permission dialog has opened, not the scanner. */
    private static void assertNoScanner(Activity activity) {
        // Drains every started Intent: a permission request appears as one, and a scanner Intent
        // would fail the check.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    /** What the camera would see: an EAN-13 barcode's image, read by zxing's own decoder. */
    private static BarcodeResult scan(String code) throws Exception {
        // Encodes the code as an EAN-13 bit matrix with the width and height hints 300 and 100.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 300, 100);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and the rest opaque white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels))));
        // The scanner reads only getText, so no preview image is attached.
        return new BarcodeResult(result, null);
    }

    /** Types the start of a name or barcode and picks the suggestion offered. */
    private void choose(String typed, String suggestion) {
        AutoCompleteTextView field = show.get().findViewById(R.id.autoCompleteTextView);
        field.setText(typed);
        idle();
        // The drop-down is opened explicitly so its list can be clicked.
        field.showDropDown();
        idle();
        // Exactly one suggestion must match, and it must be the full name or code.
        assertEquals(1, field.getAdapter().getCount());
        assertEquals(suggestion, field.getAdapter().getItem(0));
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The popup's list is measured and laid out so its first child view exists to click.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 500, 500);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        idle();
    }

    private Dialog changeStock(int button, String amount) {
        click(show.get().findViewById(R.id.floating_action));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The save button stays hidden until add or subtract is chosen.
        assertEquals(View.GONE, dialog.findViewById(R.id.saveButton).getVisibility());
        click(dialog.findViewById(button));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.saveButton).getVisibility());
        ((TextView) dialog.findViewById(R.id.Edit_quantity)).setText(amount);
        click(dialog.findViewById(R.id.saveButton));
        return dialog;
    }

    /**
     * Checks every field that Show fills, with the prices expected from AppTest.insert.
     */
    private void assertShown(String name, String quantity) {
        assertEquals(EAN, text(R.id.number_br));
        assertEquals(name, text(R.id.name));
        assertEquals("2", text(R.id.Retail));
        assertEquals("1", text(R.id.Wholesale));
        assertEquals(quantity, text(R.id.Quantity));
    }

    private String text(int id) {
        return ((TextView) show.get().findViewById(id)).getText().toString();
    }
}
