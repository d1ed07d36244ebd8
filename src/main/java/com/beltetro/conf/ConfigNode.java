/*
 * Named cell that holds a UniVector of data; the one-argument constructor supplies a new
 * UniVector(16), and setData replaces it.
 */
package com.beltetro.conf;

import com.beltetro.core.StrCell;
import com.beltetro.core.UniVector;

public class ConfigNode extends StrCell {
	UniVector dv;
	public ConfigNode(String sname) {
		this(sname,new UniVector(16));
	}
	public ConfigNode(String sname, UniVector data) {
		super(sname);
		dv=data;
	}
	public void setData(UniVector data) {
		dv=data;
	}
	public UniVector getData() {
		return dv;
	}
	
}
