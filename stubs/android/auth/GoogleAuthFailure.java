package auth;

/**
 * Part of the Google sign-in stand-in (see GoogleAuth): a sign-in that can't be completed.
 */
public class GoogleAuthFailure extends Exception {

    public GoogleAuthFailure(String message) {
        super(message);
    }
}
