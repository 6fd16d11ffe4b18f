/*
 * Models a device whose data log and configuration backup live at fixed paths under the URI from
 * getURI. The URI getters return a list holding the resolved address, or an empty list when getURI
 * throws. The two exists checks probe once through AbstractDevice.URIExists and cache the answer.
 * sync only accepts another MoxaDevice.
 */
package LanmeNo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MoxaDevice extends AbstractDevice {
	private final static String DATALOG_RPATH = "/cgi-bin/log.csv";
	private final static String CONFIG_RPATH = "/cgi-bin/backup.cgi";
	
	private boolean logExists;
	private boolean checkedLogExists;
	private boolean configExists;
	private boolean checkedConfigExists;
	
	public MoxaDevice() {
		this(null,null,null,null,null,null,null,false);
		this.setPasswordRequired(true);
		
	}
	
	public MoxaDevice(String mac, String ip, String mask, String gateway, String hostname, String dns1, String dns2, boolean dhcp) {
		this(mac,ip,mask,gateway,hostname,dns1,dns2,dhcp,"");
	}
	
	public MoxaDevice(String mac, String ip, String mask, String gateway, String hostname, String dns1, String dns2, boolean dhcp,
			String location) {
		super(mac,ip,mask,gateway,hostname,dns1,dns2,dhcp,location);
		// The checked flags start false, so the first isLogExists and isConfigExists probe the
		// device.
		logExists = true;
		checkedLogExists = false;
		configExists = true;
		checkedConfigExists = false;
		this.setPasswordRequired(true);
		this.setLocation(location);
	}
	
	@Override
	public Object clone() {
		return super.clone();
	}
	
	@Override
	public void sync(AbstractDevice device) throws Exception {
		// Any other device type, including null, fails with a plain Exception before the base sync
		// runs.
		if(device instanceof MoxaDevice) {
			super.sync(device);
		} else {
			throw new Exception("Not a MOXA device");
		}
	}
	
	public List<URI> getDatalogURI() {
		List<URI> URIs = new ArrayList<URI>();
		try {
			URIs.add(this.getURI().resolve(DATALOG_RPATH));
		} catch(Exception e) {
			//ignore
		}
		return URIs;
	}
	
	public List<URI> getConfigurationURI() {
		List<URI> URIs = new ArrayList<URI>();
		try {
			URIs.add(this.getURI().resolve(CONFIG_RPATH));
		} catch(Exception e) {
			//ignore
		}
		return URIs;
	}
	
	public boolean isLogExists() {
		if(!checkedLogExists) {
			// The flag is set before probing, so a probe that throws is not retried and the cached
			// false is returned from then on.
			checkedLogExists = true;
			try {
				logExists = AbstractDevice.URIExists(this.getURI().resolve(DATALOG_RPATH));
			} catch(Exception e) {
				logExists = false;
			}
		}
		return logExists;
	}
	
	public boolean isConfigExists() {
		if(!checkedConfigExists) {
			checkedConfigExists = true;
			try {
				configExists = AbstractDevice.URIExists(this.getURI().resolve(CONFIG_RPATH));
			} catch(Exception e) {
				configExists = false;
			}
		}
		return configExists;
	}
}
