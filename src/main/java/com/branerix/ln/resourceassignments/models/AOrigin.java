/*
 * Holds an origin id and description; toString returns just the description.
 */
package com.branerix.ln.resourceassignments.models;

public class AOrigin {
    public String id;
    public String description;

    @Override
    public String toString() {
        return this.description;
    }
    
}
