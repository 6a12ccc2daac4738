/*
 * Mutable settings for one HTTP call, filled by the caller and read field by field by
 * NetworkAdapter.ApiRequest to build the connection, headers and body. A new request defaults to
 * POST, with text/xml for both the Content-Type and Accept headers.
 */
package com.branerix.ln.resourceassignments.network;

public class BDERequest {

    // Request Methods
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";


    // Content Type
    public static final String JSON_CONTENT = "application/json";

    /**
     * Values for requestType. The sender only writes requestType to its log, so these values do
     * not change how a request is sent. REQUEST_ACTION and REQUEST_GET_ASSIGNMENTS equal
     * NetworkAdapter.ACTION_TYPE and GET_ASSIGNMENTS_TYPE.
     */
    public static final String REQUEST_GET_COMPANIES = "getcompanies";
    public static final String REQUEST_TYPE_API_EMPLOYEE_GPS_DATA = "employee_gps_data_request";
    public static final String REQUEST_GET_ASSIGNMENTS = "getassignments";
    public static final String REQUEST_REJECT = "serviceAssignmentReject";
    public static final String REQUEST_ACCEPT = "serviceAssignmentAccept";
    public static final String REQUEST_ACTION = "assignmentsStartPauseFinish";
    public static final String REQUEST_GET_USER_DETAILS = "get_user_details";
    public static final String REQUEST_TEST_CONNECTION = "test_connection_request";
    public static final String WEB_SERVICE_ASSIGNMENT_COMPANIES_DATA = "companiesData";
    public static final String WEB_SERVICE_ASSIGNMENT_EMPLOYEE_GPS_DATA = "empGPSData";
    public static final String WEB_SERVICE_ASSIGNMENT_SERV_COMP = "servComp";
    public static final String WEB_SERVICE_ASSIGNMENT_SERV_START = "servStart";
    public static final String WEB_SERVICE_ASSIGNMENT_ACCEPT = "accept";
    public static final String WEB_SERVICE_ASSIGNMENT_REJECT = "reject";
    public static final String WEB_SERVICE_ASSIGNMENT_START = "start";
    public static final String WEB_SERVICE_ASSIGNMENT_PAUSE = "pause";
    public static final String WEB_SERVICE_ASSIGNMENT_FINISH = "finish";
    public String requestURL;
    public String requestType;
    public String requestMethod = METHOD_POST;
    /**
     * Written to the connection only when non-empty, so a null or empty value sends no body.
     */
    public String requestBody;
    public String currentRequest = "";
    public String requestContentType = "text/xml";
    public String acceptContentType = "text/xml";          // Default "text/xml"

}
