/*
 * Holds the settings for an action code as a parcelable record: a URL, an optional iOS bundle id,
 * an Android package name with its install flag and minimum version, a handle-in-app flag, a
 * locale, a request type and a tenant id. Instances come either from the nested Builder, whose
 * static accessors copy its fields into the final fields, or from the ten-argument constructor
 * used when a parcel is read back. writeToParcel writes each field under the same id as its @Field
 * annotation, so the writer, the annotations and the constructor parameters must keep the same
 * ids.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "RecordCreator")
public class ActionCodeSettings extends AbstractSafeParcelable {

  @Field(id = 1)
  public final String url;

  @Nullable
  @Field(id = 2)
  public final String iosBundleId;

  @Field(id = 3)
  public final String dynamicLinkDomain;

  @Field(id = 4)
  public final String androidPackageName;

  @Field(id = 5)
  public final boolean installApp;

  @Nullable
  @Field(id = 6)
  public final String minimumVersion;

  @Field(id = 7)
  public final boolean handleCodeInApp;

  /**
   * Not final, so setLocale can change it after construction; an object made from a Builder keeps
   * it null until then.
   */
  @Field(id = 8)
  public String locale;

  /**
   * Zero for any object made from a Builder until setRequestType is called.
   */
  @Field(id = 9)
  public int requestType;

  @Field(id = 10)
  public String tenantId;

  @NonNull
  public static final Parcelable.Creator<ActionCodeSettings> CREATOR = new RecordCreator();

  /**
   * Does not check the URL itself. Only Builder.build2 rejects a null URL, so an object built
   * straight from a Builder, as createDefault does, can carry a null url.
   */
  public ActionCodeSettings(Builder builder) {
    this.url = Builder.urlOf(builder);
    this.iosBundleId = Builder.iosBundleIdOf(builder);
    // The Builder has no field for this domain, so an object made on this path always stores null
    // here.
    this.dynamicLinkDomain = null;
    this.androidPackageName = Builder.packageNameOf(builder);
    this.installApp = Builder.installAppOf(builder);
    this.minimumVersion = Builder.minimumVersionOf(builder);
    this.handleCodeInApp = Builder.handleCodeInAppOf(builder);
    this.tenantId = Builder.tenantIdOf(builder);
  }

  /**
   * Used when reading a parcel. It takes every field in id order and stores each one as given,
   * with no checks.
   */
  @SafeParcelable.Constructor
  public ActionCodeSettings(
          @SafeParcelable.Param(id = 1) String url,
          @SafeParcelable.Param(id = 2) String iosBundleId,
          @SafeParcelable.Param(id = 3) String dynamicLinkDomain,
          @SafeParcelable.Param(id = 4) String androidPackageName,
          @SafeParcelable.Param(id = 5) boolean installApp,
          @SafeParcelable.Param(id = 6) String minimumVersion,
          @SafeParcelable.Param(id = 7) boolean handleCodeInApp,
          @SafeParcelable.Param(id = 8) String locale,
          @SafeParcelable.Param(id = 9) int requestType,
          @SafeParcelable.Param(id = 10) String tenantId) {
    this.url = url;
    this.iosBundleId = iosBundleId;
    this.dynamicLinkDomain = dynamicLinkDomain;
    this.androidPackageName = androidPackageName;
    this.installApp = installApp;
    this.minimumVersion = minimumVersion;
    this.handleCodeInApp = handleCodeInApp;
    this.locale = locale;
    this.requestType = requestType;
    this.tenantId = tenantId;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  public static ActionCodeSettings createDefault() {
    // Uses a fresh Builder without going through build2, so the result has a null url, null
    // strings and both flags false.
    return new ActionCodeSettings(newBuilder());
  }

  public boolean isHandleCodeInApp() {
    return handleCodeInApp;
  }

  public boolean isInstallApp() {
    return installApp;
  }

  @Nullable
  public String getMinimumVersion() {
    return minimumVersion;
  }

  @Nullable
  public String getAndroidPackageName() {
    return androidPackageName;
  }

  @Nullable
  public String getIosBundleId() {
    return iosBundleId;
  }

  @NonNull
  public String getUrl() {
    return url;
  }

  public final int getRequestType() {
    return this.requestType;
  }

  public final void setRequestType(int requestType) {
    this.requestType = requestType;
  }

  public final void setLocale(@NonNull String locale) {
    this.locale = locale;
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // The position returned here must be passed to finishObjectHeader, which fills in the object's
    // total length so that readers can find where it ends.
    int beginObjectHeader = SafeParcelWriter.beginObjectHeader(out);
    // With the last argument false, a null value writes no field at all, so the reader never sees
    // that id and keeps its own default.
    SafeParcelWriter.writeString(out, 1, getUrl(), false);
    SafeParcelWriter.writeString(out, 2, getIosBundleId(), false);
    SafeParcelWriter.writeString(out, 3, this.dynamicLinkDomain, false);
    SafeParcelWriter.writeString(out, 4, getAndroidPackageName(), false);
    SafeParcelWriter.writeBoolean(out, 5, isInstallApp());
    SafeParcelWriter.writeString(out, 6, getMinimumVersion(), false);
    SafeParcelWriter.writeBoolean(out, 7, isHandleCodeInApp());
    SafeParcelWriter.writeString(out, 8, this.locale, false);
    SafeParcelWriter.writeInt(out, 9, this.requestType);
    SafeParcelWriter.writeString(out, 10, this.tenantId, false);
    SafeParcelWriter.finishObjectHeader(out, beginObjectHeader);
  }

  @NonNull
  public final String getTenantId() {
    return this.tenantId;
  }

  @Nullable
  public final String getDynamicLinkDomain() {
    return this.dynamicLinkDomain;
  }

  @NonNull
  public final String getLocale() {
    return this.locale;
  }

  /** Builder for creating instances of {@link ActionCodeSettings}. */
  public static class Builder {
    public String url;

    @Nullable public String iosBundleId;

    public String packageName;
    public String tenantId;
    public boolean installApp;
    @Nullable public String minimumVersion;
    /**
     * installApp has no initializer, so both flags start false until a setter changes them.
     */
    public boolean handleCodeInApp = false;

    public Builder() {
    }

    @NonNull
    public ActionCodeSettings build2() {
      // The URL is the only value checked; every other string may still be null when the settings
      // are built.
      if (url == null) {
        throw new IllegalArgumentException(
            "Cannot build ActionCodeSettings with null URL. "
                + "Call #setUrl(String) before calling build()");
      }

      return new ActionCodeSettings(this);
    }

    /**
     * Sets three values in one call, so a second call replaces all three, including setting
     * minimumVersion back to null if null is passed.
     */
    @NonNull
    public Builder setAndroidPackageName(
        @NonNull String packageName, boolean installApp, @Nullable String minimumVersion) {
      this.packageName = packageName;
      this.installApp = installApp;
      this.minimumVersion = minimumVersion;
      return this;
    }

    @NonNull
    public Builder setHandleCodeInApp(boolean canHandleCodeInApp) {
      this.handleCodeInApp = canHandleCodeInApp;
      return this;
    }

    @NonNull
    public Builder setIosBundleId(@Nullable String iosBundleId) {
      this.iosBundleId = iosBundleId;
      return this;
    }

    /**
     * These static accessors are how the ActionCodeSettings(Builder) constructor reads each
     * Builder field.
     */
    public static String iosBundleIdOf(Builder builder) {
      return builder.iosBundleId;
    }

    @NonNull
    public Builder setUrl2(@NonNull String url) {
      this.url = url;
      return this;
    }

    public static String urlOf(Builder builder) {
      return builder.url;
    }

    public static String packageNameOf(Builder builder) {
      return builder.packageName;
    }

    public static boolean installAppOf(Builder builder) {
      return builder.installApp;
    }

    public static String minimumVersionOf(Builder builder) {
      return builder.minimumVersion;
    }

    public static boolean handleCodeInAppOf(Builder builder) {
      return builder.handleCodeInApp;
    }

    public static String tenantIdOf(Builder builder) {
      return builder.tenantId;
    }
  }
}
