/*
 * Drives MainActivity and the Addition form as a user would, then checks both the rows Room stores
 * and what the RecyclerView shows. Each test starts from a fresh MainActivity. After inserting
 * rows straight into the database, a test pauses and resumes it so the list reloads. Pictures are
 * checked by the centre pixel of a solid 40×40 bitmap, and the camera and gallery answers are
 * delivered through Robolectric rather than by real apps.
 */
package com.brarefen.sellingbybarcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.sellingbybarcode.interfaces.MainActivity;
import com.brarefen.sellingbybarcode.roomdatabase.MainData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The product list and its add/edit form. */
public class ProductListTest extends AppTest {

    /**
     * The list screen is rebuilt before each test and shared by the helpers below.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void addedProductsShowInTheListWithThePlaceholder() {
        add("111", "Apple", "2", "1", "10");
        add("222", "Bread", "3", "2", "5");

        assertEquals(List.of("Apple", "Bread"), shownNames());
        MainData stored = db().mainDao().getAll().get(0);
        assertEquals("111", stored.getBarcode_name());
        assertEquals("2", stored.getRetail());
        assertEquals("1", stored.getWholesale());
        assertEquals("10", stored.getQuantity());
        assertNull(stored.getImage());
        // With no stored photo, the row still draws a placeholder, which is checked by its centre
        // pixel.
        assertEquals(0xFF9E9E9E, shownColor(0));
    }

    @Test
    public void aBlankFieldOrContentThatIsNoImageSavesNothing() throws Exception {
        ActivityController<Addition> form = openForm();
        // A name made only of spaces counts as blank, so save keeps the form open and writes no
        // row.
        fill(form.get(), "111", "   ", "2", "1", "10");
        click(form.get().findViewById(R.id.save));
        assertFalse(form.get().isFinishing());
        assertTrue(db().mainDao().getAll().isEmpty());

        // A text file picked as the content cannot be decoded as a picture, so the form keeps no
        // image and still saves.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        pickFromGallery(form.get(), Uri.fromFile(text));
        fill(form.get(), "111", "Apple", "2", "1", "10");
        save(form);
        assertNull(db().mainDao().getAll().get(0).getImage());
    }

    @Test
    public void cameraPictureIsShownAndStoredAsWebp() {
        ActivityController<Addition> form = openForm();
        takePhoto(form.get(), Color.RED);
        assertEquals(Color.RED, color(form.get().findViewById(R.id.image)));
        fill(form.get(), "111", "Apple", "2", "1", "10");
        save(form);

        byte[] image = db().mainDao().getAll().get(0).getImage();
        // A WEBP file starts with the four bytes RIFF, then a four-byte size, then WEBP at offset
        // 8.
        assertEquals("RIFF", new String(image, 0, 4));
        assertEquals("WEBP", new String(image, 8, 4));
        // The stored bytes decode back to red in the list row.
        assertEquals(Color.RED, shownColor(0));
    }

    @Test
    public void galleryPictureIsShownAndStored() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the picked file's pixels stay pure green.
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<Addition> form = openForm();
        pickFromGallery(form.get(), Uri.fromFile(png));
        assertEquals(Color.GREEN, color(form.get().findViewById(R.id.image)));
        fill(form.get(), "111", "Apple", "2", "1", "10");
        save(form);
        assertEquals(Color.GREEN, shownColor(0));
    }

    @Test
    public void searchLeavesRowsWhoseNameHoldsTheTextAndBackShowsAll() {
        insert("Apple", "Apple-code", null);
        insert("Bread", "Bread-code", null);
        insert("Pineapple", "Pineapple-code", null);
        // Rows inserted behind the activity's back appear only after a resume reloads the list.
        main.pause().resume();

        ((TextView) main.get().findViewById(R.id.Text_search)).setText(" pple ");
        click(main.get().findViewById(R.id.image_search));
        assertEquals(List.of("Apple", "Pineapple"), shownNames());

        // The back button drops the filter and lists all three rows again.
        click(main.get().findViewById(R.id.image_back));
        assertEquals(List.of("Apple", "Bread", "Pineapple"), shownNames());
    }

    @Test
    public void editUpdatesTheRowAndKeepsOrReplacesItsImage() {
        byte[] webp = webp(Color.BLUE);
        insert("Apple", "Apple-code", webp);
        insert("Bread", "Bread-code", null);
        main.pause().resume();

        // Editing row 0 fills the form from the stored Apple.
        ActivityController<Addition> form = edit(0);
        assertEquals("Apple", ((TextView) form.get().findViewById(R.id.Text_name)).getText()
                .toString());
        ((TextView) form.get().findViewById(R.id.Text_Quantity)).setText("7");
        save(form);
        MainData apple = db().mainDao().getAll().get(0);
        assertEquals("7", apple.getQuantity());
        // Saving without taking a new photo keeps exactly the bytes that were inserted.
        assertArrayEquals(webp, apple.getImage());

        form = edit(1);
        ((TextView) form.get().findViewById(R.id.Text_name)).setText("Brown bread");
        save(form);
        MainData bread = db().mainDao().getAll().get(1);
        assertEquals("Brown bread", bread.getName());
        // A row that had no photo still has none after an edit.
        assertNull(bread.getImage());

        form = edit(0);
        // A new photo replaces the blue one, and editing changes neither the list's order nor its
        // names.
        takePhoto(form.get(), Color.RED);
        save(form);
        assertEquals(Color.RED, shownColor(0));
        assertEquals(List.of("Apple", "Brown bread"), shownNames());
    }

    @Test
    public void deleteRemovesTheRowFromDatabaseAndList() {
        insert("Apple", "Apple-code", null);
        insert("Bread", "Bread-code", null);
        main.pause().resume();

        // Tapping a row opens a dialog whose first icon deletes the row.
        click(row(main.get(), 0));
        click(inDialog(R.id.imageView_1));

        assertEquals(List.of("Bread"), shownNames());
        assertEquals(1, db().mainDao().getAll().size());
        assertEquals("Bread", db().mainDao().getAll().get(0).getName());
    }

    private ActivityController<Addition> openForm() {
        // The floating button starts Addition, and next builds the form from the exact Intent that
        // MainActivity sent.
        click(main.get().findViewById(R.id.floatingactionbutton));
        return next(main.get(), Addition.class);
    }

    private ActivityController<Addition> edit(int position) {
        click(row(main.get(), position));
        // The dialog's second icon opens the form to edit that row.
        click(inDialog(R.id.imageView_2));
        return next(main.get(), Addition.class);
    }

    private void add(String barcode, String name, String retail, String wholesale,
                     String quantity) {
        ActivityController<Addition> form = openForm();
        fill(form.get(), barcode, name, retail, wholesale, quantity);
        save(form);
    }

    /**
     * Sets all five form fields, taking the barcode first and the name second.
     */
    private static void fill(Addition form, String barcode, String name, String retail,
                             String wholesale, String quantity) {
        ((TextView) form.findViewById(R.id.Text_barcode)).setText(barcode);
        ((TextView) form.findViewById(R.id.Text_name)).setText(name);
        ((TextView) form.findViewById(R.id.Text_Retail)).setText(retail);
        ((TextView) form.findViewById(R.id.Text_Wholesale)).setText(wholesale);
        ((TextView) form.findViewById(R.id.Text_Quantity)).setText(quantity);
    }

    /** Saves the form and comes back to the list, which reloads as it resumes. */
    private void save(ActivityController<Addition> form) {
        click(form.get().findViewById(R.id.save));
        // A form that stays open would mean the save was refused.
        assertTrue(form.get().isFinishing());
        // The controller takes the finished form down as the system would, and resuming main then
        // reloads the list.
        form.pause().stop().destroy();
        main.pause().resume();
    }

    /** The camera app answers with a thumbnail in the "data" extra. */
    private static void takePhoto(Addition form, int color) {
        // The form checks the camera permission first, so the permission is granted before the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form.findViewById(R.id.image));
        // The first dialog icon asks the camera app, and the second, used by pickFromGallery, asks
        // the gallery.
        click(inDialog(R.id.imageView_1));
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", solid(color)));
        idle();
    }

    /** The gallery app answers with the picked content's Uri. */
    private static void pickFromGallery(Addition form, Uri picked) {
        click(form.findViewById(R.id.image));
        click(inDialog(R.id.imageView_2));
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        idle();
    }

    private List<String> shownNames() {
        RecyclerView list = main.get().findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<>();
        // row() lays the list out first, so a view holder exists for each position i.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(main.get(), i).findViewById(R.id.titele)).getText()
                    .toString());
        }
        return names;
    }

    private int shownColor(int position) {
        return color(row(main.get(), position).findViewById(R.id.tImageView2));
    }

    private static int color(ImageView view) {
        // Samples the centre pixel, which for a solid picture is its colour at any scale.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap solid(int color) {
        // Fills a 40×40 ARGB_8888 bitmap with one colour, so any pixel gives that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] webp(int color) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The test compares these exact bytes with what the database returns.
        solid(color).compress(Bitmap.CompressFormat.WEBP, 100, out);
        return out.toByteArray();
    }
}
