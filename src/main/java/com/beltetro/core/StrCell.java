/*
 * Wraps one mutable string as a sortable, filterable item whose identity is that string. hashCode,
 * equals and compareTo all use name, and equals and compareTo also accept a bare String, so a cell
 * matches its own text.
 */
package com.beltetro.core;

import java.io.Serializable;

public class StrCell implements Serializable,Cloneable,UniSortedFilteredItem{
    public StrCell(String sname){name=sname;}
    public int hashCode(){ return name.hashCode(); }
    public String name;
    public String getName(){ return name; }
    /**
     * Any argument that is neither a StrCell nor a String compares as 0, that is, equal to every
     * cell.
     */
    public int compareTo(Object o){
        if(o instanceof StrCell)
            return name.compareTo(((StrCell)o).getName());
        if(o instanceof String)
            return name.compareTo((String)o);
        return 0;
    }
    public void setName(String name){ this.name=name; }
    public boolean equals(Object o)
    {
        if (o instanceof StrCell){
            StrCell co=(StrCell)o;
            return name.equals(co.getName()) ;
        }
        else if (o instanceof String){
            String co=(String)o;
            return name.equals(co);
        }
        else return false;
    }
    public String toString(){return name;}
    public Object clone(){
        try{
            return super.clone();
        }
        catch(CloneNotSupportedException e){
            throw new InternalError(e.toString());
        }
    }

    ///// Implementation of interface UniSortedFilteredItem //////
    boolean filtered = true;
    /**
     * The place stays -1 until setFilteredPlace gives one, and a new cell starts out filtered.
     */
    int filteredPlace = -1;

    public boolean isFiltered(){
         return filtered;
        }
    public void setFiltered(boolean filtered){
         this.filtered = filtered;
        }
    public int getFilteredPlace(){
         return filteredPlace;
        }
    public void setFilteredPlace(int place){
         filteredPlace = place;
        }
}
