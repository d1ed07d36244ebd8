/*
 * A thread that counts as free while its options string is null; setOptions stores new options and
 * wakes one thread waiting on lock.
 */
package com.beltetro.core;

public class VThread extends Thread{
  public volatile Object lock=new Object();
  public volatile String options=null;
  public static int VThreadCounter=0;
  /**
   * A null or blank name becomes VThread followed by a running counter.
   */
  public VThread(String name){
        super(null, null, (name==null || name.trim().length()==0) ? 
          new StringBuilder("VThread").append(VThreadCounter++).toString() : name.trim());
       }
  public boolean isFree(){
        return options==null;
    }
  public void setOptions(String options){
        this.options = options;
        // Wakes a thread waiting on lock after new options are set.
        synchronized(lock){  lock.notify(); }
        }

}
