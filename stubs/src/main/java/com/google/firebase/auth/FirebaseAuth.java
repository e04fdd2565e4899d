package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.milefen.stubs.backend.Identity;

/**
 * Stand-in for Firebase Auth's FirebaseAuth: sign-up and sign-in by e-mail and password, sign-in
 * with a Facebook credential, the current user and sign-out, all against the in-process account
 * registry com.milefen.stubs.backend.Identity. Tasks complete at once; a refused sign-up or
 * sign-in fails its Task with a FirebaseException whose message a user can read.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        String uid = Identity.signedInUid();
        return uid != null ? new FirebaseUser(uid) : null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            return signedIn(Identity.createUser(email, password));
        } catch (IllegalArgumentException e) {
            // Firebase Auth fails these tasks with FirebaseAuthException subclasses that callers
            // can tell apart by type; here every refusal is a plain FirebaseException with only
            // its message.
            return Tasks.forException(new FirebaseException(e.getMessage()));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            return signedIn(Identity.signIn(email, password));
        } catch (IllegalArgumentException e) {
            return Tasks.forException(new FirebaseException(e.getMessage()));
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            if (!FacebookAuthProvider.PROVIDER_ID.equals(credential.getProvider())) {
                throw new IllegalArgumentException("This sign-in method is not supported.");
            }
            return signedIn(Identity.signInWithFacebook(credential.token));
        } catch (IllegalArgumentException e) {
            return Tasks.forException(new FirebaseException(e.getMessage()));
        }
    }

    public void signOut() {
        Identity.setSignedInUid(null);
    }

    private Task<AuthResult> signedIn(String uid) {
        Identity.setSignedInUid(uid);
        final FirebaseUser user = new FirebaseUser(uid);
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
