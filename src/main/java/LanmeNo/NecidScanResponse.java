/*
 * Turns a NECID reply datagram into a MoxaDevice. The parser checks the type byte, the length
 * field against the datagram length, the status, and then the vendor and product ids. A foreign
 * packet raises IllegalArgumentException, and a nonzero status raises IOException carrying the
 * error code. Type 0x81 yields only MAC and IP; 0x91 adds mask, gateway, hostname, DNS and DHCP;
 * 0x92 also adds a location. The constructor replaces the null device left by the base constructor
 * with this parser's result.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NecidScanResponse extends ScanResponse {
    public NecidScanResponse(DatagramPacket responsePacket) 
    		throws IllegalArgumentException, IOException {
    	super(responsePacket);
    	device = stripPacketData(responsePacket);
    }
    
	protected static AbstractDevice stripPacketData(DatagramPacket packet)
			throws IllegalArgumentException, IOException {
    	short type,status;
		long error = 0;
		
    	ByteBuffer buffer;
    	AbstractDevice device;
    	
    	String mac = null;
    	String ip = null;
    	String mask = null;
    	String gateway = null;
    	String hostname = null;
    	String dns1 = null;
    	String dns2 = null;
    	boolean dhcp = false;
		String locName = null;

    	buffer = ByteBuffer.wrap(packet.getData());
    	
    	//Check type
    	type = buffer.get();
    	// Masking turns the signed byte into 0–255, so a 0x81 byte read as -127 compares equal to
    	// 0x81.
    	type = (short) (type & 0x00ff); //Cast to unsigned
    	if(!(type == 0x81 || type == 0x91 || type == 0x92)) {
    		throw new IllegalArgumentException("Illegal packet, not a NECID scan response packet.");
    	}
    	
    	//Check status
    	status = buffer.get();
    	status = (short) (status & 0x00FF); //Cast to unsigned
    	
    	//Check length
    	if((buffer.getShort() & 0xFFFF) != packet.getLength()) { //Cast to unsigned
    		throw new IllegalArgumentException("Illegal packet, not a NECID scan response packet.");
    	}
    	
    	// Reads the four error bytes at the current position as a little-endian int through a
    	// separate view, which does not move buffer; the getInt after it skips them.
    	error = ByteBuffer.wrap(buffer.array(), buffer.position(), 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & ~0L;
    	buffer.getInt();
    	
    	//Throw exception if status is error
    	if(status != 0) {
    		//Throw error
    		throw new IOException(Long.toString(error));
    	}
    	
    	//Check vendor id
    	if((buffer.getInt() & ~0L) != 0x12710080) {
    		throw new IllegalArgumentException("Illegal packet, not a NECID response packet.");
    	}
    	
    	//Check product id
    	if((buffer.getShort() & 0xFFFF) != 0x1271) { //Cast to unsigned
    		throw new IllegalArgumentException("Illegal packet, not a NECID response packet.");
    	}
    	
    	mac = String.format(
    			"%1$02x-%2$02x-%3$02x-%4$02x-%5$02x-%6$02x",
    			buffer.get() & 0x00FF,
    			buffer.get() & 0x00FF, 
    			buffer.get() & 0x00FF,
    			buffer.get() & 0x00FF,
    			buffer.get() & 0x00FF, 
    			buffer.get() & 0x00FF
    			);
    	
    	ip = String.format(
    			"%1$d.%2$d.%3$d.%4$d",
    			buffer.get() & 0x00FF,
    			buffer.get() & 0x00FF, 
    			buffer.get() & 0x00FF,
    			buffer.get() & 0x00FF
    			);
    	
    	// Only 0x91 and 0x92 reach here, since other types were rejected above; for 0x81 these
    	// fields stay null and dhcp stays false.
    	if(type >= 0x91) {
        	mask = String.format(
        			"%1$d.%2$d.%3$d.%4$d",
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF, 
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF
        			);
        	
        	gateway = String.format(
        			"%1$d.%2$d.%3$d.%4$d",
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF, 
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF
        			);
        	
        	byte[] temp = new byte[32];
        	buffer.get(temp);
        	// trim also strips the NUL padding, since it removes every char up to U+0020; the
        	// bytes decode with the platform default charset.
        	hostname = (new String(temp)).trim();
        	
        	dns1 = String.format(
        			"%1$d.%2$d.%3$d.%4$d",
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF, 
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF
        			);
        	
        	dns2 = String.format(
        			"%1$d.%2$d.%3$d.%4$d",
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF, 
        			buffer.get() & 0x00FF,
        			buffer.get() & 0x00FF
        			);
        	
        	dhcp = buffer.get() == 1;
    	}
    	
    	if(type == 0x92) {
    		// The 50-byte location follows the DHCP byte, at offset 73.
    		byte[] temp = new byte[50];
        	buffer.get(temp);
        	locName = (new String(temp)).trim();
    	}
    	
    	device = new MoxaDevice(mac,ip,mask,gateway,hostname,dns1,dns2,dhcp,locName);
    	
    	return device;
    }
       
    /**
     * Parses a datagram directly, without building a ScanResponse.
     */
    public static AbstractDevice getDevice(DatagramPacket packet) 
    		throws IllegalArgumentException, IOException {
    	
    	return stripPacketData(packet);
    }
}
