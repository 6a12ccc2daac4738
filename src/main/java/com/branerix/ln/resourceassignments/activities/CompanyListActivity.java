/*
 * Shows the companies held by RequestProperties in a list, scrolls to the one matching the
 * "UserDefaultComp" extra, and returns the tapped company to the caller. initView fills the list
 * once from onCreate. The options menu adds a search box whose text goes to the adapter's filter,
 * and onPrepareOptionsMenu hides that box for short lists. Picking a row finishes with RESULT_OK,
 * while Home and Back finish without calling setResult, so the caller sees RESULT_CANCELED.
 */
package com.branerix.ln.resourceassignments.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.adapters.CompanyListAdapter;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;

public class CompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView companyListView;
	CompanyListAdapter companyListAdapter;
	TextView noDataText;
	/**
	 * Index of the caller's default company, worked out by Utils.getSelectedCompany in initView;
	 * -1 until then.
	 */
	int selectedPos = -1;
	Bundle bundle;
	SearchView searchView;
	Intent intent;
	String selectedCompany = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		
		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.company));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		initView();
		// Runs after initView so that, when the menu is prepared again, the adapter exists and its
		// row count can decide whether search is shown.
		invalidateOptionsMenu();
		
	}
	
	public void initView() {
		companyListView = findViewById(R.id.company_list);
		noDataText = findViewById(R.id.no_data_text);

		ArrayList<Company> companies = RequestProperties.getInstance(this).getCompanies();

		companyListAdapter = new CompanyListAdapter(companies, this);
		// The launching intent must carry extras, or getExtras() returns null and this line throws
		// before the list is shown.
		selectedPos = Utils.getSelectedCompany(companies, getIntent().getExtras().getString("UserDefaultComp"));

		// The adapter is built even for a null list, but only a non-empty list is attached;
		// otherwise the no-data text shows and rows get no click listener.
		if (companies != null && companies.size() > 0) {
			companyListView.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			companyListView.setDivider(null);
			companyListView.setDividerHeight(0);
			companyListView.setAdapter(companyListAdapter);
			companyListView.setSelection(selectedPos);

			companyListView.setOnItemClickListener(this);
		} else {
			companyListView.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_main, menu);
			Utils.trackLogThread("Clicked Search");
			searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					applyFilter(query);
					// Returning false lets SearchView also run its default submit action, while
					// the filter is already applied as the text changes.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					applyFilter(newText);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void applyFilter(String query) {
		try {
			if (companyListAdapter != null)
				companyListAdapter.getFilter().filter(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (searchView != null && companyListAdapter != null) {
			// Search appears only for more than eight rows, e.g. nine rows show it and eight hide
			// it.
			if (companyListAdapter.getCount() > 8) {
				searchView.setVisibility(View.VISIBLE);
				menu.findItem(R.id.action_search).setVisible(true);
			} else {
				searchView.setVisibility(View.GONE);
				menu.findItem(R.id.action_search).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter is taken from the list itself, so pos indexes the rows as currently shown,
		// filtered or not.
		companyListAdapter = (CompanyListAdapter) parent.getAdapter();
		Company item = companyListAdapter.getItem(pos);
		item.isChecked = true;
		intent = getIntent();
		bundle = new Bundle();
		// The launching intent is reused, so its own extras such as "UserDefaultComp" go back to
		// the caller together with "extraCompany".
		bundle.putParcelable("extraCompany", (Company) parent.getItemAtPosition(pos));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Utils.trackLogThread("Clicked Home");
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		Utils.trackLogThread("Clicked:Back");
		finish();
	}

}
