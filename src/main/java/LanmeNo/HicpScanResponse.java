/*
 * Turns the text of one HICP scan reply into a NetbiterDevice. The reply must split on ";" into
 * exactly 12 fields in a fixed order: version, product name, product code, MAC, IP, mask, gateway,
 * DHCP, password flag, host, DNS1 and DNS2. Each value is the text after " = ". The constructor
 * stores the parsed device in the inherited device field, and getDevice gives the same result
 * without building a response object.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;

public class HicpScanResponse extends ScanResponse {

    public HicpScanResponse(DatagramPacket packet) throws IllegalArgumentException, IOException {
        super(packet);
        device = stripPacketData(packet);
    }

    protected static String getValueAfterSplit(String str) {
        String[] parts = str.split(" = ");
        if (parts.length < 2) {
            return null;
        }
        return parts[1];
    }

    protected static AbstractDevice stripPacketData(DatagramPacket packet)
            throws IllegalArgumentException, IOException {

        // getData returns the whole receive buffer, so the text carries trailing NUL padding; trim
        // removes it because it strips every character up to a space.
        String responseText = new String(packet.getData()).trim();
        // split drops trailing empty strings, so a reply ending in ";" still yields 12 fields.
        String[] lines = responseText.split(";");

        // Any other count, such as a reply to a different request, is rejected before any field is
        // read.
        if (lines.length != 12) {
            throw new IllegalArgumentException("Illegal packet, not a HICP scan response packet.");
        }
        String productName, productCode, mac, ip, submask, gateway,
                host, dns1, dns2;
        boolean dhcp, pr;
        double version;

        // Stays 0 when the version text is missing or not a number.
        version = 0;

                try {
                    // For example "x = 1.23" gives 1.23; a missing or non-numeric value raises an
                    // exception that is caught here.
                    version = Double.parseDouble(getValueAfterSplit(lines[0]));
                } catch(NumberFormatException | NullPointerException e) {
                }

                productName = getValueAfterSplit(lines[1]);
            productCode = getValueAfterSplit(lines[2]);
                mac = getValueAfterSplit(lines[3]);
                ip = getValueAfterSplit(lines[4]);
                submask = getValueAfterSplit(lines[5]);
                gateway = getValueAfterSplit(lines[6]);
                // Only the exact text "ON" counts as true; any other value, including "on" or none,
                // gives false.
                dhcp = "ON".equals(getValueAfterSplit(lines[7]));
                pr = "ON".equals(getValueAfterSplit(lines[8]));
                host = getValueAfterSplit(lines[9]);
                // Only the host name is replaced with "" when missing; every other text field may
                // stay null.
                if (host == null) {
                    host = "";
                }
                dns1 = getValueAfterSplit(lines[10]);
                dns2 = getValueAfterSplit(lines[11]);

        return new NetbiterDevice(
                mac,
                ip,
                submask,
                gateway,
                host,
                dns1,
                dns2,
                dhcp,
                version,
                productName,
                productCode,
                pr);
    }

    public static AbstractDevice getDevice(DatagramPacket packet)
            throws IllegalArgumentException, IOException{
        return stripPacketData(packet);
    }

}
