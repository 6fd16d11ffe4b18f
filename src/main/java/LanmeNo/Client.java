/*
 * Base for the UDP discovery clients. start opens a socket on port 31337 with broadcast, a receive
 * timeout and reuse set, and creates a receiver thread without starting it. Subclasses send a
 * request on that socket and start the thread. The thread then receives packets one by one, prints
 * each sender and passes it to the registered listeners as a PacketRecievedEvent. It stops when
 * interrupted, closed or when a receive times out, and it closes the socket on the way out. stop
 * can end it early.
 */
package LanmeNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.event.EventListenerList;

public abstract class Client {
    private static final String NL = System.getProperty("line.separator");

    public static final String ADDRESS = "255.255.255.255";
    public static final int PORT = 31337;
    public static final int TIMEOUT = 3000;

    /**
     * Shared by the send methods and the receiver thread; start replaces it.
     */
    protected DatagramSocket socket = null;
    
    /**
     * Created unstarted by start; since a Thread runs only once, each send that starts it needs a
     * fresh start call.
     */
    protected PacketRecieverThread thread;
    
    protected EventListenerList listeners = new EventListenerList();

    public void start(NetworkInterface ni, int timeout) throws SocketException {

        // Bind to the last address of the interface, if any
        InetSocketAddress bindAddr = null;
        if (ni != null) {
            // Each address replaces the previous one, so the socket binds to whichever address the
            // enumeration yields last; an interface with no addresses falls back to the wildcard
            // bind.
            for (Enumeration<InetAddress> ips = ni.getInetAddresses();
                    ips.hasMoreElements();) {

                InetAddress addr = ips.nextElement();
                bindAddr = new InetSocketAddress(addr, PORT);

            }
        }

        if (bindAddr != null) {
            StringBuilder b = new StringBuilder();
            b.append(NL);
            b.append("BIND Host Name: " + bindAddr.getAddress().getCanonicalHostName());
            b.append(NL);
            b.append("BIND Host Address: " + bindAddr.getAddress().getHostAddress());

            System.out.print(b.toString());

            socket = new DatagramSocket(bindAddr);
        } else {
            socket = new DatagramSocket(PORT);
        }

        
        // A receive that waits past this many milliseconds throws SocketTimeoutException, an
        // IOException, which ends the receiver loop and closes the socket.
        socket.setSoTimeout(timeout);
        socket.setBroadcast(true);
        socket.setReuseAddress(true);

        thread = new PacketRecieverThread(socket);
    }

    public void stop() {
        // Interrupting alone does not unblock receive; closing the socket below does, by making
        // receive throw.
        if(socket != null && thread.isAlive()) {
            thread.interrupt();
        }

        if (socket != null && socket.isConnected()) {
            socket.disconnect();
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    public abstract void sendSearch(InetAddress addr)
            throws InterruptedException, IOException;

    public abstract void sendConfiguration(InetAddress addr, AbstractDevice device, String password)
            throws InterruptedException, IOException;

    /**
     * Listeners run on the receiver thread; an exception from one skips the rest and ends the
     * thread through the catch in run.
     */
    private void firePacketRecievedEvent(PacketRecievedEvent evt) throws Exception {
        //Guaranteed to return a non-null array
        PacketRecievedListener[] holder =
                listeners.getListeners(PacketRecievedListener.class);

        for (PacketRecievedListener listener:holder) {
            listener.packetRecieved(evt);
        }
    }

    public void addPacketRecievedListener(PacketRecievedListener listener) {
        listeners.add(PacketRecievedListener.class, listener);
    }

    public void removePacketRecievedListener(PacketRecievedListener listener) {
        listeners.remove(PacketRecievedListener.class, listener);
    }

    public class PacketRecieverThread extends Thread {
        private DatagramSocket socket = null;

        public PacketRecieverThread(DatagramSocket socket) throws SocketException {
            this.socket = socket;
        }

        public void run() {
            try {

            // The check inside the loop and the condition at its end stop the loop after interrupt
            // or close without another receive.
            do {
                if (!isInterrupted() && !socket.isClosed()) {
                    DatagramPacket packet = recieveResponse();

                    StringBuilder b = new StringBuilder();
                    b.append(NL);
                    b.append("Incoming Packet Address: " + packet.getAddress().toString());

                    System.out.print(b.toString());

                    firePacketRecievedEvent(new PacketRecievedEvent(this, packet));
                }
            } while(!(isInterrupted() || socket.isClosed()));

            } catch(IOException ex) {
                System.err.println(ex);
            } catch(Exception ex) {
                System.err.println(ex);
            } finally {
                if (socket != null) {
                    if (socket.isConnected()) {
                        socket.disconnect();
                    }
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }
            }
        }

        private synchronized DatagramPacket recieveResponse() throws IOException {
            
            // Replies longer than 2048 bytes are cut to this size by the socket.
            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            if (!isInterrupted() && !socket.isClosed()) {
                socket.receive(packet);
            }
            return packet;
        }
    }

}
