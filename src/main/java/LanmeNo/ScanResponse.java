package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;

public class ScanResponse {
    private DatagramPacket packet;
    protected AbstractDevice device;

    public ScanResponse(DatagramPacket responsePacket) 
    		throws IllegalArgumentException, IOException {
    	packet = responsePacket;
    	
    	// Static methods are not overridden, so this always runs the base version; each subclass
    	// constructor then sets device with its own parser.
    	device = ScanResponse.stripPacketData(packet);
    }
    
	protected static AbstractDevice stripPacketData(DatagramPacket packet)
			throws IllegalArgumentException, IOException {
    	return null;
    }
    
    public static AbstractDevice getDevice(DatagramPacket packet) 
    		throws IllegalArgumentException, IOException {
    	return null;
    }
    
    @Override
    public String toString() {
		return Arrays.toString(Arrays.copyOf(packet.getData(), packet.getLength()));
	}
    
    public AbstractDevice getDevice() {
    	return device;
    }
    
    public DatagramPacket getResponsePacket() {
    	return packet;
    }
}
