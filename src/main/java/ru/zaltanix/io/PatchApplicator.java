/*
 * Applies patch files to binary data files: the raw bytes of strings.patch are appended to
 * strings.bin, then 4-byte values inside edata.bin and, when its patch exists, cedata.bin are
 * rewritten. Each entry patch is loaded as a PatchDataFile. Its wild map replaces matching values
 * found in the entry lists of an index range read through EntryDataFile. Its item map writes
 * values at fixed positions. applyPatch runs the three steps in a fixed order and reports success
 * as a boolean.
 */
package ru.zaltanix.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import ru.calnovan.CommandLineArgs;
import ru.calnovan.Log;

public class PatchApplicator {
	private static final String TAG = "PatchApplicator";
	private static final int BUFFER_SIZE = 4096;
	private static final int SIZEOF_INT = 4;
	
	/**
	 * Both resolvers use the same "workdir" argument, so patch files and data files come from one
	 * directory; the boolean result of applyPatch is discarded.
	 */
	public static void main(String args[]) throws Exception {
		Map<String, String> cmdargs = CommandLineArgs.parseCommandLineArgs(args);
		String workDir = CommandLineArgs.getArgument(cmdargs, "workdir");
		FilePathResolver pathresolver = new FilePathResolver(workDir);
		applyPatch(pathresolver, new FilePathResolver(workDir));
	}
	
	/**
	 * Strings go first, then edata, then cedata. The first exception stops the sequence, is logged
	 * and yields false, and changes made by steps that already finished stay on disk.
	 */
	public static boolean applyPatch(IFilePathResolver dataPathResolver, IFilePathResolver patchPathResolver) {
		try {
			patchStringFile(dataPathResolver, patchPathResolver);
			patchEntryFile(dataPathResolver, patchPathResolver, false);
			patchEntryFile(dataPathResolver, patchPathResolver, true);
		} catch(Exception e) { 
			Log.e(TAG, e);
			return false;
		}
		Log.d(TAG, "Patched successfully");
		return true;
	}
	
	public static void patchStringFile(IFilePathResolver dataPathResolver, IFilePathResolver patchPathResolver) throws Exception {
		Log.d(TAG, "Applying strings.patch");
		FileInputStream istream = new FileInputStream(patchPathResolver.filePath("strings.patch"));
		// Opened in append mode, so the patch bytes land after the existing contents of
		// strings.bin instead of replacing them; applying the same patch twice appends it twice.
		FileOutputStream ostream = new FileOutputStream(dataPathResolver.filePath("strings.bin"), true);
		byte[] buffer = new byte[BUFFER_SIZE];
		// Copies in chunks of up to BUFFER_SIZE bytes; read returns -1 only at end of stream, and
		// a short read writes just readSize bytes.
		while (true) {
			int readSize = istream.read(buffer);
			if (readSize == -1) break;	/* EOF */
			ostream.write(buffer, 0, readSize);
		}
		ostream.close();
		istream.close();
	}
	
	public static void patchEntryFile(IFilePathResolver dataPathResolver, IFilePathResolver patchPathResolver, boolean constant) throws Exception {
		String entryDataKind = constant ? "cedata" : "edata";
		String binEdataFileName = entryDataKind + ".bin";
		Log.d(TAG, "Applying " + entryDataKind + ".patch");
		PatchDataFile patchData;
		// A missing edata patch is an error passed to the caller, while a missing cedata patch
		// just ends this step.
		try {
			patchData = new PatchDataFile(entryDataKind + ".patch", patchPathResolver, true);
		} catch(FileNotFoundException fnfe) {
			if (!constant) {
				throw fnfe;
			} else {
				Log.d(TAG, "Const entry patch not found - skipping");
				return;
			}
		}
		Log.d(TAG, String.format("Patching range [%d - %d]", patchData.minIndex(), patchData.maxIndex()));
		Log.d(TAG, String.format("Wild patch count: %d", patchData.wildPatch().size()));
		HashMap<Integer, Integer> dwordReplacementMap = new HashMap<Integer, Integer>();		/* Offset to Index replacements */
		Map<Integer, Integer> wildPatch = patchData.wildPatch();
		EntryDataFile entryData = new EntryDataFile(binEdataFileName, dataPathResolver, true);
		// Walks the inclusive index range; with the default range -1..-2 the body never runs, and
		// an empty wild map ends the scan at once.
		for (int index = patchData.minIndex(); index <= patchData.maxIndex(); index++) {
			if (wildPatch.size() == 0) break;
			// Each index owns a list of count ints starting at a byte offset; offset 100 and count
			// 3 give endOffset 112 and reads at 100, 104 and 108.
			int startOffset = entryData.getEntryListOffset(index);
			int endOffset = startOffset + entryData.getEntryListCount(index) * SIZEOF_INT;
			for (int offset = startOffset; offset < endOffset; offset += SIZEOF_INT) {
				int dword = entryData.readInt(offset);
				if (patchData.wildPatch().containsKey(dword)) {
					// Only positions are recorded here and nothing is written until the reader is
					// closed, so every match is judged against the file's contents before any
					// replacement, and a new value that is itself a wild key is not replaced
					// again.
					dwordReplacementMap.put(offset, patchData.wildPatch().get(dword));
				}
			}
		}
		entryData.close();
		RandomAccessFile raf = new RandomAccessFile(dataPathResolver.filePath(binEdataFileName), "rw");
		for (Map.Entry<Integer, Integer> entry : dwordReplacementMap.entrySet()) {	/* Patching offset-defined entries */
			raf.seek(entry.getKey());
			// RandomAccessFile.writeInt writes the value as 4 big-endian bytes at the seek
			// position.
			raf.writeInt(entry.getValue());
		}
		// Item patches are written after the wild replacements, so where both hit the same
		// position the item value is what remains; each key is used directly as a byte position
		// for seek.
		for (Map.Entry<Integer, Integer> entry : patchData.itemPatch().entrySet()) {		/* Patching index-defined entries */
			raf.seek(entry.getKey());
			raf.writeInt(entry.getValue());
		}
		raf.close();
		patchData.close();
	}

}
