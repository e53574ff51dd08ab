/*
 * Writes one day of string data for six hours, then builds patches that add a new string and point
 * entries at it, and checks which entries change after PatchApplicator runs. An item patch
 * retargets one entry offset, while a wild patch replaces one string index anywhere within its
 * index range. An applied patch is expected to leave the other hours and entries unchanged.
 * Without an entry patch, applying fails.
 */
package ru.zaltanix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Patches made with PatchDataFile/DataFile, applied the way users run the tool.
 */
public class PatchApplicatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	FilePathResolver resolver;

	@Before
	public void writeData() throws Exception {
		resolver = new FilePathResolver(folder.getRoot().getPath());
		BinResource resource = new BinResource(resolver);
		resource.openResource(false, false);
		for (int hour = 0; hour <= 5; hour++) {
			// All six hours of one date get the same four entries, so a patch can be shown to
			// affect one hour only.
			resource.setCurrentEntry(2026, 12, 17, hour);
			resource.saveString("title", 1, "старый текст");
			resource.saveString("same", 1, "старый текст");
			resource.saveString("other", 1, "другой текст");
			resource.saveString("const", 7, "постоянный текст");
		}
		resource.closeResource();
	}

	BinResource readEntry(int hour) {
		BinResource resource = new BinResource(resolver);
		resource.openResource(true, false);
		resource.setCurrentEntry(2026, 12, 17, hour);
		return resource;
	}

	/** Appends the new string to strings.patch and gives its offset in the patched strings.bin. */
	int patchString(String text) throws Exception {
		// The new string's offset is counted as if strings.patch were appended to strings.bin. For
		// example, with a 1000-byte strings.bin and 40 bytes already in the patch, the offset is
		// 1040.
		DataFile strings = new DataFile("strings.patch", resolver, false);
		int offset = (int) new File(resolver.filePath("strings.bin")).length() + strings.wPosition();
		strings.writeString(text);
		strings.close();
		return offset;
	}

	@Test
	public void commandLineAppliesItemPatch() throws Exception {
		int newText = patchString("новый текст");
		BinResource entry = readEntry(2);
		PatchDataFile patch = new PatchDataFile("edata.patch", resolver, false);
		// Points the hour-2 title entry at the new string.
		patch.itemPatch().put(entry.getCurrEntryOffset("title", false), newText);
		patch.close();
		entry.closeResource();

		PatchApplicator.main(new String[] { "-workdir=" + folder.getRoot().getPath() });

		BinResource patched = readEntry(2);
		assertEquals("новый текст", patched.loadString("title", 1));
		// Entries other than the patched one keep their text, even one that held the same old
		// string.
		assertEquals("старый текст", patched.loadString("same", 1));
		assertEquals("постоянный текст", patched.loadString("const", 7));
		patched.closeResource();
		// The same title in hour 3 is unchanged.
		assertEquals("старый текст", readEntry(3).loadString("title", 1));
	}

	@Test
	public void wildPatchReplacesAnOffsetWithinItsRange() throws Exception {
		int newText = patchString("новый текст");
		BinResource entry = readEntry(2);
		int oldText = entry.getStringIndex("title", 1);
		int constOffset = entry.getCurrEntryOffset("const", true);
		entry.closeResource();
		PatchDataFile patch = new PatchDataFile("edata.patch", resolver, false);
		// The wild patch's range covers only the hour-2 entry of that date, so hour 1 keeps the
		// old title.
		patch.extendIndexRange(EntryDataFile.toInteger(2026, 12, 17, 2));
		// Every entry in range that holds the old index is replaced, so "same" changes along with
		// "title" and "other" does not.
		patch.wildPatch().put(oldText, newText);
		patch.close();
		// Entries read with the flag set to true are patched through a file of their own.
		PatchDataFile constPatch = new PatchDataFile("cedata.patch", resolver, false);
		constPatch.itemPatch().put(constOffset, newText);
		constPatch.close();

		assertEquals(true, PatchApplicator.applyPatch(resolver, resolver));

		BinResource patched = readEntry(2);
		assertEquals("новый текст", patched.loadString("title", 1));
		assertEquals("новый текст", patched.loadString("same", 1));
		assertEquals("другой текст", patched.loadString("other", 1));
		assertEquals("новый текст", patched.loadString("const", 7));
		assertEquals("старый текст", readEntry(1).loadString("title", 1));
	}

	@Test
	public void missingEntryPatchFails() throws Exception {
		patchString("новый текст");
		assertFalse(PatchApplicator.applyPatch(resolver, resolver));
	}
}
