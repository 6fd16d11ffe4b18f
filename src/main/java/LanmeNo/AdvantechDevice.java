/*
 * Concrete device with no state of its own; it differs from the base class only in rejecting sync
 * from any object that is not also an AdvantechDevice.
 */
package LanmeNo;

public class AdvantechDevice extends AbstractDevice {

    public AdvantechDevice() {
        // The empty form leaves every text field null and DHCP off.
        this(null, null, null, null, null, null, null, false);
    }

    public AdvantechDevice(String macAddress,
            String ipAddress,
            String subnetMask,
            String gatewayAddress,
            String hostName,
            String dns1,
            String dns2,
            boolean dhcp) {

        super(macAddress, ipAddress, subnetMask, gatewayAddress,
                hostName, dns1, dns2, dhcp);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public void sync(AbstractDevice device) throws Exception {
        // Only an AdvantechDevice can pass its settings here, and the base sync then also checks
        // that the MACs match.
        if (device instanceof AdvantechDevice) {
            super.sync(device);
        } else {
            throw new Exception("Not a Advantech device");
        }
    }

}
