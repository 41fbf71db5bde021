package com.brarefen.sellingbybarcode.tools;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brarefen.sellingbybarcode.Addition;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The camera scanner. The "key" extra names the screen that opened it: for "Addition" the code
 * goes into Addition's barcode field; for "Show" it goes back with result code 514 in the "Show"
 * extra.
 */
public class ScanCodeActivity extends AppCompatActivity implements BarcodeCallback {

    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle calls back once, and barcodeResult finishes on that first code.
        barcodeView.decodeSingle(this);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String key = getIntent().getStringExtra("key");
        if ("Addition".equals(key)) {
            // Writes straight into Addition's static field, so that screen's view must already
            // exist; no result is set for this key.
            Addition.Text_barcode.setText(result.getText());
        } else if ("Show".equals(key)) {
            // 514 is the code Show checks. With any other or missing key, the activity finishes
            // with no result set.
            setResult(514, new Intent().putExtra("Show", result.getText()));
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while this screen is in the foreground.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
