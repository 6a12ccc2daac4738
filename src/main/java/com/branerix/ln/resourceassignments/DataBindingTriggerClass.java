package com.branerix.ln.resourceassignments;

/**
 * This class is created by the android data binding library to identify if data-binding is used or not in the app.
 */
public class DataBindingTriggerClass {

}
