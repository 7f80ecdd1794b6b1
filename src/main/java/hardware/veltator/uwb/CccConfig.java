/*
 * Carries the secure element reader name from the HAL to the service over Binder. writeToParcel
 * writes the single string and CREATOR reads it back into a new instance, so both sides must keep
 * this one-field layout.
 */
package hardware.veltator.uwb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service configuration the HAL sends with configure.
 */
public class CccConfig implements Parcelable {
  public String seReaderName;

  public static final Creator<CccConfig> CREATOR = new Creator<CccConfig>() {
    @Override
    public CccConfig createFromParcel(Parcel in) {
      CccConfig config = new CccConfig();
      config.seReaderName = in.readString();
      return config;
    }

    @Override
    public CccConfig[] newArray(int size) {
      return new CccConfig[size];
    }
  };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(seReaderName);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
