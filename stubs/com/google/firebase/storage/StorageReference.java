// Part of the Firebase Storage stand-in (see FirebaseStorage): a path in the served folder.
package com.google.firebase.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies the file at this path into destination; the listeners hear of it on the main thread. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(this, storage.file(path), destination);
        synchronized (storage.tasks) {
            storage.tasks.add(task);
        }
        task.start();
        return task;
    }

    /** The downloads at or below this path that have not finished yet. */
    public List<FileDownloadTask> getActiveDownloadTasks() {
        List<FileDownloadTask> result = new ArrayList<FileDownloadTask>();
        synchronized (storage.tasks) {
            for (FileDownloadTask task : storage.tasks) {
                String taskPath = task.getSnapshot().getStorage().path;
                if (path.isEmpty() || taskPath.equals(path) || taskPath.startsWith(path + "/"))
                    result.add(task);
            }
        }
        return result;
    }

    void finished(FileDownloadTask task) {
        synchronized (storage.tasks) {
            storage.tasks.remove(task);
        }
    }
}
