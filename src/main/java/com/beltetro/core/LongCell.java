/*
 * A mutable long key that compares with and equals WLong, LongCell, Long, or a decimal String or
 * StrCell name, and carries the filter state that UniSortedFilteredItem requires.
 */
package com.beltetro.core;

public class LongCell implements UniSortedFilteredItem {
  public long w ;
  LongCell(long lkey){w = lkey; }
  /**
   * Folds the high and low 32 bits by XOR, the same result Long.hashCode gives for the value.
   */
  public int hashCode() { return (int)w ^ (int)(w >>> 32); }
  public long getLong() {return w;}
  public void setLong(long lkey) {w = lkey;}
  /**
   * String and StrCell arguments go through Long.parseLong and throw NumberFormatException if not
   * numeric; any other type compares as 0 even though equals returns false for it.
   */
  public int compareTo(Object o) {

    if ( o instanceof WLong ) {
      WLong  co = (WLong)o;
      return(w == co.w ? 0 : (w > co.w ? 1 : -1));
    }
    if ( o instanceof LongCell ) {
      LongCell  co = (LongCell)o;
      return(w == co.w ? 0 : (w > co.w ? 1 : -1));
    }
    if ( o instanceof Long ) {
      Long  co = (Long)o;
      return(w == co.longValue() ? 0 : (w > co.longValue() ? 1 : -1));
    }
    if ( o instanceof String ) {
      String  co = (String)o;
      long l = Long.parseLong(co);
      return(w == l ? 0 : (w > l ? 1 : -1));
    }
    if ( o instanceof StrCell ) {
      StrCell  co = (StrCell)o;
      long l = Long.parseLong(co.name);
      return(w == l ? 0 : (w > l ? 1 : -1));
    }
    return 0;
  }

  public boolean equals (Object o){
    if ( o instanceof WLong ) {
      if ( ((WLong)o).w == w ) return true ; else return(false) ;
    }
    if ( o instanceof LongCell ) {
      if ( w == ((LongCell)o).w ) return true ; else return(false) ;
    }
    if ( o instanceof Long ) {
      if ( w == ((Long)o).longValue() ) return true ; else return (false) ;
    }
    if ( o instanceof String ) {
      String  co = (String)o;
      long l = Long.parseLong(co);
      if ( w == l ) return true ; else return (false) ;
    }
    if ( o instanceof StrCell ) {
      StrCell  co = (StrCell)o;
      long l = Long.parseLong(co.name);
      if ( w == l ) return true ; else return (false) ;
    }

    return false;
  }
  public String toString(){return Long.toString(w);}
  /* Filtered Methods Area */

  boolean filtered=true ;
  /**
   * Stays -1 until a filtered collection assigns a position.
   */
  int filteredPlace = -1 ;

  public boolean isFiltered(){return filtered;}
  public void setFiltered(boolean v){filtered = v;}
  public int getFilteredPlace(){return filteredPlace;}
  public void setFilteredPlace(int p){filteredPlace = p;}
}
