/*
 * Wraps a UniVector as a tree node whose children are the vector's elements, which a UniFilter may
 * thin out. With a filter, notifyOfChanges builds two maps: dir from element index to visible
 * position, and rev back again. Each tree call goes through these maps; without a filter, indexes
 * pass straight through. insert and remove change the vector and then rebuild the maps.
 */
package com.beltetro.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class VDVector implements MutableTreeNode{ //UniVector + attributes + UsersFilter. allows insertion and deletion index remapping
    String name;
    public UniVector base;
    MutableTreeNode parent;

    UniFilter uf=null;
    
    int dirno=0;
    int revno = 0;
    int groupno=0;
    /**
     * dir holds one entry per element (-1 when rejected) and rev one entry per accepted element.
     * Both arrays have spare room, and only their first dirno or revno entries are valid.
     */
    int[] dir=null;
    int[] rev=null;

    public transient VDVector externalNxt;
    public transient int externalno;
    public transient int exth;
    public transient int internalno;
    public transient int options;

    public VDVector(UniVector base, String name, MutableTreeNode parent)
    {
      this(base,name,parent,0,0);
    }

    public VDVector(UniVector base, String name, MutableTreeNode parent, int extno, int intno){
      this.base = base;
      this.name = name;
      this.parent = parent;   
      setExternalNo(extno);
      setInternalNo(intno);
    }
    
    /**
     * A vector is hidden when it has no base, when isNotEmpty is set and the base is empty, or
     * when the masked external number is zero. For example, with and-mask 2, or 0 and xor 0,
     * external number 3 gives 2 and is shown, while 1 gives 0 and is hidden.
     */
    public boolean isAcceptable(boolean isNotEmpty,int extnoAndMask, int extnoOrMask, int extnoXorMask){
       if (base==null || (isNotEmpty && base.size()<=0) || (((externalno&extnoAndMask)|extnoOrMask)^extnoXorMask)==0) return false;
       return true;
        }

    static public int calculateHashCode(int h){
      h+=(h<<9)^-1;
      h^=h>>>14;
      h+=h<<4;
      h^=h>>>10;
      return h;
      }

    public int getGroupNo(){ return groupno; }
    public void setGroupNo(int groupno){ this.groupno = groupno; }
    
    public int getExternalNo(){ return externalno; }
    public int getInternalNo(){ return internalno; }
    public void setInternalNo(int internalno){ this.internalno=internalno; }
    public void setExternalNo(int externalno){ 
        this.externalno = externalno; 
        // exth caches the mixed hash of the external number, so it is worked out again only when
        // the number changes.
        this.exth=calculateHashCode(externalno);
    }
    
    public void setExternalNxt(VDVector nxt){
        this.externalNxt=nxt;
    }
    
    /**
     * Follows the externalNxt chain recursively to the first vector with that external number, or
     * null.
     */
    public VDVector getExternalVDVector(int extno){
      if (extno==externalno) return this;
       else
         return externalNxt==null ? null : externalNxt.getExternalVDVector(extno);
    }

    public void setUniFilter(UniFilter handler){
          uf=handler; 
          notifyOfChanges(base);        
          }
          
    public void notifyOfChanges(UniVector base){ //rebuilds the index maps; call it after changes in the vector
          this.base = base;
          // Without a filter no maps are built, since every index method then passes indexes
          // through unchanged.
          if (uf==null || base==null) return;
          
          dirno = base.size();
          // The arrays are reallocated, with 256 spare entries, only when they are too short.
          if (dir==null || dir.length < dirno) dir=new int[dirno+256];
          if (rev==null || rev.length < dirno) rev=new int[dirno+256];
          int i;
          revno=0;
  
          for(i=0;i<dirno;i++){
              Object o = base.get(i);
            // For example, elements a, b and c with b rejected give dir 0, -1, 1 and rev 0, 2,
            // with revno 2. Each accepted tree node also gets this vector as its parent.
            if (uf.isAccepted(o)){
                dir[i]=revno;
                rev[revno++]=i;
                if (o instanceof MutableTreeNode) ((MutableTreeNode)o).setParent(this);
              }
              else  
                dir[i]=-1;
              }
          return;
       }
       
    public void setName(String name){ this.name=name; }
    public String toString(){ return name; }
    public int getDirectIndex(int index){
        if (base==null || index<0) return -1;            
        return uf==null ? index : (index>=dirno ? -1 : dir[index]);
    }
    public int getReverseIndex(int index){
        if (base==null || index<0) return -1;            
        return uf==null ? index : (index>=revno ? -1 : rev[index]);
    }
    public void insert(MutableTreeNode child, int index){
        if (child==null || index<0) return;
        if (uf==null || uf.isAccepted(child)){
          // A child the filter rejects is dropped without notice. The visible index becomes an
          // element index, and one past the last visible child maps to -1 and appends. With rev 0,
          // 2, index 1 inserts before c, and index 2 appends.
          index=getReverseIndex(index);
          if (index >= 0 && index <= base.size()) base.add(index,child); else base.add(child);
          child.setParent(this);
          notifyOfChanges(base); 
        }
    }
    /**
     * Turns the visible index into an element index, clears that element's parent, removes it and
     * rebuilds the maps.
     */
    public void remove(int index){
      index=getReverseIndex(index);
      if (index<0) return;
      Object o=base.get(index);
      if (o!=null && (o instanceof MutableTreeNode)){
        MutableTreeNode mtn=(MutableTreeNode)o;
        mtn.setParent(null);
      }
      base.remove(index);
      notifyOfChanges(base);
    }
  
    public void remove(MutableTreeNode node){
        int index = getIndex(node);
        if (index >= 0) remove(index);
    }
    public void setUserObject(Object object){
      if (object!=null && object instanceof String)
      { name=object.toString(); }  
    }
    public void removeFromParent(){ parent=null; }
    public void setParent(MutableTreeNode newParent){ this.parent=newParent; }
    public TreeNode getChildAt(int childIndex){
        childIndex=getReverseIndex(childIndex);
        return (childIndex<0) ? null : (TreeNode)base.get(childIndex);
    }
    public int getChildCount(){ 
        return base==null ? 0 : (uf==null ? base.size() : revno); }
    public TreeNode getParent(){ return parent; }
    public int getIndex(TreeNode node){
       int index=base.indexOf(node);
       return getDirectIndex(index);
    }
    public boolean getAllowsChildren(){ return true; }
    public boolean isLeaf(){ return false; }
    public Enumeration children(){
      return new Enumeration<MutableTreeNode>(){
        // The count is fixed when the enumeration is created, and each step maps its position
        // through getReverseIndex.
        int encount=-1,totcount;
        {
          totcount=getChildCount();
        }

        public boolean hasMoreElements(){
          if (encount+1<totcount) return true;
          return false;
        }
        public MutableTreeNode nextElement(){
          synchronized (base){
          if (++encount >= totcount) throw new NoSuchElementException("VDVector Enumeration");
          int index=getReverseIndex(encount);
          return index<0 ? null : (MutableTreeNode)base.get(index);
        }
        }
      }
      ;
    }
    
}
