/*
 * Records once, for the whole process, that the RPC service has started; the flag never returns to
 * false.
 */
package kd.bos.instance;

/**
 * RPC服务启动状态
 *
 */
public class ServiceStatus {
    private static volatile boolean rpcServiceStarted = false;

    /**
     * 标记RPC服务已启动
     */
    public static void finishRpcServiceStarting() {
        rpcServiceStarted = true;
    }

    public static boolean isRpcServiceStarted() {
        return rpcServiceStarted;
    }
}
