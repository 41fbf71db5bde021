/*
 * Binds a list of MainData rows to list_item rows of a RecyclerView, showing each row's name and
 * its stored image bytes decoded to a bitmap, or a placeholder when there are none. Tapping a row
 * opens a dialog with two actions. One dismisses the dialog, reloads the whole list from the Room
 * database and starts Addition with the row's fields as extras. The other deletes the row from the
 * database and removes it from the list. The list passed in is held by reference, so the caller's
 * list and this adapter change together.
 */
package com.brarefen.sellingbybarcode.adpater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.sellingbybarcode.Addition;
import com.brarefen.sellingbybarcode.R;
import com.brarefen.sellingbybarcode.roomdatabase.MainData;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MainAdpater extends RecyclerView.Adapter<MainAdpater.ViewHolder> {
    /**
     * Held by reference, not copied: edits and reloads made here also change the caller's list,
     * and the caller's own clear and addAll calls change what this adapter shows.
     */
    private final List<MainData> dataList;
    public final Activity activity;
    /**
     * Assigned in onBindViewHolder, so the click handlers, which only exist once a row has been
     * bound, find it set.
     */
    private RoomDB roomDB;

    public MainAdpater(Activity mainActivity, List<MainData> dataList) {
        activity = mainActivity;
        this.dataList=dataList;
        // Runs before any RecyclerView is observing this adapter, so it has no visible effect at
        // construction.
        notifyDataSetChanged();
    }

    @SuppressLint({"NotifyDataSetChanged", "InflateParams"})
    @NonNull
    @Override
    public MainAdpater.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout parameters.
        View item =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item,parent,false);

        return new MainAdpater.ViewHolder(item);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull MainAdpater.ViewHolder holder, final int position) {
        // Initialize main data
        final MainData data = dataList.get(position);

        //Initialize room database
        roomDB = RoomDB.getInstance(activity);

        // Set text on textview
        holder.titele.setText(data.getName());

        try {
            if (data.getImage()==null){
                holder.image.setImageResource(R.drawable.ic_image);
            } else {
                // Initialize bitmap
                // convert byte array into bitmap
                byte[] imageByteArray = data.getImage();
                // The bytes are decoded whole, from offset 0 to their full length; if they are not
                // a decodable image, decodeByteArray returns null and the image view is left
                // empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                holder.image.setImageBitmap(bitmap);
            }
        } catch (Exception e){
            // Any failure while setting the image is only logged, so the row still shows its name.
            Log.d("Exception getImage : ",e.getMessage());
        }

        // Show the edit / delete dialog when the item is clicked
        holder.constraintLayout.setOnClickListener(view -> {
            // Initialize main data
            MainData clickedData =dataList.get(holder.getAdapterPosition());

            // The row is read with the holder's current adapter position at click time rather than
            // the bound position, because deletions shift later rows after binding; the ID is
            // captured for the intent extra.
            int id = clickedData.getID();

            // Initialize dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.NewAlertDialogTheme);
            // When the lookup passed as root finds a view, inflate attaches the new layout to it
            // and returns that root; when the lookup gives null, the new layout itself is
            // returned.
            View view1 = LayoutInflater.from(activity)
                    .inflate(R.layout.item_thacet, view.findViewById(R.id.ConstraintLayout));
            builder.setView(view1);

            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                // A transparent window lets only the dialog layout's own shape be drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            alertDialog.show();

            view1.findViewById(R.id.imageView_2).setOnClickListener(view13 -> {
                try {

                    // Initialize intent
                    Intent switchActivityIntent = new Intent(activity, Addition.class);
                    // put extra
                    switchActivityIntent.putExtra("sID",id+"");
                    // The key extra tells Addition which screen sent it; the ID goes as a string
                    // built by id + "".
                    switchActivityIntent.putExtra("key","MainAdpater");
                    switchActivityIntent.putExtra("Text_name",clickedData.getName());
                    switchActivityIntent.putExtra("Text_barcode",clickedData.getBarcode_name());
                    switchActivityIntent.putExtra("Text_Retail",clickedData.getRetail());
                    switchActivityIntent.putExtra("Text_Wholesale",clickedData.getWholesale());
                    switchActivityIntent.putExtra("Text_Quantity",clickedData.getQuantity());

                    // The dialog is closed and the list replaced with a full fresh read of the
                    // database before the new activity starts.
                    alertDialog.dismiss();
                    // clear main data
                    dataList.clear();
                    // Reload data and notify
                    dataList.addAll(roomDB.mainDao().getAll());
                    notifyDataSetChanged();
                    // Start activity
                    activity.startActivity(switchActivityIntent);
                    // Zero for both animations turns off the transition.
                    activity.overridePendingTransition(0, 0);

                }catch (Exception e){
                    Log.d("Exception getImage : ",e.getMessage());
                }
            });

            // Delete action: the row is removed from the database first, then from the list by the
            // holder's current position.
            view1.findViewById(R.id.imageView_1).setOnClickListener(view12 -> {
                // Delete data from room db
                roomDB.mainDao().delete(clickedData);

                alertDialog.dismiss();
                // Get adapter position that is selceted
                int position1 = holder.getAdapterPosition();
                // Remove specific position
                dataList.remove(position1);
                // Notify data
                notifyItemRemoved(position1);
                // Rebinds the rows that moved up, from position1 to the end; e.g. deleting row 2
                // of 6 leaves 5 rows, and rows 2 to 4 are rebound, a count of 5 - 2 = 3.
                notifyItemRangeChanged(position1,dataList.size() - position1);

            });

        });

    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's three views once per inflated row, so that binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        // Initialize view
        ConstraintLayout constraintLayout;
        TextView titele;
        CircleImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assign view
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            titele =itemView.findViewById(R.id.titele);
            image = itemView.findViewById(R.id.tImageView2);
        }
    }


}
