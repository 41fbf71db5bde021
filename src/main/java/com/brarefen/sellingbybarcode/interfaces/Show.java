/*
 * Product lookup screen: finds one product by a scanned barcode, or by a name or barcode picked
 * from an autocomplete list, shows its fields, and lets the user add to or take from its stored
 * quantity. Scans go through ScanCodeActivity, started by launcher after a camera permission check
 * where the platform needs one. showProduct records the shown row's ID and barcode in fields that
 * the quantity dialog later uses to update that row and reload it through showView. The
 * autocomplete suggestions are rebuilt from the whole table on each resume and after each lookup.
 */
package com.brarefen.sellingbybarcode.interfaces;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.brarefen.sellingbybarcode.R;
import com.brarefen.sellingbybarcode.roomdatabase.MainData;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;
import com.brarefen.sellingbybarcode.tools.CameraPermission;
import com.brarefen.sellingbybarcode.tools.ScanCodeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Show extends AppCompatActivity {

    /**
     * Shared scratch list: each lookup, scan result and suggestion rebuild clears and refills it,
     * so it only holds the rows of the latest query.
     */
    List<MainData> dataList = new ArrayList<>();
    RoomDB roomDB;
    /**
     * ID of the product on screen, set by showProduct and used as the key for updateQuantity.
     */
    int sID;
    AutoCompleteTextView textView;
    /**
     * "1" means adding and "-1" means taking away; the save handler treats any value other than
     * "-1" as adding.
     */
    String sign = "";
    int newQuantity = 0;
    TextView name, number_br, Retail, Wholesale, Quantity;
    /**
     * Barcode of the product on screen, passed back to showView after a save so the updated row is
     * shown again.
     */
    String barcode_name = "";

    final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only result code 514 is handled, with the barcode read from the Show extra; any
                // other code, such as RESULT_CANCELED, leaves the screen as it was.
                if (result.getResultCode() == 514) {
                    Intent data = result.getData();
                    String barcode = data.getStringExtra("Show");
                    dataList.clear();
                    dataList.addAll(roomDB.mainDao().getByBarcode(barcode));
                    Log.d("dataList",""+dataList.size());
                    // The product is shown only when the barcode matches exactly one row; zero or
                    // several matches change nothing.
                    if (dataList.size()==1){
                        showProduct(dataList.get(0));
                    }
                }
            }
    );
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        // Initialize room database
        roomDB = RoomDB.getInstance(this);

        // Only name and Quantity are looked up here; the other field views are found in
        // showProduct.
        name = findViewById(R.id.name);
        Quantity = findViewById(R.id.Quantity);
        textView = findViewById(R.id.autoCompleteTextView);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomnavigation);



        bottomNavigationView.setSelectedItemId(R.id.show);
        //Perform ItemSelectListener
        bottomNavigationView.setOnItemSelectedListener(item -> {
            Intent switchActivityIntent;
            switch (item.getItemId()) {

                case R.id.add:
                    switchActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(switchActivityIntent);
                    overridePendingTransition(0, 0);
                    finish();
                    return true;
                case R.id.show:
                    return true;
                case R.id.setting:
                    switchActivityIntent = new Intent(getApplicationContext(), Settings.class);
                    startActivity(switchActivityIntent);
                    overridePendingTransition(0, 0);
                    finish();
                    return true;

            }
            return false;
        });

        findViewById(R.id.image_scanner).setOnClickListener(v -> {
            // From Marshmallow on, the scanner starts here only when hasCameraPermission returns
            // true; otherwise onRequestPermissionsResult starts it once the REQUEST_CAMERA request
            // is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasCameraPermission()){
                    // Initialize intent
                    Intent intent = new Intent(this, ScanCodeActivity.class);
                    // put extra
                    intent.putExtra("key", "Show");
                    launcher.launch(intent);
                }
            } else {
                // Initialize intent
                Intent intent = new Intent(this, ScanCodeActivity.class);
                // put extra
                intent.putExtra("key", "Show");
                launcher.launch(intent);
            }

        });
        // The picked text may be a name or a barcode, since loadSuggestions adds both, and
        // showView matches it against both columns.
        textView.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("setOnItemClickListener",""+parent.getAdapter().getItem(position));
            showView(parent.getAdapter().getItem(position).toString());

        });

        findViewById(R.id.floating_action).setOnClickListener(view->{

            // The quantity dialog opens only once a product is shown, judged by the name view not
            // being empty.
            if (!name.getText().toString().isEmpty()){
                showQuantityDialog();
            }

        });
    }

    public Boolean hasCameraPermission() {
        CameraPermission cameraPermission = new CameraPermission(this, Show.this);

        // Check sdk version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When sdk version is >= marshmallow
            // call the camera permission check
            return cameraPermission.checkOrRequest();
        } else {
            // When sdk version is below marshmallow
            // no runtime permission is needed
            return true;
        }
    }

    private void showView(String nameOrBarcode){
        dataList.clear();
        // The same text is passed as both the barcode and the name argument.
        dataList.addAll(roomDB.mainDao().getByBarcodeOrName(nameOrBarcode,nameOrBarcode));


            showProduct(dataList.get(0));


        // Runs after showProduct because it refills dataList; showProduct has already copied what
        // it needs into the fields and views.
        loadSuggestions();

    }

    @SuppressLint("InflateParams")
    private void showQuantityDialog(){
        // Initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.NewAlertDialogTheme);
        View inflate = LayoutInflater.from(this)
                .inflate(R.layout.alt_action, findViewById(R.id.ConstraintLayout));

        // Either choice hides both buttons and reveals the amount field and the save button, and
        // the dialog stays in that mode until it is closed.
        inflate.findViewById(R.id.filledButton).setOnClickListener(view1 -> {
            sign = "1";
            showAmountField(inflate);
        });
        // showAmountField runs before sign is set, and both happen in the same click.
        inflate.findViewById(R.id.filledButton2).setOnClickListener(view -> {
            showAmountField(inflate);
            sign = "-1";
        });

        builder.setView(inflate);

        final AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        inflate.findViewById(R.id.image_close).setOnClickListener(view -> alertDialog.dismiss());

        inflate.findViewById(R.id.saveButton).setOnClickListener(view -> {
            TextInputEditText quantity = inflate.findViewById(R.id.Edit_quantity);
            String amount = Objects.requireNonNull(quantity.getText()).toString().trim();
            Log.d("quantity","0 "+amount);

                // Taking away: the amount is negated and added to the quantity on screen, and
                // nothing is saved when it exceeds that quantity; e.g. with 10 shown, 3 saves -3 +
                // 10 = 7, and 12 leaves the dialog open.
                if (sign.equals("-1") && !amount.isEmpty()) {
                    Log.d("quantity","1");
                    newQuantity = Integer.parseInt(amount);
                    newQuantity *= -1;
                    // The limit comes from the quantity text on screen, which showProduct filled
                    // from the row.
                    if (Integer.parseInt(amount)<= Integer.parseInt(Quantity.getText().toString().trim())){
                        sign = "1";
                        Log.d("quantity","2");
                        newQuantity += Integer.parseInt(Quantity.getText().toString().trim());
                        // Quantity is stored as a string, so the sum is written back through
                        // String.valueOf; the row is then reloaded by its barcode to refresh the
                        // screen.
                        roomDB.mainDao().updateQuantity(sID,String.valueOf(newQuantity));
                        showView(barcode_name);
                        alertDialog.dismiss();
                    }


                } else {
                    // Adding: e.g. with 10 shown, an amount of 3 saves 13; an empty amount saves
                    // nothing and leaves the dialog open.
                    if (!amount.isEmpty()) {
                        sign="1";

                        newQuantity = Integer.parseInt(amount);
                        newQuantity += Integer.parseInt(Quantity.getText().toString().trim());
                        roomDB.mainDao().updateQuantity(sID,String.valueOf(newQuantity));
                        showView(barcode_name);
                        alertDialog.dismiss();
                    }
                }

        });


        alertDialog.show();

    }
    private void showAmountField(View inflate){
        inflate.findViewById(R.id.filledButton).setVisibility(View.GONE);
        inflate.findViewById(R.id.filledButton2).setVisibility(View.GONE);
        inflate.findViewById(R.id.textField).setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.saveButton).setVisibility(View.VISIBLE);
    }

    /**
     * A grant for the camera request code starts the scan the user asked for; a refusal shows the
     * camera string as a toast on Marshmallow and above.
     */
    @Override
    public void onRequestPermissionsResult(int
                                                   requestCode, @NonNull String[] permissions, @NonNull
                                                   int[] grantResults) {
        // Check condition
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // when requestCode equal to the camera request
        if (requestCode == CameraPermission.REQUEST_CAMERA) {
            // CheCk condition
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Initialize intent
                Intent intent = new Intent(this, ScanCodeActivity.class);
                // put extra
                intent.putExtra("key", "Show");
                launcher.launch(intent);
            } else {
                // when permission denied
                // check sdk version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // when version is >= marsmallow
                    // show a toast
                    @SuppressLint({"StringFormatInvalid", "LocalSuppress", "StringFormatMatches"})
                    String string = getResources().getText(R.string.camera).toString();
                    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Looks up the three remaining display views on each call and stores the row's ID and barcode
     * for the quantity dialog.
     */
    private void showProduct(MainData data) {
        number_br=findViewById(R.id.number_br);
        Retail=findViewById(R.id.Retail);
        Wholesale=findViewById(R.id.Wholesale);

        sID = data.getID();
        barcode_name = data.getBarcode_name();
        number_br.setText(data.getBarcode_name());
        name.setText(data.getName());
        Retail.setText(data.getRetail());
        Wholesale.setText(data.getWholesale());
        Quantity.setText(data.getQuantity());

    }


    /**
     * Each product adds two entries, its name and then its barcode, so n products give 2n
     * suggestions; a threshold of 1 shows matches after one typed character.
     */
    public void loadSuggestions() {
        dataList.clear();
        final List<String> itemNames = new ArrayList<>();
        dataList.addAll(roomDB.mainDao().getAll());
        for (int i = 0; i < dataList.size(); i++) {
            MainData item = dataList.get(i);
            itemNames.add(item.getName());
            itemNames.add(item.getBarcode_name());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item,itemNames);
        textView.setThreshold(1);
        textView.setAdapter(adapter);
    }

    /**
     * Suggestions are rebuilt on every return, so they include rows added or changed on other
     * screens.
     */
    @Override
    protected void onResume() {
        loadSuggestions();
        super.onResume();
    }
}
