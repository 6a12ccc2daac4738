/*
 * Holds a status id and description; toString returns only the description.
 */
package com.branerix.ln.resourceassignments.models;

public class AAssignmentStatus {
    public String id;
    public String description;

    @Override
    public String toString() {
        return this.description;
    }
}
