/*
 * Integer ids for the data-binding properties used in layouts; DataBinderMapperImpl maps each
 * value 0–8 back to its property name.
 */
package com.branerix.ln.resourceassignments;

public class BR {
  public static final int _all = 0;

  public static final int addButtonListener = 1;

  public static final int contextMenuClickListener = 2;

  public static final int dragged = 3;

  public static final int editModeActivated = 4;

  public static final int server = 5;

  public static final int serverClickListener = 6;

  public static final int serverLongClickListener = 7;

  public static final int viewModel = 8;
}
