package auth;

import android.content.Context;

import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Stand-in for Google sign-in, which can't run here (no Play services on this host): it hands the app
 * an account id and an access token for the picked account e-mail, so the app's own Google login path
 * (google/login on the API server) runs. Nothing is checked with Google.
 */
public final class GoogleAuth {

    private GoogleAuth() {
    }

    public static String getUserId(Context context, String accountEmail)
            throws IOException, UserRecoverableAuthException, GoogleAuthFailure {
        if (accountEmail == null || !accountEmail.contains("@")) {
            throw new GoogleAuthFailure("no account " + accountEmail);
        }
        return Integer.toHexString(accountEmail.toLowerCase().hashCode());
    }

    public static String getToken(Context context, String accountEmail, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthFailure {
        return "google-" + getUserId(context, accountEmail);
    }
}
