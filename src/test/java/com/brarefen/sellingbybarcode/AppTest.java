package com.brarefen.sellingbybarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.sellingbybarcode.roomdatabase.MainData;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * What the tests share: a user's clicks, and a new database for each test (the app keeps one
 * RoomDB for its whole run, and Robolectric gives every test a new data folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @After
    public void closeDatabase() throws Exception {
        // Reflection reads the static without calling getInstance, which would open a new database
        // just to close it.
        Field field = RoomDB.class.getDeclaredField("database");
        field.setAccessible(true);
        RoomDB database = (RoomDB) field.get(null);
        if (database != null) {
            // close() clears the static, so the next test's getInstance builds a database in that
            // test's new data folder.
            database.close();
        }
    }

    protected static RoomDB db() {
        return RoomDB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A product as the form stores it: prices 2 and 1, stock 10. */
    protected static void insert(String name, String barcode, byte[] image) {
        MainData data = new MainData();
        data.setName(name);
        data.setBarcode_name(barcode);
        data.setImage(image);
        data.setRetail("2");
        data.setWholesale("1");
        data.setQuantity("10");
        db().mainDao().insert(data);
    }

    protected static void click(View view) {
        // Runs the posted work, so the click's effects show before the asserts.
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View inDialog(int id) {
        // Returns the dialog shown last, so call it only after the click that opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** The activity that the given one started last, started as the system would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, with the intent it was
        // started by.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Without a measure and a layout the list binds no view holders, and
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        // The view is 1000 by 2000 pixels; rows past that height have no view holder.
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
