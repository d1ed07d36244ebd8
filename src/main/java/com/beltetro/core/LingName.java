/*
 * Keeps one display string per language, indexes 0 to 2 for UA, RU and EN, parsed from text like
 * "UA:=Tak EN:=Yes". The static CurrentLanguage, shared by every instance, chooses which string
 * toString returns, with the first non-empty one as fallback.
 */
package com.beltetro.core;

public class LingName {
  public static final int MULTI = -1;
  public static final int UA = 0;
  public static final int RU = 1;
  public static final int EN = 2;
  public static final int LanguageAmnt = 3;
  public static int baseNumber = 0 ;
  public String[] Names = new  String[LanguageAmnt];
  public String designStr = null ;
  public static int CurrentLanguage = EN;

  public LingName () {}
  public LingName (String designStr) { load(designStr);}

  /**
   * A name that was never set reads as "".
   */
  public String getString(int lng) {return Names[lng] == null ? "" : Names[lng];}
  public void setString(int i,String s){ Names[i] = s;}
  public void setString(String initStr) {Names[CurrentLanguage] = initStr;}

  /**
   * Rebuilds and stores designStr in the fixed order UA, EN, RU, so loading the result gives back
   * the same names.
   */
  public String getUpdatedDesignStr(){
    return (designStr = "UA:=" + getString(UA) + " " + "EN:=" + getString(EN) + " " + "RU:=" + getString(RU));
  }
  public void load(String initStr) {
    designStr = initStr;
    AddFromInit("RU", RU, initStr);
    AddFromInit("UA", UA, initStr);
    AddFromInit("EN", EN, initStr);
  }
  /**
   * Reparses only when the text differs from the stored designStr; a null argument throws
   * NullPointerException.
   */
  public boolean reload(String initStr) {
    if ( !initStr.equals(designStr) ) { load(initStr); return true; }
    return false ;
  }
  /**
   * Text starts 4 characters after the code and ends 2 before the next ":=", which cuts off the
   * next code; for "UA:=Tak EN:=Yes", UA finds ":=" at 10 and takes "Tak", and EN finds none and
   * takes "Yes".
   */
  public void AddFromInit(String langCode,int lng,String sInit) {
    if (sInit == null) { Names[lng] = "" ; return; }
    int i = sInit.indexOf(langCode + ":=");
    if (i < 0) { Names[lng] = "" ; return; }
    int epos = (i + 6 >= sInit.length()) ? -1 : sInit.indexOf(":=", i + 6);
    if (epos >= i + 6)
      Names[lng] = sInit.substring(i + 4, epos - 2).trim();
    else
      Names[lng] = sInit.substring(i + 4).trim();
  }
  public void Add(int lng,String s) {
    Names[lng] = s;
  }
  /**
   * With the current name empty, returns the first non-empty name in index order; if all are
   * empty, returns the current value, null or "".
   */
  public String toString() {
    String ret = Names[CurrentLanguage];
    if (ret == null || ret.length() == 0) {
      for (int i = 0 , n = Names.length; i < n; i++) {
        if (Names[i] != null && Names[i].length() > 0) {
          ret = Names[i];
          return ret;
        }
      }
      return ret;
    }
    else return ret;

  }

// for languaged switcher setup

  public static void setCurrentLanguage(String lan) {
    // An unknown code leaves CurrentLanguage unchanged.
    if (lan.equals("RU") || lan.equals("ru")) CurrentLanguage = RU;
    else if (lan.equals("UA") || lan.equals("ua")) CurrentLanguage = UA;
    else if (lan.equals("EN") || lan.equals("en")) CurrentLanguage = EN;
  }
  public static void setCurrentLanguageByRegistry() {
  }
  /**
   * UA and RU prefix the number with a different character than EN's '#'; any other
   * CurrentLanguage value returns null.
   */
  public static String getSingleNo(int no) {
    String nstr = null ;
    switch(CurrentLanguage) {
      case UA: case RU: nstr ="\ufffd"+no; break ;
      case EN: nstr ="#"+no; break ;
    }
    return nstr ;
  }

}
