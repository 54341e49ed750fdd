/*
 * Offers a static discard method whose body is empty.
 */
package kd.bos.util;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DisCardUtil {
    public static void discard(){
    }
}
