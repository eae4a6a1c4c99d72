/*
 * Plain holder for one public name string annotated as non-null.
 */
package auth2;

import androidx.annotation.NonNull;

public class NamedItem {
    @NonNull
    public String name;
}
