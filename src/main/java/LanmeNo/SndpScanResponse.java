/*
 * Turns an SNDP reply into an AdvantechDevice built with the fixed string "EP-300". The reply
 * starts with a 0xFF command byte and a length field that must equal the datagram length.
 * Fixed-width text follows: an 18-byte MAC, then IP, mask, node and two DNS addresses at 16 bytes
 * each. A DHCP byte equal to 1 means enabled.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;

public class SndpScanResponse extends ScanResponse {
	public SndpScanResponse(DatagramPacket responsePacket) 
    		throws IllegalArgumentException, IOException {
    	super(responsePacket);
    	device = stripPacketData(responsePacket);
    }
	
	protected static AbstractDevice stripPacketData(DatagramPacket packet)
			throws IllegalArgumentException, IOException {
    	
    	ByteBuffer buffer;
    	AbstractDevice device;
    	
    	String mac;
    	String ip;
    	String mask;
    	String node;
    	String dns1;
    	String dns2;
    	boolean dhcp;
    	
    	byte[] tempText = new byte[18];
    	
    	buffer = ByteBuffer.wrap(packet.getData());
    	
    	//Check Command Code
    	if(buffer.get() != (byte)0xFF) {
    		throw new IllegalArgumentException("Illegal packet, not a SNDP scan response packet.");
    	}
    	
    	//Check length
    	if((buffer.getShort() & 0xFFFF) != packet.getLength()) {
    		throw new IllegalArgumentException("Illegal packet, not a SNDP scan response packet.");
    	}
    	
    	//get MAC
    	buffer.get(tempText,0,18);
    	mac = (new String(tempText)).trim();
 
    	//clear the trailing bytes before reading the 16-byte fields
    	tempText[16] = 0;
    	tempText[17] = 0;
    	
    	//get ip
    	buffer.get(tempText,0,16);
    	ip = (new String(tempText)).trim();
    	
    	//get mask
    	buffer.get(tempText,0,16);
    	mask = (new String(tempText)).trim();
    	
    	//get node
    	buffer.get(tempText,0,16);
    	node = (new String(tempText)).trim();
    	
    	//get primary dns
    	buffer.get(tempText,0,16);
    	dns1 = (new String(tempText)).trim();
    	
    	//get secondary dns
    	buffer.get(tempText,0,16);
    	dns2 = (new String(tempText)).trim();
    	
    	//get dhcp
    	dhcp = buffer.get() == 1;
    	
    	//create Device for return
    	device = new AdvantechDevice(mac,ip,mask,node,"EP-300",dns1,dns2,dhcp);
    	
    	return device;
    }
       
    public static AbstractDevice getDevice(DatagramPacket packet) 
    		throws IllegalArgumentException, IOException {
    	
    	return SndpScanResponse.stripPacketData(packet);
    }
}
