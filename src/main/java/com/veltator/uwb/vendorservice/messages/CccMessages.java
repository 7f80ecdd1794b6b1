/*
 * Values placed in Message.what to tell message kinds apart. They must stay distinct: STOP and
 * CLOSE both put only a session id in arg1, so what alone separates them.
 */
package com.veltator.uwb.vendorservice.messages;

public class CccMessages {
    public static final int OPEN = 1;
    public static final int START = 2;
    public static final int STOP = 3;
    public static final int CLOSE = 4;
    public static final int SET_ENABLED = 5;
    public static final int NFCC_COEX_STOPPED = 6;
    public static final int SET_NFC_ALWAYS_ON = 7;
    public static final int SET_COUNTRY_CODE = 9;
    /**
     * CONFIGURE is 8 and SET_COUNTRY_CODE is 9, despite the order in which they are listed.
     */
    public static final int CONFIGURE = 8;
    public static final int NFCC_COEX_WATCHDOG = 10;
}
