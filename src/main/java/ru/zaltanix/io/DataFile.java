/*
 * Wraps one file as a sequence of big-endian ints and length-prefixed UTF strings, as written by
 * DataOutputStream, and builds counted maps and arrays from them. The constructor opens an output
 * stream, an input stream or both. Reads that take an offset first move the input file channel.
 * This works because DataInputStream keeps no buffer of its own between the caller and the file.
 * Maps are stored as a count followed by key-value pairs, and nested maps as a count followed by
 * an int key and an inner map.
 */
package ru.zaltanix.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DataFile {
	/**
	 * Key that readAllStrings adds, mapped to the end-of-data offset.
	 */
	public static String eofKey = "__EOF__";
	
	protected FileOutputStream ostream_; 
	protected DataOutputStream dostream_; 
	protected FileInputStream istream_; 
	protected DataInputStream distream_; 

	public DataFile(String fileName, IFilePathResolver fileResolver, boolean readonly) throws FileNotFoundException {
		this(fileName, fileResolver, readonly, false);
	}
	
	public DataFile(String fileName, IFilePathResolver fileResolver,
			boolean readonly, boolean append) throws FileNotFoundException 
	{ 
		// Write mode truncates the file unless append is set; read-only or append mode also opens
		// a reader on the same path.
		if (!readonly) { 
			ostream_ = new FileOutputStream(fileResolver.filePath(fileName), append);
			dostream_ = new DataOutputStream(ostream_); 
		} 
		if (readonly || append) { 
			istream_ = new FileInputStream(fileResolver.filePath(fileName));
			distream_ = new DataInputStream(istream_); 
		} 
	} 
	
	/**
	 * Nulling the streams makes a second close do nothing.
	 */
	public void close() throws IOException { 
		if (ostream_ != null) { 
			dostream_.close(); 
			ostream_.close(); 
			ostream_ = null; 
			dostream_ = null; 
		} 
		if (istream_ != null) { 
			distream_.close(); 
			istream_.close(); 
			istream_ = null; 
			distream_ = null; 
		} 
	} 

	/**
	 * Offset of the next byte to be written, cut to int, so offsets beyond Integer.MAX_VALUE wrap.
	 */
	public int wPosition() throws IOException {
		return (int) ostream_.getChannel().position();
	} 

	public int rPosition() throws IOException {
		return (int) istream_.getChannel().position();
	} 

	public boolean dataAvailable() throws IOException {
		return istream_.available() > 0;
	}

	/**
	 * pos must be the start of a record written by writeString, because readUTF first reads a
	 * two-byte length.
	 */
	public String readString(int pos) throws IOException { 
		istream_.getChannel().position(pos); 
		return distream_.readUTF(); 
	} 

	public void writeString(String s) throws IOException { 
		dostream_.writeUTF(s); 
	} 

	public String readString() throws IOException { 
		return distream_.readUTF(); 
	} 

	public int readInt() throws IOException { 
		return distream_.readInt(); 
	} 
	
	public int readInt(int offset) throws IOException {
	    istream_.getChannel().position(offset);
		return distream_.readInt();
	}

	public void writeInt(int i) throws IOException { 
		dostream_.writeInt(i); 
	} 

	public Map<Integer, Map<String, Integer>> readMapMap() throws IOException { 
		Map<Integer, Map<String, Integer>> result = new HashMap<Integer, Map<String, Integer>>(); 
		// Layout is a count, then for each item an int key followed by an inner map in the form
		// readMap expects.
		for (int i = readInt(), m = 0; m < i; m++) { 
			int n = readInt(); 
			Map<String, Integer> v = readMap(); 
			result.put(n, v); 
		} 
		return result; 
	} 

	public Map<String, Integer> readMap() throws IOException { 
		Map<String, Integer> result = new HashMap<String, Integer>(); 
		for (int i = readInt(), n = 0; n < i; n++) { 
			String k = readString(); 
			int v = readInt(); 
			result.put(k, v); 
		} 
		return result; 
	} 
	
	public Map<Integer, Integer> readIntMap() throws IOException {
	    Map<Integer, Integer> result = new HashMap<Integer, Integer>();
	    for (int i = readInt(), n = 0; n < i; n++) {
	        int k = readInt();
	        int v = readInt();
	        result.put(k, v);
	    }
	    return result;
	}
	
	public void writeMapMap(Map<Integer, Map<String, Integer>> data) throws IOException { 
		writeInt(data.size()); 
		for (Map.Entry<Integer, Map<String, Integer>> it : data.entrySet()) { 
			writeInt(it.getKey()); 
			writeMap(it.getValue()); 
		} 
	} 

	public void writeMap(Map<String, Integer> data) throws IOException {
		writeInt(data.size());
		for (Map.Entry<String, Integer> it : data.entrySet()) {
			writeString(it.getKey());
			writeInt(it.getValue());
		}
	}
	
	public void writeIntMap(Map<Integer, Integer> data) throws IOException {
	    writeInt(data.size());
	    for (Map.Entry<Integer, Integer> it : data.entrySet()) {
	        writeInt(it.getKey());
	        writeInt(it.getValue());
	    }
	}

	/**
	 * Written as a count followed by the values, the layout readIntArray reads back.
	 */
	public void writeIntArray(Vector<Integer> data) throws IOException { 
		writeInt(data.size()); 
		for (Integer it : data) { 
			writeInt(it); 
		} 
	} 

	public Vector<Integer> readIntArray(int offset) throws IOException { 
		istream_.getChannel().position(offset); 
		int count = readInt();
		Vector<Integer> result = new Vector<Integer>(count); 
		for (int i = 0; i < count; i++) { 
			result.add(readInt()); 
		} 
		return result; 
	} 

	/**
	 * Scans the whole file from offset 0 and maps each string to its start offset; if a text
	 * occurs twice, the later offset wins.
	 */
	public Map<String, Integer> readAllStrings() throws IOException {
		istream_.getChannel().position(0);
		Map<String, Integer> result = new HashMap<String, Integer>();
		while (istream_.available() > 0) {
			int position = rPosition();
			String str = distream_.readUTF();
			result.put(str, position);
		}
		// The final position equals the file size and is stored under eofKey.
		result.put(eofKey, rPosition());
		return result;
	} 
}
