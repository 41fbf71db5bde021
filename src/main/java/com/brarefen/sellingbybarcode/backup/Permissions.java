package com.brarefen.sellingbybarcode.backup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Requests storage read and write access at runtime.
 */
public class Permissions {
    // Storage Permissions
    public static final int REQUEST_CODE_PERMISSIONS = 2;
    @SuppressLint("InlinedApi")
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Checks if the app has permission to read and write device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity the Activity that has to be provide system services.
     *                 From here we get instance of context for system service.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Asks again if either permission is missing. The request runs on its own, and this method
        // returns before the user answers.
        if (permission1 != PackageManager.PERMISSION_GRANTED|| permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions( activity, PERMISSIONS_STORAGE, REQUEST_CODE_PERMISSIONS);
        }
    }
}
