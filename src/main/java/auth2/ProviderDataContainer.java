package auth2;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * FirebaseUser.getProviderDataContainer returns this; its list is declared non-null.
 */
public abstract class ProviderDataContainer {
    /**
     * Returns the provider data entries.
     */
    @NonNull
    public abstract List<ProviderData> getProviderData();
}
