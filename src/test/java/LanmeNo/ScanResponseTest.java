/*
 * Feeds hand-built datagrams to the NECID, HICP and SNDP scan-response parsers and checks, field
 * by field, the device each one returns. Binary answers are laid out byte by byte in a ByteBuffer
 * at the offsets the parser reads. packet() then wraps them in a larger array, so only the stated
 * packet length counts. assertRefused runs any of the three parsers through the Parser interface
 * and passes only on IllegalArgumentException. Each refusal case spoils a single thing in an
 * otherwise good answer.
 */
package LanmeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/** The three scan-response parsers: good answers, and answers they must refuse. */
public class ScanResponseTest {

    /**
     * Zero-pads the bytes to 2048 but keeps the shorter length, so a parser has to go by
     * getLength() rather than by the array size.
     */
    private static DatagramPacket packet(byte[] data, int length) {
        return new DatagramPacket(Arrays.copyOf(data, 2048), length);
    }

    /**
     * Fills exactly 123 bytes: type, status, length, a 4-byte code, a fixed int and short, MAC,
     * IP, mask, gateway, a 32-byte host name, DNS1, DNS2, a DHCP byte and a 50-byte location
     * (1+1+2+4+4+2+6+4+4+4+32+4+4+1+50 = 123).
     */
    private static byte[] necidAnswer(int type, int status, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(123);
        buffer.put((byte) type).put((byte) status).putShort((short) length);
        // Only the code is little-endian; switching back keeps every later multi-byte field
        // big-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(13).order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(0x12710080).putShort((short) 0x1271);
        buffer.put(new byte[] {0x00, (byte) 0x90, (byte) 0xE8, 0x01, 0x02, (byte) 0xAB});
        buffer.put(new byte[] {(byte) 192, (byte) 168, 1, 10}).put(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0});
        buffer.put(new byte[] {(byte) 192, (byte) 168, 1, 1}).put(Arrays.copyOf("plc-7".getBytes(), 32));
        buffer.put(new byte[] {8, 8, 8, 8}).put(new byte[] {8, 8, 4, 4}).put((byte) 1);
        buffer.put(Arrays.copyOf("Hall 2".getBytes(), 50));
        return buffer.array();
    }

    interface Parser {
        AbstractDevice parse(DatagramPacket packet) throws IOException;
    }

    /**
     * The AssertionError from fail() is not caught here, so an accepted answer fails the test, and
     * so does any IOException.
     */
    private static void assertRefused(Parser parser, byte[] data, int length) throws IOException {
        try {
            parser.parse(packet(data, length));
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void necidAnswerGivesADeviceWithLocation() throws Exception {
        MoxaDevice device = (MoxaDevice) NecidScanResponse.getDevice(packet(necidAnswer(0x92, 0, 123), 123));
        assertEquals("00-90-e8-01-02-ab", device.getMacAddress());
        assertEquals("192.168.1.10", device.getIpAddress());
        assertEquals("255.255.255.0", device.getSubnetMask());
        assertEquals("192.168.1.1", device.getGatewayAddress());
        assertEquals("plc-7", device.getHostName());
        assertEquals("8.8.8.8", device.getDns1());
        assertEquals("8.8.4.4", device.getDns2());
        assertTrue(device.isDhcp());
        assertEquals("Hall 2", device.getLocation());
    }

    @Test
    public void necidAnswerOfAnotherTypeOrLengthIsRefusedAndAnErrorStatusCarriesItsCode() throws Exception {
        assertRefused(NecidScanResponse::getDevice, necidAnswer(0x93, 0, 123), 123);
        assertRefused(NecidScanResponse::getDevice, necidAnswer(0x92, 0, 123), 122);
        try {
            // Status 1 makes the parser throw IOException, whose message is the little-endian code
            // at bytes 4 to 7; an 8-byte packet holding only the header and code is enough.
            NecidScanResponse.getDevice(packet(necidAnswer(0x92, 1, 8), 8));
            fail("accepted");
        } catch (IOException e) {
            assertEquals("13", e.getMessage());
        }
    }

    @Test
    public void hicpAnswerNeedsItsTwelveFields() throws Exception {
        String answer = "Protocol version = 1.10;FB type = X;Module version = 2;MAC = 00-30-11-02-00-03;IP = 10.0.0.5;"
                + "SN = 255.0.0.0;GW = 10.0.0.1;DHCP = ON;PSWD = OFF;HN = ;DNS1 = 10.0.0.2;DNS2 = 10.0.0.3;";
        NetbiterDevice device = (NetbiterDevice) HicpScanResponse.getDevice(packet(answer.getBytes(), answer.length()));
        assertEquals(1.10, device.getProtocolVersion(), 0);
        assertEquals("00-30-11-02-00-03", device.getMacAddress());
        assertEquals("10.0.0.5", device.getIpAddress());
        assertEquals("10.0.0.1", device.getGatewayAddress());
        assertEquals("", device.getHostName());
        assertEquals("10.0.0.3", device.getDns2());
        assertTrue(device.isDhcp());
        assertFalse(device.isAuthenticationRequired());

        // Cutting at DNS2 leaves eleven of the twelve fields.
        String shorter = answer.substring(0, answer.indexOf("DNS2"));
        assertRefused(HicpScanResponse::getDevice, shorter.getBytes(), shorter.length());
    }

    @Test
    public void sndpAnswerIsReadFromItsTextFieldsAndOthersAreRefused() throws Exception {
        // Builds 102 bytes: 0xFF, the length, an 18-byte MAC text, five 16-byte zero-padded
        // address texts and a DHCP byte (1+2+18+5*16+1 = 102).
        ByteBuffer buffer = ByteBuffer.allocate(102);
        buffer.put((byte) 0xFF).putShort((short) 102).put(Arrays.copyOf("00:D0:C9:00:00:01".getBytes(), 18));
        for (String field : new String[] {"10.0.0.7", "255.255.0.0", "10.0.0.1", "10.0.0.2", "10.0.0.3"}) {
            buffer.put(Arrays.copyOf(field.getBytes(), 16));
        }
        buffer.put((byte) 0);
        byte[] data = buffer.array();

        AbstractDevice device = SndpScanResponse.getDevice(packet(data, 102));
        assertTrue(device instanceof AdvantechDevice);
        assertEquals("00:D0:C9:00:00:01", device.getMacAddress());
        assertEquals("10.0.0.7", device.getIpAddress());
        assertEquals("255.255.0.0", device.getSubnetMask());
        assertEquals("10.0.0.1", device.getGatewayAddress());
        assertEquals("10.0.0.3", device.getDns2());
        assertFalse(device.isDhcp());
        assertEquals("10.0.0.7", new SndpScanResponse(packet(data, 102)).getDevice().getIpAddress());

        // The length is spoiled while the first byte is still 0xFF, and then the marker is spoiled
        // with the full length, so each refusal has one cause.
        assertRefused(SndpScanResponse::getDevice, data, 101);
        data[0] = 0x00;
        assertRefused(SndpScanResponse::getDevice, data, 102);
    }
}
