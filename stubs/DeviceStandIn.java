// Stand-in for the field devices that the program finds and configures; these machines have none.
// It holds a few devices in memory and answers NECID (UDP 4800), HICP (UDP 3250) and SNDP
// (UDP 32100) on 127.0.0.1 from their state, and serves each NECID and HICP device's web pages
// on port 80 of its own 127.0.0.x address. Run: java stubs/DeviceStandIn.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceStandIn {
    static final String LOOPBACK = "127.0.0.1";

    static class Device {
        final String kind;
        final String mac;
        String ip, mask, gateway, hostName, dns1, dns2, location, password;
        boolean dhcp;
        final StringBuilder log = new StringBuilder("time,event,detail\n");

        Device(String kind, String mac, String ip, String hostName, String location, String password) {
            this.kind = kind;
            this.mac = mac;
            this.ip = ip;
            this.mask = "255.0.0.0";
            this.gateway = LOOPBACK;
            this.hostName = hostName;
            this.dns1 = LOOPBACK;
            this.dns2 = "0.0.0.0";
            this.location = location;
            this.password = password;
            log("start", kind);
        }

        synchronized void log(String event, String detail) {
            log.append(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now().withNano(0))).append(',').append(event).append(',').append(detail).append('\n');
        }

        synchronized String settings() {
            return "mac=" + mac + "\nip=" + ip + "\nmask=" + mask + "\ngateway=" + gateway + "\nhostname=" + hostName
                    + "\ndns1=" + dns1 + "\ndns2=" + dns2 + "\ndhcp=" + dhcp + "\nlocation=" + location + "\n";
        }
    }

    static final List<Device> devices = List.of(
            new Device("NECID", "02-00-00-00-00-02", "127.0.0.2", "necid-one", "Control room", "secret"),
            new Device("NECID", "02-00-00-00-00-03", "127.0.0.3", "necid-two", "Pump house", "secret"),
            new Device("HICP", "02-00-00-00-00-04", "127.0.0.4", "hicp-one", "", "secret"),
            new Device("SNDP", "02-00-00-00-00-05", "127.0.0.5", "sndp-one", "", ""));

    public static void main(String[] args) throws Exception {
        serve(4800, DeviceStandIn::necid);
        serve(3250, DeviceStandIn::hicp);
        serve(32100, DeviceStandIn::sndp);
        for (Device device : devices) {
            if (!device.kind.equals("SNDP")) {
                // The web server stays bound to the address the device had at start, so a
                // configuration that changes its IP does not move the pages. Changed settings live
                // only in memory until the process ends.
                HttpServer server = HttpServer.create(new InetSocketAddress(device.ip, 80), 0);
                server.createContext("/", exchange -> page(device, exchange));
                server.start();
            }
        }
        System.out.println("device stand-in ready");
    }

    interface Handler {
        byte[] answer(Device device, byte[] request) throws Exception;
    }

    /** Answers every datagram on 127.0.0.1:port to its sender, one answer per device. */
    static void serve(int port, Handler handler) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LOOPBACK, port));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
                    for (Device device : devices) {
                        byte[] answer = handler.answer(device, request);
                        if (answer != null) {
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
        });
        thread.start();
    }

    static byte[] address(String text) throws Exception {
        return InetAddress.getByName(text).getAddress();
    }

    static String address(ByteBuffer buffer) {
        return (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF);
    }

    static byte[] field(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }

    static String text(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }

    static byte[] mac(Device device) {
        byte[] mac = new byte[6];
        String[] parts = device.mac.split("-");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    static byte[] necid(Device device, byte[] request) throws Exception {
        if (!device.kind.equals("NECID") || request.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(request);
        int command = buffer.get() & 0xFF;
        if (command == 0x01) {
            device.log("search", "NECID");
            return necidState(device);
        }
        if (request.length < 20) {
            return null;
        }
        byte[] mac = Arrays.copyOfRange(request, 14, 20);
        if (!Arrays.equals(mac, mac(device))) {
            return null;
        }
        buffer.position(20);
        if (command == 0x12 && request.length >= 89) {
            String ip = address(buffer), mask = address(buffer), gateway = address(buffer);
            String hostName = text(buffer, 32);
            String dns1 = address(buffer), dns2 = address(buffer);
            boolean dhcp = buffer.get() == 1;
            if (!text(buffer, 16).equals(device.password)) {
                device.log("configuration", "refused: wrong password");
                ByteBuffer error = ByteBuffer.allocate(8);
                error.put((byte) 0x92).put((byte) 0x01).putShort((short) 8);
                error.order(ByteOrder.LITTLE_ENDIAN).putInt(13);
                return error.array();
            }
            synchronized (device) {
                device.ip = ip;
                device.mask = mask;
                device.gateway = gateway;
                device.hostName = hostName;
                device.dns1 = dns1;
                device.dns2 = dns2;
                device.dhcp = dhcp;
            }
            device.log("configuration", "ip " + ip + " host " + hostName + " dhcp " + dhcp);
            return necidState(device);
        }
        if (command == 0x13) {
            int count = buffer.get() & 0xFF;
            device.log("beep", count + " times");
            System.out.println("beep: " + device.hostName + " (" + device.mac + ") " + count + " times");
        }
        return null;
    }

    static synchronized byte[] necidState(Device device) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(123);
        buffer.put((byte) 0x92).put((byte) 0x00).putShort((short) 123).putInt(0);
        buffer.putInt(0x12710080).putShort((short) 0x1271);
        buffer.put(mac(device)).put(address(device.ip)).put(address(device.mask)).put(address(device.gateway));
        buffer.put(field(device.hostName, 32)).put(address(device.dns1)).put(address(device.dns2));
        buffer.put((byte) (device.dhcp ? 1 : 0)).put(field(device.location, 50));
        return buffer.array();
    }

    static byte[] hicp(Device device, byte[] request) {
        String text = new String(request, StandardCharsets.US_ASCII).replace("\0", "");
        if (!device.kind.equals("HICP")) {
            return null;
        }
        if (text.equals("Module Scan")) {
            device.log("search", "HICP");
            String answer;
            synchronized (device) {
                answer = "Protocol version = 1.00;FB type = HICP;Module version = 1.0;MAC = " + device.mac
                        + ";IP = " + device.ip + ";SN = " + device.mask + ";GW = " + device.gateway
                        + ";DHCP = " + (device.dhcp ? "ON" : "OFF") + ";PSWD = " + (device.password.isEmpty() ? "OFF" : "ON")
                        + ";HN = " + device.hostName + ";DNS1 = " + device.dns1 + ";DNS2 = " + device.dns2 + ";";
            }
            return answer.getBytes(StandardCharsets.US_ASCII);
        }
        if (!text.startsWith("Configure: " + device.mac + ";")) {
            return null;
        }
        String password = "";
        List<String[]> values = new ArrayList<>();
        for (String term : text.split(";")) {
            if (term.startsWith("Password: ")) {
                password = term.substring("Password: ".length());
            } else if (term.contains(" = ")) {
                values.add(term.split(" = ", 2));
            }
        }
        if (!device.password.isEmpty() && !password.equals(device.password)) {
            device.log("configuration", "refused: wrong password");
            return "13".getBytes(StandardCharsets.US_ASCII);
        }
        synchronized (device) {
            for (String[] value : values) {
                switch (value[0]) {
                    case "IP": device.ip = value[1]; break;
                    case "SN": device.mask = value[1]; break;
                    case "GW": device.gateway = value[1]; break;
                    case "DHCP": device.dhcp = value[1].equals("ON"); break;
                    case "HN": device.hostName = value[1]; break;
                    case "DNS1": device.dns1 = value[1]; break;
                    case "DNS2": device.dns2 = value[1]; break;
                }
            }
        }
        device.log("configuration", "ip " + device.ip + " host " + device.hostName + " dhcp " + device.dhcp);
        return "0".getBytes(StandardCharsets.US_ASCII);
    }

    static synchronized byte[] sndp(Device device, byte[] request) {
        if (!device.kind.equals("SNDP") || request.length < 3 || request[0] != 0x00) {
            return null;
        }
        device.log("search", "SNDP");
        ByteBuffer buffer = ByteBuffer.allocate(102);
        buffer.put((byte) 0xFF).putShort((short) 102).put(field(device.mac, 18));
        buffer.put(field(device.ip, 16)).put(field(device.mask, 16)).put(field(device.gateway, 16));
        buffer.put(field(device.dns1, 16)).put(field(device.dns2, 16)).put((byte) (device.dhcp ? 1 : 0));
        return buffer.array();
    }

    static void page(Device device, HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/")) {
            synchronized (device) {
                body = "<html><body><h1>" + device.hostName + "</h1><p>" + device.kind + " device " + device.mac
                        + " at " + device.ip + "</p></body></html>\n";
            }
        } else if (path.equals("/cgi-bin/log.csv")) {
            synchronized (device) {
                body = device.log.toString();
            }
        } else if (path.equals("/cgi-bin/backup.cgi") && device.kind.equals("NECID")) {
            body = device.settings();
        }
        byte[] bytes = (body == null ? "not found\n" : body).getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
