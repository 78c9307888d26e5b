package auth;

/**
 * Part of the Google sign-in stand-in (see GoogleAuth): Play services missing or out of date, with
 * the status code that the error dialog shows.
 */
public class PlayServicesException extends GoogleAuthFailure {

    private final int errorCode;

    public PlayServicesException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
