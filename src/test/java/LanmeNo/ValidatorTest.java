package LanmeNo;

import static LanmeNo.CnuTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jdesktop.beansbinding.Validator;
import org.junit.BeforeClass;
import org.junit.Test;

/** The device properties dialog's checks on addresses and host names. */
public class ValidatorTest {
    private static CnuDevicePropertiesDialog dialog;

    @BeforeClass
    public static void openDialog() throws Exception {
        CnuTestSupport.start();
        // The gateway checks below depend on this device's address and mask, and the inner
        // validator classes need this dialog as their enclosing instance.
        CnuTestSupport.onEdt(() -> dialog = new CnuDevicePropertiesDialog(null, new MoxaDevice("00-90-e8-00-00-01",
                "192.168.1.10", "255.255.255.0", "192.168.1.1", "plc", "192.168.1.2", "0.0.0.0", false)));
    }

    private static String refusal(Validator<String> validator, String value) {
        Validator.Result result = validator.validate(value);
        return result == null ? null : result.getDescription();
    }

    private static String text(String key, Object... args) {
        return CnuTestSupport.text(CnuDevicePropertiesDialog.class, key, args);
    }

    @Test
    public void ipAddressNeedsFourNumbersFrom0To255() {
        Validator<String> ip = dialog.new IPAddressValidator();
        assertNull(refusal(ip, "10.0.0.255"));
        assertEquals(text("ipValidator.result.error1.text"), refusal(ip, "10.0.0"));
        assertEquals(text("ipValidator.result.error1.text"), refusal(ip, "10.0.0.1.0.0.0.0.0"));
        assertEquals(text("ipValidator.result.error2.text", "256"), refusal(ip, "10.0.0.256"));
        assertEquals(text("ipValidator.result.error3.text", "x"), refusal(ip, "10.0.x.1"));
    }

    @Test
    public void hostNameStartsWithALetterAndIsAtMost32Long() {
        Validator<String> hostName = dialog.new HostnameValidator();
        assertNull(refusal(hostName, "plc-7"));
        assertEquals(text("hostnameValidator.result.text"), refusal(hostName, "7plc"));
        // The name has 34 characters, two over the limit of 32.
        assertEquals(text("rangeValidator.result.text", 0, 32), refusal(hostName, "p234567890123456789012345678901234"));
    }

    @Test
    public void gatewayIsUnsetOrAnotherAddressInTheSubnet() {
        Validator<String> gateway = dialog.new GatewayAddressValidator();
        assertNull(refusal(gateway, "0.0.0.0"));
        assertNull(refusal(gateway, "192.168.1.254"));
        assertEquals(text("gatewayValidator.result.error.text"), refusal(gateway, "192.168.1.10"));
        assertEquals(text("gatewayValidator.result.error.text"), refusal(gateway, "192.168.2.1"));
        // An out-of-range part gives the address validator's message, not the gateway one.
        assertEquals(text("ipValidator.result.error2.text", "300"), refusal(gateway, "192.168.1.300"));
    }
}
