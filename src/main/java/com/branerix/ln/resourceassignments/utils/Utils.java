/*
 * Static helpers for an assignment app: calendar period numbers and week counts, lookups that turn
 * ids into descriptions from reference lists, company-number padding and selection, alert dialogs,
 * and network and location-settings checks. It also clears stored session state and logs messages
 * tagged with the caller's file, method and line. clearPreferences and clearApplicationRelatedData
 * share state with the rest of the app: they reset values in the SharedValues singleton and empty
 * the reference lists held by the XMLParser singleton. After that, the lookup helpers return ""
 * for lists fetched from the parser until it fills them again.
 */
package com.branerix.ln.resourceassignments.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.activities.BaseActivity;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.models.AAssignmentStatus;
import com.branerix.ln.resourceassignments.models.AOrigin;
import com.branerix.ln.resourceassignments.models.ARejectionReason;
import com.branerix.ln.resourceassignments.models.AStatus;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.models.UserData;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class Utils {

    /**
     * These are the values getPeriodType returns for display period 0 and for any other value, and
     * getPeriodNumber switches on them.
     */
    public static final String PERIOD_WEEK = "week";
    public static final String PERIOD_MONTH = "month";

    /**
     * Origin ids matched by getColorForOrigin; ORIGIN_NOTAPPLICABLE has no case there and so maps
     * to 0.
     */
    public static final String ORIGIN_WORKORDER = "work.order";
    public static final String ORIGIN_NCR = "non.conf.report";
    public static final String ORIGIN_JOBSHOP = "sfc.order";
    public static final String ORIGIN_FRACAS = "fracas";
    public static final String ORIGIN_INSPECTION = "inspect.order";
    public static final String ORIGIN_PROJECT = "project";
    public static final String ORIGIN_PROJECTPCS = "pcs.project";
    public static final String ORIGIN_SERVICEORDER = "service.order";
    public static final String ORIGIN_CAP = "cor.action.plan";
    /**
     * ASSIGNMENT_STATUS_COMPLETED and STATUS_COMPLETED hold the same string, so one switch
     * statement cannot use both as case labels.
     */
    public static final String ASSIGNMENT_STATUS_STARTED = "started";
    public static final String ASSIGNMENT_STATUS_COMPLETED = "completed";
    public static final String ASSIGNMENT_STATUS_ASSIGNED = "assigned";
    public static final String ASSIGNMENT_STATUS_REJECT = "rejected";
    public static final String ASSIGNMENT_STATUS_ACCEPT = "accepted";
    public static final String STATUS_INPROGRESS = "in.progress";
    public static final String STATUS_NOTSTARTED = "not.started";
    public static final String STATUS_COMPLETED = "completed";
    public static final String ORIGIN_STATUS_RELEASED = "released";
    public static final String AVAILABLE = "available";
    public static final String STATUS_CANCELLED = "canceled";

    public static final String ORIGIN_NOTAPPLICABLE = "not.applicable";

    public static final String COMPANY = "comp";

    public static final String EXPIRED_WHEN_FETCHING_ASSIGNMENTS = "fetchAssignments";

    /**
     * Request code passed to startResolutionForResult in setLocationEnable; the activity receives
     * the settings dialog's outcome under this code.
     */
    public static final int LOCATION_SETTINGS_REQUEST = 123;


    // Mid-year date so the ISO week-based-year range is that of the date's year
    public static long getNumberOfWeeksInYear(LocalDate date) {
        // Setting the day to 1 before the month gives June 1 of the same year. The range is then
        // read from that date, e.g. 2020 gives 53 weeks and 2021 gives 52.
        LocalDate midYearDate = date.withDayOfMonth(1).withMonth(6);
        return midYearDate.range(WeekFields.ISO.weekOfWeekBasedYear()).getMaximum();
    }

    /**
     * The count follows the default-locale Calendar's first day of week and minimal days in the
     * first week, so it can differ from the ISO count returned by getNumberOfWeeksInYear.
     */
    public static int getWeekCount(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
    }

    /**
     * A null periodType throws NullPointerException in the switch. Calendar.MONTH is zero-based,
     * so March gives 2 + 1 = 3; an unknown type gives 0.
     */
    public static int getPeriodNumber(String periodType) {
        switch (periodType) {
            case PERIOD_WEEK:
                return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            case PERIOD_MONTH:
                return Calendar.getInstance().get(Calendar.MONTH) + 1;
            default:
                return 0;
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through a button. The negative and neutral
     * buttons are added only when their text is non-empty, and the neutral button has no callback.
     * A null listener is allowed; each button still dismisses the dialog.
     */
    public static void showAlert(Context context, String title, String message, String strPositive, String strNegative, String strNeutral, final BaseActivity.AlertDialogClickListener alertDialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setCancelable(false);

        builder.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialogClickListener != null)
                    alertDialogClickListener.onDialogButtonClick(true);
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(strNegative)) {
            builder.setNegativeButton(strNegative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialogClickListener != null)
                        alertDialogClickListener.onDialogButtonNegativeClick(true);
                    dialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(strNeutral)) {
            builder.setNeutralButton(strNeutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * The company argument is compared with the padded form of each companyNumber, so "12" in the
     * list matches "0012". Every item's isChecked is reset, and each match is checked. With
     * duplicates the last matching index is returned; -1 is returned when nothing matches or
     * either argument is null. An exception, such as a null companyNumber, stops the loop and
     * returns the index found so far.
     */
    public static int getSelectedCompany(ArrayList<Company> companyArrayList, String company) {
        int selectedCompany = -1;
        try {
            if (companyArrayList != null && company != null)
                for (int i = 0; i < companyArrayList.size(); i++) {
                    companyArrayList.get(i).isChecked = false;
                    if (getCompany(companyArrayList.get(i).companyNumber).equals(company)) {
                        companyArrayList.get(i).isChecked = true;
                        selectedCompany = i;
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedCompany;
    }

    /**
     * The passed calendar is changed in place. With weekCount 0 it is formatted unchanged;
     * otherwise it moves to that week and to either the calendar's first day of week or Saturday.
     * The first day of week depends on the Calendar's locale.
     */
    private static String getWeekFormatText(Calendar calendar, int weekCount, boolean isMonday) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        if (weekCount != 0) {
            calendar.set(Calendar.WEEK_OF_YEAR, weekCount);
            if (isMonday)
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            else
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        }
        return sdf.format(calendar.getTime());
    }

    public static boolean isNetworkAvailable(Context context) {
        // requireNonNull makes a null context fail here with NullPointerException.
        ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Extracts the CN value from a certificate principal name
    private static String getCommonName(String certPrincipal) {
        // "CN=host" has no comma and gives "host". It is split on every '=', so a value containing
        // '=' is cut short, and input with no '=' throws, is caught, and gives "". With commas,
        // parts are not trimmed, so "O=Org, CN=host" yields the part " CN=host", which does not
        // match and gives "".
        try {
            if (!TextUtils.isEmpty(certPrincipal)) {
                if (!certPrincipal.contains(","))
                    return certPrincipal.split("=")[1];
                String[] parts = certPrincipal.split(",");
                for (String part : parts) {
                    if (part.startsWith("CN")) {
                        return part.substring(part.indexOf("=") + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each line gets a trailing '\n', so "a\r\nb" becomes "a\nb\n". The reader uses the platform
     * default charset. If reading fails, the text read so far is returned, and the stream is
     * closed in the finally block.
     */
    public static String getStringFromStream(InputStream is) {
        StringBuilder total = new StringBuilder();

        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            try {
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    public static void deleteLogFile() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Log File");

        if (file.exists()) {
            // The boolean result of delete is ignored.
            file.delete();
        }
    }

    /**
     * Ids are matched ignoring case and the first match wins. A null originId never matches, and
     * an empty or null list gives "". This method, getStatusValue and getRejectReasonValue have no
     * try block, so an item with a null id throws to the caller.
     */
    public static String getOriginValue(String originId, ArrayList<AOrigin> aOrigins) {
        String originValue = "";
        if (aOrigins != null && aOrigins.size() > 0)
            for (AOrigin aOrigin : aOrigins) {
                if (aOrigin.id.equalsIgnoreCase(originId)) {
                    originValue = aOrigin.description;
                    break;
                }
            }
        return originValue;
    }

    public static String getStatusValue(String statusId, ArrayList<AStatus> aStatuses) {
        String statusValue = "";
        if (aStatuses != null && aStatuses.size() > 0) {
            for (AStatus aStatus : aStatuses) {
                if (aStatus.id.equalsIgnoreCase(statusId)) {
                    statusValue = aStatus.description;
                    break;
                }
            }
        }
        return statusValue;
    }

    /**
     * Unlike the other lookups, exceptions are caught here. A failure can only occur before a
     * match is assigned, so it yields "".
     */
    public static String getAssignmentStatusValue(String statusId, ArrayList<AAssignmentStatus> aAssignmentStatuses) {
        String statusValue = "";
        try {
            if (aAssignmentStatuses != null && aAssignmentStatuses.size() > 0) {
                for (AAssignmentStatus aAssignmentStatus : aAssignmentStatuses) {
                    if (aAssignmentStatus.id.equalsIgnoreCase(statusId)) {
                        statusValue = aAssignmentStatus.description;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusValue;
    }

    public static String getRejectReasonValue(String rrId, ArrayList<ARejectionReason> aRejectReason) {
        String rrValue = "";
        if (aRejectReason != null && aRejectReason.size() > 0)
            for (ARejectionReason aReason : aRejectReason) {
                if (aReason.id.equalsIgnoreCase(rrId)) {
                    rrValue = aReason.description;
                    break;
                }
            }
        return rrValue;
    }

    // Left-pads short company numbers with zeros to four digits
    public static String getCompany(String companyString) {
        // The trimmed value is returned. A null or blank input is returned exactly as given,
        // untrimmed.
        if (companyString != null && !TextUtils.isEmpty(companyString.trim())) {
            companyString = companyString.trim();
            // Values already starting with "0" are left short: "05" stays "05", while "7", "42"
            // and "123" become "0007", "0042" and "0123". Four or more characters are unchanged.
            if (companyString.length() < 4 && !companyString.startsWith("0")) {
                switch (companyString.length()) {
                    case 1:
                        companyString = "000" + companyString;
                        break;
                    case 2:
                        companyString = "00" + companyString;
                        break;
                    default:
                        companyString = "0" + companyString;
                        break;
                }

            }
        }
        return companyString;
    }

    public static Bitmap getBitMapImageFromString(String signatureString) {
        try {
            // Invalid Base64 or bytes that do not decode to an image end
            // in the catch and return null.
            byte[] decodedBytes = Base64.decode(signatureString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * LocationManagerCompat gives one check across API levels, covering both GPS and network
     * providers.
     */
    public static boolean isLocationEnabled(Context context) {
        Utils.trackLogThread("checking whether location is enabled");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static void setLocationEnable(Context context) {

        try {
            Utils.trackLogThread("To enable GPS in settings ");
            // High-accuracy request with a 10 s interval and a 5 s fastest interval, used only to
            // ask the settings client whether the device settings satisfy it.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

            // The check completes asynchronously, so exceptions thrown in this listener are not
            // caught by the outer try.
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult rethrows the task's ApiException so its status code can be
                        // inspected; a successful response needs no action.
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                    } catch (ApiException exception) {
                        switch (exception.getStatusCode()) {
                            // When resolution is required, context must be an Activity; the system
                            // dialog's result arrives in that activity under
                            // LOCATION_SETTINGS_REQUEST. Other status codes are ignored.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    resolvable.startResolutionForResult((Activity) context, LOCATION_SETTINGS_REQUEST);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a color resource id, or 0 for an unknown origin; a null origin throws
     * NullPointerException.
     */
    public static int getColorForOrigin(String origin) {
        switch (origin) {
            case Utils.ORIGIN_WORKORDER:
                return R.color.colorOriginWorkOrder;
            case Utils.ORIGIN_JOBSHOP:
                return R.color.colorOriginJobShop;
            case Utils.ORIGIN_PROJECT:
                return R.color.colorOriginProject;
            case Utils.ORIGIN_PROJECTPCS:
                return R.color.colorOriginProjectPCS;
            case Utils.ORIGIN_SERVICEORDER:
                return R.color.colorOriginServiceOrder;
            case Utils.ORIGIN_FRACAS:
                return R.color.colorOriginFracas;
            case Utils.ORIGIN_NCR:
                return R.color.colorOriginNonConformanceReport;
            case Utils.ORIGIN_INSPECTION:
                return R.color.colorOriginInspectionOrder;
            case Utils.ORIGIN_CAP:
                return R.color.colorOriginCorrectiveActionPlan;
            case Utils.AVAILABLE:
                return R.color.colorOriginAvailability;
            default:
                return 0;
        }
    }

    public static void clearPreferences(Context context) {
        // Order: the token is blanked, then company, period and cached reference lists are
        // cleared. After that the stored user id is blanked and the analytics user is cleared.
        // Analytics is re-enabled unless MDMUtils reports a work-profile app. Authentication data
        // is cleared only in private-mode authentication.
        Utils.trackLogThread("Clearing SharedPreferences");
        SharedValues sharedValues = SharedValues.getInstance(context);
        sharedValues.saveToken("", "", "");
        clearApplicationRelatedData(context);
        UserData userData = new UserData();
        userData.id = sharedValues.getCurrentLoggedInUserId();
        sharedValues.saveCurrentLoggedInUserId("");
        sharedValues.setAnalyticsUser(null);
        if (!MDMUtils.isWorkProfileApp(context))
            sharedValues.setAnalytics(true);

        if (AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context))
            AuthenticationManager.getInstance(context).clearAll(context);

    }


    public static void clearApplicationRelatedData(Context context) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        sharedValues.saveCompany("");
        // A display period of 0 makes getPeriodType return PERIOD_WEEK afterwards.
        sharedValues.setDisplayPeriodValue(0);
        XMLParser parser = XMLParser.getInstance(context);
        // These are the lists returned by the XMLParser singleton's getters; the lookup helpers
        // return "" when given them empty.
        parser.getStatuses().clear();
        parser.getOrigins().clear();
        parser.getRejectReasons().clear();
        parser.getAssignmentStatuses().clear();

    }

    /**
     * rDays must not be null; a day with a null list adds 0, so days with 2, null and 3
     * assignments give 5.
     */
    public static int getTotalAssignmentsCount(ArrayList<RDay> rDays) {
        int count = 0;
        for (RDay rDay : rDays) {
            if (rDay.rAssignmentArrayList != null)
                count += rDay.rAssignmentArrayList.size();
        }
        return count;
    }

    public static void trackLog(String message) {
        // Element 0 is this method and element 1 its caller, so the tag reads like
        // "MainActivity.java - onCreate - 42".
        StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        String className = stackTraceElements[1].getFileName()
                + " - " + stackTraceElements[1].getMethodName()
                + " - " + stackTraceElements[1].getLineNumber();
        Log.d(className, message);
    }
    public static void trackLogThread(String message) {
        // Thread.getStackTrace includes its own frames at the top, so this method reads index 3
        // rather than 1. The stack is captured three times, once per tag field.
        String className = Thread.currentThread().getStackTrace()[3].getClassName()
                + " - " + Thread.currentThread().getStackTrace()[3].getMethodName()
                + " - " + Thread.currentThread().getStackTrace()[3].getLineNumber();

        Log.d(className, message);
    }

    /**
     * Only the first two ':' fields are used and zero-padded: "9:5:30" gives "09:05". Non-numeric
     * fields throw NumberFormatException, and input without ':' throws
     * ArrayIndexOutOfBoundsException. Locale.ENGLISH keeps the digits ASCII.
     */
    public static String localTimeToStandard(String dateTime){
        return String.format(Locale.ENGLISH,"%02d:%02d", Integer.parseInt(dateTime.split(":")[0]), Integer.parseInt(dateTime.split(":")[1]));
    }

    public static String getPeriodType(int displayPeriod) {
        // Only 0 maps to week; any other value, negative ones included, maps to month.
        if (displayPeriod == 0)
            return PERIOD_WEEK;
        else
            return PERIOD_MONTH;
    }

}
