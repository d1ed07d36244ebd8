/*
 * Pairs a name, kept by StrCell, with a value of any type; the factory builds both name and value
 * as Strings decoded from byte ranges.
 */
package com.beltetro.core;

public class ConfigElement extends StrCell {
  Object value ;
  public  ConfigElement(String s_name,Object v){super(s_name);value = v;}
  public  static ConfigElement getConfigElement(byte[]name,int len,byte[] val,int vlen)
  {
    String sname=new String(name,0,len);
    String svalue=new String(val,0,vlen);
    return new ConfigElement(sname,svalue);
  }

  public Object getValue(){return value;}
  public void setValue(Object v){value=v;}
}
