/*
 * Models a device carrying a protocol version, a type string, a hardware version and an
 * authentication flag alongside the network settings from AbstractDevice. isReachable answers true
 * without contacting it. The data log address is resolved under getURI at /cgi-bin/log.csv, and
 * its existence is probed once and cached. sync accepts only another NetbiterDevice.
 */
package LanmeNo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class NetbiterDevice extends AbstractDevice {
	private final static String DATALOG_RPATH = "/cgi-bin/log.csv";
	
	private double protocolVersion;
	private String fbType;
	private String hwVersion;
	private boolean authentication;
	
	private boolean logExists;
	private boolean checkedLogExists;
	
	public NetbiterDevice() {
		this(null,null,null,null,null,null,null,false);
	}
	
	public NetbiterDevice(String mac, String ip, String mask, String gateway, String hostname, String dns1, String dns2, boolean dhcp) {
		// Defaults: protocol version 0.0, empty type and hardware strings, authentication
		// required.
		this(
				mac,
				ip,
				mask,
				gateway,
				hostname,
				dns1,
				dns2,
				dhcp,
				0.0,
				"",
				"",
				true);
	}

	public NetbiterDevice(String mac, String ip, String mask, String gateway, String hostname, String dns1, String dns2, boolean dhcp,
			double protocolVersion, String fbType, String hwVersion, boolean authentication) {
		
		// Uses the eight-argument base constructor, so no location is passed.
		super(mac,ip,mask,gateway,hostname,dns1,dns2,dhcp);
		// The checked flag starts false, so the first isLogExists probes the device.
		logExists = true;
		checkedLogExists = false;
		this.setPasswordRequired(true);
		this.setProtocolVersion(protocolVersion);
		this.setFBType(fbType);
		this.setVersion(hwVersion);
		this.setAuthenticationRequired(authentication);
	}
	
	@Override
	public Object clone() {
		return super.clone();
	}
	
	@Override
	public boolean isReachable() {
		return true;
	}
	
	public double getProtocolVersion() {
		return protocolVersion;
	}
	
	public void setProtocolVersion(double protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	public String getFBType() {
		return fbType;
	}
	
	public void setFBType(String fbType) {
		this.fbType = fbType;
	}
	
	public String getVersion() {
		return hwVersion;
	}
	
	public void setVersion(String hwVersion) {
		this.hwVersion = hwVersion;
	}
	
	public boolean isAuthenticationRequired() {
		return authentication;
	}
	
	public void setAuthenticationRequired(boolean authentication) {
		this.authentication = authentication;
	}
	
	@Override
	public void sync(AbstractDevice device) throws Exception {
		if(device instanceof NetbiterDevice) {
			super.sync(device);
		} else {
			throw new Exception("Not a Netbiter device");
		}
	}
	
	public List<URI> getDatalogURI() {
		List<URI> URIs = new ArrayList<URI>();
		try {
			// An empty list is returned when getURI throws; otherwise it holds the single resolved
			// log address.
			URIs.add(this.getURI().resolve(DATALOG_RPATH));
		} catch(Exception e) {
			//ignore
		}
		return URIs;
	}
	
	public boolean isLogExists() {
		if(!checkedLogExists) {
			// Set before probing, so a failed probe caches false instead of being retried.
			checkedLogExists = true;
			try {
				logExists = AbstractDevice.URIExists(this.getURI().resolve(DATALOG_RPATH));
			} catch(Exception e) {
				logExists = false;
			}
		}
		return logExists;
	}
}
