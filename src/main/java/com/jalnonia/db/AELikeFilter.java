/*
 * Text-match filter over several columns, each with its own match kind and search string. The
 * constructor and both updateFilter methods normalize a value the same way: trim it, treat a blank
 * as no condition, and lowercase it unless the kind has CASE_SENSITIVE set. Raw values are kept in
 * origs so that a kind change can normalize them again. setParentContainer resolves column names
 * to indexes and must run before passesFilter, and each effective change asks the parent to
 * refilter.
 */
package com.jalnonia.db;

import com.vaadin.data.Item;

import java.io.Serializable;

/**
* a simple filter, allow filtering by like
*/

public class AELikeFilter implements AEExtendedFilter, Serializable {
	private static final long serialVersionUID = -6128115246934438387L;
	int colAmount;
	AETableContainer parent;
	/** like search middle */
	public static final int KIND_MIDDLE = 0;
	/** like search left */
	public static final int KIND_LEFT = 1;
	/** like search right */
	public static final int KIND_RIGHT = 2;
	/** like search exact */
	public static final int KIND_EXACT = 3;
	/** search is case sensitive */
	public static final int CASE_SENSITIVE = 4;
	int[] kind;
	int[] colNo;
	String[] column;
	String[] vals;
	String[] origs;

	/** full constructor */
	public AELikeFilter(String[] columns, int[] kinds, String[] values) {
		colAmount = columns==null?0:columns.length;
		int kindAmount = kinds==null?0:kinds.length;
		kind=new int[colAmount];
		// The columns array sets the count. Kinds missing at the end default to KIND_MIDDLE, and
		// values missing at the end become null.
		for (int i=0;i<colAmount;i++) kind[i] = i<kindAmount?kinds[i]:KIND_MIDDLE;
		column = columns==null?(new String[0]):columns;
		colNo=new int[colAmount];
		vals=new String[colAmount];
		origs=new String[colAmount];
		int valAmount=values==null?0:values.length;
		for (int i=0;i<colAmount;i++){
			String s=i<valAmount?values[i]:null;
			origs[i]=s;
			if (s!=null){
				s=s.trim();
				if(s.length()==0) s=null;
				else if ((kind[i] & CASE_SENSITIVE)==0) s=s.toLowerCase();
			}
			vals[i]=s;
		}
	}

	private void fireChange(){
		if (parent!=null) parent.refilter_resorter();
	}

	private boolean updateFilterInternal(String[] values){
		int valAmount=values==null?0:values.length;
		boolean anyChange=false;
		for (int i=0;i<colAmount;i++){
			String s=i<valAmount?values[i]:null;
			origs[i]=s;
			if (s!=null){
				s=s.trim();
				if(s.length()==0) s=null;
				else if ((kind[i] & CASE_SENSITIVE)==0) s=s.toLowerCase();
			}
			// A change is detected by identity and by equals, so null to null and equal strings
			// both count as unchanged.
			if (s!=vals[i] && !(s!=null && vals[i]!=null && s.equals(vals[i]))){
				vals[i]=s;
				anyChange=true;
			}
		}
		return anyChange;
	}

	/** change all the values */
	public void updateFilter(String[] values) {
		if (updateFilterInternal(values)) fireChange();
	}
	
	/** change one values */
	public void updateFilter(int columnNo,String value) {
		if (columnNo<0 || columnNo>=colAmount) return;
		origs[columnNo]=value;
		if (value!=null){
			value=value.trim();
			if(value.length()==0) value=null;
			else if ((kind[columnNo] & CASE_SENSITIVE)==0) value=value.toLowerCase();
		}
		if(vals[columnNo]==value) return;
		if (!(vals[columnNo]!=null && value!=null && value.equals(vals[columnNo]))){
			vals[columnNo]=value;
			fireChange();
		}
	}
	
	/** change type (the string will be modify too)*/
	public void updateFilterByType(int columnNo,int type) {
		if (columnNo<0 || columnNo>=colAmount) return;
		if (type==kind[columnNo]) return;
		kind[columnNo]=type;
		// The stored raw values are renormalized under the new kind; for example, adding
		// CASE_SENSITIVE turns " Ab " into "Ab" instead of "ab". The refilter fires even when no
		// normalized value changed.
		updateFilterInternal(origs);
		fireChange();
	}

	@Override
	public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
		AERawItem cp = (AERawItem)item;
		for (int i=0;i<colAmount;i++){
			String vl=vals[i];
			// A null search value sets no condition on that column.
			if(vl==null) continue;
			Object o=cp.getColumnValue(colNo[i]);
			// A null cell fails any column that has a search value.
			if (o==null) return false;
			String s=o.toString().trim();
			int cpKind=kind[i];
			if ((cpKind & CASE_SENSITIVE)==0) s=s.toLowerCase();
			// The low two bits choose the match kind and bit value 4 the case mode. Kind 5 is
			// KIND_LEFT | CASE_SENSITIVE, so 5 & 3 = 1 selects startsWith, and the cell text keeps
			// its case.
			switch(cpKind & 3){
			case KIND_LEFT:
				if (!s.startsWith(vl)) return false;
				break;
			case KIND_RIGHT:
				if (!s.endsWith(vl)) return false;
				break;
			case KIND_EXACT:
				if (!s.equals(vl)) return false;
				break;
			default: // KIND_MIDDLE:
				if (s.indexOf(vl)<0) return false;
			}
		}
		return true;
	}

	public boolean appliesToProperty(Object propertyId) { return true; }

	public void onCloseEvent() { parent = null; }

	public void setParentContainer(AETableContainer pcontainer) {
		parent=pcontainer;
		for (int i=0;i<colAmount;i++){
			int n = pcontainer.getColumnIndex(column[i]);
			// An unknown column name throws when the filter is attached, not later during
			// filtering.
			if (n<0) throw new RuntimeException("Invalid column name in filter: "+column[i]);
			colNo[i]=n;
		}
	}

}
