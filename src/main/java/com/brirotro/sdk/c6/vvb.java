package com.brirotro.sdk.c6;

/**
 * The string table that AppLogUtilities reads under this name. The log methods look the string up
 * and drop it, so any string id that resolves serves them.
 */
public final class vvb {
  /**
   * The class only carries the nested table and has no instances.
   */
  private vvb() {
  }

  public static final class vvo {
    private vvo() {
    }

    public static final int i = vigo.life.android.R.string.log_entry;
  }
}
