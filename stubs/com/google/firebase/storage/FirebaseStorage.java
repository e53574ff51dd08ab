// Stand-in for Firebase Storage (not served on the registries reached here): a small working
// replacement that serves the files of a local folder, set by the system property
// "firebase.storage.dir"; a file's storage path is its path in that folder.
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";
    private static final FirebaseStorage instance = new FirebaseStorage();
    final java.util.List<FileDownloadTask> tasks = new java.util.ArrayList<FileDownloadTask>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The served file, or null while the folder is not set. */
    File file(String path) {
        String dir = System.getProperty(DIR_PROPERTY);
        return dir == null ? null : new File(dir, path);
    }
}
