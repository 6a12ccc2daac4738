/*
 * Outcome of one HTTP call: the status code, the body text, and whether the status was 2xx.
 */
package com.branerix.ln.resourceassignments.network;

public class BDEResponse {

    public String response;
    public int code;
    public boolean isSuccess;

}
