/*
 * Declares Room's queries over the products table. Insert and delete take a whole MainData, while
 * each update matches one row by ID and writes only the columns it lists. Each lookup returns a
 * list, so a name or barcode that several rows share gives all of them, and an unmatched one gives
 * an empty list.
 */
package com.brarefen.sellingbybarcode.roomdatabase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The product queries that the screens run.
 */
@Dao
public interface MainDao {

    @Insert
    void insert(MainData mainData);

    @Delete
    void delete(MainData mainData);

    @Query("SELECT * FROM products")
    List<MainData> getAll();

    /**
     * Writes every column, the photo included, while updateNoImage leaves the stored photo as it
     * is.
     */
    @Query("UPDATE products SET name = :name, barcode_name = :barcode_name, image = :image,"
            + " retail = :retail, wholesale = :wholesale, quantity = :quantity WHERE ID = :ID")
    void update(int ID, String name, String barcode_name, byte[] image, String retail,
                String wholesale, String quantity);

    @Query("UPDATE products SET name = :name, barcode_name = :barcode_name, retail = :retail,"
            + " wholesale = :wholesale, quantity = :quantity WHERE ID = :ID")
    void updateNoImage(int ID, String name, String barcode_name, String retail, String wholesale,
                       String quantity);

    /**
     * Changes only the stock, which stays text, as the form holds it.
     */
    @Query("UPDATE products SET quantity = :quantity WHERE ID = :ID")
    void updateQuantity(int ID, String quantity);

    /** Rows whose barcode or name is the given text. */
    @Query("SELECT * FROM products WHERE barcode_name = :barcode_name OR name = :name")
    List<MainData> getByBarcodeOrName(String barcode_name, String name);

    @Query("SELECT * FROM products WHERE name = :name")
    List<MainData> getByName(String name);

    @Query("SELECT * FROM products WHERE barcode_name = :barcode_name")
    List<MainData> getByBarcode(String barcode_name);
}
