/*
 * Parses a USRA version from a fixed-length property string and compares versions by major number,
 * then minor number.
 */
package com.veltator.uwb.vendorservice.se;

public class UsraVersion {
    /**
     * Any property that is not exactly 12 characters long is rejected.
     */
    private static final int PROP_LEN = 12;
    private final int mMajor;
    private final int mMinor;

    public static UsraVersion fromProp(String prop) throws Exception {
        if (prop.length() != PROP_LEN) {
            throw new Exception("USRA version property: " + prop + " is malformed");
        }

        // The first two characters are the major version in hex and the next two the minor; the
        // remaining eight are ignored. For example, "0203" followed by any eight characters gives
        // 2.3. A non-hex pair makes parseInt throw.
        String majorStr = prop.substring(0, 2);
        String minorStr = prop.substring(2, 4);
        return new UsraVersion(Integer.parseInt(majorStr, 16), Integer.parseInt(minorStr, 16));
    }

    public UsraVersion(int major, int minor) {
        mMajor = major;
        mMinor = minor;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public boolean isGreaterOrEqualThan(UsraVersion other) {
        // The major number decides first. For example, 3.0 >= 2.2 because 3 > 2, while 2.1 < 2.2
        // because the majors match and 1 < 2.
        return (mMajor > other.getMajor()) ||
                (mMajor == other.getMajor() && mMinor >= other.getMinor());
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor;
    }
}
