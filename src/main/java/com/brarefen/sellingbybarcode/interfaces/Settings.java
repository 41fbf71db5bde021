/*
 * Sets up the settings screen, where the bottom navigation switches to the product list or the
 * lookup screen and two buttons hand backup and restore to LocalBackup. Picking another item
 * starts that screen with no animation and finishes this one. Picking this screen's own item
 * starts nothing.
 */
package com.brarefen.sellingbybarcode.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.brarefen.sellingbybarcode.R;
import com.brarefen.sellingbybarcode.backup.LocalBackup;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

/**
 * Third screen of the bottom navigation: backs the database up to external storage and restores
 * it from there.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomnavigation);
        // The item is marked before any listener is attached, so marking it runs no listener code.
        bottomNavigationView.setSelectedItemId(R.id.setting);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            Intent switchActivityIntent;
            switch (item.getItemId()) {
                case R.id.add:
                    switchActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    break;
                case R.id.show:
                    switchActivityIntent = new Intent(getApplicationContext(), Show.class);
                    break;
                case R.id.setting:
                    // This screen is already showing, so the call answers true to keep the item
                    // marked and neither starts nor finishes anything.
                    return true;
                default:
                    // Answering false leaves the selection unchanged for any unknown item.
                    return false;
            }
            startActivity(switchActivityIntent);
            // Passing zero for both animations means the switch plays no enter or exit animation.
            overridePendingTransition(0, 0);
            // Finishing stops one copy of this screen being added to the back stack on every
            // switch.
            finish();
            return true;
        });

        LocalBackup localBackup = new LocalBackup(this);
        // The backup folder that LocalBackup makes, named by app_name in external storage.
        findViewById(R.id.backup).setOnClickListener(v -> localBackup.performBackup(
                Environment.getExternalStorageDirectory() + File.separator
                        + getResources().getString(R.string.app_name) + File.separator));
        // Restore takes no folder argument, unlike backup.
        findViewById(R.id.restore).setOnClickListener(v -> localBackup.performRestore());
    }
}
