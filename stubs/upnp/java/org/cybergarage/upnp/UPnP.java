package org.cybergarage.upnp;

/**
 * Stand-in for the CyberLink UPnP library, which no registry serves: not the real library. It keeps the options the
 * app sets and nothing more.
 */
public class UPnP {
    private static int sEnabled;

    public static void setEnable(int value) {
        sEnabled |= value;
    }

    public static boolean isEnabled(int value) {
        return (sEnabled & value) == value;
    }
}
