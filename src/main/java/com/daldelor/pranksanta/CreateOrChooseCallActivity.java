/*
 * Shows the stored callers and forwards the chosen one. onCreate reads every row through
 * MySQLiteHelper, turns each into a map keyed like the extras, and binds the maps to the list with
 * SimpleAdapter. The click listener reads back the map at the tapped position and passes its
 * values on to CreateFakeCallActivity.
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the callers stored in PrankDB. A tap on one opens CreateFakeCallActivity with that caller,
 * and "Create your own" opens it blank.
 */
public class CreateOrChooseCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_or_choose_call);

        final List<Map<String, Object>> callers = new ArrayList<>();
        for (CallItem callItem : new MySQLiteHelper(this).getAllCallItems()) {
            Map<String, Object> caller = new HashMap<>();
            caller.put("name", callItem.getName());
            caller.put("phone", callItem.getPhone());
            // Turns the stored drawable name into a resource id; an unknown name gives 0.
            caller.put("image", getResources().getIdentifier(callItem.getImage(), "drawable", getPackageName()));
            callers.add(caller);
        }

        ListView lstCallers = findViewById(R.id.lstCallers);
        // The two arrays pair up by position: image goes to imgCaller, name to txtName and phone
        // to txtPhone. SimpleAdapter sets an int bound to an ImageView as an image resource.
        lstCallers.setAdapter(new SimpleAdapter(this, callers, R.layout.list_caller,
                new String[]{"image", "name", "phone"}, new int[]{R.id.imgCaller, R.id.txtName, R.id.txtPhone}));

        lstCallers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so no lookup by id is
                // needed.
                Map<String, Object> caller = callers.get(position);
                Intent intent = new Intent(CreateOrChooseCallActivity.this, CreateFakeCallActivity.class);
                intent.putExtra("name", (String) caller.get("name"));
                intent.putExtra("phone", (String) caller.get("phone"));
                intent.putExtra("image", (int) caller.get("image"));
                startActivity(intent);
            }
        });
    }

    public void OnCreateOwnCallClick(View view) {
        startActivity(new Intent(this, CreateFakeCallActivity.class));
    }
}
