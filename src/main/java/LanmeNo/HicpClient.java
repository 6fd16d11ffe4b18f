/*
 * Speaks HICP over the shared Client socket to port 3250. sendSearch sends a module scan request;
 * sendConfiguration sends a NetbiterDevice's settings as one text line of "KEY = value;" pairs.
 * Both send only if start has opened the socket, then start the receiver thread and block until it
 * ends. That happens when a receive times out or the socket closes. Because a Thread can be
 * started once, each send needs its own start call.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class HicpClient extends Client {

    public static final String HICP_ADDRESS = "255.255.255.255";
    public static final int HICP_PORT = 3250;
    /**
     * The trailing NUL is part of the request text that is sent.
     */
    private static final String MODULE_SCAN = "Module Scan\0";
    public static final int HICP_TIMEOUT = 3000;

    @Override
    public void sendSearch(InetAddress addr)
            throws InterruptedException, IOException{

        /*Send search*/
        String message = MODULE_SCAN;
        DatagramPacket packet =
                new DatagramPacket(
                    message.getBytes(),
                    message.length(),
                    addr,
                    HICP_PORT);
        if (socket != null && !socket.isClosed()) {
            socket.send(packet);
            // Starting the receiver only after sending means the thread handles replies to this
            // request; join blocks the caller until it ends.
            thread.start();
            thread.join();
        }
    }

    @Override
    public void sendConfiguration(InetAddress addr, AbstractDevice device, String password)
            throws InterruptedException, IOException{

        // Throws ClassCastException for any device that is not a NetbiterDevice.
        NetbiterDevice netbiter = (NetbiterDevice)device;

        StringBuffer message = new StringBuffer();
        message.append(String.format("Configure: %s;", netbiter.getMacAddress()));
        // The password field is added only when the device says authentication is required.
        if (netbiter.isAuthenticationRequired()) {
            message.append(String.format("Password: %s;", password));
        }
        // A null field is written as the text "null", giving for example "IP = null;".
        message.append(String.format("IP = %s;", netbiter.getIpAddress()));
        message.append(String.format("SN = %s;", netbiter.getSubnetMask()));
        message.append(String.format("GW = %s;", netbiter.getGatewayAddress()));
        message.append(String.format("DHCP = %s;", (netbiter.isDhcp())? "ON" : "OFF"));
        message.append(String.format("HN = %s;", netbiter.getHostName()));
        message.append(String.format("DNS1 = %s;", netbiter.getDns1()));
        message.append(String.format("DNS2 = %s;", netbiter.getDns2()));

        byte[] data = message.toString().getBytes();
        DatagramPacket packet =
                new DatagramPacket(
                    data,
                    data.length,
                    addr,
                    HICP_PORT);
        if (socket != null && !socket.isClosed()) {
            socket.send(packet);
            thread.start();
            thread.join();
        }
        
    }

}
