/*
 * A leaf tree cell that is identified in two ways: by name for equals and hashCode, and by a long
 * id for VDLongHash. The long id is built from its vector's group number and its own external
 * number. getLongHashCode records that id, setLongHashNxt and getLongHashObject chain together
 * cells that share a bucket, and compareTo orders cells by external number.
 */
package com.beltetro.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Leaf cell; equality and hashing use searchName, which is set only by setName (setUserObject
 * goes through it), so setName must run before hashing.
 */
public class VDSimpleCell implements MutableTreeNode, Comparable, DVCellInfo, LongHashObject{

   public transient int externalno,internalno;
   public transient long hashnumber;
   public transient LongHashObject externalNxt=null;
   public transient MutableTreeNode parent=null;

   public String name;
   /**
    * This flag is read only when setName or equals runs, so changing it later leaves searchName in
    * its old case.
    */
   public boolean ObjectNameIsCaseInsensitive=true;
   public String searchName;

   public int hashCode(){ return searchName.hashCode(); }
   public boolean equals(Object o)
   {
     if (o instanceof VDSimpleCell){
       VDSimpleCell co=(VDSimpleCell)o;
       return searchName.equals(co.searchName) ;
     }
     else if (o instanceof String){
       String co=(String)o;
       // When the cell is case-insensitive, a String argument is upper-cased first, so the cell
       // "Ab" equals "aB".
       return searchName.equals(ObjectNameIsCaseInsensitive ? co.toUpperCase() : co);
     }
     else return false;
   }

   /**
    * Clears the chain link before returning the hash, so the cell can be filed again into a
    * freshly cleared table.
    */
   public int initLongHashCode(){
       externalNxt=null;
       return getLongHashCode();
   }
   public int getLongHashCode(){
      // The group stays 0 unless the parent is a VDVector; for example, group 2 and external
      // number 5 give hashnumber 0x200000005.
      int groupno=0;
      if (parent!=null && parent instanceof VDVector){
          VDVector v = (VDVector)parent;
          groupno=v.getGroupNo();
      }     
      // Also stores hashnumber, which getLongHashObject matches later; the group number goes to
      // the high 32 bits.
      return VDSimpleCell.calculateHashCode(hashnumber=((long)groupno<<32)|externalno);
   }

   public int getInternalNo(){ return internalno; }
   public int getExternalNo(){ return externalno; }
   public void setExternalNo(int externalno){ this.externalno = externalno; }

   public void setName(String name){
      this.name = name;
      searchName = ObjectNameIsCaseInsensitive ? name.toUpperCase() : name;
   }

   /**
    * Orders by external number alone, whatever the name; any argument that is not a cell compares
    * as 0.
    */
   public int compareTo(Object o){
        if (o instanceof VDSimpleCell){
          int eno = ((VDSimpleCell)o).getExternalNo();                                                                  
          return eno==externalno? 0 : (externalno>eno ? 1 : -1);
        }
       return 0;
    }
    
   public void setInternalNo(int intNo){ this.internalno=intNo; }

    /**
     * Folds the long by XORing its two halves (0x200000005 gives 7), then mixes the bits with
     * shifts and adds; VDLongHash masks the result down to a bucket.
     */
    static public int calculateHashCode(long l) {
        int h = (int)(l^(l>>>32));
        h+=(h<<9)^-1;
        h^=h>>>14;
        h+=h<<4;
        h^=h>>>10;
        return h;
    }
    public void setLongHashNxt(LongHashObject nxt){
        externalNxt=nxt;
    }
    public LongHashObject getLongHashNxt(){
        return externalNxt;
    }

    /**
     * Walks the bucket chain recursively and returns the first cell whose stored hashnumber equals
     * longid, or null at the end of the chain.
     */
    public LongHashObject getLongHashObject(long longid){
        if (hashnumber==longid) return this;
            else
              return externalNxt == null ? null : externalNxt.getLongHashObject(longid);
            }
            
   public String  toString(){ return name; } //for the sake of JTree
    
   public void insert(MutableTreeNode child, int index){}
   public void remove(int index){}  
   public void remove(MutableTreeNode node){}
   
   public void setUserObject(Object object){
      if (object!=null && object instanceof String)
      { setName(object.toString()); }  
   }

   public void removeFromParent(){ parent=null; }
   public void setParent(MutableTreeNode newParent)
   {
     if (newParent==null) parent=null;
     else parent=newParent;
   } 
   public TreeNode getChildAt(int childIndex){ return null; }
   public int getChildCount(){ return 0; }
   public TreeNode getParent(){ return parent; }
   public int getIndex(TreeNode node){ return -1; } 
   public boolean getAllowsChildren(){ return false; } 
   public boolean isLeaf(){ return true; }
      
   /**
    * One shared enumeration serves every leaf, since a leaf never has children.
    */
   public static final Enumeration<TreeNode> EMPTY_ENUMERATION=new Enumeration<TreeNode>(){
     public boolean hasMoreElements(){ return false; }
     public TreeNode nextElement(){ throw new NoSuchElementException("No more elements"); }
   };
   public Enumeration children()
   {
     return EMPTY_ENUMERATION;
   }

    //DVCellInfo attributes
    public String getCellComment()
    {
        return null;
    }

    public int getCellIconNo(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        return 0;
    }
  
}
