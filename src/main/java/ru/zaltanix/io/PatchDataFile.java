/*
 * Holds an entry patch: an inclusive index range plus two int-to-int maps. In read mode the
 * constructor loads them from the file at once. In write mode it starts with empty sorted maps for
 * callers to fill, and close serialises them in the order readData expects.
 */
package ru.zaltanix.io;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class PatchDataFile extends DataFile {
	private int _minIndex = -1;
	/**
	 * -1 and -2 form an empty range, since min exceeds max, until extendIndexRange is first
	 * called.
	 */
	private int _maxIndex = -2;
	private Map<Integer, Integer> _wildPatch;		/* oldDWORD -> newDWORD mapping */
	/**
	 * PatchApplicator seeks to each key of this map as a byte position in the bin file.
	 */
	private Map<Integer, Integer> _itemPatch;		/* index_at_bin -> newDWORD mapping */
	
	public PatchDataFile(String name, IFilePathResolver pathResolver, boolean readMode) throws Exception {
		super(name, pathResolver, readMode);
		if (readMode) {
			readData();
		} else {
			_wildPatch = new TreeMap<Integer, Integer>();
			_itemPatch = new TreeMap<Integer, Integer>();
		}
	}
	
	/* Min and max indexes for wildPatch processing */
	public int minIndex() { return _minIndex; }
	public int maxIndex() { return _maxIndex; }		/* Inclusive */
	/**
	 * A negative min counts as unset, so the first call takes the index as is; calls with 5 then 3
	 * leave the range 3..5.
	 */
	public void extendIndexRange(int index) { 
		_minIndex = _minIndex < 0 ? index : Math.min(_minIndex, index);
		_maxIndex = Math.max(_maxIndex, index);
	}
	
	/* Offset to index patch */
	public Map<Integer, Integer> itemPatch() { return _itemPatch; }
	
	/* Global (wildcard) patch */
	public Map<Integer, Integer> wildPatch() { return _wildPatch; }
	
	@Override
	public void close() throws IOException {
		// Writes happen only when an output stream is open, and the field order here must match
		// readData exactly or the written patch will not load.
		if (ostream_ != null) {
			writeInt(_minIndex);
			writeInt(_maxIndex);
			writeIntMap(_wildPatch);
			writeIntMap(_itemPatch);
		}
		super.close();
	}
	
	private void readData() throws IOException {
		_minIndex = readInt();
		_maxIndex = readInt();
		_wildPatch = readIntMap();
		_itemPatch = readIntMap();
	}
	
}
