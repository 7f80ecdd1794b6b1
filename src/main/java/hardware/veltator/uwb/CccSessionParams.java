/*
 * Moves one ranging session's settings from the HAL to the service as three ints followed by eight
 * bytes, with no names or tags. A field that is skipped or reordered on one side therefore shifts
 * every later value on the other.
 */
package hardware.veltator.uwb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Session parameters the HAL sends with openSession. Fields are written and read back in
 * declaration order.
 */
public class CccSessionParams implements Parcelable {
  public int sessionId;
  public int protocolVersion;
  public int configId;
  /**
   * The byte fields are signed in Java, so a value such as 0xFF holds as -1; writeByte and
   * readByte keep the bit pattern, so it still arrives intact.
   */
  public byte pulseShape;
  public byte ranMultiplier;
  public byte chapsPerSlot;
  public byte numResponders;
  public byte slotsPerRound;
  public byte syncCodeIndex;
  public byte uwbChannel;
  public byte hoppingBitmask;

  public static final Creator<CccSessionParams> CREATOR = new Creator<CccSessionParams>() {
    @Override
    public CccSessionParams createFromParcel(Parcel in) {
      // A new instance starts with every field zero, and each read then overwrites one field in
      // the parcel's order.
      CccSessionParams params = new CccSessionParams();
      params.sessionId = in.readInt();
      params.protocolVersion = in.readInt();
      params.configId = in.readInt();
      params.pulseShape = in.readByte();
      params.ranMultiplier = in.readByte();
      params.chapsPerSlot = in.readByte();
      params.numResponders = in.readByte();
      params.slotsPerRound = in.readByte();
      params.syncCodeIndex = in.readByte();
      params.uwbChannel = in.readByte();
      params.hoppingBitmask = in.readByte();
      return params;
    }

    @Override
    public CccSessionParams[] newArray(int size) {
      return new CccSessionParams[size];
    }
  };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // A new field must go here and in createFromParcel at the same position, because a mismatch is
    // not detected and silently corrupts every field after it.
    out.writeInt(sessionId);
    out.writeInt(protocolVersion);
    out.writeInt(configId);
    out.writeByte(pulseShape);
    out.writeByte(ranMultiplier);
    out.writeByte(chapsPerSlot);
    out.writeByte(numResponders);
    out.writeByte(slotsPerRound);
    out.writeByte(syncCodeIndex);
    out.writeByte(uwbChannel);
    out.writeByte(hoppingBitmask);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
