/*
 * Checks AbstractDevice.sync using MoxaDevice, NetbiterDevice and AdvantechDevice instances. One
 * test shows which fields a matching device takes over and which it keeps. The other shows that a
 * differing MAC or device class makes sync throw and leaves the target unchanged.
 */
package LanmeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** sync copies a device's answer into the listed device only across the same MAC and type. */
public class AbstractDeviceTest {

    /**
     * Passes only when sync throws; any Exception counts, while the AssertionError from fail is an
     * Error, so it escapes this catch and fails the test.
     */
    private static void assertRefused(AbstractDevice target, AbstractDevice source) {
        try {
            target.sync(source);
            fail("synced");
        } catch (Exception expected) {
        }
    }

    @Test
    public void syncCopiesTheNetworkSettingsOfTheSameDevice() throws Exception {
        MoxaDevice listed = new MoxaDevice("00-90-e8-00-00-01", "10.0.0.5", "255.0.0.0", "10.0.0.1", "old", "10.0.0.2", "0.0.0.0", false, "Hall");
        listed.sync(new MoxaDevice("00-90-e8-00-00-01", "10.0.0.6", "255.255.0.0", "10.0.0.9", "new", "10.0.0.3", "10.0.0.4", true, "Other"));
        assertEquals("10.0.0.6", listed.getIpAddress());
        assertEquals("255.255.0.0", listed.getSubnetMask());
        assertEquals("10.0.0.9", listed.getGatewayAddress());
        assertEquals("new", listed.getHostName());
        assertEquals("10.0.0.3", listed.getDns1());
        assertEquals("10.0.0.4", listed.getDns2());
        assertTrue(listed.isDhcp());
        // Location is the one field not taken over: the listed device keeps its own value although
        // the source carries another.
        assertEquals("Hall", listed.getLocation());
    }

    @Test
    public void syncRefusesAnotherMacOrAnotherDeviceType() {
        MoxaDevice listed = new MoxaDevice("00-90-e8-00-00-01", "10.0.0.5", null, null, "old", null, null, false);
        assertRefused(listed, new MoxaDevice("00-90-e8-00-00-02", "10.0.0.6", null, null, "new", null, null, false));
        assertEquals("10.0.0.5", listed.getIpAddress());
        assertRefused(listed, new NetbiterDevice("00-90-e8-00-00-01", "10.0.0.6", null, null, "new", null, null, false));
        // Refusal is checked in both directions, so it does not depend on which class's sync is
        // called.
        assertRefused(new NetbiterDevice("00-90-e8-00-00-01", "10.0.0.6", null, null, "n", null, null, false), listed);
        assertRefused(new AdvantechDevice("00-90-e8-00-00-01", "10.0.0.6", null, null, "n", null, null, false), listed);
        assertEquals("old", listed.getHostName());
    }
}
