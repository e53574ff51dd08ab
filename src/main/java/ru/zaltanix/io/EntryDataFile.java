/*
 * Stores BinResource's per-entry key tables in one file with fixed-size slots, so any entry can be
 * read by offset. writeData is called on a write-mode file. It gives each field name a numeric ID
 * per hour and writes the index range and these field maps as a header. It then writes one counted
 * int array per index. In read-only mode the constructor reads the header back and computes each
 * hour's slot offset within a day.
 */
package ru.zaltanix.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ru.calnovan.CalendarUtils;
import ru.calnovan.Log;
import ru.zaltanix.liturgy.LiturgyHours;

public class EntryDataFile extends DataFile {
	private static final String TAG = "EntryDataFile";	
	private static final int SIZEOF_INT = 4;
	static final int BASE_JULIAN_DAY = CalendarUtils.julianDay(1900, 1, 1);
	
	/**
	 * Maps hour to field name to the field's position within that hour's int array.
	 */
	private Map<Integer, Map<String, Integer>> fieldMap_; 
	// offsets of the six hour blocks within one entry; the last slot holds the entry size
	private int[] hour_offset_ = new int[7];
	/**
	 * Smallest and largest index present when written; getOffset rejects indices outside this
	 * range.
	 */
	private int min_index_;
	private int max_index_;
	/**
	 * Byte offset where the first entry starts, just after the header.
	 */
	private int header_end_;

	public EntryDataFile(String fileName,  
			IFilePathResolver fileResolver, 
			boolean readonly) throws Exception {
		super(fileName, fileResolver, readonly); 
		if (readonly) {
			readHeader();
		}
	} 
	
	private int getOffset(int index) throws Exception {
		if (index < min_index_ || index > max_index_) {
			throw new Exception(String.format("Index %d out of range [%d, %d]", index, min_index_, max_index_));
		}
		int hour = hourFromIndex(index);
		// Each day spans hour_offset_[6] bytes. For example, with 3 fields for hour 0, 2 for hour
		// 1 and none for the rest, hour_offset_ is [0,16,28,28,28,28,28], so id 2 at hour 1 starts
		// at header_end_ + 56 + 16.
		return header_end_ + (idFromIndex(index, hour) * hour_offset_[6]) + hour_offset_[hour];
	}
	
	public int getEntryListOffset(int index) throws Exception {
		// Skips the count int to reach the first value.
		return getOffset(index) + SIZEOF_INT;
	}
	
	public int getEntryListCount(int index) throws Exception {
		return readInt(getOffset(index));
	}
	
	public Map<String, Integer> readEntry(int index, int hour) throws Exception {
		Map<String, Integer> fieldmap = fieldMap_.get(hour);
		// Values come back in field-ID order with the count already consumed, so the field ID
		// indexes them directly.
		Vector<Integer> entrydata = readIntArray(getOffset(index));
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (Map.Entry<String, Integer> it : fieldmap.entrySet()) {
			int fieldID = it.getValue();
			result.put(it.getKey(), entrydata.get(fieldID));
		}
		return result;
	}

	public int getEntryOffset(int index, int hour, String field) throws Exception {
		int fieldID = fieldMap_.get(hour).get(field);
		// fieldID + 1 skips the leading count int.
		return getOffset(index) + (fieldID + 1) * SIZEOF_INT;
	}

	public void writeData(Map<Integer, Map<String, Integer>> data) throws Exception {
		// The range must be set first, because generateFieldMap derives hours from indices
		// relative to min_index_.
		getIndexRange(data);
		generateFieldMap(data);
		writeInt(min_index_);
		writeInt(max_index_);
		writeMapMap(fieldMap_);
		Vector<Integer> buffer = new Vector<Integer>(50);
		for (int index = min_index_; index <= max_index_; index++) {
			int hour = hourFromIndex(index);
			Map<String, Integer> fieldmap = fieldMap_.get(hour);
			// Hours that no entry used have no field map and take no bytes, which matches the
			// zero-size slot computed in readHeader.
			if (fieldmap == null) continue;
			Map<String, Integer> entry = data.get(index);
			buffer.setSize(fieldmap.size());
			// Fields the entry lacks stay -1.
			for (int i = 0; i < buffer.size(); i++) buffer.set(i, -1);
			if (entry == null) {
				Log.d(TAG, "empty entry: " + idFromIndex(index, hour) + " -- hour " + hour);
			} else {
				for (Map.Entry<String, Integer> it : entry.entrySet()) {
					int fieldID = fieldmap.get(it.getKey());
					buffer.set(fieldID, it.getValue());
				}
			}
			writeIntArray(buffer);
		}
	}

	private void readHeader() throws IOException {
		min_index_ = readInt();
		max_index_ = readInt();
		fieldMap_ = readMapMap();
		header_end_ = rPosition();
		hour_offset_[0] = 0;
		for (int i = 1, high = 6; i <= high; i++) {
			Map<String, Integer> fieldmap = fieldMap_.get(i  - 1);
			int fields = 0;
			if (fieldmap != null) {
				// One is added for the count int that precedes the values.
				fields = fieldmap.size() + 1;
			}
			hour_offset_[i] = hour_offset_[i - 1] + fields * SIZEOF_INT;
		}
	}

	private void getIndexRange(Map<Integer, Map<String, Integer>> data) {
		// For empty data the range stays inverted, so writeData writes no entries.
		min_index_ = Integer.MAX_VALUE;
		max_index_ = Integer.MIN_VALUE;
		for (int i : data.keySet()) {
			min_index_ = Math.min(min_index_, i);
			max_index_ = Math.max(max_index_, i);
		}
	}

	private void generateFieldMap(Map<Integer, Map<String, Integer>> data) {
		fieldMap_ = new HashMap<Integer, Map<String, Integer>>();
		for (Map.Entry<Integer, Map<String, Integer>> it : data.entrySet()) {
			int hour = hourFromIndex(it.getKey());
			if (fieldMap_.containsKey(hour)) {
				Map<String, Integer> map = fieldMap_.get(hour);
				for(String k : it.getValue().keySet()) {
					if (!map.containsKey(k)) {
						// Each new field name gets the next free ID, so an hour's IDs run from 0
						// to size-1 in order of first appearance.
						map.put(k, map.size());
					}
				}
			} else {
				Map<String, Integer> val = new HashMap<String, Integer>();
				for(String k : it.getValue().keySet()) {
					val.put(k, val.size());
				}
				fieldMap_.put(hour, val);
			}
		}
	}
	
	public static int toInteger(int year, int month, int day, int hour) {
		return (CalendarUtils.julianDay(year, month, day) - BASE_JULIAN_DAY) * LiturgyHours.COUNT + hour;
	}

	private int hourFromIndex(int index) {
		// The hour is counted from min_index_, so it matches the hour passed to toInteger only
		// when min_index_ falls on hour 0.
		return (index - min_index_) % LiturgyHours.COUNT;
	}

	private int idFromIndex(int index, int hour) {
		// Day number counted from the day of min_index_.
		return (index - hour - min_index_) / LiturgyHours.COUNT;
	}
}
