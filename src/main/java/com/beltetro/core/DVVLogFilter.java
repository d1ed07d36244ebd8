/*
 * Turns a DVVBA match into a filter result from -2 to 1, where -2 also means no match;
 * getDVLogFilter builds two filters from one spec, one keeping specs with mask bit 0 and one with
 * bit 1.
 */
package com.beltetro.core;

public class DVVLogFilter extends DVLogFilter {
  DVVBA dvv ;
  public DVVLogFilter(String strg,int mask){
    dvv = new DVVBA(strg,mask);
  }

  public int processLine(byte[] bb, int fr, int len) {
    int ret=-2;
    if ( dvv != null ) {
    int a = dvv.getCode(bb,fr,len);
    // Bits 8 and 9 of the code give 0 to 3, shifted to -2 to 1; for example code 0x100 gives -1.
    if( a >= 0 ) ret=((a >>> 8) & 3)-2 ;
    }
    return ret ;
  }
  public static DVLogFilter[] getDVLogFilter(String fName) {
    if ( fName == null || fName.length() == 0 ) return null ;
    DVLogFilter[] f = new DVLogFilter[2];
    f[0] = new DVVLogFilter(fName,1);
    f[1] = new DVVLogFilter(fName,2);
    return(f);
  }

}
