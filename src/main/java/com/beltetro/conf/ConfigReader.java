/*
 * Loads a sectioned key/value text file into one byte array and answers lookups by recording byte
 * offsets instead of building strings. The constructor reads the file and picks a byte layout from
 * any leading byte-order mark. A first pass counts lines to size the parallel arrays, and a second
 * pass records the range of each node name, key and value. It then builds chained hash tables: one
 * over node names and, for each node, a slice of elementHash over that node's keys. Each lookup
 * first encodes the query into the file's layout with putAndGetHash and then walks a chain with
 * equal, so the two must run in that order because they share lookupBuffer.
 */
package com.beltetro.conf;

import com.beltetro.core.DVLog;
import com.beltetro.core.UniVector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ConfigReader implements ConfigStructure {
	byte [] buffer;
	byte [] lookupBuffer = null;
	
	int size=0;
	int elementCount=0;
	int nodeCount=0;
	
	int flags;
	/**
	 * readMode 0 reads one byte per char, 1 and 2 read two bytes low-first or high-first, and 3 is
	 * set by an EF BB BF mark; firstByte skips the mark.
	 */
	int readMode=0;
	int firstByte=0;
	int writeMode;
	
	/**
	 * getChar reads from cursor up to limit, exclusive.
	 */
	int cursor=0;
	int limit=0;
	int previousCharPosition;
	
	int nodeHashSize;
	int nodeHashMask;
	int elementHashSize;
	
	int lookupLength;

	int nodeCapacity=0;
	int elementCapacity=0;

	private void initCursor(){
		cursor=firstByte;
		limit = size;
	}
	private void initCursor(int start, int end){
		cursor=start;
		limit = end;
	}

	/**
	 * Returns 0xFFFF once the cursor reaches the limit, and callers treat that as end of input.
	 * The char's start position goes to previousCharPosition, which later marks the end
	 * offset of a scanned token. Modes 1 and 2 combine two bytes, low byte first or high byte
	 * first.
	 */
	private char getChar(){
		char b=0xFFFF;
		previousCharPosition=cursor;
		if(cursor<limit){
			b=(char)buffer[cursor++];
		}
		if(cursor<limit && readMode >0){
			switch(readMode){
			case 1:
				b+=(buffer[cursor++] <<8);
				break;
			case 2:
				b<<=8;
				b+=buffer[cursor++];
				break;
			case 3:
				if(b>=0x80){
					b<<=8;
					b+=buffer[cursor++];
				}
				break;
			}
		}
		return b;
	}
	private void setNodeCapacity(int newNodeCapacity){
		if( nodeCount > nodeCapacity){
			nodeCapacity=newNodeCapacity;
			nodeNameStart		= new int[nodeCapacity];
			nodeNameEnd	= new int[nodeCapacity];
			nodeStart		= new int[nodeCapacity];
			nodeEnd		= new int[nodeCapacity];
			elementHashStart=new int[nodeCapacity];
			elementHashMask=new int[nodeCapacity];
			nodeNext=new int[nodeCapacity];
		}
	}
	/**
	 * Grows only; all element arrays are replaced together and lose their contents, so this runs
	 * before the second pass fills them.
	 */
	private void setElementCapacity(int newElementCapacity){
		if( newElementCapacity > elementCapacity){
			elementCapacity=newElementCapacity;
			elementNode			= new int[elementCapacity];
			length		= new int[elementCapacity];
			keyStart			= new int[elementCapacity];
			keyEnd	= new int[elementCapacity];
			valueStart			= new int[elementCapacity];
			valueEnd	= new int[elementCapacity];
			elementNext=new int[elementCapacity];
		}
	}
	public ConfigReader(String name, int strg){
        fileName=name;
		flags=strg;
		// The low three bits choose writeMode; bit 0x10 makes it follow the detected readMode
		// instead.
		writeMode=strg & 0x07;
		size=0;
		RandomAccessFile f = null;
		try {
			// If opening throws, size stays 0 and both passes below do nothing.
			f = new RandomAccessFile(name, "r");
			size = (int)f.length();
			buffer = new byte[size];
			size = f.read(buffer, 0, size);
		} catch (IOException e) {
			DVLog.printlnError("ConfigReader:",e);
		}finally{
			if(f != null)
				try {
					f.close();
					File file=new File(name);
					// Set only when the file was opened; otherwise lastupdate stays 0 and
					// wasUpdated reports true as soon as the file exists.
					lastupdate=file.lastModified();
				} catch (IOException e) {
				}
		}
		if( size > 1){
			int b0 = buffer[0] & 0xFF;
			int b1 = buffer[1] & 0xFF;
			if(b0 == 0xFF && b1 == 0xFE){
				readMode=1;
				firstByte=2;
			}
			if(b0 == 0xFE && b1 == 0xFF){
				readMode=2;
				firstByte=2;
			}
			if( b0 == 0xEF && b1 == 0xBB && size > 2 && (buffer[2] & 0xFF) == 0xBF){
				readMode=3;
				firstByte=3;
			}
			if( (strg & 0x10) != 0 )
				writeMode= readMode;
		}
		
		char b;
		initCursor();
		// The first pass only counts. A line opening with '[' is a node, and one opening with CR,
		// LF, '-', '/' or space is skipped. Any other line is an element, and an element before
		// any '[' adds an unnamed node.
		while( cursor < size){
			b=getChar();
			if(b=='['){
				nodeCount++;
			}else if(	b!=0x0D &&
						b!=0x0A &&
						b!='-' &&
						b!='/' &&
						b!=' '
					){
				if(nodeCount==0)
					nodeCount++;
				elementCount++;
			}
			// Skip the rest of the line; 0xFFFF stops this at end of input.
			while( b!=0x0A && b!=0xFFFF)
				b=getChar();
		}
		
		setNodeCapacity(nodeCount > 2 ? nodeCount : 2);
		setElementCapacity( elementCount > 20 ? elementCount : 20);
		
		// The counts are reset so the second pass uses them as write positions.
		nodeCount=0;elementCount=0;
		
		initCursor();
		while(cursor < size){
			b=getChar();
			if(b=='['){
				// The name runs from after '[' to before ']' or the line end; nodeEnd equals
				// nodeStart so that a node with no elements has size 0.
				nodeNameStart[nodeCount]=cursor;
				nodeStart[nodeCount]=elementCount;
				nodeEnd[nodeCount]=elementCount; //for case if empty
				while( cursor < size && (b=getChar()) != 0x0D && b!=0x0A && b!=']');
				nodeNameEnd[nodeCount++]=previousCharPosition;
			}else if(	b!=0x0D &&
					b!=0x0A &&
					b!='-' &&
					b!='/' &&
					b!=' '
				){

				// Elements before the first '[' go to node 0, whose name range is empty.
				if(nodeCount==0){
					nodeNameStart[0]=0;
					nodeNameEnd[0]=0;
					nodeEnd[0]=elementCount;
					nodeStart[0]=elementCount;
					nodeCount++;
				}
				elementNode[elementCount]=nodeCount-1;
				// The key runs from the line's first char to before '=' or the line end, spaces
				// included. For "name=val\n" at offset 0 in mode 0, the key is 0..4 and the value
				// is 5..8.
				keyStart[elementCount]=previousCharPosition;
				// At the end of input getChar gives 0xFFFF and the token ends after its last char.
				while( (b=getChar()) != 0x0D && b!=0x0A && b!='=' && b!=0xFFFF);
				keyEnd[elementCount]=previousCharPosition;
				// A line without '=' gets an empty value range, so its value reads as an empty
				// string.
				if( b!='='){
					valueStart[elementCount]=0;
					valueEnd[elementCount]=0;
				}else{
					valueStart[elementCount]=cursor;
					while( (b=getChar()) != 0x0D && b!=0x0A && b!=0xFFFF);
					valueEnd[elementCount]=previousCharPosition;
				}
				elementCount++;
				// Updated after each element so the node's range ends after its last element.
				nodeEnd[nodeCount-1]=elementCount;
			}
			while( b!=0x0A && b!=0xFFFF)
				b=getChar();
		}
		
		// Node table size is a power of two of at least 16 and not below nodeCount, so the mask acts
		// as a modulus; 40 nodes give 64 buckets and mask 63.
		nodeHashSize=16;
		while(nodeHashSize < nodeCount){
				nodeHashSize = nodeHashSize << 1;
		}
		nodeHash = new int[nodeHashSize];
		nodeHashMask=(nodeHashSize-1);
		// -1 marks an empty bucket and the end of a chain.
		for(int i=0;i<nodeHashSize;i++)
			nodeHash[i]=-1;
		elementHashSize=0;
		int i;
		// Each node gets its own power-of-two slice of elementHash, at least 16 slots, starting
		// at elementHashStart; a node with 20 elements takes 32 slots.
		for( i=0;i<nodeCount;i++){
			elementHashStart[i]=elementHashSize;
			int q=16;
			int l=nodeEnd[i]-nodeStart[i];
			while(q<l) q=q << 1;
			elementHashSize += q;
			elementHashMask[i]=(q-1);
		}

		elementHash = new int[elementHashSize];
		for(i=0;i<elementHashSize;i++)
			elementHash[i]=-1;
		
		// Nodes and elements are hashed in file order and chains grow at the tail, so a lookup
		// finds the first of any duplicate name or key.
		for( i=0;i<nodeCount;i++){
			hashNode(i);
		}

		for( i=0;i<elementCount;i++){
			hashElement(i);
		}
	}

	public String fileName;
	/**
	 * Parallel arrays indexed by element number; the elements of node n are contiguous, from
	 * nodeStart[n] to nodeEnd[n] minus one.
	 */
	int[] elementNode;
	int[] keyStart;
	int[] keyEnd;
	int[] valueStart;
	int[] valueEnd;
	int[] length;

	int[] nodeNameStart;
	int[] nodeNameEnd;
	int[] nodeStart;
	int[] nodeEnd;
	int[] nodeHash;
	int[] elementHash;
	int[] elementHashStart;
	int[] elementHashMask;
	int[] nodeNext;
	int[] elementNext;
	
	long lastupdate=0;
	
	/**
	 * True when the file exists and its modification time is later than the one recorded at load.
	 */
	@Override
	public boolean wasUpdated() {
		File file=new File(fileName);
		if(file.exists() && file.lastModified()>lastupdate) return(true);
		else return(false);
	}

	@Override
	public void setUpdateInfo(UniVector v){
		v.longValueAddKeyAndValue(fileName, lastupdate);
	}

	private void hashNode(int n){
		nodeNext[n]=-1;
		int hash=getHash(buffer,nodeNameStart[n], nodeNameEnd[n]);
		hash=hash & nodeHashMask;
		int p=nodeHash[hash];
		if( p >= 0){
			int pp=p;
			// Walk to the chain's tail; p ends on its last entry, which the new node follows.
			while(pp >= 0){
				pp=nodeNext[p];
				if(pp >= 0)
					p=pp;
			}
			nodeNext[p]=n;
		}else{
			nodeHash[hash]=n;
		}
	}

	private void hashElement(int n){
		elementNext[n]=-1;
		int hash=getHash(buffer,keyStart[n], keyEnd[n]);
		int node=elementNode[n];
		// Mask first, then add the offset, so the bucket stays inside this node's slice.
		hash=hash & elementHashMask[node];
		hash+=elementHashStart[node];
		int p=elementHash[hash];
		if( p >= 0){
			int pp=p;
			while(pp >= 0){
				pp=elementNext[p];
				if(pp >= 0)
					p=pp;
			}
			elementNext[p]=n;
		}else{
			elementHash[hash]=n;
		}
	}

	/**
	 * 31-multiplier polynomial over the signed bytes, then shifts that spread the high bits down,
	 * because only the low bits survive the mask.
	 */
	private int getHash(byte[] buf, int start, int end){
		int h = 0;
		for (int i = start; i < end; i++) {
			h = 31*h + buf[i];
		}
        h += ~(h << 9);
        h ^=  (h >>> 14);
        h +=  (h << 4);
        h ^=  (h >>> 10);
		return h;

	}
	
	/**
	 * Encodes s into lookupBuffer in the buffer's byte layout, so hashes and byte compares match
	 * the file; lookupLength holds the encoded length. Mode 0 keeps only the low byte of each
	 * char.
	 */
	private int putAndGetHash(String s){
		char c;
		int ll = s.length();
		int l=ll;
		// Room for two bytes per char in any nonzero mode; mode 3 may use fewer, and lookupLength
		// records the real count.
		if(readMode >0) ll=l << 1;
		
		// Reused across lookups and only ever grown.
		if(lookupBuffer==null || lookupBuffer.length < ll)
			lookupBuffer=new byte[ll];
		
		
		switch(readMode){
		case 0:
			for( int i=0;i<l;i++)
				lookupBuffer[i]=(byte)s.charAt(i);
			lookupLength=l;
			break;
		case 1:
			lookupLength=0;
			for( int i=0;i< l;i++){
				c=s.charAt(i);
				lookupBuffer[lookupLength++]=(byte)(c & 0xFF);
				lookupBuffer[lookupLength++]= (byte)(c >>> 8);
			}
			break;
		case 2:
			lookupLength=0;
			for( int i=0;i<l;i++){
				c=s.charAt(i);
				lookupBuffer[lookupLength++]=(byte)(c >>> 8);
				lookupBuffer[lookupLength++]=(byte)(c&0xFF);
			}
			break;
		case 3:
			lookupLength=0;
			for( int i=0;i<l;i++){
				c=s.charAt(i);
				// As getChar reads them: one byte below 0x80, two bytes from there on.
				if(c >= 0x80)
					lookupBuffer[lookupLength++]=(byte)(c >>> 8);
				lookupBuffer[lookupLength++]=(byte)(c&0xFF);
			}
			break;
		}
		return getHash(lookupBuffer, 0, lookupLength);
	}
	private boolean equal(byte[]buf, int start, int end){
		// Compares against the bytes last written by putAndGetHash; ranges of a different length
		// never match.
		boolean same=( end - start == lookupLength);
		int j=0;
		for(int i=start; same && i<end;)
			same=(buf[i++]==lookupBuffer[j++]);
		return same;
	}

	/**
	 * Returns the first node whose name bytes match s, or -1.
	 */
	@Override
	public int globalIndexOf(String s) {
		int h=putAndGetHash(s);
		h=h & nodeHashMask;
		int found=-1;
		int p=nodeHash[h];
		while(p >= 0){
			if(equal(buffer,nodeNameStart[p], nodeNameEnd[p])){
				found=p;
				p=-1;
			}else p=nodeNext[p];
		}
		return found;
	}

	/**
	 * Returns the key's position within node n, counted from the node's first element, or -1 when
	 * n is out of range or the key is absent; for a node starting at element 7, a match at element
	 * 9 gives 2.
	 */
	@Override
	public int nodeIndexOf(int n, String s) {
		int found=-1;
		if(n >= 0 && n < nodeCount ){
			int h=putAndGetHash(s);
			h=h & elementHashMask[n];
			h+=elementHashStart[n];
			int p=elementHash[h];
			while(p >= 0){
				if(equal(buffer,keyStart[p], keyEnd[p])){
					found = p-nodeStart[n];
					p=-1;
				}else p=elementNext[p];
			}
		}
		return found;
	}

	/**
	 * An out-of-range n gives 0, the same as an empty node.
	 */
	@Override
	public int nodeSize(int n) {
		int r=0;
		if(n >= 0 && n < nodeCount ){
			r=nodeEnd[n]-nodeStart[n];
		}
		return r;
	}

	@Override
	public int globalSize() {
		return nodeCount;
	}

	/**
	 * Builds the string from the raw byte range using the platform default charset; null when n or
	 * m is out of range.
	 */
	@Override
	public String nodeGetKey(int n, int m) {
		String s=null;
		if(n >= 0 && n < nodeCount ){
			if(m>=0 && m<nodeEnd[n]-nodeStart[n]){
				int p=nodeStart[n]+m;
				s=new String(buffer, keyStart[p],keyEnd[p]-keyStart[p]);
			}
		}
		return s;
	}

	@Override
	public String nodeGetValue(int n, int m) {
		String s=null;
		if(n >= 0 && n < nodeCount ){
			if(m>=0 && m<nodeEnd[n]-nodeStart[n]){
				int p=nodeStart[n]+m;
				s=new String(buffer, valueStart[p],valueEnd[p]-valueStart[p]);
			}
		}
		return s;
	}

	/**
	 * Looks the key up first; a missing key gives m = -1, which the range check turns into null.
	 */
	@Override
	public String nodeGetValue(int n, String skey) {
		int m=nodeIndexOf(n, skey);
		String s=null;
		if(n >= 0 && n < nodeCount ){
			if(m>=0 && m<nodeEnd[n]-nodeStart[n]){
				int p=nodeStart[n]+m;
				s=new String(buffer, valueStart[p],valueEnd[p]-valueStart[p]);
			}
		}
		return s;
	}

	/**
	 * The unnamed node 0 gives an empty string.
	 */
	@Override
	public String globalGetName(int n) {
		String s=null;
		if(n >= 0 && n < nodeCount ){
			int i=nodeNameStart[n];
			s=new String(buffer,i, nodeNameEnd[n]-i);
		}
		return s;
	}
}
