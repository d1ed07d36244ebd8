/*
 * Classifies a text line by a list of key specs and returns the code of the first spec that
 * matches, or -1. Each spec may start with hex digits giving control bits: the low 8 bits must
 * contain all bits of the low byte of addormask for the spec to be kept, bits 8 to 10 choose exact
 * lookup (0), byte comparison (1 to 3), string equals, prefix or suffix (4 to 6) or a regular
 * expression (7), and bit 11 asks for upper-case comparison. The constructor counts specs per
 * kind, allocates the arrays, then fills them; getCode tries the kinds in that order.
 */
package com.beltetro.core;

import java.util.regex.Pattern;

public class DVVBA {
  /**
   * Case-sensitive exact keys mapped to their code, the control value shifted right by 8.
   */
  UniVector keyValues = null;
  /**
   * Upper-cased exact keys, matched against an upper-cased copy of the input.
   */
  UniVector upperKeyValues = null ;
  /**
   * Byte patterns, parallel to codes.
   */
  byte[][] byteValues = null ;
  int[] codes = null ;
  /**
   * Parallel to strings; the low 2 bits pick equals, startsWith or endsWith.
   */
  int [] stringCodes = null ;
  /**
   * Parallel to patterns.
   */
  int [] patternCodes = null ;
  String[] strings = null ;
  Pattern[] patterns = null ;
  /**
   * These counts come from the first pass; the byte, string and pattern counts are then reset and
   * reused as fill positions, ending at the same totals.
   */
  int byteCount = 0 ;
  int exactCount = 0 ;
  int exactUpperCount = 0 ;
  int stringCount = 0 ;
  int patternCount = 0 ;
  /**
   * Reused on every getCode call instead of allocating new buffers.
   */
  WByte wb = new WByte() ;
  WByte wbu = new WByte() ;
  /**
   * Whether getCode must build a String from the bytes at all.
   */
  boolean bStringEquality = false ;
  /**
   * Set only when some string spec compares against upper-cased input.
   */
  boolean bUpperCaseWanted = false ;


  /**
   * construct DVVBA
   *
   *
   * @param config String
   * @param addormask int
   */
  public DVVBA(String config,int addormask) {
    // The config string is split into a list by DataOrgano, and any hex header control value it
    // carries is ORed into the mask.
    this(DataOrgano.getAnyParseToList(config),addormask | (int) DataOrgano.getAnyHexHeaderControl(config));
  }
  /**
   * setup DVVBA
   *   flags
   *    bit 0..7  keyBitControlMask              match - m[i] | keyBitControl
   *    bit 8..11 keyInfo                        kvInfo  = m[i] >> 8
   *    bit 12    keyCompluteMaskSet             if set - addormask is used for all elements
   *    bit 13    keyCompluteDefultMaskIfNullSet default m[i] = addormask if strs[i] has no hex prefix
   *    bit 14    controlHEXBytes                m[i] is ControlBitsHEX_4[|Bytes_4]
   *
   * @param strs String[]
   * @param addormask int
   */


  public DVVBA(String[] strs,int addormask) {
    if ( strs == null || strs.length == 0 ) return ;
    int HexDigits[] = DVLog.HexDigits ;
    int and4 = addormask & 255;
    int count = strs.length;
    int number4maxCount = 5;
    // Bit 14 allows up to 8 leading hex digits instead of 5.
    if ( (addormask & 0x4000) != 0 ) number4maxCount = 8;
    boolean keyCompluteMaskSet = (addormask & 0x1000) != 0;
    boolean keyCompluteDefultMaskIfNullSet = (addormask & 0x2000) != 0;
    if ( keyCompluteMaskSet == false ) {
    // make counts
    for ( int i = 0 ; i < count ; i++ ) {
      int vi = 0 ;
      int k = 0;
      int c,vd;

      String s = strs[i] ;
      int mhcount = s == null?0:s.length() ;
      if (number4maxCount < mhcount) mhcount = number4maxCount ;
      while (k < mhcount && (c = s.charAt(k)) < 0x80 ) {

        // Each accepted character adds four bits, so 5 digits give at most a 20-bit control value.
        if ( (vd = HexDigits[c]) >= 0 ) {
          vi <<= 4 ;
          vi = vi | vd ;
          k++ ;
        }
        else break ;
      }
      // With bit 13 set, a spec without a hex prefix takes addormask as its control value.
      if ( k == 0 & keyCompluteDefultMaskIfNullSet ) vi = addormask ;
      // Example: with addormask 0, and4 is 0 and every spec is kept; with mask 1 only specs whose
      // own control value has bit 0 set are kept.
      if ( (vi &  and4) == and4 ) {
        // Example: 0x2D00 gives kvInfo 0x2D, type 5 (startsWith) with bit 3 set (upper case);
        // 0xF00 gives type 7, a case-insensitive pattern; 0x200 gives type 2, a byte comparison.
        int itype = ((vi >>> 8) & 7);
        if (itype == 0) {
          if ( (vi & (1 << (8+3))) == 0 ) exactCount++ ;
          else exactUpperCount++ ;
        }
        else if (itype < 4) {
          byteCount++ ;
        }
        else {
          if (itype == 7) patternCount++ ; else stringCount++ ;
        }
      }
    }

    } // different key Bits for everi Element
    else { // keyCompluteMaskSet == true same key Bits for all Elements

      int vi = addormask;

      if ( (vi & and4) == and4 ) {
        int itype = ((vi >>> 8) & 7);
        if (itype == 0) {
          if ( (vi & (1 << (8+3))) == 0 ) exactCount = count ;
          else exactUpperCount = count ;
        }
        else if (itype < 4) {
          byteCount = count ;
        }
        else {
          if (itype == 7) patternCount = count ; else stringCount = count ;
        }
      }
    } // same key Bits for all Elementa

      bStringEquality = stringCount > 0 || patternCount > 0 ;

      if (byteCount > 0) {
        byteValues = new byte[byteCount][] ;
        codes = new int[byteCount] ;
        // Counts are zeroed here so the second pass can use them as next free positions.
        byteCount = 0;  // immer byteCount = 0 hier
      }
      if (exactCount > 0) {
        keyValues = new UniVector(exactCount) ;
      }
      if ( exactUpperCount > 0 ) {
        upperKeyValues = new UniVector(exactUpperCount) ;
      }
      if (stringCount > 0) {
        strings = new String[stringCount] ;
        stringCodes = new int[stringCount] ;
        stringCount = 0 ;
      }
      if (patternCount > 0) {
        patterns = new Pattern[patternCount] ;
        patternCodes = new int[patternCount] ;
        patternCount = 0 ;
      }
      // Ok - now all places and Arrays is allocated
      // -- Lets do it;

      if ( keyCompluteMaskSet == false ) { // different key Bits for everi Element

        for ( int i = 0 ; i < count ; i++ ) {
          int vi = 0 ;
          int k = 0;
          int c,vd;

          String s = strs[i] ;
          if ( s == null ) s = "" ;
          int mhcount = s.length() ;
          if (number4maxCount < mhcount) mhcount = number4maxCount ;
          while (k < mhcount && (c = s.charAt(k)) < 0x80 ) {

            if ( (vd = HexDigits[c]) >= 0 ) {
              vi <<= 4 ;
              vi = vi | vd ;
              k++ ;
            }
            else break ;
          }
          if ( k == 0 & keyCompluteDefultMaskIfNullSet ) vi = addormask ;
          if ( (vi &  and4) == and4 ) {
            int kvInfo = vi >>> 8 ;
            int itype = (kvInfo & 7);
            // The hex prefix is removed so only the key text is stored.
            if ( k > 0 ) s = s.substring(k) ;
            if (itype == 0) {
              if ( (vi & (1 << (8+3))) == 0 ) keyValues.WBaddKeyAndValue(s,kvInfo) ;
              else upperKeyValues.WBaddKeyAndValue(s.toUpperCase(),kvInfo);
            }
            else if (itype < 4) {
              if ( (vi & (1 << (8+3))) != 0 ) s = s.toUpperCase();
              byteValues[byteCount] = s.getBytes() ;
              codes[byteCount++] = kvInfo ;
            }
            else if (itype < 7) {
              if ( (vi & (1 << (8+3))) != 0 ) { s = s.toUpperCase();bUpperCaseWanted = true;}
              strings[stringCount] = s ;
              stringCodes[stringCount++] = kvInfo ;
            }
            else {
              if ( (vi & (1 << (8+3))) != 0 ) {
                patterns[patternCount] = Pattern.compile(s,Pattern.CASE_INSENSITIVE) ;
              }
              else {
                patterns[patternCount] = Pattern.compile(s) ;
              }
              patternCodes[patternCount++] = kvInfo ;
            }
          }
        }
      } // different key bits for every Element
      else { // Same vi for all Elements, strings are taken whole

        for ( int i = 0 ; i < count ; i++ ) {
          int vi = addormask ;
          int k = 0;

          String s = strs[i] ;
          if ( s == null ) s = "" ;
          if ( (vi &  and4) == and4 ) {
            int kvInfo = vi >>> 8 ;
            int itype = (kvInfo & 7);
            if ( k > 0 ) s = s.substring(k) ;
            if (itype == 0) {
              if ( (vi & (1 << (8+3))) == 0 ) keyValues.WBaddKeyAndValue(s,kvInfo) ;
              else  upperKeyValues.WBaddKeyAndValue(s.toUpperCase(),kvInfo);
            }
            else if (itype < 4) {
              if ( (vi & (1 << (8+3))) != 0 ) s = s.toUpperCase();
              byteValues[byteCount] = s.getBytes() ;
              codes[byteCount++] = kvInfo ;
            }
            else if (itype < 7) {
              if ( (vi & (1 << (8+3))) != 0 ) { s = s.toUpperCase();bUpperCaseWanted = true;}
              strings[stringCount] = s ;
              stringCodes[stringCount++] = kvInfo ;
            }
            else {
              if ( (vi & (1 << (8+3))) != 0 ) {
                patterns[patternCount] = Pattern.compile(s,Pattern.CASE_INSENSITIVE) ;
              }
              else {
                patterns[patternCount] = Pattern.compile(s) ;
              }
              patternCodes[patternCount++] = kvInfo ;
            }
          }
        }


      } //Same vi for all Elements
    } // same key bits key bits execution for every Element;

  /**
   * Tries exact keys, then upper-cased exact keys, then byte specs, string specs and patterns in
   * list order; the first hit returns its code, and no hit returns -1.
   */
  public int getCode(byte[] bb, int fr, int len) {
    int i, n;

    wb.setDV(bb,fr,len);
    long s = -1;
    if( exactCount > 0 ) {

      // A non-negative result is taken as the stored code.
      if( (s=keyValues.WBgetLongValueByKey(wb)) >= 0  )return((int)s) ;
    }
    // The upper-cased copy is made even without upper exact keys, because byte specs with bit 3
    // set compare against it.
    wb.copyUpperCase(wbu);
    if( exactUpperCount > 0 ) {
      if( (s=upperKeyValues.WBgetLongValueByKey(wbu)) >= 0  )return((int)s) ;
    }

    for( i = 0 ; i < byteCount ; i++  ) {
      n = codes[i];
      // bit 3 of the code selects the upper-cased buffer
      WByte z = ((n & 8) == 0) ? wb : wbu;
      // aboutEqual receives the whole code, type bits included.
      if( z.aboutEqual(n, byteValues[i]) ) return(n);
    }

    if( bStringEquality  ) {

      // Decoded with the platform default charset.
      String snt = new String(bb, fr, len);

      if ( stringCount > 0 ) {

        String upper = null ;
        if ( bUpperCaseWanted ) upper = snt.toUpperCase();
        for (i = 0; i < stringCount; i++) {

          String bs = ((stringCodes[i] & 8) == 0)?snt:upper;

          // A code whose low 2 bits are 3 matches no string.
          switch (stringCodes[i] & 3) {

            case 0:
              if (bs.equals(strings[i]))  return (stringCodes[i]);
              break;
            case 1:
              if (bs.startsWith(strings[i]))  return (stringCodes[i]);
              break;
            case 2:
              if (bs.endsWith(strings[i]))  return (stringCodes[i]);
              break;
          }
        }
      }

      for (i = 0; i < patternCount; i++) {
        // Patterns see the original text and must match all of it; case folding comes from the
        // compile flag.
        if (patterns[i].matcher(snt).matches()) return ( patternCodes[i]);
      }
      return ( -1);
    }
    else return(-1);
  }
  public int getCode(String skey) {
    byte [] buf = skey.getBytes();
    return getCode(buf,0,buf.length);
  }

  public static void main(String [] args) {
    DVLog.DVLogTestInit() ;
    DVVBA dv = new DVVBA("/2D00/Tomo/200Kira/F00Lumo[fg]f[a-g]",0);
    int a = dv.getCode("LUmOFFF");
    System.out.println("DLumo=" +a);
  }
}
