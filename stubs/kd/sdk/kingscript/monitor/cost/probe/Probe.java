package kd.sdk.kingscript.monitor.cost.probe;

/**
 * Stand-in for the script cost monitor, which lives outside this project: kd.bos.api.Probe
 * forwards to it by reflection. It writes one line to System.out for each item it is touched with.
 */
public final class Probe {

    public static void touch(String item) {
        System.out.println("kingscript probe touch: " + item);
    }
}
