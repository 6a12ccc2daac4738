/*
 * Lets the user choose a status and an origin filter for assignments and hands their ids back to
 * the caller. Both choice lists come from XMLParser with a "no filter" row of empty id inserted at
 * index 0, so an empty id stands for no filter. The incoming "filterstatus" and "filterorigintype"
 * ids are matched against these lists to pick the rows checked first. Each dialog writes its
 * chosen id, label and position into fields that Apply and Clear also use. Apply returns the
 * current ids under the same keys with RESULT_OK, Clear resets both to the "no filter" row, and
 * Home or Back end with RESULT_CANCELED.
 */
package com.branerix.ln.resourceassignments.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.models.AOrigin;
import com.branerix.ln.resourceassignments.models.AStatus;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;

public class FilterAssignmentsActivity extends BaseActivity implements View.OnClickListener {

	Button mApply;
	Button mClear;
	TextView mStatusValue, mTypeValue;
	ArrayList<AOrigin> mOrigins;
	ArrayList<AStatus> mStatuses;
	/**
	 * Set by Clear and reset by Apply; Apply sends the same two ids whether or not it is set.
	 */
	boolean isClearClicked = false;

	RequestProperties requestProperties;
	XMLParser xmlParser;

	private AlertDialog.Builder originDialog;
	private ArrayAdapter<AOrigin> originTypesArrayAdapter;
	/**
	 * Index into mOrigins, not into the parser's list, because the "no filter" row at 0 shifts
	 * every parser entry up by one.
	 */
	private int originPosition;
	private String selectedOriginId = "";
	private String selectOriginDesc = "";

	private AlertDialog.Builder statusDialog;
	private ArrayAdapter<AStatus> statusArrayAdapter;
	private int statusPosition;
	private String selectedStatusId = "";
	private String selectStatusDesc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_assignments);
		Utils.trackLogThread("FilterAssignmentsActivity Created");

		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.filter));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		findViews();

		requestProperties = RequestProperties.getInstance(this);
		xmlParser = XMLParser.getInstance(this);

		mOrigins = new ArrayList<AOrigin>();
		mOrigins.addAll(xmlParser.getOrigins());
		AOrigin origin = new AOrigin();
		origin.description = getString(R.string.noFilter);
		origin.id = "";
		// Placed first so that position 0, the fallback of getOriginTypePosition and the value
		// Clear restores, always means no filter.
		mOrigins.add(0, origin);

		mStatuses = new ArrayList<AStatus>();
		mStatuses.addAll(xmlParser.getStatuses());
		AStatus status = new AStatus();
		status.description = getString(R.string.noFilter);
		status.id = "";
		mStatuses.add(0, status);

		statusDialog = new AlertDialog.Builder(this);
		statusArrayAdapter = new ArrayAdapter<AStatus>(this, R.layout.layout_dialog_single_choice, R.id.text1, mStatuses);
		originDialog = new AlertDialog.Builder(this);
		originTypesArrayAdapter = new ArrayAdapter<AOrigin>(this, R.layout.layout_dialog_single_choice, R.id.text1,
				mOrigins);

		Intent i = getIntent();
		// getStringExtra gives null when the caller passed no id; no row then matches and both
		// positions fall back to 0.
		selectedStatusId = i.getStringExtra("filterstatus");
		selectedOriginId = i.getStringExtra("filterorigintype");

		statusPosition = getStatusPosition();
		originPosition = getOriginTypePosition();

		mTypeValue.setText(mOrigins.get(originPosition).description);
		mStatusValue.setText(mStatuses.get(statusPosition).description);

		Utils.trackLogThread("selected origin     " + mOrigins.get(originPosition).description);
		Utils.trackLogThread("selected status     " + mStatuses.get(statusPosition).description);
	}

	/**
	 * Linear search where the first case-insensitive id match wins and no match gives 0. For
	 * example, an empty id matches the inserted row at 0 before any parser entry is checked.
	 */
	public int getStatusPosition() {

		for (int i = 0; i < mStatuses.size(); i++) {

			if (mStatuses.get(i).id.equalsIgnoreCase(selectedStatusId)) {
				return i;
			}
		}

		return 0;
	}

	public int getOriginTypePosition() {

		for (int i = 0; i < mOrigins.size(); i++) {

			if (mOrigins.get(i).id.equalsIgnoreCase(selectedOriginId)) {
				return i;
			}
		}

		return 0;
	}

	private void findViews() {
		mApply = findViewById(R.id.filterAssignments_button_apply);
		mClear = findViewById(R.id.filterAssignments_button_clear);
		mStatusValue = findViewById(R.id.filterAssignments_textView_statusValue);
		mTypeValue = findViewById(R.id.filterAssignments_textView_typeValue);

		// The whole status and type rows are clickable, not just their value labels, and all four
		// views share onClick below.
		findViewById(R.id.filterAssignments_linearlayout_status).setOnClickListener(this);
		findViewById(R.id.filterAssignments_linearlayout_type).setOnClickListener(this);
		mApply.setOnClickListener(this);
		mClear.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			// The result is set before finish so the caller receives RESULT_CANCELED and keeps its
			// current filter.
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filterAssignments_linearlayout_status:
			Utils.trackLogThread("Clicked status button");
			showStatusDialog();
			break;
		case R.id.filterAssignments_linearlayout_type:
			Utils.trackLogThread("Clicked origin button");
			showOriginDialog();
			break;

		case R.id.filterAssignments_button_apply:

			Utils.trackLogThread("Clicked apply button");

			// Clear empties the ids, so Apply after Clear sends empty ids for both filters, or
			// the choice made after it.
			if (isClearClicked) {

				isClearClicked = false;

				statusPosition = originPosition = 0;
			
				Intent intent = new Intent();
				intent.putExtra("filterstatus", selectedStatusId);
				intent.putExtra("filterorigintype", selectedOriginId);
				setResult(RESULT_OK, intent);
				finish();
			} else {

				// Without Clear, the ids sent are the ones passed in or the last ones picked in a
				// dialog.
				Intent intent = new Intent();
				intent.putExtra("filterstatus", selectedStatusId);
				intent.putExtra("filterorigintype", selectedOriginId);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		case R.id.filterAssignments_button_clear:
			Utils.trackLogThread("Clicked clear button");
			isClearClicked = true;
			// Resetting the positions makes the next dialog open with "no filter" checked.
			statusPosition = originPosition = 0;
			// Empty ids equal the ids of the two index-0 rows, so Clear has the same effect as
			// picking "no filter" in both dialogs.
			selectedOriginId = selectedStatusId = "";
			mStatusValue.setText(getString(R.string.noFilter));
			mTypeValue.setText(getString(R.string.noFilter));
			break;

		default:
			break;
		}
	}

	private void showStatusDialog() {
		// The same Builder is reused on each click, so the items and listener are set again every
		// time and the dialog opens with the current statusPosition checked.
		statusDialog.setSingleChoiceItems(statusArrayAdapter, statusPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A tap commits at once, updating id, label and position together and dismissing
				// the dialog without any OK button.
				selectedStatusId = mStatuses.get(which).id;
				selectStatusDesc = mStatuses.get(which).description;

				mStatusValue.setText(selectStatusDesc);
				statusPosition = which;
				dialog.dismiss();
				Utils.trackLogThread("selected status from dialog    " + selectStatusDesc);
			}
		});

		statusDialog.setTitle(getString(R.string.status));
		statusDialog.setCancelable(true);
		// The empty listener still lets the button dismiss the dialog, and the earlier selection
		// stays as it was.
		statusDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		statusDialog.show();

	}

	private void showOriginDialog() {
		// Same flow as the status dialog, kept in step with originPosition so reopening shows the
		// last origin picked.
		originDialog.setSingleChoiceItems(originTypesArrayAdapter, originPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				selectedOriginId = mOrigins.get(which).id;
				selectOriginDesc = mOrigins.get(which).description;

				mTypeValue.setText(selectOriginDesc);
				originPosition = which;
				dialog.dismiss();
				Utils.trackLogThread("selected origin from dialog    " + selectOriginDesc);
			}
		});

		originDialog.setTitle(getString(R.string.Type));
		originDialog.setCancelable(true);
		originDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		originDialog.show();
	}
}
