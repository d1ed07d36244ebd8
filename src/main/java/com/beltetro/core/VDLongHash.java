/*
 * Builds a chained hash table over the children of tree nodes, so a child can be found by its long
 * id. init sizes and clears the table, addSiblings files each node's LongHashObject children, and
 * findLongHashObject looks one up. init must run before either of the other two.
 */
package com.beltetro.core;

import javax.swing.tree.MutableTreeNode;

public class VDLongHash { //hash of sibling cells, attached to VDShell and keyed by the cells' long hash numbers
    LongHashObject[] hashBuffer=null;
    int hashMask=0;
    public void init(int amnt){
        // The table size is a power of two, at least 128 and not below amnt; for example, 300
        // gives 512 and mask 511. An older buffer that is large enough is reused.
        int hashn=128;
        while (hashn < amnt) hashn <<= 1;
        if (hashBuffer==null || hashBuffer.length < hashn) hashBuffer=new LongHashObject[hashn];
        hashMask = hashn-1;
        for(int i=0; i < hashn; i++) hashBuffer[i]=null;
        }
    public void addSiblings(MutableTreeNode node){
        int n = node.getChildCount();
        l1:for (int i=0; i<n; i++){
            Object o = node.getChildAt(i);
            if (o!=null && o instanceof LongHashObject){
              LongHashObject lho = (LongHashObject)o;
              // For a VDSimpleCell, initLongHashCode also clears the cell's own chain link, so
              // chains rebuilt after init keep no old links. A child whose bucket is taken goes to
              // that chain's tail.
              int k=lho.initLongHashCode()&hashMask;
              LongHashObject lha=hashBuffer[k];
              if (lha!=null){
                while(true){
                  LongHashObject lhe=lha.getLongHashNxt();
                  if (lhe==null){
                    lha.setLongHashNxt(lho);
                    break;
                  }
                  lha=lhe;
                }
                continue l1;
              } 
              hashBuffer[k]=lho;
            }
          }
        }
    public Object findLongHashObject(long id){
        int h = VDSimpleCell.calculateHashCode(id)&hashMask;
        LongHashObject lho = hashBuffer[h];
        return lho==null ? null : lho.getLongHashObject(id);    
      }
}
