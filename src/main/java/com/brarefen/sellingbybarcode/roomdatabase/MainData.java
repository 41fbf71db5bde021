package com.brarefen.sellingbybarcode.roomdatabase;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One product: its name, barcode, photo (WEBP bytes, or null), prices and stock, all but the photo
 * as the text the form holds.
 */
@Entity(tableName = "products")
public class MainData {

    // Room fills the generated id in through setID when it reads a row.
    @PrimaryKey(autoGenerate = true)
    private int ID;

    private String name;

    private String barcode_name;

    /**
     * BLOB affinity keeps the bytes as they are instead of storing them as text.
     */
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    private byte[] image;

    /**
     * The prices and the stock are stored as text, so any arithmetic must parse them first.
     */
    private String retail;

    private String wholesale;

    private String quantity;

    public int getID() {
        return ID;
    }

    /**
     * A new object keeps id 0 until it is inserted, and autoGenerate takes 0 to mean "assign one".
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode_name() {
        return barcode_name;
    }

    public void setBarcode_name(String barcode_name) {
        this.barcode_name = barcode_name;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }

    public String getWholesale() {
        return wholesale;
    }

    public void setWholesale(String wholesale) {
        this.wholesale = wholesale;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
