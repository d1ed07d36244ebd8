/*
 * Declares a chained hash entry that links to a next entry, finds an entry by long key, and
 * reports or computes its hash code.
 */
package com.beltetro.core;

public interface LongHashObject {
  public void setLongHashNxt(LongHashObject lho) ;
  public LongHashObject getLongHashNxt() ;
  public LongHashObject getLongHashObject(long key) ;
  public int  getLongHashCode() ;
  public int  initLongHashCode() ;
}
