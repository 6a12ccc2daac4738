/*
 * Gathers the string keys and integer request codes used across the app. As interface fields they
 * are implicitly public static final, so any class can read them as RAConstants.NAME, or
 * unqualified once it implements the interface.
 */
package com.branerix.ln.resourceassignments.properties;

public interface RAConstants {
    String KEY_EXTRA_FILTER_STATUS = "filterstatus";
    String KEY_EXTRA_FILTER_TYPE_ORIGIN = "filterorigintype";
    String KEY_EXTRA_BUNDLE = "bundledata";
    String IS_LONG_CLICK = "islongclick";
    String KEY_EXTRA_BUNDLE_DAY_DETAIL = "daydetails";
    String KEY_EXTRA_BUNDLE_ASSIGNMENT_DETAIL = "assignmentbundle";

    String COMPANY = "company";
    String EXTRA_COMPANY = "extraCompany";
    String BUNDLE_EXTRA = "bundle_extra_key";

    /**
     * The request codes run from 601 to 607 with no value repeated, so code that compares a code
     * by value can tell each one apart; a new code needs an unused number.
     */
    int REQUEST_CODE_SDK_CONFIGURATION = 601;
    int REQUEST_CODE_STORAGE_PERMISSION = 602;
    int REQUEST_CODE_PERMISSION_STORAGE = 603;
    int REQUEST_CODE_SETTINGS_SCREEN = 604;
    int REQUEST_CODE_FILTER = 605;
    int REQUEST_CODE_ASSIGNMENT_DETAILS = 606;
    int REQUEST_CODE_COMPANY = 607;
    String KEY_EXTRA_IS_PRIVATE_LOGIN = "is_private";

    String ACTION_DISPLAY_PERIOD_CHANGED = "dispchanged";
    String ACTION_COMPANY_CHANGED = "compchanged";

    String BUNDLE_EXTRA_ASSIGNMENTS_LIST = "assignments_list";
    String ACTIVITY_SETTINGS_RESULT_ACTION = "resultaction";
    String KEY_EXTRA_LIB_LICENSE_URL = "url";

}
