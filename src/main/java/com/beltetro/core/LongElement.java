/*
 * Pairs a WLong key with a value of any type; the byte constructor passes the key bytes to WLong
 * and decodes the value bytes with the default charset.
 */
package com.beltetro.core;

public class LongElement extends WLong {
  public Object value ;
  public  LongElement(long l, Object v){super(l);value = v;}
  public  LongElement(byte[]name,int len,byte[] val,int vlen){
    super(name,len);
    value = new String(val,0,vlen);
  }
  /**
   * Only a WLong or StrCell value is cloned; any other value is left as super.clone set it.
   */
  public Object clone(){
    LongElement o = (LongElement)super.clone() ;
    if ( value instanceof WLong ) {
      o.value = ((WLong)value).clone();
    }
    if ( value instanceof StrCell ) {
      o.value = ((StrCell)value).clone();
    }
    return o;
  }

  public Object getValue(){return value;}
}
