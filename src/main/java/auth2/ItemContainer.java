/*
 * Response wrapper exposing a single IdpAuthCredential held in a public, mutable field.
 */
package auth2;

import androidx.annotation.NonNull;

public class ItemContainer extends BaseResponse {
    public IdpAuthCredential itemEvo;

    @NonNull
    public final IdpAuthCredential getItem() {
        return this.itemEvo;
    }
}
