package security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

/** Brings the device's security provider (TLS) up to date through Google Play services. */
public final class SecurityProviderInstaller {

    private SecurityProviderInstaller() {
    }

    public static void install(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        ProviderInstaller.installIfNeeded(context);
    }
}
