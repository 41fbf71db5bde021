/*
 * Offers backup and restore of the app's database through dialogs, working in a folder named after
 * the app_name string at the root of external storage. Backup makes sure that folder exists, asks
 * for a name, and hands the result to backup.exportDB. Restore lists the folder's files and hands
 * the chosen path to backup.importDB. Both ask for storage permission first, but the request is
 * asynchronous and does not wait for the user's answer before the file work goes on.
 */
package com.brarefen.sellingbybarcode.backup;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brarefen.sellingbybarcode.R;
import com.brarefen.sellingbybarcode.interfaces.Settings;

import java.io.File;

@SuppressLint("StaticFieldLeak")
public class LocalBackup {

    /**
     * The Settings screen is the context for dialogs, toasts and resource lookups.
     */
    private final Settings activity;
    public LocalBackup (Settings activity){
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    public void performBackup(final String outFileName) {

        //verify storage permission
        Permissions.verifyStoragePermissions(activity);
        final File f;
        f = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name));
        boolean success = true;
        // mkdirs runs only when the folder is missing; a folder that already exists counts as
        // success.
        if (!f.exists()) success = f.mkdirs();
        if (success) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Backup Name");
            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            alertDialog.setView(editText);
            alertDialog.setPositiveButton("Save", (dialog, which) -> {
                String m_Text = editText.getText().toString();
                // The typed name is appended directly to the outFileName prefix, with no separator
                // added, followed by .db.
                String act_backup = outFileName+m_Text+".db";

                backup copier = new backup();
                copier.exportDB(act_backup,activity);
            });

            alertDialog.setNegativeButton("Cancel",
                    (dialog, which) -> dialog.cancel());

            alertDialog.show();

        } else {
            Toast.makeText(activity, "Unable to create directory. Retry", Toast.LENGTH_SHORT).show();
        }
    }

    public void performRestore() {
        Permissions.verifyStoragePermissions(activity);
        //show a list of available backups in alert dialog
        final File f;
        f = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name));

        if (f.exists()) {
            // listFiles returns null if the folder cannot be read, and then no list is shown.
            final File[] files = f.listFiles();
            if (files == null) {
                Toast.makeText(activity, "Unable to restore. Retry", Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
            // Every entry in the folder is listed by name, in listFiles order, with no filter on
            // extension.
            for (File value : files) {
                arrayAdapter.add(value.getName());
            }
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle("Restore:");
            b.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
            // which is the index of the tapped row; it matches files because the adapter was
            // filled in the same order.
            b.setAdapter(arrayAdapter, (dialog, which) -> {
                try {
                    //get file path of selected backed up db
                    String rstFilePath = files[which].getPath();
                    backup copier = new backup();
                    copier.importDB(rstFilePath, activity);
                }
                catch (Exception e) {
                    // Any exception thrown while resolving the path or importing is reported with
                    // this toast.
                    Toast.makeText(activity, "Unable to restore. Retry", Toast.LENGTH_SHORT).show();

                }
            });
            b.show();
        } else {
            Toast.makeText(activity, "Backup folder not present.\nDo a backup before a restore!", Toast.LENGTH_SHORT).show();
        }
    }
}
