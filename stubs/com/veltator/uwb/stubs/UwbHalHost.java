/*
 * Runs under the Robolectric runner only to get a booted app, then reads commands until standard
 * input ends, dispatching on the first word plus the word count. A wrong count, an unknown word or
 * an unparsable number prints the usage, other runtime failures print the service's message, and
 * settle runs after every line.
 */
package com.veltator.uwb.stubs;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import hardware.veltator.uwb.CccConfig;
import hardware.veltator.uwb.CccSessionParams;
import hardware.veltator.uwb.ICccController;

/**
 * The start command's host, not a test: Robolectric boots the app from its manifest beside the
 * device stand-ins, then each line of standard input is a HAL command or a host event. Each line's
 * output follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UwbHalHost {
    private static final String USAGE = "usage: init | configure READER | country CODE | nfc-always-on true|false"
            + " | open ID [PROTOCOL CONFIG PULSE RAN CHAPS RESPONDERS SLOTS SYNC CHANNEL HOPPING]"
            + " | start ID T0 RAN_MULTIPLIER | stop ID | close ID | coex-stopped | watchdog | se-state ready|busy"
            + " | se-session ID | nfc-user-always-on true|false | hal-dies | setprop KEY VALUE | getprop KEY";

    @Test
    public void run() throws Exception {
        Devices devices = Devices.start(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                if (!words[0].isEmpty() && !run(devices, words)) {
                    System.out.println(USAGE);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            } catch (RuntimeException e) {
                // A one-way call's failure stays in the service, which logs it.
                System.out.println(words[0] + " failed in the service: " + e.getMessage());
            }
            devices.settle();
        }
    }

    /** Runs one line; false when its command or its number of words is unknown. */
    private static boolean run(Devices devices, String[] words) throws Exception {
        ICccController controller = devices.hal.controller();
        switch (words[0] + " " + words.length) {
            case "init 1":
                devices.init();
                return true;
            case "configure 2":
                CccConfig config = new CccConfig();
                config.seReaderName = words[1];
                controller.configure(config);
                return true;
            case "country 2":
                controller.setCountryCode(words[1]);
                return true;
            case "nfc-always-on 2":
                controller.setNfcAlwaysOn(parseChoice(words[1], "true", "false"));
                return true;
            case "start 4":
                controller.startSession(Integer.parseInt(words[1]), Long.parseLong(words[2]),
                        Integer.parseInt(words[3]));
                return true;
            case "stop 2":
                controller.stopSession(Integer.parseInt(words[1]));
                return true;
            case "close 2":
                controller.closeSession(Integer.parseInt(words[1]));
                return true;
            case "coex-stopped 1":
                controller.onNfccCoexStopped();
                return true;
            case "watchdog 1":
                controller.onNfccCoexWatchdog();
                return true;
            case "se-state 2":
                devices.sendSeState(parseChoice(words[1], "ready", "busy"));
                return true;
            case "se-session 2":
                devices.applet.createSession(Integer.parseInt(words[1]));
                return true;
            case "nfc-user-always-on 2":
                devices.nfc.change(parseChoice(words[1], "true", "false"));
                return true;
            case "hal-dies 1":
                devices.hal.die();
                return true;
            case "setprop 3":
                SystemProperties.set(words[1], words[2]);
                return true;
            case "getprop 2":
                System.out.println(SystemProperties.get(words[1]));
                return true;
            case "open 2":
            case "open 12":
                controller.openSession(sessionParams(words));
                return true;
            default:
                return false;
        }
    }

    private static CccSessionParams sessionParams(String[] words) {
        CccSessionParams params = new CccSessionParams();
        params.sessionId = Integer.parseInt(words[1]);
        if (words.length > 2) {
            params.protocolVersion = Integer.parseInt(words[2]);
            params.configId = Integer.parseInt(words[3]);
            params.pulseShape = Byte.parseByte(words[4]);
            params.ranMultiplier = Byte.parseByte(words[5]);
            params.chapsPerSlot = Byte.parseByte(words[6]);
            params.numResponders = Byte.parseByte(words[7]);
            params.slotsPerRound = Byte.parseByte(words[8]);
            params.syncCodeIndex = Byte.parseByte(words[9]);
            params.uwbChannel = Byte.parseByte(words[10]);
            params.hoppingBitmask = Byte.parseByte(words[11]);
        }
        return params;
    }

    /** True for the first word, false for the second; any other word is malformed. */
    private static boolean parseChoice(String word, String yes, String no) {
        if (!word.equals(yes) && !word.equals(no)) {
            throw new IllegalArgumentException(word);
        }
        return word.equals(yes);
    }
}
