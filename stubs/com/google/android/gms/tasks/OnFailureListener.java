// Part of the Firebase Storage stand-in (see FirebaseStorage): the failure callback of a task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
