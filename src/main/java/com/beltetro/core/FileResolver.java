/*
 * Resolves file names in one directory without regard to letter case: the constructor lists the
 * directory once and maps each upper-cased name to its real spelling, and getFileName joins the
 * directory path with the real name, or with the key as given when nothing matches.
 */
package com.beltetro.core;

import java.io.File;

public class FileResolver {
  UniVector flnmProp = null;
  String path ;

  public FileResolver(String path) {
    this.path = path ;
    File dr = new File(path) ;
    String[] lst = dr.list() ;
    // An unreadable or empty directory leaves flnmProp null, so the key is joined unchanged.
    if ( lst == null || lst.length <= 0 ) return ;
    flnmProp = new UniVector(lst.length);
    for ( int i=0 , m = lst.length ; i < m ; i++ ) {
      flnmProp.addKeyAndValue(lst[i].toUpperCase(),lst[i]) ;
    }
  }

  public String getFileName(String key) {
    String flnm = key;
    if ( flnmProp != null ) flnm =
        (String)flnmProp.getValueByKey(key.toUpperCase());
    if ( flnm == null || flnm.length() == 0 ) flnm = key ;
    return path + File.separator + flnm ;
  }

  public static String getFileName(String path, String key) {
    FileResolver fr = new FileResolver(path) ;
    return(fr.getFileName(key));
  }
}
