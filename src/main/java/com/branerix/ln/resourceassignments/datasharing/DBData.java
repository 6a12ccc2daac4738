/*
 * Carries the outcome of a background database read: success flag, rows and error text.
 */
package com.branerix.ln.resourceassignments.datasharing;

import java.util.ArrayList;
import java.util.List;

public class DBData {

    boolean isSuccess = false;
    List<?> list = new ArrayList<>();
    String errorMessage = "";
}
