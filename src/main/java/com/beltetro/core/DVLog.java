package com.beltetro.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
* DVLog is the main facility for logging.
* <p>
* Usually a main program initializes it with a line like
* <pre><code>
    DVLog.DVLogInit(root);
* </code></pre>
* <p>
* The path given there defines
*  where the {@link #writeb(byte[], int, boolean) log file} is stored.
<p>
* Additionally to the main facility (method {@link #print(String) print})
* writing just the string, a number of other print methods
* prefix the line with a heading set depending on the error level,
* see {@link #getInfoTimeBox()}  and {@link #getErrorTimeBox()}.
* The core of this prefix is the current date and time stamp.
<p>
*{@link #println(String) println} is similar to just {@link #print(String)}, it prints
* the string with "\r\n" appended.
<p>
* All printing goes through the method {@link #writeb(byte[], int, boolean) writeb}.
<p>
* DVLogFilter is used to filter the output of processes started by
* {@link #ProtocolizedExecuting(String, int, DVLogFilter, DVLogFilter) ProtocolizedExecuting}.
 */
public class DVLog
{

     static String vers = "2007-02-05";
  final static int MaxProcessLevel     = 77;

  public  static Object        protectGeneralOutput = new Object();

/** This Object protectHighLevelPrint is a lock keeping a line prefix and its text together */
  public  static Object        protectHighLevelPrint = new Object();

/** This object logpath contains path where the log file is located. */
  public  static String        logpath;

/** This object baseroot contains the root path, set by {@link #setBaseRoot(String)}. */
  public  static String        baseroot;

/** This string stopFileName represents where the stop request file is located. */
  public  static String        stopFileName     = null;

/** This string wakeupFileName represents where the wakeup request file is located. */
  public  static String        wakeupFileName   = null;

/** This string breakFileName represents where the break request file is located. */
  public  static String        breakFileName    = null;


/** This static DVTask object is used by {@link #executeTask(String)} to run tasks. */
  public static DVTask Runner = null;

  private static  FileOutputStream generalOutput = null;

  private static byte[] InfoTimeBox      = null;
  private static byte[] WarningTimeBox   = null;
  private static byte[] ErrorTimeBox     = null;

  protected static  File outputFile = null;
  protected static  int outputLevel = 0;

  private static int unixState=0;

/**
* This function returns a string containing the path name of
* file containing current launched program's log.
* @return A string specifying full path name of the current log file,
* or <code>null</code> if no log file is set yet.
*/

   public static String getCurrentLogName()
   {
      return outputFile==null ? null : outputFile.getAbsolutePath();
   }

  public static ClassLoader loader = null;

  protected static int CacheSize = 0;

  private static UniVector chmodDirectories = null;
  private static String directoryRights   = null;

  public static int HexDigits[]=getHexDigits();
  public static byte b64[]   =getBuf64();
  public static int  u64[]   =get64Buf();

  public static boolean simplechars[] = getSimpleChars();
  public static char HexChars[]=getHexChars();

  private static UniVector limitedErrors = null;
  private static UniVector limitedWarnings = null;
  private static UniVector limitedInfoMessages = null;

  public  static final int defaultLimitValue  = 50;
  private static int limitValue = defaultLimitValue;


   /** This static const String object slovo contains a pattern
       marking a password value. */
   public final static String slovo = "PASSW";

  public static Properties RootSubstitution = null;
  public static Properties PathStorage     = new Properties();

  private static Calendar  calendar=Calendar.getInstance();


/**
* This function is the simplest printing function.
 * Its difference from {@link #println(String) println(String)}
 * is that no trailing "\r\n" is added.
 * @param s A string to be printed without modification
 */

  public static void print(String s)
  {
     if (s==null) s="NULL";
     writeb(s.getBytes(),0,true);
  }


/**
* This function is the core of the whole printing
* engineering. It writes the <code> byte </code> buffer
* passed as the first parameter to the log file,
* opening the log file first if needed.
 * @param b Array of bytes to be printed
 * @param len Number of bytes to print, 0 prints the whole array
 * @param haveFlush Flush-after flag
 */

  public static void writeb(byte[] b,int len,boolean haveFlush)
  {
     synchronized (protectGeneralOutput)
     {
        try
        {
           // Opening is retried with numbered names genprtc1.log to genprtc77.log when the default
           // file cannot be opened. After MaxProcessLevel attempts the loop gives up with
           // generalOutput still null, and an exception caught below is thrown.
           while (generalOutput==null)
           {
             try
             {
                if (outputFile==null)
                   outputFile = new File(logpath+File.separator+"genprtcl.log");
                generalOutput =  new FileOutputStream(outputFile,true);
             }
             catch (IOException e)
             {
                  // A missing log directory ends the whole program with exit code 1.
                  outputFile = new File(logpath);
                  if (! outputFile.exists())
                  {
                     System.out.println("Path: "+logpath+" does not exists");
                     System.exit(1);
                  }
                  generalOutput = null;
                  if (outputLevel++ < MaxProcessLevel)
                     outputFile   = new File(logpath+File.separator+"genprtc"+outputLevel+".log");
                  else
                     break;
             }
           }
           if (generalOutput==null)
              throw new IOException("No log file can be opened in "+logpath);
           // len 0 means write the whole array, so an empty slice cannot be requested.
           if (len==0)
              generalOutput.write(b);
           else
              generalOutput.write(b,0,len);
           if (haveFlush)
           {
               generalOutput.flush();
           }
        }
        catch (IOException e)
        {
           // On a failed write the text is echoed to stdout with the exception appended, and
           // nothing is thrown to the caller.
           if (len==0) len=b.length;
             String s=new String(b,0,len);
             s+=e;
             System.out.print(s);
        }
     }
  }

/**
* This function implements printing of a byte buffer prepared in an
  InputStream object.
* @param s A string preffix printed before the line, maybe empty string
* @param f The InputStream object containing source of information
 */


  public static void print(String s,InputStream f)
  {
    synchronized (protectGeneralOutput)
    {
      try
      {
        // Only bytes already available are logged. The stream is read once, without looping until
        // EOF.
        int n=f.available();
        if (n>0)
        {
           println(s);
           byte[] b=new byte[n];
           f.read(b,0,n);
           writeb(b,0,false);
           println("+=+=+=+=+=+=");
        }
      }
      catch (IOException e)
      {
          System.out.println("print inputStream: "+e);
      }
    }
  }

/**
* The function OverrideGeneral() erases all written information
* in the current logfile and restarts the log file from scratch.
*
* @exception IOException I/O Exception for generalOutput.
*/

  public static void OverrideGeneral()
  throws IOException
  {
        synchronized (protectGeneralOutput)
        {
           if (generalOutput!=null)
           {
              generalOutput.close();
              generalOutput=null;
           }
           if (outputFile == null)
              outputFile = new File(logpath+File.separator+"genprtcl.log");
           // Opening without append truncates the existing log file.
           generalOutput=new FileOutputStream(outputFile);
        }
  }

/**
* The newLogInit () method restarts the log file from scratch
* and prints the system properties into it.
 @see java.lang.System#getProperties
*/

  public static void newLogInit()
  {
    try
    {
       OverrideGeneral();
    }
    catch (Exception e)
    {
       System.out.println("Error: Cannot create a log file:"+e);
      e.printStackTrace();
    }
    printlnSystemProperties();
  }

/**
* This function returns string containing the corresponding preffix for "Info" strings.
* It contains <code>Info</code>, today's date and current time of day.
 @see #getInfoTimeBox
* @return A string specifying the Info-prefix.
*/

  public static String getInfoPrefix()
  {
    byte b[]=getInfoTimeBox();
     return new String(b);
  }

/**
* This function returns string containing the corresponding preffix for "Warning" strings.
* It contains <code>Warning</code>, today's date and current time of day.
 @see #getWarningTimeBox
* @return A string specifying the Warning-prefix.
*/

  public static String getWarningPrefix()
  {
    byte b[]=getWarningTimeBox();
     return new String(b);
  }


/**
* This function returns string containing the corresponding preffix for "Error" strings.
* It contains <code>Error</code>, today's date and current time of day.
 @see #getErrorTimeBox
* @return A string specifying the Error-prefix.
*/

  public static String getErrorPrefix()
  {
    byte b[]=getErrorTimeBox();
     return new String(b);
  }

/**
* This function returns the byte array representing the corresponding preffix for "Info" strings.
 @see #prepareTimeBox
 * @return An array of bytes specifying the Info-prefix.
 */

  public static byte[] getInfoTimeBox()
  {
     if (InfoTimeBox==null)
        InfoTimeBox=prepareTimeBox("Info");
     printCurrentTime(InfoTimeBox);
     return InfoTimeBox;
  }

/**
* This function returns byte array representing the corresponding preffix for "Warning" strings.
 @see #prepareTimeBox
 * @return An array of bytes specifying the Warning-prefix.
 */

  public static byte[] getWarningTimeBox()
  {
     if (WarningTimeBox==null)
        WarningTimeBox=prepareTimeBox("Warning");
     printCurrentTime(WarningTimeBox);
     return WarningTimeBox;
  }

/**
* This function returns byte array representing the corresponding preffix for "Error" strings.
 @see #prepareTimeBox
 * @return An array of bytes specifying the Error-prefix.
 */

  public static byte[] getErrorTimeBox()
  {
     if (ErrorTimeBox==null)
        ErrorTimeBox=prepareTimeBox("Error");
     printCurrentTime(ErrorTimeBox);
     return ErrorTimeBox;
  }


/**
* This function prepares time and date stamps for logging, according to error level.
 * @param s A string containing one of the constant errorlevel-descriptors
 * "Info", "Warning", "Error". Any string can be used here.
 */

  public static byte[] prepareTimeBox(String s)
  {
     // Layout: the label, one space, then 20 bytes "YYYY-MM-DD hh:mm:ss>". For example "Info"
     // gives 25 bytes, "Info YYYY-MM-DD hh:mm:ss>". The digits are filled by printCurrentTime.
     s=s.trim()+" ";
     int n=s.length();
     // The digit positions stay zero bytes until printCurrentTime fills them.
     byte[] b=new byte[n+20];
     for (int i=0;i<n;i++) b[i]=(byte) s.charAt(i);
     b[n+4]=(byte) '-';
     b[n+7]=(byte) '-';
     b[n+10]=(byte) ' ';
     b[n+13]=(byte) ':';
     b[n+16]=(byte) ':';
     b[n+19]=(byte) '>';
     return b;
  }


/**
* After {@link #prepareTimeBox prepareTimeBox} has nicely prepared
* the skeleton of time and date stamps,
* the following function {@link #printCurrentTime printCurrentTime}
* simply fills the skeleton with information.
* @param b Array of bytes that is changed by this procedure,
* the stamp is written into its last 20 bytes.
 */

  public static void printCurrentTime(byte[] b)
  {
      Date d=new Date();
      // The shared static Calendar is not locked here, so concurrent callers can mix fields.
      calendar.setTime(d);
      int j=calendar.get(Calendar.YEAR);
      // The stamp always sits in the last 20 bytes. Offsets +0..3 are the year, +5 the month, +8
      // the day, +11 the hour, +14 the minute and +17 the second.
      int offs=b.length-20;
      int k=0;
      // Four digits are written from right to left. For example, 2024 gives 2, 0, 2, 4 at
      // offs+0..3.
      for (int i=3;i>=0;i--)
      {
         k=j/10;
         b[offs+i]=(byte) (j-k*10+(int) '0');
         j=k;
      }
      offs+=5;
      j=1+calendar.get(Calendar.MONTH);
      k=j/10;
      b[offs++]=(byte) (k+(int) '0');
      b[offs++]=(byte) (j-k*10+(int) '0');

      offs++; // next is '-'
      j=calendar.get(Calendar.DATE);
      k=j/10;
      b[offs++]=(byte) (k+(int) '0');
      b[offs++]=(byte) (j-k*10+(int) '0');

      offs++; // next is ' '
      j=calendar.get(Calendar.HOUR_OF_DAY);
      k=j/10;
      b[offs++]=(byte) (k+(int) '0');
      b[offs++]=(byte) (j-k*10+(int) '0');

      offs++; // next is ':'
      j=calendar.get(Calendar.MINUTE);
      k=j/10;
      b[offs++]=(byte) (k+(int) '0');
      b[offs++]=(byte) (j-k*10+(int) '0');

      offs++; // next is ':'
      j=calendar.get(Calendar.SECOND);
      k=j/10;
      b[offs++]=(byte) (k+(int) '0');
      b[offs++]=(byte) (j-k*10+(int) '0');
      offs++;
  }

/**
* This function {@link #getCurrentTime getCurrentTime}
* returns string containing today's date and current time of day.
* @return String containing current time and date.
 */

  public static String getCurrentTime()
  {
    Date D=new Date();
    return D.toString();
  }


/**
* This function prints the string followed by "\r\n".
* @param s String to be printed
*/

    public static void println(String s)
    {
      print(s+'\r'+'\n');
    }

/**
* This function is the {@link #println(String) println} for the Info level and printer's synchronizer.
* @param s String to be printed
*/

  public static void printlnInfo(String s)
  {
     // Holding protectHighLevelPrint keeps the prefix and its line adjacent against other printlnX
     // callers. The prefix array is shared, so it also keeps the stamp from being rewritten
     // mid-write.
     synchronized(protectHighLevelPrint)
     {
       writeb(getInfoTimeBox(),0,false);
       println(s);
     }
  }

/**
* This function prints all the Properties in the passed
* argument as Info.
* @param v Java Properties object to be printed.
 * @see #printlnSystemProperties
 */

  public static void printlnProperties(Properties v)
  {
     Enumeration e=v.keys();
     while (e.hasMoreElements())
     {
        Object o=e.nextElement();
        printlnInfo("<"+o+">="+v.get(o));
     }
  }


/**
* This function is used to register Java system's properties in the log.
* Similar to printing Properties, but no parameters are required.
 * @see #printlnProperties
 */

  public static void printlnSystemProperties()
  {
    printlnInfo("System DVersion "+vers);
    printlnProperties(System.getProperties());
  }

/**
* This function is the {@link #println(String) println} for the Error level and printer's synchronizer.
* @param s String to be printed
*/

  public static void printlnError(String s)
  {
     synchronized(protectHighLevelPrint)
     {
       writeb(getErrorTimeBox(),0,false);
       println(s);
     }
  }

  /**
* This function is extension to the {@link #println(String) println(String)} for the convenience
* of passing the Exception or any Throwable "Caused by" struct.
* @param s String to be printed
* @param e Exception or any Throwable Object to print, if null, then it is just ignored.
*/

  public static void printlnError(String s,Throwable e)
  {
     synchronized(protectHighLevelPrint)
     {
       // The whole cause chain is built into one string and written as a single line.
       s=getErrorPrefix()+s+" ";
       while (e!=null)
       {
          s+=getStackInfo(e);
          e=e.getCause();
          if (e!=null)
            s+=" CAUSED BY: ";
       }
       println(s);
     }
  }

  /**
* This function is preparing all the {@link Throwable "Caused by" struct}
* for the given Exception notion.
 * @param e Exception or any Throwable Object to print, if null, then it is just ignored.
  */

  public static String getErrorInner(Throwable e)
  {
       String s="";

       while (e!=null)
       {
          s+=getStackInfo(e);
          e=e.getCause();
          if (e!=null)
            s+=" CAUSED BY: ";
       }
       return s;
  }

  /**
* This function is preparing the message and stack trace of one Exception.
 * @param e Exception or any Throwable Object to print, must not be null.
  */

  public static String getStackInfo(Throwable e)
  {
     String s="";
     s=e+":";

      StackTraceElement [] trace= e.getStackTrace();
      for (int i=0; i < trace.length; i++)
         s+=" -> " +trace[i];
      return s;
  }


/**
* This function is the {@link #println(String) println} for the Warning level and printer's synchronizer.
* @param s String to be printed
*/

  public static void printlnWarning(String s)
  {
    synchronized(protectHighLevelPrint)
     {
        writeb(getWarningTimeBox(),0,false);
        println(s);
     }
  }

  /**
* This function basically does the same as {@link #print print(String)},
* but it prefixes the string with the Info time box.
* @param s A string to be printed.
*/

  public static void printInfo(String s)
  {
       // Unlike printlnInfo this takes no lock, so the prefix and text can be split by another
       // thread.
       writeb(getInfoTimeBox(),0,false);
       print(s);
  }

/**
* This function {@link #printError} basically prints the
* error string s.
* @param s A string to be printed.
  */

  public static void printError(String s)
  {
       writeb(getErrorTimeBox(),0,false);
       print(s);
  }


/**
* This function {@link #GetPurePath removing of the file name} from its full path.
* @param filename String containing the full name of the file.
* @return The only path, without file name.
*/

  public static String GetPurePath(String filename)
  {
    if (filename==null) return null;
    int n=filename.length();
    char c;
    while (--n>=0)
    {
      c=filename.charAt(n);
      if (c=='\\' || c=='/') break;
    }
    // The result is null when there is no separator, and also when the only separator is at index
    // 0. For example, "/x" gives null and "a/b" gives "a".
    if (n<=0) return null;
    return filename.substring(0,n);
  }

/**
* This function {@link #IsUNIX check} whether the operating system under which the Java Virtual Machine is running is the one typical for UNIX.
* Only SunOS is recognized so far.
* @return A boolean value showing whether the operating system under which the Java Virtual Machine
is running is of UNIX type, result may not be absolutely correct!
*/

   public synchronized static boolean IsUNIX()
   {
      // The result is computed once and cached: 0 means unknown, 1 means not UNIX, 2 means UNIX.
      if (unixState==0)
      {
         unixState=1;
         String ssystem = System.getProperty("os.name");
         if (ssystem.toUpperCase().indexOf("SUNOS")>=0) unixState=2;
      }
      if (unixState==2)
         return true;
      return false;
   }

/**
* This function makes {@link #IsUNIX()} report <code>true</code>.
*/

   public static void ImmitateUNIX()
   {
      unixState=2;
   }

/**
* This function {@link #HaveABreak HaveABreak(int n)} results the program to sleep for certain wait time.
* @param n A parameter (in full seconds) specifying the period of time to be waited.
* @return A <code>true</code> code unless break reason has arisen.
 */

     public static boolean HaveABreak(int n) // in seconds, return true if patience is over
     {
       boolean GoOn=true;
       Date BeforeD=new Date();
       long BeforeTime=BeforeD.getTime();
       long AfterTime=BeforeTime;
       long CheckTime=0;
       // n is multiplied as an int before widening. Values above about 2147483 seconds overflow.
       long BreakTime=n*1000;
       System.gc();
       boolean StopCheck=true;
       while (GoOn)
        {
          // Break flags already set end the wait at once with false.
          if ( breakFlags != 0)
          {
             return false;
          }
          BeforeD=new Date();
          AfterTime=BeforeD.getTime();
          CheckTime=BreakTime-AfterTime+BeforeTime;
          if (CheckTime>0)
          {
            try
            {
              // The sleep is done in slices of at most 3 s, so request files are checked at least
              // that often.
              if (CheckTime>3000)
                  CheckTime=3000;
              Thread.currentThread().sleep(CheckTime);
            }
            catch (Exception e)
            {
              System.out.println("Sleep:"+e);
            }
          }
          if (StopCheck )
          {
            // These locks are on the String objects themselves. Reassigning stopFileName to ""
            // switches the monitor, and the fields must be set by DVLogInit or this throws
            // NullPointerException.
            synchronized(stopFileName)
            {
              // After a stop file has been consumed, every later wait returns false immediately.
              if (stopFileName.length()==0)
                return false;
              File stopFile=new File(stopFileName);
              if (stopFile.exists())
              {
                stopFile.delete();
                stopFileName="";
                breakFlags |= breakStopFlag;
              }
            }
            synchronized(breakFileName)
            {
              File breakFile=new File(breakFileName);
              if (breakFile.exists())
              {
                breakFile.delete();
                breakFlags |= breakBreakFlag;
              }
            }
            if (breakFlags != 0)
              return false;
          }
          // A wakeup file ends the wait early with true and is deleted so that it triggers only
          // once.
          synchronized(wakeupFileName)
          {
             File wakeupFile=new File(wakeupFileName);
             if (wakeupFile.exists())
             {
                wakeupFile.delete();
                return true;
             }
          }
          BeforeD=new Date();
          AfterTime=BeforeD.getTime();
          GoOn=(AfterTime-BeforeTime)<BreakTime;
       }
       return true;
     }

public static void resetBreakFlags(int sec)
{
    // The multiplication is done in int, so large sec values overflow. 0 or less clears the flags
    // without sleeping.
    long l = sec*1000;
    if (l > 0)
    try
    {
        Thread.currentThread().sleep(l);
    }
    catch (Throwable ex)
    {
    }
    breakFlags = 0;
}


/** Get break and stop flags */
public static int getBreakFlags()
{
    return breakFlags;
}

  /**
* This function {@link #printByteArray printByteArray(byte[] b,int offs,int len)}
* prints the buffer t specified in the first parameter from the position starting
* in the second parameter with the length of buffer to be is the third parameter.
 * @param b Source array of bytes be printed as byte array, but not directly!
 * so some characters may be spoiled by this procedure:
 <ul>
 <li>zero character</li>
 <li>NL/CR</li>
 </ul>
 * @param offs Offset of the source array
 * @param len Length of the source array
* @see #printByteArray(byte[] b)
*/

  public static void printByteArray(byte[] b,int offs,int len)
  {
    String s=new String(b,offs,len);
    print(s);
  }

  /**
* This function {@link #printByteArray printByteArray(byte[] b)}
* prints the buffer t specified in the first parameter from the beginning till the last position.
 * @param b Source array of characters to be printed as byte array, but not directly!
 * so some characters may be spoiled by this procedure:
 <ul>
 <li>zero character</li>
 <li>NL/CR</li>
 </ul>
* @see #printByteArray(byte[] b,int offs,int len)
*/
  public static void printByteArray(byte[] b)
  {
    printByteArray(b,0,b.length);
  }

  public static void printlnIntArray(String bf, int[] b, String af)
  {
    // A null array is reported as length -1 and prints no items.
    int n = b==null ? -1 : b.length;
    printInfo(bf+n);
    for (int i=0; i<n; i++)
    {
        print("<"+i+":"+b[i]+">");
    }
    println(af);
 }


  public static String GetDirBase(String prot)
 {
   // The lookup key is the trimmed upper-case alias. An unknown alias is returned unchanged.
   String compstr=prot.trim().toUpperCase();
   String v=PathStorage.getProperty(compstr);
   return v!=null? v : prot;
 }


  public static String GetSlashedDirBase(String prot)
 {
   String sprot=GetDirBase(prot);

   // An empty result throws. A trailing separator is appended unless one is already present.
   char c=sprot.charAt(sprot.length()-1);
   if (c!=File.separator.charAt(File.separator.length()-1) && c!='/')
        sprot+=File.separator;
   return sprot;
 }



  public static String getFullPathName(String aliasPathName, String defCatalog)
     {
         int j;
         j = aliasPathName.indexOf(File.separatorChar);
         if (j < 0)
             j = aliasPathName.indexOf('/');
         if (j < 0)
             j = aliasPathName.indexOf('\\');
         // "X:..." or a leading separator counts as absolute and is returned as is.
         if ((aliasPathName.length() > 1 && aliasPathName.charAt(1) == ':') || j == 0)
         {
             // Absolute path is given
         }
         else
         {
             String Catalog = defCatalog;
             // Text before the first separator is an alias resolved through PathStorage. Without a
             // separator, defCatalog is used.
             if (j > 0)
             {
                 Catalog = aliasPathName.substring(0, j);
                 aliasPathName = aliasPathName.substring(j + 1);
             }
             return GetSlashedDirBase(Catalog) + aliasPathName;
         }
         return aliasPathName;
     }



    public static void putToPathStorage(String alias, String path)
    {
        PathStorage.setProperty(alias, path);
        // Each alias is also published as a substitution key ALIASPATH. For example, "LOG" gives
        // "LOGPATH".
        putToRootSubstitution(alias + "PATH", path);
        DataOrgano.EnsureDirectory(path);
    }


    public static void putToRootSubstitution(String key, String value)
    {
        if (RootSubstitution == null)
            RootSubstitution = new Properties();
        RootSubstitution.setProperty(key, value);
    }



    public static void putWholeToRootSubstitution(Properties src)
    {
        if (RootSubstitution != null)
        {
            Enumeration e = src.keys();
            while (e.hasMoreElements())
            {
                String o = (String) e.nextElement();
                RootSubstitution.setProperty(o, src.getProperty(o));
            }
        }
        else
            RootSubstitution = (Properties) src.clone();
    }


    public static String MakeRootSubstitution(String pattern)
    {
        if (RootSubstitution == null)
            return pattern;
        return DataOrgano.MakeSubstitution(pattern, RootSubstitution);
    }

  /**
* This function {@link #printlnByteArray printlnByteArray(byte[] b,int offs,int len)}
* prints the part of the buffer b followed by "\r\n".
 * @param b Source array of characters to be printed as byte array, but not directly!
 * so some characters may be spoiled by this procedure:
 <ul>
 <li>zero character</li>
 <li>NL/CR</li>
 </ul>
* @see #printByteArray(byte[] b,int offs,int len)
*/

  public static void printlnByteArray(byte[] b,int offs,int len)
  {
    String s=new String(b,offs,len);
    println(s);
  }

  public static void printlnByteArray(byte[] b)
  {
    printlnByteArray(b,0,b.length);
  }

  public static void printlnStringArray(String mes,String arr[])
  {
     if (arr!=null)
     {
        int n=arr.length;
        printInfo(mes+": "+n+" items ");
        for (int i=0;i<n;i++)
           print("["+i+"]="+arr[i]);
        println("<");
     }
     else
        printlnInfo(mes+":<NULL>");
  }

  public static void printSByteArray(String s, byte[] b)
  {
      String s1=new String(b,0,b.length);
      s1=s+s1;
      print(s1);
  }

  public static void printlnSByteArray(String s, byte[] b)
  {
     printlnSByteArray(s,b,0,b.length);
  }

  public static void printlnSByteArray(String s, byte[] b, int offs, int len)
  {
      String s1=new String(b,offs,len);
      s1=s+s1;
      println(s1);
  }

  public static void DVLogClose()
  {
       synchronized(protectGeneralOutput)
       {
          if (generalOutput!=null)
          {
              try
              {
                 generalOutput.close();
              }
              catch (Exception e)
              {
                 //Ignore all exceptions !!!
              }
              generalOutput=null;
          }
       }
  }

  // Class specialized on treating Log-information

  static class DVLogBuffer
  {
      private byte[][] TimeBox;
      private byte[][] buf;
      private int[] buflen;
      private int n;

      private boolean[] isFiltered;
      private DVLogFilter[] Filters;

      DVLogBuffer(DVLogFilter[] Filters)
      {
          // With no filters only one stream exists, and this.Filters stays null. isFiltered reads
          // the local one-element array, so it is false there.
          if (Filters==null)
          {
              n = 1;
              Filters = new DVLogFilter[1];
              Filters[0] = null;
          }
          else
          {
              n = Filters.length;
              this.Filters = Filters;
          }
          buflen = new int[n];
          TimeBox = new byte[n][];
          isFiltered = new boolean[n];

          // Each stream starts with a 1024-byte line buffer and grows as needed in
          // printTextBuffer.
          buf = new byte[n][1024];

          for (int i = 0; i < n; i++)
          {
              buflen[i] = 0;
              isFiltered[i] = (Filters[i] != null);
          }
      }


      /**
       * The parameter n shadows the field n here.
       */
      protected byte[] getTimeBox(int n)
      {
          // Even stream numbers get the Info prefix and odd ones the Error prefix. Stream 0 is
          // process stdout and stream 1 is stderr.
          return ((n & 1) == 0) ? getInfoTimeBox() : getErrorTimeBox();
      }

      private void flush(int stream)
      {
          int h = buflen[stream];
          byte[] w = buf[stream];

          byte q = 0;

          // Trailing bytes in 0..32 (spaces, tabs, CR, LF and other control bytes) are trimmed
          // before filtering, so a line of only whitespace is never written. Bytes 128..255 are
          // negative as Java bytes and stop the trim.
          while (h > 0 && (q = w[h - 1]) >= 0 && q <= ' ')
              --h;

          if (h > 0)
          {
            int pseudo = stream;
            if (isFiltered[stream])
            {
                // The filter's return picks the target. A value of 0 or more selects a time box
                // stream, -1 drops the line, -2 keeps the original stream, and -2-h below that
                // keeps the stream but shortens the line to h bytes. For example, -7 gives h=5.
                pseudo = Filters[stream].processLine(w, 0, h);
                if (pseudo==-2) pseudo=stream;
                if (pseudo < -2)
                {
                    // values below -2 carry a new line length
                    h = -2 - pseudo;
                    pseudo = stream;
                }
            }

            if (pseudo >= 0)
            {
              try
              {
                 // The time box is taken once per stream between printTextBuffer calls. Each
                 // get...TimeBox call rewrites the same shared array, so all lines from one read
                 // share that stamp.
                 if (TimeBox[pseudo] == null)
                 {
                      TimeBox[pseudo] = getTimeBox(pseudo);
                 }
                 writeb(TimeBox[pseudo],0,false);

                 // When there is room, CR LF is appended in place so the line goes out in a single
                 // write. Otherwise it is written in three pieces under the same lock.
                 if (w.length >= h + 2)
                 {
                    w[h++] = (byte) '\r';
                    w[h++] = (byte) '\n';

                    synchronized(DVLog.protectGeneralOutput)
                    {
                        generalOutput.write(w,0,h);
                    }
                 }
                 else
                 {
                    synchronized(DVLog.protectGeneralOutput)
                    {
                        generalOutput.write(w,0,h);
                        generalOutput.write('\r');
                        generalOutput.write('\n');
                    }
                }
              }
              catch (IOException e)
              {
                   System.err.println("Cannot write to log:"+e);
              }
            }
          }
          // The buffer is emptied even when the filter drops the line or the write fails.
          buflen[stream] = 0;
      }


    public void printTextBuffer(byte[] b, int offs, int len, int stream)
      {
          // Clearing the cached prefixes makes each new chunk of process output get a fresh
          // timestamp.
          for (int i = 0; i < n; i++) TimeBox[i] = null;

          byte q = 0;

          while (len > 0)
          {

              int pseudo = stream;

              byte[] w;
              int h, wl;

              // Leading bytes up to ' ' are skipped only at the start of a line. This also
              // swallows the LF of a CR LF pair, so no empty line is flushed between them.
              if (buflen[stream] == 0)
              {
                 while (len > 0 && 0 <= b[offs] && b[offs] <= ' ')
                 {
                    --len;
                    ++offs;
                 }

                 if (len == 0)
                 {
                    return;
                 }
              }

              w = buf[stream];
              h = buflen[stream];
              wl = w.length;

              // Bytes are copied until CR or LF. A chunk ending mid-line leaves the partial line
              // in buf[stream] for the next call.
              while (len-- > 0 && (q = b[offs++]) != '\n' && q != '\r')
              {
                  // The line buffer grows by 512 bytes whenever it is full, so long lines are
                  // never cut.
                  if (h == wl)
                  {
                      wl += 512;
                      byte[] t = new byte[wl];
                      System.arraycopy(w, 0, t, 0, h);
                      buf[stream] = w = t;

                  }
                  w[h++] = q;
              }

              buflen[stream] = h;
              // q still holds the last byte read. A chunk that ends without CR or LF leaves the
              // line pending until close().
              if (q == '\n' || q == '\r')
                 flush(stream);
          }
      }

      /**
       * Pending partial lines of every stream are flushed, each with a CR LF appended, before the
       * log stream itself is flushed.
       */
      public void close()
      {
          for (int i = 0; i < n; i++)
              flush(i);

          synchronized(protectGeneralOutput)
          {
          try
          {
              // This expects the log to be open already. The time box write inside flush() opens
              // it through writeb, but that happens only if some line was written.
              generalOutput.flush();
          }
          catch (IOException e)
          {
             System.err.println("Cannot flush the log:"+e);
          }
          }
      }
  }

  public static int
    ProtocolizedExecuting(String s,int strg,String Filter)
     throws IOException
  {
    DVLogFilter inf=null;
    DVLogFilter erf=null;

    if (Filter!=null && Filter.length()>0)
    {
        // One filter spec builds separate filters for stdout (1) and stderr (2).
        inf = new DVVLogFilter(Filter, 1);
        erf = new DVVLogFilter(Filter, 2);
    }
    return ProtocolizedExecuting(s,strg,inf,erf);
  }
  
  public static void tryToShutdown(Process p)
  {
      p.destroy();
  }
				

  public static int
    ProtocolizedExecuting(String s,int strg,DVLogFilter inFilt,DVLogFilter erFilt)
     throws IOException
  {
    boolean errfnd=false;
    // Bit 16 of strg suppresses logging of stderr. Bit 32 caps the wait at about 7 seconds. The
    // low four bits equal to 1 make a negative exit code throw.
    boolean errorLogging = (strg & 16)==0;
    byte buffer[]=new byte[4096];

     boolean protnowait= (strg & 32) != 0;
     long smallwait= System.currentTimeMillis();

     Runtime r=Runtime.getRuntime();
     printlnInfo("Executing "+s);
     Process p=r.exec(s);
     InputStream stdout=p.getInputStream();
     InputStream stderr=p.getErrorStream();
     boolean goOn=true;

     DVLogFilter[] filter = new DVLogFilter[2];
     filter[0] = inFilt;
     filter[1] = erFilt;

     DVLogBuffer dvbf = new DVLogBuffer(filter);

     int exitCode=0;

     // The loop polls without sleeping. exitValue throws while the process is still running, and
     // available() is used so that read never blocks.
     do
     {
       // A break or stop flag set by HaveABreak kills the child process and aborts with an
       // IOException. The open streams are not closed on this path.
       if (breakFlags != 0)
       {
         tryToShutdown(p);
         throw new IOException("User-interrupted: (" + s + ")");
       }

       try
       {
         // Once the process has exited the loop ends after this pass, so output still buffered in
         // the pipe past this pass is not read.
         exitCode=p.exitValue();
         goOn=false;
       }
       catch (IllegalThreadStateException e)
       {
         // With bit 32 set, a still-running process is left behind after 7000 ms since start.
         // Without it, the loop waits until the process exits.
         if (protnowait)
           goOn=(System.currentTimeMillis()-smallwait)<=7000;
       }

       int n=stdout.available();
       if (n>0)
       {
         // The read buffer only grows. It gets 1024 spare bytes beyond the bytes currently
         // available.
         if (n>buffer.length)
           buffer=new byte[n+1024];
         stdout.read(buffer,0,n);
         dvbf.printTextBuffer(buffer,0,n,0);
       }

       n=stderr.available();

       if (n>0)
       {
         if (n>buffer.length)
             buffer=new byte[n+1024];
         stderr.read(buffer,0,n);

         if (errorLogging)
             dvbf.printTextBuffer(buffer,0,n,1);
       }

     }
     while (goOn);

     stdout.close();
     stderr.close();

     dvbf.close();

     // Only the low four bits select the exit-code check. 16 and 32 are option flags.
     int fstrg=strg & 15;

     if (fstrg==1 && exitCode < 0)
     {
         throw new IOException("Error: exit code="+exitCode+" ("+s+")");
     }

     return exitCode;
   }



  /**
   * The filter is applied only to stderr. stdout goes raw to the file flnm, which is truncated
   * first.
   */
  public static int FiledExecuting(String s,int strg,String Filter,String flnm)
     throws IOException
  {
    DVLogFilter erfilter = null;

    if (Filter!=null && Filter.length()>0)
       erfilter = new DVVLogFilter(Filter, 2);

    return FiledExecuting(strg,s,erfilter,flnm);

  }

  public static int FiledExecuting(int strg,String s,DVLogFilter erFilt,String flnm)
     throws IOException
  {
     DVLogFilter[] filter = new DVLogFilter[2];
     filter[0] = null;
     filter[1] = erFilt;

     DVLogBuffer dvbf = new DVLogBuffer(filter);

     boolean errorLogging = (strg & 16)==0;
     boolean errfnd=false;
     byte[] buffer=new byte[4096];

     boolean protnowait=(strg & 32)!=0;
     long smallwait=System.currentTimeMillis();

     Runtime r=Runtime.getRuntime();
     printlnInfo("Executing "+s+" > "+flnm);
     Process p=r.exec(s);
     InputStream stdout=p.getInputStream();
     InputStream stderr=p.getErrorStream();
     // The output file is opened before the loop and closed after it, also when an exception
     // leaves the loop.
     FileOutputStream outputStream=new FileOutputStream(flnm);

     boolean goOn=true;
     int exitCode=0;

     try
     {
       do
       {

             if (breakFlags != 0)
             {
                 tryToShutdown(p);
	       throw new IOException("User-interrupted: ("+s+")");
             }

             try
             {
               exitCode=p.exitValue();
               goOn=false;
             }
             catch (IllegalThreadStateException e)
             {
               if (protnowait)
                 goOn=(System.currentTimeMillis()-smallwait)<=7000;
			}

             int n=stdout.available();
             if (n>0)
              {
                if (n>buffer.length)
                   buffer=new byte[n+1024];
                stdout.read(buffer,0,n);

                   outputStream.write(buffer,0,n);
              }
             n=stderr.available();

             if (n>0)
             {
                if (n>buffer.length)
                   buffer=new byte[n+1024];
                stderr.read(buffer,0,n);

                if (errorLogging)
                   dvbf.printTextBuffer(buffer,0,n,1);
             }

       }
       while (goOn);
     }
     finally
     {
       outputStream.close();
     }

     stdout.close();
     stderr.close();

     dvbf.close();

     int fstrg=strg & 15;
     if (fstrg==1 && exitCode < 0)
     {
         throw new IOException("Error: exit code="+exitCode+" ("+s+")");
     }
     return exitCode;
  }


  /**
   * An empty or null file name sends stdout to the log. Otherwise stdout goes to flnm and only
   * stderr is logged.
   */
  public static int
    SmashedExecuting(String s,int strg,String Filter,String flnm)
      throws IOException
    {
      int r=0;
      if (flnm==null || flnm.length()==0)
        r=ProtocolizedExecuting(s,strg,Filter);
      else
        r=FiledExecuting(s,strg,Filter,flnm);
      return r;
    }


/**
* This procedure DVLogInit initializes the log file
 * and another info used in DVLog class.
* If path is <code>null</code>, empty or does not exist, then it takes System property
* <code> "user.dir" </code>.
* <p>
* Within this procedure following are initialized:
 <ul>
 <li>logpath (also setting corresponding substitution)</li>
 <li>stopFileName</li>
 <li>wakeupFileName</li>
 <li>breakFileName</li>
 </ul>
* <p>Note that these Names are re-initialized every time that
 * DVLogInit is executed</p>
* @param path The main path name for the file: Absolute pathname,
 * for the {@link #logpath log path}
 */

    public static void DVLogInit(String path)
    {
            boolean bd = true;
            // A trailing slash is removed. If the path still does not exist after EnsureDirectory,
            // user.dir is used instead.
            if (path != null && path.length() > 0)
            {
                int n = path.length();
                char c = path.charAt(n-1);
                if (c == '/' || c == '\\')
                    path = path.substring(0, n-1);
                DataOrgano.EnsureDirectory(path);
                File f = new File(path);
                if (f.exists()
                    ||
                    f.isDirectory())
                   bd = false;
            }
            if (bd)
            {
                path = System.getProperty("user.dir");
                DataOrgano.EnsureDirectory(path);
            }
            logpath = path;
            putToPathStorage("LOG",path);

            // These request files are polled by HaveABreak. They are reset on each init.
            stopFileName = path + File.separator + "dstop.cmd";
            wakeupFileName = path + File.separator + "dwakeup.cmd";
            breakFileName = path + File.separator + "dbreak.cmd";

    }

/**
* This procedure DVLogTestInit initializes the log file
 * and another info used in DVLog class, however in the testing case.
* DVLogInit("d:\\ds\\ODS\\") is taken.
 @see #DVLogInit
*/

    public static void DVLogTestInit()
    {
            String s="d:\\ds\\ODS\\";
            DVLogInit(s);
    }


// ============================================================================

public static byte[] getBuf64()
{
 byte b[]=new byte[64];
 for (int i=0;i<10;i++)
    b[i]=(byte) ('0'+i);
 for (int i=10;i<36;i++)
    b[i]=(byte) ('A'-10+i);
 for (int i=36;i<62;i++)
    b[i]=(byte) ('a'-36+i);
 b[62]=(byte) '+';
 b[63]=(byte) '/';
 return b;
}

public static int[] get64Buf()
{
 int b[]=new int[128];
 for (int i=0;i<128;i++) b[i]=0;
 // Digit '0' maps to 0 through the zero fill. The loop starts at '1'. Characters outside the
 // alphabet also map to 0.
 for (int i=1,k='1';i<10;i++,k++)
 {
    b[k]=i;
 }
 for (int i=10,k='A';i<36;i++,k++)
    b[k]=i;
 for (int i=36,k='a';i<62;i++,k++)
    b[k]=i;
 b[(int) '+']=62;
 b[(int) '/']=63;
 return b;
}

public static String getHexByte(int b)
{
        int k1=(b &  15)+(int) '0';
        // Adding 7 moves the values 10..15 from ':'..'?' to 'A'..'F'. For example, 0xAB gives
        // "AB".
        if (k1>(int) '9') k1+=(int) 'A'-(int) '9'-1;
        int k2=((b >>> 4) & 15)+(int) '0';
        if (k2>(int) '9') k2+=(int) 'A'-(int) '9'-1;

        byte[] r=new byte[2];

        r[0]=(byte) k2;
        r[1]=(byte) k1;
        return new String(r,0,2);
}


public static String getHexWord(int b)
{
        int k1=(b & 15)+(int) '0';
        if (k1>(int) '9') k1+=(int) 'A'-(int) '9'-1;
        int k2=((b >>> 4) & 15)+(int) '0';
        if (k2>(int) '9') k2+=(int) 'A'-(int) '9'-1;
        int k3=((b >>> 8) & 15)+(int) '0';
        if (k3>(int) '9') k3+=(int) 'A'-(int) '9'-1;
        int k4=((b >>> 12) & 15)+(int) '0';
        if (k4>(int) '9') k4+=(int) 'A'-(int) '9'-1;

        byte[] r=new byte[4];

        r[0]=(byte) k4;
        r[1]=(byte) k3;
        r[2]=(byte) k2;
        r[3]=(byte) k1;

        return new String(r,0,4);
}

public static char[] getHexChars()
{
 char b[]=new char[16];
 for (int i=0;i<10;i++)
    b[i]=(char) (i+'0');
 for (int i=10;i<16;i++)
    b[i]=(char) (i-10+'A');
 return b;
}

public static int[] getHexDigits()
{
 int b[]=new int[128];
 // Characters that are not hex digits map to -1. Both letter cases are accepted.
 for (int i=0;i<128;i++) b[i]=(-1);
 for (int i=0,k='0';i<10;i++,k++)
    b[k]=i;
 for (int i=10,k='A',j='a';i<16;i++,k++,j++)
 {
    b[k]=i;
    b[j]=i;
 }
 return b;
}

public static String getZvidsy(String zzadu)
{
   byte[] ein;
    try
    {
         ein=zzadu.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
       printlnError("UTF-8",e);
       ein=zzadu.getBytes();
    }


   // The output has 256 spare bytes beyond the input, because deflate can grow small or
   // incompressible data. Output beyond the buffer is not written.
   int l=ein.length+256;
   byte[] aus=new byte[l];

   Deflater compresser = new Deflater();
  compresser.setInput(ein);
  compresser.finish();
  int ll=compresser.deflate(aus);
  byte[]   fin=new byte[ll * 4/3 +2];
  int lr=0;
  int rnm=0,rbt=0;
  int ut;
  for (int i=0;i<ll;i++)
  {
      // The compressed bytes are XORed with (i*i+31)&255 at each position i. Zzadu applies the
      // same mask to undo it.
      int k=(i*i+31) & 255;
      int j=(aus[i] ^ k) & 255;

         // here we crypt the current char

      rnm|=j << rbt;
     // The bits are packed least significant first into 6-bit groups drawn from b64, so each 8
     // input bits give one character and leave 2 bits carried.
     for (rbt+=8;rbt>5;rbt-=6)
     {
          ut=rnm & 63;
          fin[lr++]=b64[ut];
          rnm=rnm >>> 6;
     }
  }
  if (rbt>0)
      fin[lr++]=b64[rnm & 63];
   // The final character is '0'+(leftover bits/2), which is 0, 1 or 2. Zzadu reads it to recover
   // the byte count.
   fin[lr++]=(byte) ((rbt>>1)+'0');
   return new String(fin,0,lr);
}

public static String deliverUsFromTheEvilOne(String us)
{
  if (us==null) return "";
  // Values starting with "$$$" are decoded. Any other value is returned unchanged.
  if (us.startsWith("$$$"))
   return Zzadu(us.substring(3));
  return us;

}
public static String deliverUs(String us)
{
  if (us==null || us.length()==0) return "";
  return "$$$"+getZvidsy(us);
}

public static String Zzadu(String zvidsy)
{
  if (zvidsy==null) return "";
  int n=zvidsy.length();
  if (n==0) return "";
  --n;
  int k=zvidsy.charAt(n)-(int) '0';

  if (0<=k  && k<=2)
  {
    if (k!=0)
      --n;

    // n is the number of 6-bit characters and k tells how many of them are padding. For example,
    // with 4 characters and k=0, the result is 3 bytes.
    int l=(n*3+k)>>2;

    byte[] ein=new byte[l];

    int w=0;
    int rnm,rbt;

    rbt=rnm=0;
    for (int j=0;j<l;j++)
    {
        while (rbt<8)
        {
            // & 127 keeps the u64 index in range. Unknown characters decode as 0.
            rnm|=u64[zvidsy.charAt(w++) & 127]<<rbt;
            rbt+=6;
        }
        int kk=(j*j+31) & 255;

        ein[j]=(byte) ((rnm ^ kk) & 255);
        rbt-=8;
        rnm=rnm>>>8;
    }

    Inflater decompresser = new Inflater();
    decompresser.setInput(ein,0,l);
    byte[] aus=new byte[(l<<2)+32];
    int fLen=0;
    try
    {
        // Inflate errors are swallowed and give an empty string. The output is capped at 4*l+32
        // bytes, so longer originals are cut off.
        fLen = decompresser.inflate(aus);
        decompresser.end();
    }
    catch (Exception e)
    {
    }
    String r=null;
    try
    {
        r=new String(aus,0,fLen,"UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
        printlnError("UTF-8",e);
        r=new String(aus,0,fLen);
    }
    return r;
  }
  return "";
}

   public static void saveStartParameters(String[] args, int n)
      {
          String dvvPath = System.getProperty("user.dir");
          if (dvvPath == null)
              dvvPath = "";
          int mk = dvvPath.length();
          char c;
          if (mk > 0)
          {
              if ((c=dvvPath.charAt(mk - 1)) != '/' && c != '\\')
                  dvvPath += File.separator;
          }
          String fileName = dvvPath + "StartParams.dvditl";
          File file = new File(fileName);
          if (file.exists())
              file.delete();

          // The first n arguments are dropped. When n is equal to or above the argument count,
          // nothing is saved, and only the old file is deleted.
          if (n > 0)
          {
              int k = args == null ? 0 : args.length;
              if (k > n)
              {
                  int m = k - n;
                  String[] targs = new String[m];
                  for (int i = 0; i < m; i++)
                      targs[i] = args[i + n];
                  args = targs;
              }
              else
                  args = null;
          }

          if (args != null && args.length > 0)
          {
              try
              {
                  int y = args.length;

                  int z = y;

                  for (int i = 0; i < y; i++)
                      z += args[i] == null ? 0 : args[i].length();

                  byte[] x = new byte[z];
                  byte u;
                  int w, j;

                  z = 0;

                  for (int i = 0; i < y; i++)
                  {
                      String s = args[i];
                      w = s == null ? 0 : s.length();
                      for (j = 0; j < w; j++)
                      {
                          // Each char is cut to its low byte, so non-Latin-1 text is not kept.
                          // Embedded LF becomes a space so that one argument stays on one line.
                          u = (byte) s.charAt(j);
                          if (u == '\n')
                              u = (byte) ' ';
                          x[z++] = u;
                      }
                      // Every argument, even a null one, is ended by LF. loadStartParameters
                      // counts these LF bytes to know the argument count.
                      x[z++] = (byte) '\n';
                  }

                  FileOutputStream fos = new FileOutputStream(file);
                  fos.write(x);
                  fos.close();
              }
              catch (IOException e)
              {
                  System.out.println("Cannot write Start parameters");
                  printlnError("Cannot write start parameters");
              }
          }
    }

    public static String[] loadStartParameters()
      {
          String args[] = new String[0];

          String dvvPath = System.getProperty("user.dir");
          if (dvvPath == null)
              dvvPath = "";
          int mk = dvvPath.length();
          char c;
          if (mk > 0)
          {
              if ((c=dvvPath.charAt(mk - 1)) != '/' && c != '\\')
                  dvvPath += File.separator;
          }
          String fileName = dvvPath + "StartParams.dvditl";
          File file = new File(fileName);

          int z=0;
          if (file.exists() && (z=(int) file.length()) > 0)
          {
              try
              {
                  byte[] x = new byte[z];

                  FileInputStream fis = new FileInputStream(file);
                  // A single read is assumed to fill the whole file. A short read shrinks z, and
                  // only the lines seen are parsed.
                  z = fis.read(x);
                  fis.close();

                  int y = 0;
                  int i, r;

                  for (i = 0; i < z; i++)
                      if (x[i] == '\n')
                          ++y;

                  args = new String[y];
                  z = 0;

                  for (i = 0; i < y; i++)
                  {
                      r = z;
                      while (x[z++] != '\n');
                      args[i] = new String(x,r,z-r-1);
                  }
              }
              catch (IOException e)
              {
                  System.out.println("Cannot read string parameters");
              }
          }
          return args;
      }

   public static InputStream getInputStream(String resourceName)
   {
         return ClassLoader.getSystemResourceAsStream(resourceName);
   }


   public static boolean resourceExists(String resourceName)
   {
      InputStream f=getInputStream(resourceName);
      boolean b= f!=null;
      try
      {
          if (f!=null) f.close();
      }
        catch (IOException e)
        {
            printlnWarning("Cannot close stream for "+resourceName);
        }
      return b;
   }


   public static int executeTask(String task)
   {
       // Without a Runner every task reports -1.
       int r=-1;
       if (Runner!=null)
           r=Runner.DVTaskExecute(task);
       return r;
   }

   public static int executePolyTask(String polytask)
   {
        int r=0;
        if (polytask!=null && polytask.length()>0)
        {
            int n=DataOrgano.GetSmartFieldQuantity(polytask,',');
            int k;

            for (int i=0;i<n;i++)
            {
                String task=DataOrgano.GetSmartFieldValue(polytask,',',i);
                if (task!=null && task.length()>0)
                {
                   k=executeTask(task);
                   // The largest task result is returned. Results below 0, such as the -1 for a
                   // missing Runner, never exceed the start value 0.
                   if (k>r) r=k;
                }
                else
                {
                    printlnInfo("Polytask "+polytask+" has missing tasks");
                }
            }
        }
        return r;
   }

    public synchronized static void printlnInfoLtd(String root,String mes)
    {
        if (limitedInfoMessages == null)
            limitedInfoMessages = new UniVector();
        // A key is logged while its count is at most limitValue (50 by default). After
        // that it is only counted, for the summary printed by TaskEnd.
        if (limitedInfoMessages.longValueSafeIncrement(root) <= limitValue)
            printlnInfo(root + " - " + mes);
    }

    public synchronized static void printlnWarningLtd(String root,String mes)
    {
        if (limitedWarnings == null)
            limitedWarnings = new UniVector();
        if (limitedWarnings.longValueSafeIncrement(root) <= limitValue)
            printlnWarning(root + " - " + mes);
    }

    public synchronized static void printlnErrorLtd(String root,String mes,Throwable e)
    {
        if (limitedErrors == null)
            limitedErrors = new UniVector();
        if (limitedErrors.longValueSafeIncrement(root) <= limitValue)
            printlnError(root + " - " + mes,e);
    }

    public synchronized static void printlnErrorLtd(String root,String mes)
    {
        if (limitedErrors == null)
            limitedErrors = new UniVector();
        if (limitedErrors.longValueSafeIncrement(root) <= limitValue)
            printlnError(root + " - " + mes);
    }

    public synchronized static void flushLimited(UniVector counts,String name,int typ)
    {
        if (counts!=null)
        {
          int n=counts.size();
          long r;
          String s;
          for (int i=0;i<n;i++)
          {
              r=counts.longValueGetValue(i,0);
              // Only keys seen more than 7 times are summarized. typ 1, 2 and 3 choose Info,
              // Warning and Error, and any other value prints nothing.
              if (r>7)
              {
                  s=counts.getKey(i)+": "+r+" occurrences ["+name+"]";
                  switch(typ)
                  {
                    case 1:
                      printlnInfo(s);
                      break;
                    case 2:
                      printlnWarning(s);
                      break;
                    case 3:
                      printlnError(s);
                      break;
                  }
              }
          }
          counts.clear();
        }
    }

    public synchronized static void TaskEnd(String name)

    {
      flushLimited(limitedErrors,name,3);

      flushLimited(limitedWarnings,name,2);
      flushLimited(limitedInfoMessages,name,1);

      // Any threshold set by setLtdThreshold applies until the next TaskEnd only.
      limitValue=defaultLimitValue;
    }

    public synchronized static void setLtdThreshold(int n)
    {
        limitValue=n;
    }

  public static synchronized int GetCacheSize()
  {
     // A CacheSize of 0 means unlimited.
     return  (CacheSize==0)? Integer.MAX_VALUE :CacheSize;
  }

  public static void CommonMakeFileDirFriendly(String filename)
    throws IOException
 {
     String s=GetPurePath(filename);
     if (s!=null)
       CommonMakeDirFriendly(s);
 }


    public synchronized static void CommonMakeDirFriendly(String dirname)
        throws IOException
    {
        // Each directory is processed once per run. Later calls with the same name do nothing.
        if (chmodDirectories==null)
        {
            chmodDirectories=new UniVector();
            SpecificMakeDirFriendly(dirname);
            chmodDirectories.add(dirname);
        }
        else
        if (!chmodDirectories.contains(dirname))
        {
            SpecificMakeDirFriendly(dirname);
            chmodDirectories.add(dirname);
        }
    }

    public synchronized static void SpecificMakeDirFriendly(String dirname)
       throws IOException
    {
       if (IsUNIX())
       {
        if (directoryRights==null)
            directoryRights="775"; // the owner and the group may write, others may read
        if (directoryRights!=null)
        {
            String command="chmod " + directoryRights + " " + dirname;
            ProtocolizedExecuting(command, 0, null);
        }
       }
    }


    public static boolean[] getSimpleChars()
    {
       boolean[] b=new boolean[128];
       boolean x;
       for (int i=0;i<128;i++)
       {
          x=false;
          if (i>='0' && i<'0'+10) x=true;
          if (i>='A' && i<'A'+26) x=true;
          if (i>='a' && i<'a'+26) x=true;
          b[i]=x;
       }
       b['/']=true;
       b['_']=true;
       b['.']=true;
       return b;
    }



  public static boolean setBaseRoot(String path)
  {
    DVLog.baseroot=path;

    // An empty path throws. A trailing separator is ensured before the path is stored as VROOT and
    // ROOTSERVER.
    char lastChar = DVLog.baseroot.charAt(DVLog.baseroot.length()-1);
    if (lastChar!=File.separator.charAt(File.separator.length()-1) && lastChar!='/' && lastChar!='\\')
        DVLog.baseroot += File.separator;

    DVLog.putToPathStorage("VROOT",DVLog.baseroot);
    setRootServer(DVLog.baseroot);


    // The check uses the path without its trailing separator. The alias is already stored even
    // when this returns false.
    File testFile = new File(DVLog.baseroot.substring(0, DVLog.baseroot.length() - 1));
    if (!testFile.exists() || !testFile.isDirectory())
    {
        return false;
    }
    return true;
  }

  public static void setBaseRootCritical(String path)
  {
     if (!setBaseRoot(path))
     {
         System.out.println("Error: root path <" + DVLog.baseroot + "> does not exist");
         System.exit(1);
     }
  }

  public static void setRootServer(String path)
  {
        // Null or empty falls back to baseroot, which may be null and is then stored as such.
        if (path == null || path.length() == 0)
           path = DVLog.baseroot;
        else
        {
            char lastChar = path.charAt(path.length()-1);
            if (lastChar != '/' && lastChar != '\\' && lastChar != File.separator.charAt(File.separator.length() - 1))
                path += File.separator;
        }
        putToRootSubstitution("ROOTSERVER", path);
  }

  public static void showProperties(Properties p, String name)
  {
        String t = name+(p==null ? "=null" : "[");
        if (p != null)
        {
           Enumeration e = p.keys();
           String t1;
           String t2;
           while(e.hasMoreElements())
           {
               t1 = (String) e.nextElement();
               t2 = p.getProperty(t1);
               t += t1+"=\""+t2+"\";";
           }
           t += "]";
        }
        printlnInfo(t);

  }

  public static void showRootSubstitution()
  {
         showProperties(DVLog.RootSubstitution, "RootSubstitution");
   }


  /** This static int object breakMask is a mask of break bits, default -1 (all bits). */

    public static int breakMask = -1;

   /** This static volatile int object breakFlags stores the break bits.
   They are set by {@link #HaveABreak(int)} when a stop or break request file is found
   and cleared by {@link #resetBreakFlags(int)} and {@link #breakWaitCheckOut(String, int)}. */
    public static volatile int breakFlags = 0;

  /** This static const int object breakStopFlag contains the first bit to be checked */
  public final static int breakStopFlag = 1;
  /** This static const int object breakBreakFlag contains the second bit to be checked */
  public final static int breakBreakFlag = 2;

  public static void breakRegister(String name, int whatbits)
  {
      printlnInfo("Registered "+name+" for "+whatbits);
  }

  public static void breakWaitCheckOut(String name, int whatbits)
  {
    printlnInfo("Checked "+name+" out for "+whatbits);
    // Only the given bits are cleared. Other pending break bits stay set.
    breakFlags &= ~whatbits;
  }

  /** This main funcion prints the start arguments and some
  system properties */

  public static void main(String[] args)
    throws Exception
  {
    DVLogTestInit();
    System.out.println("Main has "+(args==null? "NULL" : args.length)+" parameters");
    if (args!=null)
    {
       int m=args.length;
       for (int i=0;i<m;i++)
       {
          System.out.println(i+">"+args[i]+"<");
       }
    }
    System.out.println("java.vm.version="+System.getProperty("java.vm.version"));
    System.out.println("user.dir="+System.getProperty("user.dir"));
  }

  public static Object getClassInstance
	( 
		int pathno, 
		String sClassName,
		String[]  dvtskpath
	)
        throws Exception
    {
		String err="";
		String srch=null; 
		Class dl=null;
		// Each prefix is tried in turn until a class loads. All failures are collected into the
		// exception message.
		for (int i=0;i<pathno && dl==null;i++)
		{
            try
            {
			   srch=dvtskpath[i]+sClassName;
			   dl = Class.forName(srch);
		    }
		    catch (Throwable t)
		    {
			    err+="{["+srch+"]"+t+"}";
		    }
		}
        if (dl==null)
            throw new Exception(err);
        // The class must have an accessible no-argument constructor.
        return dl.newInstance();
    }

  public static Object getClassInstanceSmart(String paths, String sClassName)
  throws Exception
  {
	  String[] dvtskpath = DataOrgano.stringSemiParse(paths);
	  int pathno = dvtskpath.length;
	  sClassName = DataOrgano.GetOutOfRoundBrackets(sClassName);
    return getClassInstance(pathno,sClassName,dvtskpath);
  }

 }
