/*
 * Callback given a received-packet event; its handler may throw any Exception.
 */
package LanmeNo;

import java.util.EventListener;

public interface PacketRecievedListener extends EventListener {
	public void packetRecieved(PacketRecievedEvent evt) throws Exception;
}
