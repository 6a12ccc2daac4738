/*
 * Holds an id and description; toString joins them, so "R1" and "Late" give "R1 - Late".
 */
package com.branerix.ln.resourceassignments.models;

public class ARejectionReason {
    public String id;
    public String description;

    @Override
    public String toString() {
        return this.id + " - " + this.description;
    }
    
}
