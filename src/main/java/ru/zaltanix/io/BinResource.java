/*
 * Stores and retrieves keyed text strings for hourly entries, using three binary files. Each
 * distinct string goes once into strings.bin, and each entry maps keys to the byte offsets of its
 * strings. openResource opens the files for reading or writing, and setCurrentEntry selects the
 * entry for a date and hour. loadString and saveString then work on that entry. closeResource
 * writes the collected entry maps through EntryDataFile and closes the files. Keys go either to a
 * per-hour entry shared by all dates (cedata.bin) or to a per-date entry (edata.bin).
 */
package ru.zaltanix.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.calnovan.Log;

public class BinResource implements ResourceIOInterface {
    private static final String TAG = "BinResource";

    private IFilePathResolver fileResolver_;
    private boolean readonly_;
    private DataFile stringFile_;
    private EntryDataFile entryFile_;
    private EntryDataFile constEntryFile_;
    /**
     * In write mode, maps each distinct string value to its byte offset in strings.bin, so a
     * repeated value is written only once; null in read-only mode.
     */
    private Map<String, Integer> stringData_;
    /**
     * Entry maps keyed by the date-and-hour index from EntryDataFile.toInteger; filled only in
     * write mode and flushed on close.
     */
    private Map<Integer, Map<String, Integer> > entryData_;
    /**
     * Per-hour entry maps for constant keys, keyed by the hour alone.
     */
    private Map<Integer, Map<String, Integer> > constEntryData_;
    /**
     * Key-to-string-offset map of the entry chosen by setCurrentEntry; while it is null, lookups
     * report -1.
     */
    private Map<String, Integer> currEntry_;
    private Map<String, Integer> currConstEntry_;
    private boolean trace_ = false;
    private ArrayList<String> tracedKeys_ = new ArrayList<String>();
    /**
     * Index and hour of the current entry; -1 when no entry is selected, as after open or close.
     */
    private int currIndex_ = -1;
    private int currHour_ = -1;

    public BinResource(IFilePathResolver fileResolver) {
        fileResolver_ = fileResolver;
    }

    @Override
    public boolean openResource(boolean readonly, boolean append) {
        currIndex_ = -1;
        currHour_ = -1;
        readonly_ = readonly;

        // Read-only mode reads entries straight from the files, so the write-side maps are
        // dropped; saveString needs write mode because it uses stringData_.
        if (readonly_) {
            stringData_ = null;
            entryData_ = null;
        } else {
            stringData_ = new HashMap<String, Integer>();
            entryData_ = new HashMap<Integer, Map<String, Integer> >();
        }
        constEntryData_ = new HashMap<Integer, Map<String, Integer> >();

        try {
            if (append) {
                // not implemented yet
                throw new Exception("append not supported");
            } else {
                // Without append, write mode truncates all three files, so a write session
                // rebuilds them from scratch.
                stringFile_ = new DataFile("strings.bin", fileResolver_, readonly);
                entryFile_ = new EntryDataFile("edata.bin", fileResolver_, readonly);
                constEntryFile_ = new EntryDataFile("cedata.bin", fileResolver_, readonly);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }
    }

    @Override
    public boolean setCurrentEntry(int year, int month, int day, int hour) {
        // The index is the number of days since the base day times LiturgyHours.COUNT, plus the
        // hour, so two hours of one day differ only by their hour.
        currIndex_ = EntryDataFile.toInteger(year, month, day, hour);
        currHour_ = hour;
        try {
            if (readonly_) {
                currEntry_ = entryFile_.readEntry(currIndex_, hour);
                // The constant file is keyed by hour, so the hour serves as both index and hour.
                currConstEntry_ = constEntryFile_.readEntry(hour, hour);
            } else {
                // A fresh map replaces any earlier entry for the same index, so selecting a date
                // and hour twice in one write session discards what was saved to it before.
                currEntry_ = new HashMap<String, Integer>();
                entryData_.put(currIndex_, currEntry_);
                // A constant entry is created once per hour and then reused, so every date with
                // this hour adds to the same map.
                if (!constEntryData_.containsKey(hour)) {
                    constEntryData_.put(hour, new HashMap<String, Integer>());
                }
                currConstEntry_ = constEntryData_.get(hour);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }
    }

    @Override
    public boolean closeResource() {
        try {
            // Entry maps exist only in memory until here; strings were already written as they
            // were saved, so only the entry maps need flushing before the streams close.
            if (!readonly_) {
                entryFile_.writeData(entryData_);
                constEntryFile_.writeData(constEntryData_);
            }
            stringFile_.close();
            entryFile_.close();
            constEntryFile_.close();
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }
        currIndex_ = -1;
        currHour_ = -1;
        return true;
    }

    /*
     *    ResourceIOInterface impl.
     */
    @Override
    public String loadString(String key, int type) {
        // Traced keys are recorded even when the key is missing from the entry.
        if (trace_) tracedKeys_.add(key);
        int index = getStringIndex(key, type);
        if (index < 0) {
            return null;
        } else {
            try {
                // The index is the byte offset at which saveString wrote the string, so readString
                // seeks there directly.
                return stringFile_.readString(index);
            } catch (IOException e) {
                Log.e(TAG, "string not read: " + key);
                return null;
            }
        }
    }

    @Override
    public boolean hasString(String key, int type) {
        int index = getStringIndex(key, type);
        return (index >= 0);
    }

    @Override
    public boolean saveString(String key, int type, String value) {
        if (!isConstPrefix(type)) {
            // Routing by type puts the key in the same entry that getStringIndex later searches.
            return saveString(currEntry_, key, value);
        } else {
            return saveString(currConstEntry_, key, value);
        }
    }


    @Override
    public String loadFile(String fileName) {
        try {
            return TextFile.read(fileName, fileResolver_);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * extended interface
     */

    public int getCurrentIndex() {
        return currIndex_;
    }

    /**
     * Returns every string in strings.bin with its offset, plus DataFile.eofKey mapped to the end
     * offset; null on failure.
     */
    public Map<String, Integer> getFullStringData() {
        try {
            return stringFile_.readAllStrings();
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Byte offset of the key's int slot for the current entry; needs the file header, which is
     * read only in read-only mode, and throws if the key is not in that hour's field map.
     */
    public int getCurrEntryOffset(String key, boolean constant) throws Exception {
        if (constant) {
            return constEntryFile_.getEntryOffset(currHour_, currHour_, key);
        } else {
            return entryFile_.getEntryOffset(currIndex_, currHour_, key);
        }
    }

    /**
     * Moves the traced keys into dst and clears the list, so each traced key is handed out once.
     */
    public void appendTracedKeys(List<String> dst) {
        dst.addAll(tracedKeys_);
        tracedKeys_.clear();
    }

    public void enableTrace(boolean trace) {
        trace_ = trace;
    }

    /**
     * Maps key names to Russian display labels.
     */
    public Map<String, String> getKeyNames() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("hymntitle", "Название гимна");
        result.put("hymn", "Гимн");
        result.put("ant", "Антифон");
        result.put("psname", "Название псалма");
        result.put("pstitle", "Тема псалма");
        result.put("psref", "Цитата псалма");
        result.put("ps", "Псалом/песнь");
        result.put("rdtitle", "Название чтения");
        result.put("rdref", "Тема чтения");
        result.put("rd", "Чтение");
        result.put("resptitle", "Цитата ответа к чтению");
        result.put("rdcmt", "Комментарий к чтению");
        result.put("resp0", "Стих перед чтением");
        result.put("resp", "Ответ");
        result.put("ptintro", "Прошения-вступление");
        result.put("ptresp", "Прошения-ответ");
        result.put("pt", "Прошения");
        result.put("asongname", "Название песни");
        result.put("asong", "Антифон песни");
        result.put("song", "Песнь");
        result.put("pray", "Заключительная молитва");
        result.put("intro0", "Вступление - комментарий");
        result.put("intro1", "Вступление");
        result.put("intro2", "Вступление - ответ");
        result.put("conc0", "Заключение 0");
        result.put("conc1", "Отпуст");
        result.put("conc2", "Заключение 1");
        result.put("conc3", "Заключение 2");
        result.put("gloryBe", "Слава");
        result.put("ourFather", "Отче наш");
        return result;
    }

    /*
     * helper methods
     */
    // KEY_HOUR and KEY_NO keys are stored in the day-independent (constant) entries
    private boolean isConstPrefix(int type) {
        if (type == TextProcessor.KEY_HOUR || type == TextProcessor.KEY_NO) return true;
        else return false;
    }

    public int getStringIndex(String key, int type) {
        Integer result = null;
        if (!isConstPrefix(type)) {
            if (currEntry_ != null) {
                result = currEntry_.get(key);
            }
        } else {
            if (currConstEntry_ != null) {
                result = currConstEntry_.get(key);
            }
        }
        // Entries read from file hold -1 for fields that a day lacked, so those fields look the
        // same as an absent key.
        return result == null ? -1 : result;
    }

    private boolean saveString(Map<String, Integer> entry, String key, String value) {
        // The offset is taken before writing, so it points at the start of this string's record.
        if (!stringData_.containsKey(value)) {
            try {
                stringData_.put(value, stringFile_.wPosition());
                stringFile_.writeString(value);
            } catch (IOException e) {
                Log.e(TAG, "string not written: " + key);
                return false;
            }
        }
        // Duplicate values reuse the stored offset, so several keys can point to one string.
        entry.put(key, stringData_.get(value));
        return true;
    }

}
