/*
 * Keeps a pool of unique-key entries, each built from the values a row holds at the configured
 * column positions, together with that row. add refuses a row whose key entry the pool already
 * matches. The get overloads look an entry up from raw key values, from a ready sample or from a
 * row.
 */
package com.jalnonia.db;

import com.beltetro.core.UniVector;

import java.io.Serializable;

public class AEUniqueIndexPool implements Serializable {

	private static final long serialVersionUID = -7718552345149928172L;
	private UniVector pool=new UniVector();
	private int cols[];
	private int dim;
	
	public AEUniqueIndexPool(int cols[]){
		this.cols=cols;
		dim=cols.length;
	}
	
	public void clear(){
		pool.clear();
	}
	
	public int size(){
		return pool.size();
	}
	
	public AEUniqueIndexItem get(Object dat[]){
		// A key of the wrong length returns null without searching.
		if((dat==null)||(dat.length!=dim)) return null;
		AEUniqueIndexItem a=new AEUniqueIndexItem(dat,null);
		int n=pool.indexOf(a);		
		if(n<0) return null;
		return (AEUniqueIndexItem)pool.get(n);
	}
	
	public AEUniqueIndexItem get(AEUniqueIndexItem sample){
		int n=pool.indexOf(sample);		
		if(n<0) return null;
		return (AEUniqueIndexItem)pool.get(n);
	}
	
	public AEUniqueIndexItem get(AERawItem item){
		Object dat[]=new Object[dim];
		for(int i=0;i<dim;i++){
			dat[i]=item.getColumnValue(cols[i]);
		}		
		AEUniqueIndexItem sample=new AEUniqueIndexItem(dat,item);
		int n=pool.indexOf(sample);
		if(n<0) return null;
		return (AEUniqueIndexItem)pool.get(n);
	}
	
	public boolean add(AERawItem item){
		Object dat[]=new Object[dim];
		for(int i=0;i<dim;i++){
			dat[i]=item.getColumnValue(cols[i]);
		}		
		AEUniqueIndexItem a=new AEUniqueIndexItem(dat,item);
		int n=pool.indexOf(a);
		// A duplicate leaves the pool unchanged and returns false.
		if(n>=0) return false;
		pool.add(a);
		return true;
	}
	
	public String getItemUniqueInfo(AERawItem item){
		Object dat[]=new Object[dim];
		for(int i=0;i<dim;i++){
			dat[i]=item.getColumnValue(cols[i]);
		}		
		// Builds the entry without touching the pool.
		AEUniqueIndexItem a=new AEUniqueIndexItem(dat,item);
		return a.toString();		
	}

}
