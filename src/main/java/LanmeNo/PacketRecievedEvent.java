/*
 * Carries a received datagram to listeners, with the emitter as its EventObject source.
 */
package LanmeNo;

import java.net.DatagramPacket;
import java.util.EventObject;

public class PacketRecievedEvent extends EventObject {
	private DatagramPacket packet;
	
	public PacketRecievedEvent(Object source, DatagramPacket packet) {
		super(source);
		this.packet = packet;
	}
	
	public DatagramPacket getPacket() {
		return this.packet;
	}
}
