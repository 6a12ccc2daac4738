/*
 * Settings screen that reads and stores user preferences through SharedValues: the hours
 * integration, debug logging, GPS location tracking, analytics, the company and the display
 * period. Switch changes go through onCheckedChanged, which may open a confirmation dialog and
 * then a runtime permission request whose outcome arrives in onRequestPermissionsResult. Choosing
 * a company opens CompanyListActivity at once if RequestProperties already holds a company list;
 * otherwise it fetches the list first, and onSuccess then opens the screen. Picking a different
 * company or a display period ends the activity with RESULT_OK and an Intent whose extras tell the
 * caller what changed. onResume brings the debug, analytics and hours switches back in line with
 * the stored values.
 */
package com.branerix.ln.resourceassignments.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.mdm.ManageConfigurations;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.network.BDERequest;
import com.branerix.ln.resourceassignments.network.BDEResponse;
import com.branerix.ln.resourceassignments.network.NetworkAdapter;
import com.branerix.ln.resourceassignments.network.OnNetworkResponseCallbacks;
import com.branerix.ln.resourceassignments.network.OnTokenRefresh;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * The activity is its own listener for clicks and for three of its switches, for forced-analytics
 * changes and for network results. The analytics switch has a separate listener instead.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ManageConfigurations.OnForceAnalyticsChange, OnNetworkResponseCallbacks {

  TextView mCompany;
  /**
   * Request codes that onRequestPermissionsResult uses to tell the location result from the
   * storage result.
   */
  private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 256;
  private static final int PERMISSION_CODE_STORAGE = 40;
  private Switch mHoursSwitch, mDebugSwitch, mEnableLocationTrackingSwitch;
  /**
   * Company last returned by CompanyListActivity. It is null until onActivityResult receives one.
   */
  private Company company;
  /**
   * Starts as the stored company and description. onActivityResult replaces both with the picked
   * company, and getCompanyCodeFromCompanyActivity compares companyString with the stored company.
   */
  private String companyString, companyDesc;
  private Switch analyticsToggle;
  /**
   * Index 0 is week and index 1 is months. Both the label and the single-choice dialog use the
   * stored period as an index into this array.
   */
  String[] periodNames;
  TextView mPeriod;

  /**
   * Turning on always enables crash reporting. Turning off disables it and shows the alert only
   * when the stored flag is still true, so an unchanged "off" state gives no alert. The new value
   * is stored in both cases.
   */
  CompoundButton.OnCheckedChangeListener analyticsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Utils.trackLogThread("analytics listener " + isChecked);
      SharedValues sharedValues = SharedValues.getInstance(SettingsActivity.this);
      if (isChecked) {
        MDMUtils.enableCrashlytics(SettingsActivity.this);
      } else {
        // isChecked is false here, so this test is true only when analytics was stored as on.
        if (sharedValues.isAnalyticsSet() != isChecked) {
          MDMUtils.disableCrashlytics();
          Utils.showAlert(SettingsActivity.this, getString(R.string.cui_analytics_header), getString(R.string.analytics_change_msg), getString(R.string.ok), null, null, null);
        }
      }
      sharedValues.setAnalytics(isChecked);
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    Utils.trackLogThread("SettingsActivity Created");
    AnalyticsService.getInstance().trackPage("Settings Screen - Android ", getLifecycle());
    // getSupportActionBar() can return null, for example under a theme without an action bar. The
    // NPE is caught so the screen still opens.
    try {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setTitle(getResources().getString(R.string.settings));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    //getting hours enable is from shared preference.
    mHoursSwitch = findViewById(R.id.SettingsActivity_switch_assi_hours);
    // The switch is checked before its listener is attached, so setting the saved value does not
    // run onCheckedChanged.
    mHoursSwitch.setChecked(SharedValues.getInstance(this).isHoursSwitchEnabled());
    mHoursSwitch.setOnCheckedChangeListener(this);
    Utils.trackLogThread("Hours switch value  -"+SharedValues.getInstance(this).isHoursSwitchEnabled());

    mDebugSwitch = findViewById(R.id.SettingsActivity_switch_debugMode);
    mDebugSwitch.setChecked(SharedValues.getInstance(this).isDebugEnabled());
    // If debug was left on, the log layout is shown again. When debugging is stopped from that
    // layout, the callback unticks the switch, which runs the debug "off" branch of
    // onCheckedChanged.
    if (mDebugSwitch.isChecked()) {
      showLogLayout(new OnDebugStoppedListener() {
        @Override
        public void onDebugStopped() {
          mDebugSwitch.setChecked(false);
        }
      });
    } else {
      dismissLogLayout();
    }
    mDebugSwitch.setOnCheckedChangeListener(this);
    Utils.trackLogThread("Debug switch value  -"+SharedValues.getInstance(this).isDebugEnabled());

    mEnableLocationTrackingSwitch = findViewById(R.id.SettingsActivity_switch_enableGPSLocation);
    mEnableLocationTrackingSwitch.setChecked(SharedValues.getInstance(this).isGPSLocationTrackingEnabled());
    mEnableLocationTrackingSwitch.setOnCheckedChangeListener(this);
    Utils.trackLogThread("Location switch value  -"+SharedValues.getInstance(this).isGPSLocationTrackingEnabled());

    mCompany = findViewById(R.id.settings_company_value_text);
    companyString = SharedValues.getInstance(this).getCompany();
    companyDesc = SharedValues.getInstance(this).getCompanyDesc();
    // Shows "number  -  description" when both are present, for example "100  -  Main". It shows
    // just the number when there is no description, and empty text when there is no company.
    if (!TextUtils.isEmpty(companyString) && !TextUtils.isEmpty(companyDesc))
        mCompany.setText(companyString + "  -  " + companyDesc);
    else if (!TextUtils.isEmpty(companyString))
        mCompany.setText(companyString);
    else
        mCompany.setText("");
    Utils.trackLogThread("Company value-   " + SharedValues.getInstance(this).getCompany());
    findViewById(R.id.settingsActivity_companyLayout).setOnClickListener(this);


    mPeriod = findViewById(R.id.SettingsActivity_TextView_periodValue);
    findViewById(R.id.SettingsActivity_linearLayout_periodLayout).setOnClickListener(this);
    findViewById(R.id.settings_info_icon_hours).setOnClickListener(this);

    periodNames = new String[]{getString(R.string.week), getString(R.string.months)};
    // The stored display period indexes periodNames directly. It must be 0 (week) or 1 (months); any
    // other value throws. The same order is used by the chooser in selectPeriod.
    mPeriod.setText(periodNames[SharedValues.getInstance(this).getDisplayPeriodValue()]);

    // The analytics switch is not checked or enabled here. onResume, which runs after onCreate,
    // sets both from SharedValues.
    analyticsToggle = findViewById(R.id.settings_switch_analytics);
    analyticsToggle.setOnCheckedChangeListener(analyticsSwitchListener);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true for every item, so this screen handles all menu selections itself. Only Home
    // closes it.
    if (item.getItemId() == android.R.id.home)
      finish();
    return true;
  }


  /**
   * Builds the URL from the stored gateway base URL, the tenant id and a fixed path to the Company
   * service.
   */
  public String getCompanyUrl() {
    return SharedValues.getInstance(this).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(this).getTenantId()+ "/LN/c4ws/services/Company";
  }

  /**
   * The request type "getcompanies" is the key that onSuccess and onAuthorizationFailed switch on.
   * The result comes back through this activity's OnNetworkResponseCallbacks methods.
   */
  public void getCompaniesRequest() {
    showProgress();
    BDERequest bdeRequest = new BDERequest();
    bdeRequest.requestType = "getcompanies";
    bdeRequest.requestURL = getCompanyUrl();
    bdeRequest.requestBody = XMLParser.getInstance(this).getCompaniesRequest();
    new NetworkAdapter(this).apiRequest(bdeRequest, this);
    Utils.trackLogThread("companies request");
  }

  /**
   * A list cached by an earlier onSuccess lets the screen skip the network round trip.
   */
  private void showCompanyList() {
    if (RequestProperties.getInstance(this).getCompanies().size() > 0)
      launchCompanyIntent();
    else {
      showProgress();
      getCompaniesRequest();
    }
  }

  /**
   * Request code 666 must match the check in onActivityResult. A null company is passed as "" so
   * the extra is always a string.
   */
  private void launchCompanyIntent() {
      Intent companyListIntent = new Intent(this, CompanyListActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("UserDefaultComp", companyString == null ? "" : companyString);
      companyListIntent.putExtras(bundle);
      startActivityForResult(companyListIntent, 666);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    switch (viewId) {
      case R.id.settingsActivity_companyLayout:
        Utils.trackLogThread("Clicked company");
        showCompanyList();
        break;

      case R.id.SettingsActivity_linearLayout_periodLayout:
        Utils.trackLogThread("Clicked display period ");
        selectPeriod();
        break;
      case R.id.settings_info_icon_hours:
        Utils.trackLogThread("Clicked hours icon");
        // The hours info icon only shows a message with an OK button. It changes no setting.
        showAlert(this, "", getResources().getString(R.string.saveAssignmentAlert), getString(R.string.ok), "", null);
    }
  }

  /**
   * Lets the user type a company code. Input is trimmed, and blank input saves nothing. Saving
   * clears the XMLParser lookup lists and the employee fields held in RequestProperties, which
   * belong to the previous company. Then the activity ends with "resultaction" = "compchanged".
   */
  private void changeCompany() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    View layout = inflater.inflate(R.layout.dialog_change_company, null);
    TextView title = (TextView) inflater.inflate(R.layout.dialog_custom_title, null);
    builder.setCustomTitle(title);
    final EditText companyText = layout.findViewById(R.id.companyEditField);
    companyText.setText(SharedValues.getInstance(this).getCompany());
    // Places the cursor after the prefilled company code.
    companyText.setSelection(companyText.getText().length());
    builder.setView(layout);
    builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(companyText.getText().toString().trim())) {
          SharedValues.getInstance(SettingsActivity.this).saveCompany(companyText.getText().toString().trim());
          XMLParser.getInstance(SettingsActivity.this).getOrigins().clear();
          XMLParser.getInstance(SettingsActivity.this).getStatuses().clear();
          XMLParser.getInstance(SettingsActivity.this).getRejectReasons().clear();
          XMLParser.getInstance(SettingsActivity.this).getAssignmentStatuses().clear();
          RequestProperties.getInstance(SettingsActivity.this).setEmpId(null);
          RequestProperties.getInstance(SettingsActivity.this).setEmpName(null);
          RequestProperties.getInstance(SettingsActivity.this).setEmpPicture(null);

          Intent resultHome = new Intent();
          resultHome.putExtra("resultaction", "compchanged");
          setResult(RESULT_OK, resultHome);
          finish();
          Utils.trackLogThread("changed company value   - " + companyText.getText().toString());
        }
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // The dialog cannot be closed with Back or by tapping outside it, only with Submit or Cancel.
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * The stored index preselects the current choice. Any tap saves the index, updates the label and
   * ends the activity with "dispchanged" and the current company, even when the same period is
   * tapped again.
   */
  private void selectPeriod() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.displayPeriod));
    builder.setSingleChoiceItems(periodNames, SharedValues.getInstance(this).getDisplayPeriodValue(), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int index) {
        SharedValues.getInstance(SettingsActivity.this).setDisplayPeriodValue(index);
        mPeriod.setText(periodNames[index]);
        dialog.dismiss();
        Intent resultHome = new Intent();
        resultHome.putExtra("resultaction", "dispchanged");
        resultHome.putExtra("comp", SharedValues.getInstance(SettingsActivity.this).getCompany());
        setResult(RESULT_OK, resultHome);
        finish();
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    builder.show();
  }

  /**
   * Handles the replies to the storage request made in checkStoragePermission and to the location
   * request made in the location switch's dialog.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Utils.trackLogThread("grant results   " + grantResults);
    switch (requestCode) {
      case PERMISSION_CODE_STORAGE:
        // On a grant, debugging is confirmed and switched on. On a denial or an empty result (a
        // cancelled request), the switch is unticked and the log layout is hidden.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          SharedValues.getInstance(this).setConfirmed(true);
          showLogLayout(new OnDebugStoppedListener() {
            @Override
            public void onDebugStopped() {
              mDebugSwitch.setChecked(false);
            }
          });
          SharedValues.getInstance(this).setDebugEnabled(true);
          mDebugSwitch.setChecked(true);
        } else {
          SharedValues.getInstance(this).setDebugEnabled(false);
          // Unticking a ticked switch also runs the debug "off" branch of onCheckedChanged, which
          // stores false again.
          mDebugSwitch.setChecked(false);
          dismissLogLayout();
        }
        break;

      case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
        // On a grant, tracking is stored as on, and the user is sent to turn on device location if
        // it is off. On a denial, the switch is unticked, and its "off" branch stores false.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          SharedValues.getInstance(this).setGPSLocationTrackingEnabled(true);
          if (!Utils.isLocationEnabled(this)) {
            Utils.setLocationEnable(this);
          }
        } else {
          mEnableLocationTrackingSwitch.setChecked(false);
        }
        break;
    }
  }


  /**
   * With storage access already granted, logging starts at once. Otherwise the system prompt is
   * shown, and onRequestPermissionsResult finishes the job.
   */
  private void checkStoragePermission() {
    if (isLogStorageGranted()) {
      showLogLayout(new OnDebugStoppedListener() {
        @Override
        public void onDebugStopped() {
          mDebugSwitch.setChecked(false);
        }
      });
      SharedValues.getInstance(this).setDebugEnabled(true);
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_STORAGE);
    }
  }

  /**
   * Dispatches by switch id. The analytics switch never reaches here because it has its own
   * listener.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.SettingsActivity_switch_assi_hours:
        AnalyticsService.getInstance().trackPageEvent("Hours Switch clicked - Android");
        SharedValues.getInstance(this).setHoursSwitchEnabled(isChecked);
        break;

      case R.id.SettingsActivity_switch_debugMode:
        // Turning debug on needs a confirmation first. Confirm moves on to the storage check.
        // Cancel unticks the switch, stores debug as off and may send the logs by email.
        if (isChecked) {
          Utils.trackLogThread("debug mode  true");
          showAlert(this, getString(R.string.confirmation), getString(R.string.debug_mode_message), getString(R.string.confirm), getString(R.string.cancel), new AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isPositive) {
              if (isPositive) {
                SharedValues.getInstance(SettingsActivity.this).setConfirmed(true);
                checkStoragePermission();
              }
            }

            @Override
            public void onDialogButtonNegativeClick(boolean isNegative) {
              if (isNegative) {
                SharedValues.getInstance(SettingsActivity.this).setConfirmed(false);
                SharedValues.getInstance(SettingsActivity.this).setDebugEnabled(false);
                mDebugSwitch.setChecked(false);
                dismissLogLayout();
                if (isLogStorageGranted() && SharedValues.getInstance(SettingsActivity.this).isConfirmed()) {
                  sendEmail();
                }
              }
            }

            @Override
            public void OnDialogClick(int position) {

            }
          });
        } else {
          // Turning debug off sends the collected logs by email only when storage access is
          // granted and debugging was confirmed earlier.
          Utils.trackLogThread("debug mode turning off");
          SharedValues.getInstance(this).setDebugEnabled(false);
          dismissLogLayout();
          if (isLogStorageGranted() && SharedValues.getInstance(SettingsActivity.this).isConfirmed()) {
            sendEmail();
          }
        }
        break;

      case R.id.SettingsActivity_switch_enableGPSLocation:
        if (isChecked) {
          Utils.trackLogThread("Clicked location switch");
          AnalyticsService.getInstance().trackPageEvent("Location Switch clicked - Android");
          showAlert(this, getString(R.string.confirmation), getString(R.string.enableLocationServices), getString(R.string.ok), getString(R.string.cancel), new AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isPositive) {
              if (isPositive) {
                // The runtime permission check runs only on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  // A request is made only when neither fine nor coarse location is granted.
                  // Coarse location alone is enough to enable tracking at once.
                  if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                      checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                          ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                  } else {
                      SharedValues.getInstance(SettingsActivity.this).setGPSLocationTrackingEnabled(true);
                      if (!Utils.isLocationEnabled(SettingsActivity.this)) {
                          Utils.setLocationEnable(SettingsActivity.this);
                      }
                  }
                }
              }
            }

            @Override
            public void onDialogButtonNegativeClick(boolean isNegative) {
              if (isNegative) {
                mEnableLocationTrackingSwitch.setChecked(false);
                SharedValues.getInstance(SettingsActivity.this).setGPSLocationTrackingEnabled(false);
              }
            }

            @Override
            public void OnDialogClick(int position) {

            }
          });
        } else {
          // The switch is already off here, so this call changes nothing. The next line stores the
          // off state.
          mEnableLocationTrackingSwitch.setChecked(false);
          SharedValues.getInstance(this).setGPSLocationTrackingEnabled(false);
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is detached while the saved value is applied, so syncing does not start the
    // confirmation dialog or the email step.
    mDebugSwitch.setOnCheckedChangeListener(null);
    mDebugSwitch.setChecked(SharedValues.getInstance(this).isDebugEnabled());
    mDebugSwitch.setOnCheckedChangeListener(this);
    SharedValues sharedValues = SharedValues.getInstance(this);
    // When analytics is forced, the toggle is greyed out and the user cannot change it.
    analyticsToggle.setEnabled(!sharedValues.isForceAnalyticsSet());
    // The analytics listener stays attached, so if this call changes the state,
    // analyticsSwitchListener runs and stores the value.
    analyticsToggle.setChecked(sharedValues.isAnalyticsSet());
    // Without the hours app, the switch is disabled and forced off. setChecked(false) on a ticked
    // switch also runs the hours case of onCheckedChanged, which stores false again.
    if (isHoursAppExists()) {
      mHoursSwitch.setEnabled(true);
    } else {
      mHoursSwitch.setEnabled(false);
      SharedValues.getInstance(this).setHoursSwitchEnabled(false);
      mHoursSwitch.setChecked(false);
    }
  }

  @Override
  public void switchAnalyticsToggle(boolean newAnalyticsValue) {
    analyticsToggle.setChecked(newAnalyticsValue);
    SharedValues sharedValues = SharedValues.getInstance(this);
    analyticsToggle.setEnabled(!sharedValues.isForceAnalyticsSet());
  }

  /**
   * Ends the activity only when the picked company is non-empty and differs from the stored one.
   * For example, stored "100" and picked "200" ends it with "comp" = "200", while picking "100"
   * leaves the screen open. The company itself is not saved here; the caller gets it from the
   * result.
   */
  private void getCompanyCodeFromCompanyActivity() {
    if (!TextUtils.isEmpty(companyString) && !companyString.equals(SharedValues.getInstance(this).getCompany())) {
      Intent resultHome = new Intent();
      resultHome.putExtra("comp", companyString);
      setResult(RESULT_OK, resultHome);
      finish();
      Utils.trackLogThread("changed company value   - " + mCompany.getText().toString());
     }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 666 && resultCode == RESULT_OK) {
      // For RESULT_OK, CompanyListActivity is expected to supply extras holding "extraCompany".
      company = data.getExtras().getParcelable("extraCompany");
      if (company != null) {
        // The description is saved at once. The company number is only kept in companyString until
        // the check below.
        companyString = Utils.getCompany(company.companyNumber);
        companyDesc = company.companyDesc;
        SharedValues.getInstance(this).setCompanyDesc(companyDesc);
        if (!TextUtils.isEmpty(companyString) && !TextUtils.isEmpty(companyDesc))
          mCompany.setText(companyString + "  -  " + companyDesc);
        else if (!TextUtils.isEmpty(companyString))
          mCompany.setText(companyString);
        else
          mCompany.setText("");
      }
      getCompanyCodeFromCompanyActivity();
    }
  }



  @Override
  public void onSuccess(BDERequest requestObj, BDEResponse responseObj) {
    switch (requestObj.requestType) {
      case "getcompanies":
        /*getting companies list*/
        ArrayList<Company> companyArrayList = XMLParser.getInstance(this).getCompaniesList(responseObj.response);
        dismissProgress();
        RequestProperties.getInstance(this).setCompanies(companyArrayList);
        if (companyArrayList.isEmpty()) {
          Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
        } else {
          launchCompanyIntent();
        }
        Utils.trackLogThread("companies list response" + companyArrayList.size());
        break;
    }
  }

  @Override
  public void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate certificate) {
    dismissProgress();
  }

  @Override
  public void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate certificate) {
    dismissProgress();
  }

  @Override
  public void onNullResponse(BDERequest requestObj, BDEResponse responseObj) {
    dismissProgress();
    if (!Utils.isNetworkAvailable(this))
      Toast.makeText(this, getString(R.string.networkConnectionError), Toast.LENGTH_LONG).show();
    else
      showSendLogAlert();
  }

  @Override
  public void onAuthorizationFailed(final BDERequest bdeRequest, BDEResponse bdeResponse) {
    refreshAccessToken(new OnTokenRefresh() {
      @Override
      public void onTokenReceived() {
        switch (bdeRequest.requestType) {
          case "getcompanies":
            getCompaniesRequest();
        }
      }

      @Override
      public void onTokenReceiveFailed() {
        dismissProgress();
      }
    });
  }

  @Override
  public void onErrorCallback(BDERequest requestObj, BDEResponse responseObj) {
    dismissProgress();
  }
}
