/*
 * Read access to sectioned configuration: nodes by global index, elements by position within a
 * node, plus tracking of file updates.
 */
package com.beltetro.conf;

import com.beltetro.core.UniVector;

public interface ConfigStructure {

	int globalIndexOf(String s);
	int nodeIndexOf(int n, String s);
	int globalSize();
	int nodeSize(int n);
	String nodeGetKey(int n, int m);
	String nodeGetValue(int n, int m);
	String nodeGetValue(int n, String s);
	
	String globalGetName(int n);
	boolean wasUpdated();
	void setUpdateInfo(UniVector v);

}
