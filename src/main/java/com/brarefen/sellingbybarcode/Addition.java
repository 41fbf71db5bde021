/*
 * Lets the user add a new product or edit an existing one, storing name, barcode, retail and
 * wholesale prices, quantity and an optional image through the Room DAO. onCreate picks the mode
 * from the "sID" extra. With it, the fields are filled from the intent and the stored image is
 * looked up by barcode; without it, the form starts empty. A picture from the camera or the
 * gallery passes through SaveByte, which fills byteSave and the preview. The save button requires
 * every field to be non-blank, then inserts or updates the row and closes the screen.
 */
package com.brarefen.sellingbybarcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.brarefen.sellingbybarcode.roomdatabase.MainData;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;
import com.brarefen.sellingbybarcode.tools.CameraPermission;
import com.brarefen.sellingbybarcode.tools.ScanCodeActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Addition extends AppCompatActivity {

    /**
     * The five form views are static, so they always point at the views of the most recently
     * created Addition; each onCreate reassigns them.
     */
    public static TextInputEditText Text_barcode, Text_name, Text_Retail, Text_Wholesale, Text_Quantity;
    /**
     * Image bytes to save: WEBP bytes from SaveByte, or the stored bytes in edit mode. Null means
     * no image, which skips setImage on insert and selects updateNoImage on edit.
     */
    byte[] byteSave;
    /**
     * Written only by loadStoredImage and read once, right after that call in onCreate.
     */
    byte[] storedImage;
    /**
     * True when the intent has no "sID" extra; the save handler uses it to choose insert over
     * update.
     */
    boolean isNewProduct;
    RoomDB roomDB;
    /**
     * Scratch list for loadStoredImage, emptied before and after each lookup.
     */
    List<MainData> dataList = new ArrayList<>();
    ImageView imageView;
    protected Bitmap imageBitmap;
    // Receives the thumbnail taken by the camera app
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK is handled, so a cancelled capture leaves byteSave and the
                // preview unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // The camera app was launched without an output Uri, so it returns only the
                    // small bitmap in the "data" extra, and that bitmap is what gets compressed
                    // and saved.
                    imageBitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    Log.d("lllllllll", "1");
                    SaveByte();

                }
            });

    // Receives the image picked from the gallery
    ActivityResultLauncher<String> pickMedia =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    // The Uri is null when the user leaves the picker without choosing, in which
                    // case nothing changes.
                    if (result != null) {
                        // try-with-resources closes the content stream even when decoding fails.
                        try (InputStream inputStream = getContentResolver().openInputStream(result)) {
                            imageBitmap = BitmapFactory.decodeStream(inputStream);
                            if (imageBitmap == null) {
                                Log.d("Bitmap : ", "bitmap is null!????? ");
                            }
                            // SaveByte is called even when decoding gave null; its compress call
                            // then throws, the exception is logged there, and byteSave keeps its
                            // previous value.
                            SaveByte();
                        } catch (Exception ex) {
                            Log.d("Bitmap : ", Objects.requireNonNull(ex.getMessage()));

                        }
                    }
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addition);


        imageView = findViewById(R.id.image);


        // Any exception in the setup below is logged and skips the rest of the block, including
        // the click listeners that follow the failing line.
        try {
            roomDB = RoomDB.getInstance(this);
            Text_barcode = findViewById(R.id.Text_barcode);
            Text_name = findViewById(R.id.Text_name);
            Text_Retail = findViewById(R.id.Text_Retail);
            Text_Wholesale = findViewById(R.id.Text_Wholesale);
            Text_Quantity = findViewById(R.id.Text_Quantity);
            // Declared final so the save lambda can capture it; it stays 0 for new products, where
            // the insert path never reads it.
            final int index;
            final Intent intent = getIntent();
            if (intent.getStringExtra("sID") != null) {
                // sID arrives as a string; a non-numeric value throws NumberFormatException, which
                // the outer catch logs.
                index = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("sID")));
                Text_barcode.setText(intent.getStringExtra("Text_barcode"));
                Text_name.setText(intent.getStringExtra("Text_name"));
                Text_Retail.setText(intent.getStringExtra("Text_Retail"));
                Text_Wholesale.setText(intent.getStringExtra("Text_Wholesale"));
                Text_Quantity.setText(intent.getStringExtra("Text_Quantity"));
                isNewProduct = false;
                imageView = findViewById(R.id.image);

                // The image is looked up by the barcode passed in the intent, not by sID.
                loadStoredImage(intent.getStringExtra("Text_barcode"));

                // storedImage was just filled by loadStoredImage; a null image keeps the placeholder
                // and leaves byteSave null so a later save goes through updateNoImage.
                if (storedImage == null) {
                    imageView.setImageResource(R.drawable.ic_image);
                    byteSave = null;
                } else {
                    // Keeping the stored bytes in byteSave means that saving without choosing a
                    // new picture calls update with the old image.
                    byteSave = storedImage;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteSave, 0,
                            byteSave.length);
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                index = 0;
                isNewProduct = true;
            }


            findViewById(R.id.image).setOnClickListener(view -> {
                // Tapping the image opens a dialog that offers the camera or the gallery.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewAlertDialogTheme);
                View view1 = LayoutInflater.from(this).inflate(
                        R.layout.camare_or_gallery, view.findViewById(R.id.ConstraintLayout));
                builder.setView(view1);
                final AlertDialog alertDialog = builder.create();
                if (alertDialog.getWindow() != null) {
                    // The transparent window background leaves only the inflated layout's own
                    // background visible.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                }
                alertDialog.show();
                // Each choice launches its source first and then dismisses the dialog; the result
                // arrives later in the matching launcher callback.
                view1.findViewById(R.id.imageView_2).setOnClickListener(view7 -> {
                    OpenGallery();
                    alertDialog.dismiss();
                });
                view1.findViewById(R.id.imageView_1).setOnClickListener(view4 -> {
                    OpenCamare();
                    alertDialog.dismiss();
                });


            });


            findViewById(R.id.profile_image).setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The scanner opens only when hasCameraPermission reports the permission as
                    // granted; otherwise the click has no effect until the user clicks again.
                    if (hasCameraPermission()) {
                        Intent intent1 = new Intent(this, ScanCodeActivity.class);
                        // The "key" extra tells ScanCodeActivity that Addition started it.
                        intent1.putExtra("key", "Addition");
                        startActivity(intent1);
                    }
                } else {
                    Intent intent1 = new Intent(this, ScanCodeActivity.class);
                    intent1.putExtra("key", "Addition");
                    startActivity(intent1);
                }


            });


            findViewById(R.id.save).setOnClickListener(view -> {
                // The nested checks stop at the first blank field without any message, so the
                // screen simply stays open.
                if (getCheckText(Text_barcode)) {
                    if (getCheckText(Text_name)) {
                        if (getCheckText(Text_Retail)) {
                            if (getCheckText(Text_Wholesale)) {
                                if (getCheckText(Text_Quantity)) {
                                    MainData data = new MainData();
                                    // All values are stored as trimmed strings; the prices and
                                    // quantity are not parsed as numbers.
                                    if (isNewProduct) {
                                        data.setName(Objects.requireNonNull(Text_name.getText()).toString().trim());
                                        data.setBarcode_name(Objects.requireNonNull(Text_barcode.getText()).toString().trim());

                                        if (byteSave != null) {
                                            data.setImage(byteSave);
                                        }


                                        data.setRetail(Objects.requireNonNull(Text_Retail.getText()).toString().trim());
                                        data.setWholesale(Objects.requireNonNull(Text_Wholesale.getText()).toString().trim());
                                        data.setQuantity(Objects.requireNonNull(Text_Quantity.getText()).toString().trim());

                                        roomDB.mainDao().insert(data);
                                    } else {
                                        // The update is keyed by the index parsed from sID;
                                        // byteSave decides whether the image column is written.
                                        if (byteSave != null) {
                                            roomDB.mainDao().update(index,
                                                    Objects.requireNonNull(Text_name.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_barcode.getText()).toString().trim(),
                                                    Objects.requireNonNull(byteSave),
                                                    Objects.requireNonNull(Text_Retail.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_Wholesale.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_Quantity.getText()).toString().trim());

                                        } else {
                                            roomDB.mainDao().updateNoImage(index,
                                                    Objects.requireNonNull(Text_name.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_barcode.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_Retail.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_Wholesale.getText()).toString().trim(),
                                                    Objects.requireNonNull(Text_Quantity.getText()).toString().trim());

                                        }


                                    }
                                    // Finishing with zero animations returns to the previous
                                    // screen without a transition.
                                    finish();
                                    overridePendingTransition(0, 0);

                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("Bitmap : ", Objects.requireNonNull(ex.getMessage()));
        }


    }

    // Loads the stored image of the item with the given barcode into storedImage
    private void loadStoredImage(String barcode) {
        dataList.clear();
        // The same barcode string is passed as both arguments, so the query can match it as a
        // barcode or as a name.
        dataList.addAll(roomDB.mainDao().getByBarcodeOrName(barcode, barcode));
        // Only the first row returned for the barcode supplies the image; if no row matches,
        // get(0) throws and the catch in onCreate logs it, so the click listeners registered after
        // loadStoredImage are never set.
        storedImage = dataList.get(0).getImage();
        dataList.clear();

    }

    private void OpenGallery() {
        pickMedia.launch("image/*");
    }

    private void OpenCamare() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On API 23 and later the camera opens only when hasCameraPermission returns true. Below
        // that, it opens only if some app can handle ACTION_IMAGE_CAPTURE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCameraPermission()) {
                mStartForResult.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            }
        } else {
            if (intent.resolveActivity(getPackageManager()) != null) {
                mStartForResult.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            }
        }

    }

    /**
     * Returns true below API 23, where permissions are granted at install. Otherwise it returns
     * whatever checkOrRequest reports from a new CameraPermission built on every call.
     */
    public Boolean hasCameraPermission() {
        CameraPermission cameraPermission = new CameraPermission(this, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return cameraPermission.checkOrRequest();
        } else {
            return true;
        }


    }

    protected boolean getCheckText(@NonNull TextInputEditText textInputEditText) {
        // Whitespace-only input counts as empty: "  " trims to "" and gives false, while " 5 "
        // gives true.
        return !Objects.requireNonNull(textInputEditText.getText()).toString().trim().equals("");
    }

    /**
     * Compresses imageBitmap to WEBP, stores the bytes in byteSave, and decodes those same bytes
     * into the preview, so the preview shows exactly what will be saved.
     */
    void SaveByte() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest setting of this compress call; the byte size depends on
            // the bitmap.
            imageBitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);
            byteSave = stream.toByteArray();
            // If compress threw, execution never reaches here, so byteSave and the preview keep
            // their previous values.
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteSave, 0,
                    byteSave.length);
            imageView.setImageBitmap(bitmap);
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied into
            // byteSave.
            stream.close();
        } catch (Exception ex) {
            Log.d("Bitmap : ", Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Re-encodes the current preview as JPEG and round-trips it through Base64. It then shows the
     * decoded bitmap and logs the Base64 text.
     */
    public void showJpegCopy() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ((BitmapDrawable) imageView.getDrawable()).getBitmap().compress(
                    Bitmap.CompressFormat.JPEG, 100, stream);
            String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            // Decoding the Base64 text gives back the same JPEG bytes that were just encoded.
            byte[] jpegBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
            imageView.setImageBitmap(bitmap);


            // The entire Base64 string is written to the debug log.
            Log.d("byteSavebyteSave", "" + base64);
        } catch (Exception ex) {
            Log.d("ExceptionbyteSaveby", "" + ex);
        }
    }
}
