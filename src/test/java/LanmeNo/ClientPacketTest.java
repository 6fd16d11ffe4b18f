/*
 * Sends through NecidClient and HicpClient to a loopback address where a test socket is bound to
 * the client's port constant, then checks the received datagram byte by byte or as text. The sent
 * helper binds the socket before starting the client, and it stops the client even when a send or
 * receive throws.
 */
package LanmeNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/** The packets the clients send, caught on a loopback address. */
public class ClientPacketTest {
    interface Send {
        void to(Client client) throws Exception;
    }

    /**
     * The socket is bound before sending because receive has no timeout, so a datagram sent
     * earlier would be lost and the test would hang; try-with-resources frees the port for the
     * next test.
     */
    private static byte[] sent(Client client, int port, Send send) throws Exception {
        try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.9", port))) {
            client.start(null, 200);
            send.to(client);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            device.receive(packet);
            // The buffer holds 2048 bytes; copying only getLength bytes drops the unused tail, so
            // the length checks see the datagram's real size.
            return Arrays.copyOf(packet.getData(), packet.getLength());
        } finally {
            client.stop();
        }
    }

    private static MoxaDevice moxa() {
        return new MoxaDevice("00-90-e8-01-02-ab", "192.168.1.10", "255.255.255.0", "192.168.1.1", "plc-7",
                "8.8.8.8", "8.8.4.4", true);
    }

    @Test
    public void necidConfigurationCarriesEverySettingAtItsOffset() throws Exception {
        NecidClient client = new NecidClient();
        InetAddress to = InetAddress.getByName("127.0.0.9");
        ByteBuffer data = ByteBuffer.wrap(sent(client, NecidClient.NECID_PORT, c -> client.sendConfiguration(to, moxa(), "pw")));
        // A configuration datagram is 89 bytes: the fixed fields run to offset 73, and a 16-byte
        // password slot ends at 89.
        assertEquals(89, data.capacity());
        assertEquals(0x12, data.get(0));
        assertEquals(89, data.getShort(2));
        assertEquals(0x1271, data.getShort(8));
        assertEquals(0x12710080, data.getInt(10));
        // The MAC's hex pairs become six raw bytes at offsets 14 to 19; for example, the last pair
        // ab becomes the byte 0xAB.
        assertArrayEquals(new byte[] {0x00, (byte) 0x90, (byte) 0xE8, 0x01, 0x02, (byte) 0xAB}, Arrays.copyOfRange(data.array(), 14, 20));
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 10}, Arrays.copyOfRange(data.array(), 20, 24));
        assertArrayEquals(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0}, Arrays.copyOfRange(data.array(), 24, 28));
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 1, 1}, Arrays.copyOfRange(data.array(), 28, 32));
        // The host name sits in a 32-byte slot from offset 32; trim removes zero or space padding,
        // so the shorter name still compares equal.
        assertEquals("plc-7", new String(data.array(), 32, 32).trim());
        // Offsets 64 to 71 hold the two DNS servers as four bytes each, and offset 72 holds a
        // single byte 1 for a device built with DHCP on.
        assertArrayEquals(new byte[] {8, 8, 8, 8, 8, 8, 4, 4, 1}, Arrays.copyOfRange(data.array(), 64, 73));
        assertEquals("pw", new String(data.array(), 73, 16).trim());
    }

    @Test
    public void necidBeepNamesTheDeviceAndTheCount() throws Exception {
        NecidClient client = new NecidClient();
        InetAddress to = InetAddress.getByName("127.0.0.9");
        byte[] data = sent(client, NecidClient.NECID_PORT, c -> client.sendBeep(to, moxa(), (byte) 7));
        // A beep is 21 bytes: the same MAC slot at 14 to 19 as a configuration, followed by the
        // count byte.
        assertEquals(21, data.length);
        assertEquals(0x13, data[0]);
        assertArrayEquals(new byte[] {0x00, (byte) 0x90, (byte) 0xE8, 0x01, 0x02, (byte) 0xAB}, Arrays.copyOfRange(data, 14, 20));
        assertEquals(7, data[20]);
    }

    @Test
    public void hicpConfigurationSendsThePasswordOnlyWhenTheDeviceAsksForIt() throws Exception {
        InetAddress to = InetAddress.getByName("127.0.0.9");
        NetbiterDevice device = new NetbiterDevice("00-30-11-02-00-03", "10.0.0.5", "255.0.0.0", "10.0.0.1", "gw",
                "10.0.0.2", "10.0.0.3", false);
        String settings = "IP = 10.0.0.5;SN = 255.0.0.0;GW = 10.0.0.1;DHCP = OFF;HN = gw;DNS1 = 10.0.0.2;DNS2 = 10.0.0.3;";

        HicpClient client = new HicpClient();
        // HICP messages are plain text: a Configure entry with the MAC, then a Password entry only
        // while the device requires authentication, then the settings as key = value pairs, each
        // ended by a semicolon.
        assertEquals("Configure: 00-30-11-02-00-03;Password: pw;" + settings,
                new String(sent(client, HicpClient.HICP_PORT, c -> client.sendConfiguration(to, device, "pw"))));

        // A new client is started for the second send while the same device object keeps its
        // settings, so the two packets differ only by the authentication flag.
        device.setAuthenticationRequired(false);
        HicpClient open = new HicpClient();
        assertEquals("Configure: 00-30-11-02-00-03;" + settings,
                new String(sent(open, HicpClient.HICP_PORT, c -> open.sendConfiguration(to, device, "pw"))));
    }
}
