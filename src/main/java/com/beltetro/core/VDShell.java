/*
 * Holds a growable, ordered array of VDVector columns and shows only the accepted ones as its tree
 * children. Each visible index used by getChildAt, insert, remove, getIndex and children is turned
 * into an array slot by counting accepted vectors. A vector is accepted through the three shell
 * masks, and when bit 0 of strg is set, empty vectors are hidden too. The shell also builds a
 * sibling hash over the children of the visible vectors, so cells can be found by their long id.
 */
package com.beltetro.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class VDShell implements MutableTreeNode{ //dynamic double index column remapper for cell domain

    String name;
    MutableTreeNode parent;
    /**
     * When this is nonzero, addUniVector gives a null base a new UniVector of this size; otherwise
     * the base stays null and isAcceptable hides that vector.
     */
    int UniVectorDefaultSize;
    int capacity;
    int andFilter,orFilter,xorFilter;
    int size;
    VDVector[] vvd;
    boolean justNonVoidObjects;
    VDLongHash vdlh = new VDLongHash();

    public VDShell(String name, MutableTreeNode parent, int UniVectorDefaultSize, int initialCapacity, int andFilter,int orFilter, int xorFilter, int strg){
        this.name = name;
        this.parent = parent;
        this.UniVectorDefaultSize = UniVectorDefaultSize;
        this.capacity = initialCapacity;
        this.andFilter=andFilter;
        this.orFilter=orFilter;
        this.xorFilter=xorFilter;    
        // The array has at least 8 slots, so doubling it in insertDirect always makes it grow.
        if (capacity<8) capacity=8;
        vvd = new VDVector[capacity];
        justNonVoidObjects = (strg&1)!=0;  
        size=0;
    }

    /**
     * Appends the vector and returns its array slot, not its visible index; extno becomes the
     * external number that the masks test.
     */
    public int addUniVector(UniVector base, String name, int extno){
        if (base==null && UniVectorDefaultSize != 0)
          base = new UniVector(UniVectorDefaultSize);
        int index=size;
        VDVector vdv = new VDVector(base,name,this,extno,index);
        insertDirect(vdv,index);
        return index;
    }   
    
    public UniVector getUniVector(int index){ return vvd[index].base; }
    public VDVector getVDVector(int index){ return vvd[index]; }

    public void setFilter(int andFilter,int orFilter, int xorFilter){
    this.andFilter=andFilter;
    this.orFilter=orFilter;
    this.xorFilter=xorFilter;    
    }

    public void setName(String name){ this.name=name; }
    
    public String toString(){ return name; }    
    
    /**
     * Turns a visible index into an array slot by counting accepted vectors. If slots 0 and 2 are
     * accepted and slot 1 is not, index 1 gives slot 2; an index out of range gives -1.
     */
    public int getDirectIndex(int index)
    {
      for (int l=0;index>=0 && l<size;l++)
      {
        if (vvd[l]!=null && vvd[l].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter))
        {
          if (index==0) return l;
          index--;
        }
      } 
      return -1;
    }
    /**
     * Works the other way from getDirectIndex by counting the accepted slots below index, so slot
     * 2 in that example gives 1. A hidden or out-of-range slot gives -1.
     */
    public int getReverseIndex(int index)
    {
        if (index>=size || index<0 || vvd[index]==null || !vvd[index].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter)) return -1; 
        int rno=0;
        while(--index>=0)
        {
          if (vvd[index]!=null && vvd[index].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter)) rno++;
        }
        return rno;
    }
    
    /**
     * Sizes the hash from the total child count of the visible vectors, then adds their children.
     * Run it again after a group number changes, because each cell's long id includes its vector's
     * group.
     */
    public void initSiblingSearch(int mandFilter, int morFilter, int mxorFilter){
        int amnt=getSiblingChildCount(mandFilter,morFilter,mxorFilter);
        vdlh.init(amnt);
        for (int i=0; i<size; i++)
          if (vvd[i]!=null && vvd[i].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter))
            vdlh.addSiblings(vvd[i]);
        
    }
    /**
     * Unlike the other scans, this one passes false for the emptiness test, so empty vectors that
     * pass the masks also get the group number.
     */
    public void setGroupNo(int mandFilter, int morFilter, int mxorFilter,int groupno){
        for (int i=0; i<size; i++)
          if (vvd[i]!=null && vvd[i].isAcceptable(false,andFilter,orFilter,xorFilter))
            vvd[i].setGroupNo(groupno);
        
    }
    
    public Object findSibling(long id){
        return vdlh.findLongHashObject(id);
    }
    public int getSiblingChildCount(int mandFilter, int morFilter, int mxorFilter)
    {
      int n=0;
      for (int i=0; i<size; i++)
      if (vvd[i]!=null && vvd[i].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter))
      {
        n += vvd[i].getChildCount();
      }
      return n;
    }

    /**
     * Null, negative and non-VDVector children are ignored, and an index past size is cut back to
     * size. When the array is full it doubles, and then the later slots shift up by one.
     */
    public void insertDirect(MutableTreeNode child, int index)
    {
      if (child==null) return;
      if (index<0) return;
      if (!(child instanceof VDVector)) return;    
      VDVector vchild=(VDVector)child;
      if (index>size) index=size;
      VDVector[] tmpvvd;
      if (size==capacity)
      {
        capacity<<=1;
        tmpvvd=new VDVector[capacity];
        System.arraycopy(vvd,0,tmpvvd,0,size);
        vvd=tmpvvd;
      }
      if (index < size) for (int j=size-1; j>=index; j--) vvd[j+1]=vvd[j];
      vvd[index]=vchild;
      vchild.setParent(this);
      size++;
    }
  
    public void insert(MutableTreeNode child, int index)
    {
      // insert and remove map their visible index to an array slot; the position after the last
      // visible vector appends.
      index=(index==getChildCount()) ? size : getDirectIndex(index);
      // Any other visible index past the end maps to -1, so nothing is inserted.
      if (index>=0) insertDirect(child,index);
    }
    public void remove(int index)
    {
      index=getDirectIndex(index);
      removeDirect(index);
    }   
    public void removeDirect(int index)
    {
      // Clears the removed node's parent, shifts the later slots down to close the gap and nulls
      // the freed last slot; a slot of -1 from remove does nothing.
      if (index<0 || index>=size) return;
      Object o=vvd[index];
      if (o!=null && (o instanceof MutableTreeNode))
      {
        MutableTreeNode mtn=(MutableTreeNode)o;
        mtn.setParent(null);
      }
      size--;
      for(;index<size;index++) vvd[index]=vvd[index+1];
      vvd[size]=null;
    }
    public void remove(MutableTreeNode node)
    {
      // getIndex yields a visible index, which remove maps to its slot again.
      int index = getIndex(node);
      if (index >= 0) remove(index);
    }
    public void setUserObject(Object object)
    {
      if (object!=null && object instanceof String)
      { name=object.toString(); }  
    }
    public void removeFromParent(){ parent=null; }
    public void setParent(MutableTreeNode newParent){ this.parent=newParent; }
    public TreeNode getChildAt(int childIndex){ 
        childIndex=getDirectIndex(childIndex);
        return (childIndex<0 || childIndex>=size) ? null : vvd[childIndex]; }
    public int getChildCount()
    {
      int n=0;
      for (int i=0; i<size; i++)
      if (vvd[i]!=null && vvd[i].isAcceptable(justNonVoidObjects,andFilter,orFilter,xorFilter))
      {
        n++;
      }
      return n;
    }
    public TreeNode getParent(){ return parent; }
    public int getIndex(TreeNode node)
    {
      int index=getIndexDirect(node);
      return getReverseIndex(index);
    }
    public int getIndexDirect(TreeNode node)
    {
      for (int i=0; i<size; i++)
      if (node==vvd[i]) return i;
      return -1;
    }
    public boolean getAllowsChildren(){ return true; }
    public boolean isLeaf(){ return false; }
    public Enumeration children()
    {
      return new Enumeration<MutableTreeNode>()
      {
        // The count is fixed when the enumeration is created, so its length does not follow later
        // changes.
        int encount=-1,totcount;
        {
          totcount=getChildCount();
        }

        public boolean hasMoreElements()
        {
          if (encount+1<totcount) return true;
          return false;
        }
        public MutableTreeNode nextElement()
        {
          synchronized (vvd)
          {
          if (++encount >= totcount)
            throw new NoSuchElementException("VDShell Enumeration");
              
          int index=getDirectIndex(encount);
          return index<0 ? null : vvd[index];
        }
        }
      }
      ;
    }
}
