package com.branerix.ln.resourceassignments.models;

/**
 * POJO class represents the lib dependency data
 */
public class Dependency {
    /**
     * Plain holder with no defaults, so every field stays null until assigned.
     */
    public String libName;
    public String libVersion;
    public String libLicenseUrl;
}
