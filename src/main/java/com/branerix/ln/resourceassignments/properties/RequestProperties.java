package com.branerix.ln.resourceassignments.properties;

import android.content.Context;

import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;

import java.util.ArrayList;
import java.util.Locale;

/**
 * In-memory state of the signed-in session: the period of the next assignments request, whether
 * the home screen must be rebuilt, the cached company list and the employee shown in the drawer.
 * Nothing here is saved; a new process starts empty.
 *
 * isCloudSuiteMTEnv rule: the current server is a CloudSuite multi-tenant environment when the
 * environment variable saved for it (the "ev" value of its QR code or managed configuration, kept
 * by SharedValues) contains "MT", ignoring case, e.g. "MT", "mt" or "CS-MT". Any other value,
 * blank included, means a Mingle environment. The rule is read on every call, so switching server
 * switches the user-details call and its JSON shape with it.
 */
public class RequestProperties {

    private static RequestProperties requestProperties;

    private static final String CLOUDSUITE_MT_MARK = "MT";

    private Context mContext;

    private AssignmentRequest currentRequestInfo;

    private boolean dataChanged;

    /**
     * Never null: it starts empty, and the only setter receives XMLParser.getCompaniesList's list.
     */
    private ArrayList<Company> companies = new ArrayList<Company>();

    private String empId;

    private String empName;

    /**
     * Base64 text of the employee's picture, as received.
     */
    private String empPicture;

    /**
     * Lazily creates the single instance. Only the first caller's application context is kept;
     * contexts passed on later calls are ignored.
     */
    public static synchronized RequestProperties getInstance(Context pContext) {
        if (requestProperties == null) {
            requestProperties = new RequestProperties(pContext);
        }
        return requestProperties;
    }

    private RequestProperties(Context pContext) {
        mContext = pContext.getApplicationContext();
    }

    public AssignmentRequest getCurrentRequestInfo() {
        return currentRequestInfo;
    }

    public void setCurrentRequestInfo(AssignmentRequest currentRequestInfo) {
        this.currentRequestInfo = currentRequestInfo;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Company> companies) {
        this.companies = companies;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpPicture() {
        return empPicture;
    }

    public void setEmpPicture(String empPicture) {
        this.empPicture = empPicture;
    }

    /**
     * See the class comment for the rule.
     */
    public boolean isCloudSuiteMTEnv() {
        // getEnvironmentVariable gives "" when nothing is saved, never null.
        String environment = SharedValues.getInstance(mContext).getEnvironmentVariable();
        return environment.toUpperCase(Locale.ROOT).contains(CLOUDSUITE_MT_MARK);
    }
}
