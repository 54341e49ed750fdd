package kd.bos.dataentity.resource;

import kd.bos.bundle.Resources;

/**
 * Stand-in for the translation service, which lives outside this project:
 * kd.bos.util.resource.Resources reaches it by reflection. The text comes from
 * kd.bos.bundle.Resources (the description where no system type is given), and args are filled in
 * with String.format.
 */
public class ResManager {

    public static String LoadKDString(String description, String resourceID) {
        return loadKDString(description, resourceID, null);
    }

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        String text = Resources.get(systemType, resourceID, description);
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
