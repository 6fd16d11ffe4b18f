/*
 * Sends the SNDP search to port 32100 on the inherited socket: three bytes, command 0x00 then the
 * big-endian length 3. It then starts the inherited thread and waits for it; nothing is sent if
 * the socket is null or closed.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class SndpClient extends Client {
	public static final int SNDP_PORT				= 32100;
	public static final String SNDP_ADDRESS		= "255.255.255.255";
	public static final int SNDP_TIMEOUT			= 3000;

	public SndpClient() {
		super();
	}

	@Override
	public void sendSearch(InetAddress dest) throws InterruptedException, IOException {
		ByteBuffer buffer = ByteBuffer.allocate(3);
		
		//Build search packet
		buffer.put((byte)0x00);
		buffer.putShort((short)0x03);
		
		DatagramPacket packet = new DatagramPacket(buffer.array(),buffer.array().length,dest,SndpClient.SNDP_PORT);
		
		if(socket != null && !socket.isClosed()) {
			socket.send(packet);
			thread.start();
			thread.join();
		}
	}
	
	/**
	 * Returns without sending anything.
	 */
	@Override
	public void sendConfiguration(InetAddress dest, AbstractDevice device,
			String password) throws InterruptedException, IOException {
		//Not supported
    }
}
