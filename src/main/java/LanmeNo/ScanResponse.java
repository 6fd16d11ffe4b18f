package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;

public class ScanResponse {
    private DatagramPacket packet;
    private AbstractDevice device;

    public ScanResponse(DatagramPacket responsePacket) 
    		throws IllegalArgumentException, IOException {
    	packet = responsePacket;
    	
    	// Static methods are not overridden, so this always runs the base version and device stays
    	// null even in subclasses. Use the subclass's static getDevice(packet) instead.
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
		// Gives the array's type-and-hash identity string, not its contents.
		return packet.getData().toString();
	}
    
    public AbstractDevice getDevice() {
    	return device;
    }
    
    public DatagramPacket getResponsePacket() {
    	return packet;
    }
}
