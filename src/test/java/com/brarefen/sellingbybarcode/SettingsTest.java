/*
 * Checks the bottom navigation of all three screens, and backup and restore through the Settings
 * screen's dialogs, against files in Robolectric's external storage. Backups go to the app_name
 * folder that Settings passes to LocalBackup. A backup is read back directly with SQLiteDatabase,
 * and a restore is checked through Room and a freshly built MainActivity.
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
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.sellingbybarcode.backup.Permissions;
import com.brarefen.sellingbybarcode.interfaces.MainActivity;
import com.brarefen.sellingbybarcode.interfaces.Settings;
import com.brarefen.sellingbybarcode.interfaces.Show;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The bottom navigation, backup and restore. */
public class SettingsTest extends AppTest {

    private ActivityController<MainActivity> main;
    /**
     * The app_name folder under external storage that backups are written to.
     */
    private File folder;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        folder = new File(Environment.getExternalStorageDirectory(),
                main.get().getString(R.string.app_name));
    }

    @Test
    public void eachScreenOpensTheOthersAndMarksItsOwnItem() {
        List<Class<? extends Activity>> screens = List.of(MainActivity.class, Show.class,
                Settings.class);
        int[] items = {R.id.add, R.id.show, R.id.setting};
        // Tries all nine from/to pairs, building a fresh source screen for each pair because a
        // switch finishes the screen.
        for (int from = 0; from < 3; from++) {
            for (int to = 0; to < 3; to++) {
                Activity screen = Robolectric.buildActivity(screens.get(from)).setup().get();
                BottomNavigationView navigation = screen.findViewById(R.id.bottomnavigation);
                assertEquals(items[from], navigation.getSelectedItemId());
                click(screen.findViewById(items[to]));
                // Picking the screen's own item starts nothing and leaves the screen open.
                if (from == to) {
                    assertNull(shadowOf(screen).getNextStartedActivity());
                    assertFalse(screen.isFinishing());
                } else {
                    next(screen, screens.get(to));
                    assertTrue(screen.isFinishing());
                }
            }
        }
    }

    @Test
    public void backupCopiesTheDatabaseWithEveryRow() {
        // The three-byte blob checks that an image survives the copy byte for byte.
        insert("Apple", "Apple-code", new byte[]{1, 2, 3});
        insert("Bread", "Bread-code", null);

        backUp("shop");

        assertEquals("Backup Completed", ShadowToast.getTextOfLatestToast());
        // The copy is opened read-only so the check cannot change the backup file.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(folder, "shop.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by ID puts Apple, the first row inserted, first.
        try (Cursor rows = copy.rawQuery("SELECT name, image FROM products ORDER BY ID", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("Apple", rows.getString(0));
            assertArrayEquals(new byte[]{1, 2, 3}, rows.getBlob(1));
        } finally {
            copy.close();
        }
    }

    @Test
    public void restoreBringsTheChosenBackupsRowsBack() {
        insert("Apple", "Apple-code", null);
        backUp("shop");
        insert("Bread", "Bread-code", null);
        // Now shop.db holds only Apple, while shop2.db holds Apple and Bread.
        backUp("shop2");

        restore("shop.db");
        assertEquals("Import Completed", ShadowToast.getTextOfLatestToast());
        // A new MainActivity loads its list from the restored database.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Apple", db().mainDao().getAll().get(0).getName());

        // One more row brings the file's change count level with the second backup's, so only
        // the rows tell the two files apart.
        insert("Cake", "Cake-code", null);
        restore("shop2.db");
        // Restoring shop2 replaces Apple and Cake with Apple and Bread.
        assertEquals("Bread", db().mainDao().getAll().get(1).getName());
    }

    @Test
    public void restoreWithoutAReadableBackupFolderAsksForStorageAndChangesNothing()
            throws Exception {
        insert("Apple", "Apple-code", null);
        Settings settings = openSettings();
        click(settings.findViewById(R.id.restore));
        ShadowActivity.PermissionsRequest storage = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Permissions.REQUEST_CODE_PERMISSIONS, storage.requestCode);
        // The storage request puts WRITE_EXTERNAL_STORAGE second in its array.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[1]);

        assertEquals("Backup folder not present.\nDo a backup before a restore!",
                ShadowToast.getTextOfLatestToast());
        // The failed restore did not create the folder.
        assertFalse(folder.exists());

        // A folder that can't be listed, here a file in its place.
        assertTrue(folder.createNewFile());
        // Listing fails on a file, and restore reports the failure without touching the one stored
        // row.
        click(settings.findViewById(R.id.restore));
        assertEquals("Unable to restore. Retry", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().mainDao().getAll().size());
    }

    private Settings openSettings() {
        // Each call opens a new Settings from main, the way a user reaches it.
        click(main.get().findViewById(R.id.setting));
        return next(main.get(), Settings.class).get();
    }

    /**
     * Clicks the backup whose file name matches. If no name matches, the dialog stays open and
     * nothing is restored.
     */
    private void restore(String name) {
        click(openSettings().findViewById(R.id.restore));
        ListView backups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < backups.getCount(); i++) {
            if (name.equals(backups.getAdapter().getItem(i))) {
                backups.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private void backUp(String name) {
        // The name dialog's EditText is found by searching the dialog's view tree rather than by
        // an id.
        click(openSettings().findViewById(R.id.backup));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Searches depth first and returns the first EditText, or null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
