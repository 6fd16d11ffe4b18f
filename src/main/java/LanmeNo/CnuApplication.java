/*
 * Starts the desktop application on the Swing Application Framework and keeps its settings in one
 * static CnuProperty. startup loads that object from "App.xml" in the framework's local storage
 * and builds defaults if loading fails or gives nothing. It then turns on the screen menu bar on
 * macOS and shows the main CnuView. shutdown writes the same object back. Other classes read the
 * settings through getProperties, which is null until startup has run.
 */
package LanmeNo;

import java.awt.Window;
import java.beans.ConstructorProperties;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.NetworkInterface;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CnuApplication extends SingleFrameApplication {

    /**
     * Static so any class can reach the settings through getProperties without holding the
     * application instance.
     */
    private static CnuProperty properties;

    public static CnuProperty getProperties() {
        return properties;
    }


    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {

        // Set before any lookups here so that name resolution returns IPv4 addresses first.
        System.setProperty("java.net.preferIPv6Addresses", "false");

        //Try to load the properties
        try {
            
            properties = (CnuProperty) getContext().getLocalStorage().load("App.xml");

        } catch (IOException ex) {
            System.err.println(ex);
        } finally {
            // The finally block covers both a failed load and a load that returns null, so
            // properties is never null after startup.
            if (properties == null) {

                properties = new CnuProperty(
                        "255.255.255.255",
                        false,
                        true,
                        true,
                        false,
                        null,
                        null);
            }
        }
        // Matches names such as "Mac OS X", since the check lowercases the name and looks for
        // "mac".
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        show(new CnuView(this));
    }

    /**
     * Used to save application-specific state before shutdown.
     */
    @Override protected void shutdown() {
        try {
            // Writes whatever the user changed during the session; a failed write is dropped
            // without a message.
            getContext().getLocalStorage().save(properties, "App.xml");
        } catch(IOException ex) {
        }
    }

    /**
     * Windows need no additional configuration, so nothing is done here.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of CnuApplication
     */
    public static CnuApplication getApplication() {
        return Application.getInstance(CnuApplication.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(CnuApplication.class, args);
    }

    /**
     * Bean holding the user settings that are persisted to "App.xml": network interface, broadcast
     * address, search-on-startup flag, three protocol switches and two command strings.
     */
    public static class CnuProperty {

        private static final String NL = System.getProperty("line.separator");

        private NetworkInterface networkInterface = null;
        private String broadcastAddress = "255.255.255.255";
        private boolean searchOnStartup = false;

        private boolean hicp = true;

        private boolean necid = true;

        private boolean sndp = false;

        private String telnetCommand = null;

        private String ftpCommand = null;

        /**
         * The annotation maps each parameter to a bean property name so an encoder can rebuild the
         * object through this constructor; this form leaves both commands null.
         */
        @ConstructorProperties({
            "broadcastAddress",
            "searchOnStartup",
            "hicp",
            "necid",
            "sndp"})
        public CnuProperty(String broadcastAddress,
                boolean searchOnStartup,
                boolean hicp,
                boolean necid,
                boolean sndp) {
            this(broadcastAddress, searchOnStartup, hicp, necid, sndp, null, null);
        }

        @ConstructorProperties({
            "broadcastAddress",
            "searchOnStartup",
            "hicp",
            "necid",
            "sndp",
            "telnetCommand",
            "ftpCommand"})
        public CnuProperty(String broadcastAddress,
                boolean searchOnStartup,
                boolean hicp,
                boolean necid,
                boolean sndp,
                String telnetCommand,
                String ftpCommand) {

            this.broadcastAddress = broadcastAddress;
            this.searchOnStartup = searchOnStartup;
            this.hicp = hicp;
            this.necid = necid;
            this.sndp = sndp;
            this.telnetCommand = telnetCommand;
            this.ftpCommand = ftpCommand;

            try {
                // Picks the interface that carries the local host address; if the lookup fails or
                // no interface has that address, the field stays null.
                networkInterface = NetworkInterface.getByInetAddress(Inet4Address.getLocalHost());
            } catch(Exception e) {}
        }

        /**
         * @return the networkInterface
         */
        public NetworkInterface getNetworkInterface() {
            return networkInterface;
        }

        /**
         * @param networkInterface the networkInterface to set
         */
        public void setNetworkInterface(NetworkInterface networkInterface) {
            // Only a non-null interface is printed, but null is still stored.
            if (networkInterface != null &&
                    networkInterface instanceof NetworkInterface) {

                StringBuilder b = new StringBuilder();
                b.append(NL);
                b.append("NIF Name: " + networkInterface.getDisplayName());

                System.out.print(b.toString());
            }
            this.networkInterface = networkInterface;
        }

        /**
         * @return the broadcastAddress
         */
        public String getBroadcastAddress() {
            return broadcastAddress;
        }

        /**
         * @param broadcastAddress the broadcastAddress to set
         */
        public void setBroadcastAddress(String broadcastAddress) {
            // Null and empty addresses are stored without printing.
            if(broadcastAddress != null && broadcastAddress.length() > 0) {
                StringBuilder b = new StringBuilder();
                b.append(NL);
                b.append("Broadcast Address: " + broadcastAddress);

                System.out.print(b.toString());
            }
            this.broadcastAddress = broadcastAddress;
        }

        /**
         * @return the searchOnStartup
         */
        public boolean isSearchOnStartup() {
            return searchOnStartup;
        }

        /**
         * @param searchOnStartup the searchOnStartup to set
         */
        public void setSearchOnStartup(boolean searchOnStartup) {
            this.searchOnStartup = searchOnStartup;
        }

        /**
         * @return the hicp
         */
        public boolean isHicp() {
            return hicp;
        }

        /**
         * @param hicp the hicp to set
         */
        public void setHicp(boolean hicp) {
            this.hicp = hicp;
        }

        /**
         * @return the necid
         */
        public boolean isNecid() {
            return necid;
        }

        /**
         * @param necid the necid to set
         */
        public void setNecid(boolean necid) {
            this.necid = necid;
        }

        /**
         * @return the sndp
         */
        public boolean isSndp() {
            return sndp;
        }

        /**
         * @param sndp the sndp to set
         */
        public void setSndp(boolean sndp) {
            this.sndp = sndp;
        }

        /**
         * @return the telnetCommand
         */
        public String getTelnetCommand() {
            return telnetCommand;
        }

        /**
         * @param telnetCommand the telnetCommand to set
         */
        public void setTelnetCommand(String telnetCommand) {
            this.telnetCommand = telnetCommand;
        }

        /**
         * @return the ftpCommand
         */
        public String getFtpCommand() {
            return ftpCommand;
        }

        /**
         * @param ftpCommand the ftpCommand to set
         */
        public void setFtpCommand(String ftpCommand) {
            this.ftpCommand = ftpCommand;
        }

    }

}
