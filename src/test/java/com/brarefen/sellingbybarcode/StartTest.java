/*
 * Resolves the launcher activity through the package manager, drives it to a visible state, checks
 * its list and navigation, then renders the window only after those checks pass.
 */
package com.brarefen.sellingbybarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: runs the activity that the manifest marks MAIN/LAUNCHER, as a launcher would,
 * and saves a picture of its screen as target/start.png.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheProductList() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Setting the package limits matching to this app's own manifest, so another app's
        // launcher activity cannot be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match; an empty result throws here, failing the test when no launcher
        // entry exists.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> start =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so views are laid out and have real
        // sizes for drawing below.
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        assertTrue(activity.findViewById(R.id.recyclerview) instanceof RecyclerView);
        BottomNavigationView navigation = activity.findViewById(R.id.bottomnavigation);
        assertEquals(R.id.add, navigation.getSelectedItemId());

        View screen = activity.getWindow().getDecorView();
        // A zero width or height from the decor view would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
