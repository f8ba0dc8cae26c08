// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here): the accounts of
// this process, anonymous or signed in with a credential. A run or a test signs in a named user with
// signInWithCredential(new AuthCredential(...)), which is what FirebaseUI's sign-in screen ends with.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    /**
     * Held only in memory, so a new process starts signed out, while Firebase keeps the signed-in
     * user across launches.
     */
    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /** uid of each email that an account holds */
    private final Map<String, String> accounts = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInAnonymously() {
        // Always makes a new uid, even when an anonymous user is already signed in, while Firebase
        // returns that user instead.
        return later(() -> signIn(new FirebaseUser(this, UUID.randomUUID().toString(), null)));
    }

    /** Signs in the account of the credential's email, made on its first sign-in. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return later(() -> {
            String uid = accounts.get(credential.email);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                accounts.put(credential.email, uid);
            }
            return signIn(new FirebaseUser(this, uid, credential));
        });
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    /** Gives an anonymous user the credential's identity, unless another account holds it. */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        return later(() -> {
            String holder = accounts.get(credential.email);
            if (holder != null && !holder.equals(user.getUid())) {
                // Fails with an IllegalStateException here, while Firebase fails the task with a
                // FirebaseAuthUserCollisionException.
                throw new IllegalStateException("This credential is already associated with a different user account.");
            }
            accounts.put(credential.email, user.getUid());
            return signIn(new FirebaseUser(this, user.getUid(), credential));
        });
    }

    private AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return new AuthResult(user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
    }

    /** A Task that the main thread completes later, as Firebase's are. */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
