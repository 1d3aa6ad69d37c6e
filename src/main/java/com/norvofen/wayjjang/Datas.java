/*
 * Static holders shared across screens that last only as long as the process. Writers replace
 * whole entries, and readers see whatever was last set, including the same list instance passed to
 * setBeaconList.
 */
package com.norvofen.wayjjang;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shared between screens: the beacon records last read from the database and the saved
 * guardians (name and number).
 */
public class Datas {
    private static List<BeaconVO> beaconList = new ArrayList<>();
    /**
     * Three guardian slots, each a two-element {name, number} pair; each setter replaces its slot
     * with a new array.
     */
    private static String[][] guardians = new String[3][2];
    /**
     * Set on its own by callers; nothing here derives it from the slots.
     */
    private static int guardiancount;

    public static List<BeaconVO> getBeaconList() {
        return beaconList;
    }

    public static void setBeaconList(List<BeaconVO> list) {
        beaconList = list;
    }

    public static void setGuardian1(String name, String number) {
        guardians[0] = new String[]{name, number};
    }

    public static void setGuardian2(String name, String number) {
        guardians[1] = new String[]{name, number};
    }

    public static void setGuardian3(String name, String number) {
        guardians[2] = new String[]{name, number};
    }

    public static int getGuardiancount() {
        return guardiancount;
    }

    public static void setGuardiancount(int count) {
        guardiancount = count;
    }
}
