// Part of the Firebase Storage stand-in (see FirebaseStorage): the success callback of a task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
