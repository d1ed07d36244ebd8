package com.beltetro.conf;

import java.io.IOException;

/**
 * Writable ConfigStructure that adds nodes and key/value elements, clears nodes and saves.
 */
public interface ConfigRWStruc extends ConfigStructure {
	//format support:
	//[nodename1]
	// param param2 <err >dqdu3
	// e_q / = qq = jsujjjj
	// param4 = param6 <err>dqdq
	
	//[nodename2]
	//param 7

	int addNode(String sname);
	int addElement(int i1, String key, String value);

	int save(String sname) throws IOException;

	void clearNode(String name);
	void clearNode(int index);

}
