package ru.zaltanix.io;

/**
 * TextProcessor opens it, selects an entry per day and hour, then loads or saves strings by key
 * and key type.
 */
public interface ResourceIOInterface {
	abstract public boolean openResource(boolean readMode, boolean appendMode);
	abstract public boolean closeResource();
	abstract public boolean setCurrentEntry(int year, int month, int day, int hour);
	abstract public String loadFile(String name);
	abstract public boolean hasString(String key, int type);
	abstract public String loadString(String key, int type);
	abstract public boolean saveString(String key, int type, String value);
}
