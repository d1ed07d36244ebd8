/*
 * Base line filter whose processLine returns -2 for every input; subclasses replace it.
 */
package com.beltetro.core;

public class DVLogFilter {
  public int processLine(byte[] buf, int from,int len) {return -2;}
}
