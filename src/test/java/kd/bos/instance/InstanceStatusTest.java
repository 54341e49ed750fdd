/*
 * Tests the lookup of a living instance's RPC address and the flag marking that the RPC service
 * has started.
 */
package kd.bos.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstanceStatusTest {

    @Test
    void livingLookoutAsksClusterMonitor() throws Exception {
        // The property living.instance.<id> supplies the address reported for that instance. An
        // instance without the property has no address and counts as not alive.
        System.setProperty("living.instance.node-1", "127.0.0.1:2020");
        assertEquals("127.0.0.1:2020", LivingLookout.getRpcIpPort("node-1"));
        assertTrue(LivingLookout.isInstanceAlive("node-1"));
        assertNull(LivingLookout.getRpcIpPort("node-2"));
        assertFalse(LivingLookout.isInstanceAlive("node-2"));
    }

    @Test
    void rpcServiceStartedFlag() {
        // Expects the flag to be false at first, so nothing earlier in this JVM may have finished
        // RPC startup.
        assertFalse(ServiceStatus.isRpcServiceStarted());
        ServiceStatus.finishRpcServiceStarting();
        assertTrue(ServiceStatus.isRpcServiceStarted());
    }
}
