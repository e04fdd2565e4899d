package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.milefen.stubs.backend.Identity;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Auth's FirebaseUser: a user of the in-process account registry
 * (com.milefen.stubs.backend.Identity). Its ID tokens are the ones the backend stand-in accepts.
 */
public class FirebaseUser implements UserInfo {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Null for a user signed in through Facebook. */
    public String getEmail() {
        return Identity.email(uid);
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    /** No verification mail is ever opened in the process, so this stays false. */
    public boolean isEmailVerified() {
        return false;
    }

    /** The provider the user signed in with: "password" or "facebook.com". */
    public List<? extends UserInfo> getProviderData() {
        final String provider = Identity.provider(uid);
        // The list holds only the sign-in provider; Firebase's own list also holds an entry whose
        // provider ID is "firebase".
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getProviderId() {
                return provider;
            }
        });
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            return Tasks.forResult(new GetTokenResult(Identity.idToken(uid, forceRefresh)));
        } catch (IllegalArgumentException e) {
            return Tasks.forException(new FirebaseException(e.getMessage()));
        }
    }

    public Task<Void> sendEmailVerification() {
        try {
            if (getEmail() == null) {
                throw new IllegalArgumentException("This account has no email address.");
            }
            Identity.recordVerificationMail(uid);
            return Tasks.forResult(null);
        } catch (IllegalArgumentException e) {
            return Tasks.forException(new FirebaseException(e.getMessage()));
        }
    }
}
