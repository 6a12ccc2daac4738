/*
 * Builds the About screen after the base setup. It shows the version name read from the package
 * manager and lists the Dependency entries from getDependencies as two-line rows of name and
 * version. The same list backs both the adapter and onItemClick, so a tapped row's position finds
 * its entry, whose licence URL is opened with an ACTION_VIEW intent. The Up button finishes the
 * screen.
 */
package com.branerix.ln.resourceassignments.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.models.Dependency;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;

/**
 * App name and version, and the libraries of assets/dependencies.txt; a library opens its licence.
 */
public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept as a field so that onItemClick can look up the tapped row's entry by its position.
     */
    private ArrayList<Dependency> dependencies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.trackLogThread("AboutActivity Created");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.about);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // If the package lookup fails, the version stays empty, and the version line is still
        // shown with a blank version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));

        dependencies = getDependencies();
        ListView listView = findViewById(R.id.about_libraries);
        // The text1 id is passed so the base adapter can write the item's text into that view.
        // getView then overwrites text1 with the library name and fills text2 with its version.
        listView.setAdapter(new ArrayAdapter<Dependency>(this, android.R.layout.simple_list_item_2, android.R.id.text1, dependencies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).libName);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).libVersion);
                return view;
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dependencies.get(position).libLicenseUrl)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow closes the screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
