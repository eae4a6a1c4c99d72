package auth2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/** A version of SafeParcelable that includes a flag to indicate whether it's enabled or not. */
public interface Flaggable extends SafeParcelable {

  /**
   * Reports whether this parcelable value is turned on.
   */
  public boolean isEnabled();
}
