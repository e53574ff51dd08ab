// Part of the Firebase Storage stand-in (see FirebaseStorage): one file copied from the served
// folder. The copy runs on the main thread's queue, then the listeners are told; listeners added
// later hear the result too. A cancelled task tells no one.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileDownloadTask {
    public final class TaskSnapshot {
        public StorageReference getStorage() {
            return reference;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StorageReference reference;
    private final File source;
    private final File destination;
    private final TaskSnapshot snapshot = new TaskSnapshot();
    private final List<Object[]> successListeners = new ArrayList<Object[]>();
    private final List<OnFailureListener> failureListeners = new ArrayList<OnFailureListener>();
    private boolean done;
    private boolean cancelled;
    private Exception error;

    FileDownloadTask(StorageReference reference, File source, File destination) {
        this.reference = reference;
        this.source = source;
        this.destination = destination;
    }

    TaskSnapshot getSnapshot() {
        return snapshot;
    }

    void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                try {
                    copy();
                } catch (Exception e) {
                    error = e;
                }
                done = true;
                reference.finished(FileDownloadTask.this);
                for (Object[] listener : new ArrayList<Object[]>(successListeners)) notifySuccess(listener);
                for (OnFailureListener listener : new ArrayList<OnFailureListener>(failureListeners)) notifyFailure(listener);
            }
        });
    }

    private void copy() throws Exception {
        if (source == null) throw new FileNotFoundException("Storage folder not set: " + FirebaseStorage.DIR_PROPERTY);
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(destination);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    /** The listener is dropped once its activity is destroyed. */
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        final Object[] entry = new Object[] { activity, listener };
        successListeners.add(entry);
        if (done) handler.post(new Runnable() {
            @Override
            public void run() {
                notifySuccess(entry);
            }
        });
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
        failureListeners.add(listener);
        if (done) handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFailure(listener);
            }
        });
        return this;
    }

    public boolean cancel() {
        if (done) return false;
        cancelled = true;
        reference.finished(this);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void notifySuccess(Object[] entry) {
        if (error != null || ((Activity) entry[0]).isDestroyed()) return;
        ((OnSuccessListener<? super TaskSnapshot>) entry[1]).onSuccess(snapshot);
    }

    private void notifyFailure(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
    }
}
