/*
 * Declares one method that runs a command line and returns an int result.
 */
package com.beltetro.core;

public interface DVTask {
  public int DVTaskExecute(String commanLine) ;
}
