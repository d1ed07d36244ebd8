/*
 * Holds configuration as an ordered list of named sections, each holding an ordered list of
 * key/value elements, and lets callers read them by index or name, add to them and write them out
 * as INI-style text. LoadConfigReader copies each section and element of another ConfigStructure
 * into this one, reusing a section that already has the same name, and then has the source add its
 * file timestamp records to modi. getMultiLevelConfigTier chains files: after each load it reads
 * the next file name from a given section, under an item name with a rising number suffix.
 * wasUpdated checks the recorded timestamps against the files on disk.
 */
package com.beltetro.conf;

import com.beltetro.core.ConfigElement;
import com.beltetro.core.UniVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigTier implements ConfigRWStruc {
  /**
   * Sections as ConfigNode objects; the indexes that addNode and the node methods use are
   * positions in this list.
   */
  UniVector dv = new UniVector(32) ; // global section
  /**
   * File path keys with a long time value each, filled by the loaded readers through setUpdateInfo
   * and read by wasUpdated.
   */
  UniVector modi = new UniVector(32) ;

  public void LoadConfigReader(ConfigStructure cs) {
    int m = cs.globalSize() ;
    for ( int i = 0 ; i < m ; i++ ) {
      int j = addNode(cs.globalGetName(i)) ;
      int n = cs.nodeSize(i) ;
      for (int k = 0 ; k < n ; k++) {
        String key = cs.nodeGetKey(i,k) ;
        String value = cs.nodeGetValue(i,k) ;
        addElement(j,key,value) ;
      }
    }
    // The source adds its own update records into modi, so wasUpdated can later check the files
    // that were read.
    cs.setUpdateInfo(modi) ;
  }

  public int globalIndexOf(String sect){
    return dv.indexOf(sect);
  }

  /**
   * A section index outside dv is caught and reported as -1, the same as a missing item.
   */
  public int nodeIndexOf(int n,String item){
    try{
      ConfigNode cn = (ConfigNode)dv.get(n) ;
      return cn.dv.indexOf(item);
    }
    catch(IndexOutOfBoundsException ex){
      return(-1);
    }
  }

  public int globalSize(){ return dv.size() ; }
  public int nodeSize(int node){
    try{
      ConfigNode cn = (ConfigNode)dv.get(node) ;
      return cn.dv.size();
    }
    catch(IndexOutOfBoundsException ex){
      return 0 ;
    }
  }
  public String nodeGetKey(int node,int column){
    try{
      ConfigNode cn = (ConfigNode)dv.get(node) ;
      ConfigElement ce = (ConfigElement)cn.dv.get(column) ;
      return ce.getName() ;
    }
    catch(IndexOutOfBoundsException ex){
      return null ;
    }
  }

  public String nodeGetValue(int node,int column){
    try{
      ConfigNode cn = (ConfigNode)dv.get(node) ;
      ConfigElement ce = (ConfigElement)cn.dv.get(column) ;
      return (String)ce.getValue() ;
    }
    catch(IndexOutOfBoundsException ex){
      return null ;
    }
  }

  /**
   * Returns null when the section index is out of range or the key is absent; a value that is not
   * a String throws ClassCastException at the cast.
   */
  public String nodeGetValue(int node,String skey){
    try{
      ConfigNode cn = (ConfigNode)dv.get(node) ;
      int m = cn.dv.indexOf(skey) ;
      if ( m < 0 ) return null ;
      ConfigElement ce = (ConfigElement)cn.dv.get(m) ;
      return (String)ce.getValue() ;
    }
    catch(IndexOutOfBoundsException ex){
      return null ;
    }
  }

  public String globalGetName(int node){
    try{
      ConfigNode cn = (ConfigNode)dv.get(node) ;
      return cn.getName() ;
    }
    catch(IndexOutOfBoundsException ex){
      return null ;
    }
  }
  /**
   * Returns the new element's index, or -1 when section n does not exist.
   */
  public int addElement(int n, String el_name,String el_value) {
    try{
      ConfigNode cn = (ConfigNode)dv.get(n) ;
      ConfigElement ce = new ConfigElement(el_name, el_value) ;
      return cn.dv.addAndGetIndex(ce) ;
    }
    catch(IndexOutOfBoundsException ex){
      return (-1) ;
    }
  }
  public int addNode(String name) {
    int n ;
    // An existing name returns its index, so repeated loads merge into one section instead of
    // adding a duplicate.
    if ( (n=globalIndexOf(name)) >= 0 ) return n ;
    ConfigNode cn = new ConfigNode(name);
    n = dv.addAndGetIndex(cn) ;
    return n ;
  }
  /**
   * An existing section keeps its position and only has its element data swapped.
   */
  public int addOrReplaceNode(String name,UniVector data) {
    int ix = globalIndexOf(name) ;
    if ( ix >= 0 ) {
      ConfigNode cn = (ConfigNode)dv.get(ix) ;
      cn.setData(data);
    }
    else {
      ConfigNode cn = new ConfigNode(name,data) ;
      ix = dv.addAndGetIndex(cn);
    }
    return ix ;
  }

  /**
   * Each section becomes a "[name]" line, then "key=value" lines, then a blank line, all ending in
   * CRLF and encoded with the platform default charset; a null key or value is written as the text
   * "null".
   */
  public int save(String flnm) throws IOException{
    int i, k, m, n;
    m = globalSize() ;
    StringBuffer sb = new StringBuffer();
    FileOutputStream out ;
    out = new java.io.FileOutputStream(flnm);
    for (i = 0; i < m; i++) {
      // The buffer is reset per section so each write emits only that section.
      sb.setLength(0) ;
      sb.append("[").append(this.globalGetName(i)).append("]\r\n") ;
      n = nodeSize(i);
      for (k = 0; k < n; k++) {
        sb.append(nodeGetKey(i,k)).append('=').append(nodeGetValue(i,k)).append("\r\n") ;
      }
      sb.append("\r\n") ;
      out.write(sb.toString().getBytes()) ;
    }
    out.close();
    return 0 ;
  }

  public void clearNode(String sect){
    clearNode(globalIndexOf(sect)) ;
  }
  /**
   * A negative index, as from an unknown name, does nothing; otherwise the section stays in place
   * with no elements.
   */
  public void clearNode(int n) {
    if ( n >= 0 ) {
      ConfigNode cn = (ConfigNode)dv.get(n) ;
      cn.getData().clear();
    }
  }

  public static ConfigTier getSimpleConfigTier(String flName) {
    ConfigTier crt = new ConfigTier() ;
    int level = 0 ;
    ConfigStructure reader = new ConfigReader(flName,0);
    crt.LoadConfigReader(reader);
    return crt;
  }
  /**
   * Get multi level Configuration Tier
   * @param binpath String
   * @param flName String
   * @param ConfigSection String
   * @param ConfigLevelItem String
   * @return ConfigTier
   */
  public static ConfigTier getMultiLevelConfigTier(String binpath,
      String flName, String ConfigSection, String ConfigLevelItem) {
    ConfigTier crt = new ConfigTier();
    int level = 0;
    // Example: with ConfigLevelItem "File", the first pass looks up "File1" and the next "File2";
    // the loop ends when the section or item is missing or the name has fewer than 5 characters.
    for (; ; ) {
      ConfigStructure reader = new ConfigReader(flName, 0);
      crt.LoadConfigReader(reader);
      level++;
      int k = crt.globalIndexOf(ConfigSection);
      if (k < 0 ||
          (flName = crt.nodeGetValue(k,ConfigLevelItem + level)) == null ||
          flName.length() < 5) break;
      // A name not starting with a slash or backslash and without ':' as its second character
      // counts as relative and is placed under binpath.
      if (flName.charAt(0) !=
          '\\' && flName.charAt(0) !=
          '/' && flName.charAt(1) != ':') {
        flName = binpath + File.separator + flName;
      }
    }
    return crt;
  }

  /**
   * True as soon as any listed file exists with a lastModified later than its recorded time;
   * missing files are ignored.
   */
  public boolean wasUpdated(){
    int m = modi.size();
    boolean ret = false;
    String s;
    for ( int i=0; i < m ; i++ ) {
      s = modi.getKey(i);
      File f = new File(s) ;
      long t = modi.longValueGetValue(i, 0L);
      if ( f.exists() && f.lastModified() > t )
        {ret = true;break;}
    }
    return(ret);
  }
  public void setUpdateInfo(UniVector v){
    v.addAll(modi);
  }

  public static Properties getNodeProperties(ConfigStructure cs,int node){
    Properties p = new Properties();
    // A negative index, as from an unknown section name, yields empty Properties.
    if( node < 0 ) return p;
    int n = cs.nodeSize(node) ;
    for ( int i = 0 ; i < n ; i++ ) {
      String key = cs.nodeGetKey(node,i);
      String val = cs.nodeGetValue(node,i);
      p.setProperty(key,val) ;
    }
    return p ;
  }
  public static Properties getNodeProperties(ConfigStructure cs, String nodekey) {
    int node = cs.globalIndexOf(nodekey);
    return getNodeProperties(cs, node);
  }

  public static void replaceNodeProperties(ConfigRWStruc cs,String nodekey,Properties p ){
    // clearNode keeps the section's position, so addNode returns that same index and the
    // properties are refilled in place, in the order the Properties enumeration gives.
    cs.clearNode(nodekey) ;
    int node = cs.addNode(nodekey) ;
    Enumeration ep = p.propertyNames();
    while(ep.hasMoreElements()){
      String key = (String)ep.nextElement();
      String val = p.getProperty(key);
      cs.addElement(node,key,val) ;
    }
  }
}
