/*
 * Lists extra schematics read from the Firebase Realtime Database table "schematicMore" in a
 * vertical RecyclerView. loadMoreSchematics attaches a value listener to the table reference. On
 * each data change the list is cleared and refilled from the snapshot's children, read as
 * STSchematicMore, and loadRecyclerview then either creates the adapter on the first load or
 * notifies it of the change. The listener is detached in onDestroy.
 */
package com.welrimex.ST_opamps.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.adapter.SchematicsMoreAdapter;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.model.STSchematicMore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class SchematicMoreActivity extends STBaseActivity {

    /**
     * Created on the first data callback and then cleared and refilled, not replaced; this same
     * instance is the one given to the adapter.
     */
    private List<STSchematicMore> schematicMoreList;
    private SchematicsMoreAdapter schematicsMoreAdapter;
    /**
     * Kept together with the listener so onDestroy can detach that listener from this query.
     */
    private Query schematicMoreQuery;
    private ValueEventListener schematicMoreListener;
    //UI
    private RecyclerView schematicsMoreRecyclerview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        STApplication.updateLanguage(SchematicMoreActivity.this);
        initUI();
    }

    private void initUI(){
        setContentView(R.layout.activity_schematic_more);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.more_schematics));

        schematicsMoreRecyclerview = (RecyclerView)findViewById(R.id.schematics_more_recyclerview);
        // Must run after the recycler view is looked up, because every data callback ends in
        // loadRecyclerview, which uses that view.
        loadMoreSchematics();
    }

    private void loadMoreSchematics(){
        String tableName = "schematicMore";

        schematicMoreQuery = STFirebaseDatabase.getInstance(SchematicMoreActivity.this).getReferenceForTable(tableName);
        // addValueEventListener returns the listener it was given, which is kept for removal;
        // Firebase delivers the current data once and then again after every change to the table.
        schematicMoreListener = schematicMoreQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing instead of reassigning keeps the list object the adapter was built
                // with, so a later notify covers the new contents.
                if(schematicMoreList == null)
                    schematicMoreList = new ArrayList<>();
                else
                    schematicMoreList.clear();


                if(dataSnapshot != null) {
                    // With no children, the list stays cleared and the recycler view shows it empty.
                    if (dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // getValue maps each child's fields onto a new STSchematicMore, and
                            // the children are added in the order the snapshot returns them.
                            schematicMoreList.add(snapshot.getValue(STSchematicMore.class));
                        }
                    }
                }
                loadRecyclerview();
            }

            // A cancelled read leaves the list and the screen as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadRecyclerview(){
        // The first load sets the layout manager and the adapter. For example, a first snapshot
        // with 3 children builds the adapter over those 3; a later update with 5 refills the same
        // list and only notifies.
        if(schematicsMoreAdapter == null) {
            schematicsMoreAdapter = new SchematicsMoreAdapter(this, schematicMoreList);
            schematicsMoreRecyclerview.setLayoutManager(new LinearLayoutManager(SchematicMoreActivity.this, LinearLayoutManager.VERTICAL, false));
            schematicsMoreRecyclerview.setAdapter(schematicsMoreAdapter);
        }else{
            schematicsMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener lives as long as the screen.
        schematicMoreQuery.removeEventListener(schematicMoreListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up closes the activity
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
