/*
 * Models one networked device by its MAC address, IP settings, host name, DNS servers, DHCP flag
 * and location, and is extended by concrete device types. Most setters report changes through the
 * shared PropertyChangeSupport, so listeners added with addPropertyChangeListener see edits made
 * one by one and edits made by sync. Devices sort by MAC string. sync copies the network settings
 * from another object only when both MACs match. isReachable, getURI and URIExists give simple
 * checks on whether the device or a given URI answers.
 */
package LanmeNo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

public abstract class AbstractDevice implements Cloneable, Comparable {

    /**
     * One support object serves every notifying setter; each event carries this device as source
     * and the property name, such as "ipAddress".
     */
    protected final PropertyChangeSupport pcs = 
                new PropertyChangeSupport(this);

    protected String macAddress = null;

    protected String ipAddress = null;

    protected String subnetMask = null;

    protected String gatewayAddress = null;

    protected String hostName = null;

    protected String dns1 = null;

    protected String dns2 = null;
    
    protected boolean dhcp = false;

    protected String location = null;

    /**
     * Changed only through setPasswordRequired, which fires no event, and sync does not copy it.
     */
    protected boolean passwordRequired = false;

    public AbstractDevice(
            String macAddress,
            String ipAddress,
            String subnetMask,
            String gatewayAddress,
            String hostName,
            String dns1,
            String dns2,
            boolean dhcp) {

        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.gatewayAddress = gatewayAddress;
        this.hostName = hostName;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.dhcp = dhcp;
    }

    public AbstractDevice(
            String macAddress,
            String ipAddress,
            String subnetMask,
            String gatewayAddress,
            String hostName,
            String dns1,
            String dns2,
            boolean dhcp,
            String location) {

        // Delegates the eight shared fields to the other constructor, then adds the location,
        // which that constructor leaves null.
        this(macAddress, ipAddress, subnetMask, gatewayAddress,
                hostName, dns1, dns2, dhcp);

        this.location = location;

    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        // Lists and combo boxes show the MAC text; this gives null when no MAC is set.
        return macAddress;
    }

    /**
     * Orders by MAC text, so "00:0A" comes before "00:0B"; this device's MAC must be non-null or
     * String.compareTo throws.
     */
    public int compareTo(Object o) {
        AbstractDevice device = null;
        if (o instanceof AbstractDevice) {
            device = (AbstractDevice) o;
        }
        // Any argument that is not an AbstractDevice, including null, sorts before this one
        // (result 1).
        if (device == null) {
            return 1;
        } else {
            return macAddress.compareTo(device.getMacAddress());
        }
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the final pcs instance,
            // and the listeners in it, with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Never reached in practice, since the class implements Cloneable.
            throw new InternalError("");
        }
    }

    /**
     * @return the macAddress
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @param macAddress the macAddress to set
     */
    public void setMacAddress(String macAddress) {
        // Unlike the network setters, this fires no property change event.
        this.macAddress = macAddress;
    }

    /**
     * @return the ip
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @param value the ip to set
     */
    public void setIpAddress(String value) {
        String old = getIpAddress();
        this.ipAddress = value;
        pcs.firePropertyChange("ipAddress",
                old,
                value);
    }

    /**
     * @return the subnetMask
     */
    public String getSubnetMask() {
        return subnetMask;
    }

    /**
     * @param value the subnetMask to set
     */
    public void setSubnetMask(String value) {
        String old = getSubnetMask();
        this.subnetMask = value;
        pcs.firePropertyChange("subnetMask",
                old,
                value);
    }

    /**
     * @return the gatewayAddress
     */
    public String getGatewayAddress() {
        return gatewayAddress;
    }

    /**
     * @param value the gatewayAddress to set
     */
    public void setGatewayAddress(String value) {
        String old = getGatewayAddress();
        this.gatewayAddress = value;
        pcs.firePropertyChange("gatewayAddress",
                old,
                value);
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param value the hostName to set
     */
    public void setHostName(String value) {
        String old = getHostName();
        this.hostName = value;
        pcs.firePropertyChange("hostName",
                old,
                value);
    }

    /**
     * @return the dns1
     */
    public String getDns1() {
        return dns1;
    }

    /**
     * @param value the dns1 to set
     */
    public void setDns1(String value) {
        String old = getDns1();
        this.dns1 = value;
        pcs.firePropertyChange("dns1",
                old,
                value);
    }

    /**
     * @return the dns2
     */
    public String getDns2() {
        return dns2;
    }

    /**
     * @param value the dns2 to set
     */
    public void setDns2(String value) {
        String old = getDns2();
        this.dns2 = value;
        pcs.firePropertyChange("dns2",
                old,
                value);
    }
    
    /**
     * @return the dhcp
     */
    public boolean isDhcp() {
        return dhcp;
    }

    /**
     * @param dhcp the dhcp to set
     */
    public void setDhcp(boolean dhcp) {
        boolean old = isDhcp();
        this.dhcp = dhcp;
        // The boolean overload fires only when the value really flips.
        pcs.firePropertyChange("dhcp",
                old,
                dhcp);
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        String old = getLocation();
        this.location = location;
        // Fires like the network setters, but sync does not copy the location.
        pcs.firePropertyChange("location",
                old,
                location);
    }

    public boolean isReachable() {
        boolean answer = false;
        try {
            // Accepts a literal address or a name; an unresolvable name throws
            // UnknownHostException, which leaves the answer false.
            InetAddress addr = InetAddress.getByName(ipAddress);
            if (addr != null) {
                // Waits up to 3000 ms; a timeout, an IOException or a failed lookup all give
                // false.
                answer = addr.isReachable(3000);
            }
        } catch(UnknownHostException e) {
            
        } catch(IOException e) {

        }
        return answer;
    }

    /**
     * @return the passwordRequired
     */
    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * @param passwordRequired the passwordRequired to set
     */
    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public URI getURI() {
        URI uri = null;

        try {

            uri = new URI("http", 
                getIpAddress(),
                null,
                null);
        } catch(Exception e) {
            
        }

        return uri;
    }

    /**
     * Called on the device being kept; the argument supplies the new values.
     */
    public void sync(AbstractDevice device) throws Exception {
        // Copies the network settings only, not location or passwordRequired, and each setter
        // fires its own event, so listeners may get up to seven events.
        if(device.getMacAddress().compareTo(getMacAddress()) == 0) {
            setIpAddress(device.getIpAddress());
            setSubnetMask(device.getSubnetMask());
            setGatewayAddress(device.getGatewayAddress());
            setHostName(device.getHostName());
            setDns1(device.getDns1());
            setDns2(device.getDns2());
            setDhcp(device.isDhcp());
        } else {
            // A mismatch such as "AA" against "BB" throws with the text "Incompatible devices, AA
            // != BB".
            throw new Exception(String.format("Incompatible devices, %s != %s",
                    device.getMacAddress(),
                    getMacAddress()));
        }
    }

    public static boolean URIExists(URI uri) {
        boolean answer = false;
        
        try {

            // A null URI or null scheme raises an exception that the catch below turns into false.
            if(uri.getScheme().equalsIgnoreCase("http")) {

                HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                // HEAD asks only for headers; true only for status 200, so a redirect (3xx) or 404
                // gives false.
                connection.setRequestMethod("HEAD");
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    answer = true;
                }

            } else if(uri.getScheme().equalsIgnoreCase("file")) {
                
                // A file URI is true when that path exists; any other scheme stays false.
                File f = new File(uri);
                answer = f.exists();

            }

        } catch(Exception e) {

        }

        return answer;
    }

}
