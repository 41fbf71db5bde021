package com.brarefen.sellingbybarcode.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the camera permission that the scanner and the photo need, and asks for it when missing.
 */
public class CameraPermission {

    /** The request code that Show.onRequestPermissionsResult answers. */
    public static final int REQUEST_CAMERA = 514;

    private final Context context;
    private final Activity activity;

    /**
     * The context serves the check; the activity receives the request and its callback.
     */
    public CameraPermission(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * True when the camera permission is granted; otherwise asks for it and answers false, and
     * the answer comes to the activity's onRequestPermissionsResult.
     */
    public boolean checkOrRequest() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // This returns before the user answers, so the caller must redo its action in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA);
        return false;
    }
}
