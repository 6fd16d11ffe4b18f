/*
 * Builds NECID request datagrams in fixed-size ByteBuffers and sends them to port 4800 through the
 * socket inherited from Client. Every request starts with a command byte, a zero byte, the total
 * length as a big-endian short and four zero bytes. Configuration and beep requests then add
 * 0x1271, 0x12710080 and the target's six MAC bytes. After sending, the inherited thread is
 * started and joined; nothing is sent when the socket is null or closed.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class NecidClient extends Client {
	public static final int NECID_PORT				= 4800;
	public static final String NECID_ADDRESS		= "255.255.255.255";
	public static final int NECID_TIMEOUT			= 3000;

	public NecidClient() {
		super();
	}
	
	@Override
	public void sendSearch(InetAddress dest) throws InterruptedException, IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		
		//Build the search packet
		buffer.put((byte)0x01);
		buffer.put((byte)0x00);
		buffer.putShort((short)0x08);
		buffer.putInt(0x00);
		
		DatagramPacket packet = new DatagramPacket(buffer.array(),buffer.array().length,dest,NecidClient.NECID_PORT);
		
		if(socket != null && !socket.isClosed()) {
			socket.send(packet);
			thread.start();
			thread.join();
		}
	}

	private byte[] getBytesAtferSplit(String value, String token, int byteCount, int radix) {
		ByteBuffer buffer = ByteBuffer.allocate(byteCount);
		if(value == null) {
			return buffer.array();
		}
		
		String[] byteStrings = value.split(token);
		if(byteStrings.length != byteCount) {
			return buffer.array();
		}
		
		try {
			for(String text : byteStrings) {
				buffer.put((byte)Integer.parseInt(text, radix));
			}
		} catch(NumberFormatException e) {
			buffer.putInt(0,0x00);
		}
		return buffer.array();
	}
	
	@Override
	public void sendConfiguration(InetAddress dest, AbstractDevice device, String password) 
			throws InterruptedException, IOException {
		// 0x59 is 89 bytes: header and ids fill 0–13, MAC 14–19, IP, mask and gateway 20–31,
		// hostname 32–63, DNS 64–71, DHCP 72 and the password from 73, leaving 16 bytes; unfilled
		// bytes stay zero.
		ByteBuffer buffer = ByteBuffer.allocate(0x59);
		
		//Build the configuration packet
		buffer.put((byte)0x12);
		buffer.put((byte)0x00);
		buffer.putShort((short)0x0059);
		buffer.putInt(0); 
		buffer.putShort((short)0x1271);
		buffer.putInt(0x12710080); 
		buffer.put(getBytesAtferSplit(device.getMacAddress(),"-",6,16)); 
		buffer.put(getBytesAtferSplit(device.getIpAddress(),"\\.",4,10));
		
		buffer.put(getBytesAtferSplit(device.getSubnetMask(),"\\.",4,10));
		buffer.put(getBytesAtferSplit(device.getGatewayAddress(),"\\.",4,10));
		if(device.getHostName() != null) { 
			buffer.put(device.getHostName().getBytes());
		}
		buffer.position(64);
		buffer.put(getBytesAtferSplit(device.getDns1(),"\\.",4,10));
		buffer.put(getBytesAtferSplit(device.getDns2(),"\\.",4,10));
		buffer.put(device.isDhcp() ? (byte)0x01 : (byte)0x00);
		buffer.put(password.getBytes());
		
		DatagramPacket packet = 
				new DatagramPacket(buffer.array(),buffer.array().length,dest,NecidClient.NECID_PORT);
		
		if(socket != null && !socket.isClosed()) {
			socket.send(packet);
			thread.start();
			thread.join();
		}
    }
	
	public void sendBeep(InetAddress dest, AbstractDevice device, byte time) 
			throws InterruptedException, IOException {
		// 21 bytes: the 20-byte header, ids and MAC, then the time byte.
		ByteBuffer buffer = ByteBuffer.allocate(0x15);
		
		//Build the beep packet
		buffer.put((byte)0x13);
		buffer.put((byte)0x00);
		buffer.putShort((short)0x15);
		buffer.putInt(0x00); 
		buffer.putShort((short)0x1271);
		buffer.putInt(0x12710080); 
		buffer.put(getBytesAtferSplit(device.getMacAddress(),"-",6,16)); 
		buffer.put(time);
		
		DatagramPacket packet = new DatagramPacket(buffer.array(),buffer.array().length,dest,NecidClient.NECID_PORT);
		
		if(socket != null && !socket.isClosed()) {
			socket.send(packet);
			thread.start();
			thread.join();
		}
    }
}
