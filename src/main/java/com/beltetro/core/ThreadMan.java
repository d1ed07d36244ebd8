package com.beltetro.core;

public class ThreadMan{
  public VThread getNewVThread(String name){ return new VThread(name); } 
  public int pickSlice(VThread dsp){ return 0; } //return interval time for the next slice

  /**
   * Keeps one worker thread alive, restarting it after each break until bit 1 of the break flags
   * is set; bit 1 of strg exits the JVM afterwards.
   */
  public void dvlooper(int strg, int haltTime, String name){
    
    VThread dsp = null;  
    boolean running = true;
    final String workerName = name; // each new worker gets the caller's name
    try{  
      while (running){
        
        if (dsp == null){
          dsp = getNewVThread(workerName);
          dsp.start();
          // The registered name is the one passed to breakWaitCheckOut later, so both must use
          // this same string.
          name = new StringBuilder(dsp.getName()).append("~").append(dsp.getClass().getName()).append("~").append(dsp.getId()).toString(); // thread name, class and id are coded in the registered name
          DVLog.breakRegister(name,DVLog.breakBreakFlag);
        }
        
        int slice = haltTime;
        if (dsp.isFree()) slice=pickSlice(dsp);
        // A picked slice is used only when it lies strictly between 0 and haltTime; otherwise the
        // loop waits haltTime.
        running = DVLog.HaveABreak((slice<haltTime && slice>0 ? slice : haltTime));             
        if (!running)
        {
          boolean stopRequested = (DVLog.getBreakFlags() & DVLog.breakStopFlag) != 0;
          // A busy worker is stopped on every break; an idle one is kept unless the stop flag is
          // set.
          if (!dsp.isFree() || stopRequested){
            try{
              try{
                dsp.interrupt();
                dsp.join(10000);
              }
              catch(Throwable ie){ 
                 DVLog.printlnError("Interruption:",ie);
              }
              DVLog.breakWaitCheckOut(name,DVLog.breakBreakFlag);
              dsp = null;
            }  
            catch(Throwable ie){ 
                 DVLog.printlnError("Interruption:",ie);
                 dsp = null;
            }  
            finally{
                 // Forces a new worker on the next pass even if interrupt, join or check-out
                 // threw.
                 dsp = null;
            }    
          }  
          else DVLog.breakWaitCheckOut(name,DVLog.breakBreakFlag); // an idle worker is kept and the break is taken back
          // Without this reset a plain break would end the loop.
          if (!stopRequested) running = true; // keep looping unless the stop flag is set
        }
      }     
    }
    catch(Throwable ex){
        DVLog.printlnError("Ended due to ",ex);
        }
        
    if (dsp != null){ // stop the worker thread if it is still there
      try{
          dsp.interrupt();
          dsp.join(1000);
      }
      catch(Throwable ex){ DVLog.printlnInfo("Failed to finally interrupt: "+ex); }
    }  
    
    if ((strg & 1)!=0) System.exit(1);
  }

}
