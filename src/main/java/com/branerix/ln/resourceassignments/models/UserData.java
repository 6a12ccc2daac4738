/*
 * Holds a user's id, name and person id as plain strings.
 */
package com.branerix.ln.resourceassignments.models;

public class UserData {
    public String id;
    public String userName;
    public String ifsPersonId;
}
