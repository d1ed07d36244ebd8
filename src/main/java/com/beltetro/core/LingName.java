package com.beltetro.core;

/**
 * Holds one name per language, indexed by UA, RU, EN.
 */
public class LingName {
  public static final int MULTI = -1;
  public static final int UA = 0;
  public static final int RU = 1;
  public static final int EN = 2;
  public static final int LinguaAmnt = 3;
  public static int baseNummer = 0 ;
  public String[] Namen = new  String[LinguaAmnt];
  public String designStr = null ;
  public static int CurrentLingua = EN;

  public LingName () {}
  public LingName (String designStr) { load(designStr);}

  public String getString(int lng) {return Namen[lng] == null ? "" : Namen[lng];}
  public void setString(int i,String s){ Namen[i] = s;}
  public void setString(String initStr) {Namen[CurrentLingua] = initStr;}

  public String getUpdatedDesignStr(){
    return (designStr = "UA:=" + getString(UA) + " " + "EN:=" + getString(EN) + " " + "RU:=" + getString(RU));
  }
  public void load(String initStr) {
    designStr = initStr;
    AddFromInit("RU", RU, initStr);
    AddFromInit("UA", UA, initStr);
    AddFromInit("EN", EN, initStr);
  }
  public boolean reload(String initStr) {
    if ( !initStr.equals(designStr) ) { load(initStr); return true; }
    return false ;
  }
  /**
   * Takes the text after "XX:=" up to the next ":=" with its two-letter tag removed, e.g. "UA:=a
   * EN:=b" gives UA "a".
   */
  public void AddFromInit(String Leng,int lng,String sInit) {
    if (sInit == null) { Namen[lng] = "" ; return; }
    int i = sInit.indexOf(Leng + ":=");
    if (i < 0) { Namen[lng] = "" ; return; }
    // Searches from i+6, so the next tag must begin at least two characters after this one.
    int epos = (i + 6 >= sInit.length()) ? -1 : sInit.indexOf(":=", i + 6);
    if (epos >= i + 6)
      Namen[lng] = sInit.substring(i + 4, epos - 2).trim();
    else
      Namen[lng] = sInit.substring(i + 4).trim();
  }
  public void Add(int lng,String s) {
    Namen[lng] = s;
  }
  /**
   * Falls back to the first non-empty language when the current one is empty.
   */
  public String toString() {
    String ret = Namen[CurrentLingua];
    if (ret == null || ret.length() == 0) {
      for (int i = 0 , n = Namen.length; i < n; i++) {
        if (Namen[i] != null && Namen[i].length() > 0) {
          ret = Namen[i];
          return ret;
        }
      }
      return ret;
    }
    else return ret;

  }

// for languaged switcher setup

  public static void setCurrentLanguage(String lan) {
    if (lan.equals("RU") || lan.equals("ru")) CurrentLingua = RU;
    else if (lan.equals("UA") || lan.equals("ua")) CurrentLingua = UA;
    else if (lan.equals("EN") || lan.equals("en")) CurrentLingua = EN;
  }
  public static void setCurrentLanguageByReestr() {
  }
  public static String getSingleNo(int no) {
    String nstr = null ;
    switch(CurrentLingua) {
      // UA and RU use the same prefix.
      case 0: case 1: nstr ="\ufffd"+no; break ;
      case 2: nstr ="#"+no; break ;
    }
    return nstr ;
  }

}
