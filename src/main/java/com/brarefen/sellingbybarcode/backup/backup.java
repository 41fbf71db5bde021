package com.brarefen.sellingbybarcode.backup;

import android.widget.Toast;

import com.brarefen.sellingbybarcode.interfaces.Settings;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Copies the database file byte for byte, out to a backup file or in from one.
 */
public class backup {
    public backup() {
    }

    /**
     * Reads the file named "database" from the app's database folder, at the path Room uses for
     * it.
     */
    public void exportDB(String outFileName, Settings mContext) {

        //database path
        final String inFileName = RoomDB.getInstance(mContext).getContext()
                .getDatabasePath("database").toString();

        File dbFile = new File(inFileName);
        try (FileInputStream fis = new FileInputStream(dbFile);
             OutputStream output = new FileOutputStream(outFileName)) {

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which stops the loop. A read of 0 bytes
            // would also stop it.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Close the streams. The try closes them as well when an exception is thrown.
            output.flush();
            output.close();
            fis.close();

            Toast.makeText(mContext, "Backup Completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the live database file with the chosen file. The Room database is closed first,
     * so the next getInstance opens the new file and keeps nothing read from the old one.
     */
    public void importDB(String inFileName, Settings mContext) {
        final String outFileName = RoomDB.getInstance(mContext).getContext()
                .getDatabasePath("database").toString();

        RoomDB.getInstance(mContext).close();
        File dbFile = new File(inFileName);
        // Opening the output truncates the database file before any byte is read from the
        // source.
        try (FileInputStream fis = new FileInputStream(dbFile);
             OutputStream output = new FileOutputStream(outFileName)) {

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Close the streams. The try closes them as well when an exception is thrown.
            output.flush();
            output.close();
            fis.close();

            Toast.makeText(mContext, "Import Completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
