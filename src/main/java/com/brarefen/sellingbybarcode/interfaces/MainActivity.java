/*
 * Home screen: lists every product from the Room database in a RecyclerView through MainAdpater,
 * with a search box that narrows the list by name and a back button that restores the full list.
 * onResume builds a new adapter each time the screen comes forward, and search replaces it with
 * one over the filtered list. Both share the dataList field, so clearing and refilling that list
 * changes what the current adapter shows. The bottom navigation switches to Show or Settings and
 * finishes this screen; the floating button opens Addition.
 */
package com.brarefen.sellingbybarcode.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.brarefen.sellingbybarcode.Addition;
import com.brarefen.sellingbybarcode.R;
import com.brarefen.sellingbybarcode.adpater.MainAdpater;
import com.brarefen.sellingbybarcode.roomdatabase.MainData;
import com.brarefen.sellingbybarcode.roomdatabase.RoomDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    // Initialize variable
    RecyclerView recyclerView;
    /**
     * Replaced in onResume and in search; image_back notifies whichever adapter is current.
     */
    MainAdpater adpater;
    LinearLayoutManager linearLayoutManager;
    List<MainData> dataList = new ArrayList<>();
    /**
     * Scratch list used only inside search, where it is filled and cleared within one call.
     */
    List<MainData> allData = new ArrayList<>();
    RoomDB roomDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerview);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomnavigation);

        // Crash when running under a different package name
        String packageName = getPackageName();
        // Any package name other than this exact string makes onCreate throw a
        // NullPointerException before the listeners are set.
        if (packageName.compareTo("com.brarefen.sellingbybarcode") != 0) {
            ((String) null).getBytes();
            throw null;
        }

        bottomNavigationView.setSelectedItemId(R.id.add);

        findViewById(R.id.floatingactionbutton).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), Addition.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        bottomNavigationView.setOnItemSelectedListener(item -> {
            Intent switchActivityIntent;
            switch (item.getItemId()) {
                // The add item is this screen, so it only falls through to return true, which
                // keeps the item selected.
                case R.id.add:
                    break;
                case R.id.show:
                    switchActivityIntent = new Intent(getApplicationContext(), Show.class);
                    startActivity(switchActivityIntent);
                    overridePendingTransition(0, 0);
                    // finish removes this screen, so switching screens replaces it rather than
                    // stacking another activity on top.
                    finish();
                    break;
                case R.id.setting:
                    switchActivityIntent = new Intent(getApplicationContext(), Settings.class);
                    startActivity(switchActivityIntent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                default:
                    return false;
            }
            return true;
        });
        // image_search click function
        findViewById(R.id.image_search).setOnClickListener(v -> search());
        // Restores the full list after a search by refilling dataList from the database; roomDB is
        // set in onResume, which runs before any click can reach this listener.
        findViewById(R.id.image_back).setOnClickListener(v -> {
            dataList.clear();
            dataList.addAll(roomDB.mainDao().getAll());
            adpater.notifyDataSetChanged();
        });
    }

    private void search() {
        TextInputEditText textInputEditText = findViewById(R.id.Text_search);
        dataList.clear();
        allData.addAll(roomDB.mainDao().getAll());
        // Every row with a stored name that contains the trimmed search text is fetched through
        // getByName; e.g. the text ap matches apple and grape. The match is case-sensitive because
        // String.contains compares characters exactly.
        for (int i = 0; i < allData.size(); i++) {
            String name = allData.get(i).getName();
            if (name.contains(Objects.requireNonNull(textInputEditText.getText()).toString().trim())) {
                dataList.addAll(roomDB.mainDao().getByName(name));
            }
        }
        allData.clear();

        // Initialize main adpater
        adpater = new MainAdpater(MainActivity.this, dataList);
        // Set adpater
        recyclerView.setAdapter(adpater);
        adpater.notifyDataSetChanged();
    }

    /**
     * Each resume rebuilds the layout manager and adapter and reloads every row, so rows added in
     * Addition or removed through the row dialog show on return.
     */
    @Override
    protected void onResume() {
        // Initialize main data
        try {
            // Initialize database
            roomDB = RoomDB.getInstance(this);
            // Storing data  into list
            dataList = roomDB.mainDao().getAll();

            // Initialize linear layout manger
            linearLayoutManager = new LinearLayoutManager(this);
            // Set layout manager
            recyclerView.setLayoutManager(linearLayoutManager);

            // Initialize main adpater
            adpater = new MainAdpater(MainActivity.this, dataList);
            // Set adpater
            recyclerView.setAdapter(adpater);

            // clear
            dataList.clear();
            dataList.addAll(roomDB.mainDao().getAll());
            adpater.notifyDataSetChanged();
            super.onResume();
        } catch (Exception e) {
            // Any failure in the block above is only logged.
            Log.d("Bitmap : ", e.getMessage());
        }
    }

}
