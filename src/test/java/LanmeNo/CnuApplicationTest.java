/*
 * Drives the running program end to end through its Swing windows. Each test finds components by
 * type, name or text, fires the framework actions that menus and buttons would fire, and answers
 * the dialogs that come up. It then checks the table, the status bar or what the device process
 * reports over HTTP. CnuTestSupport.start launches the program once for the class and every test
 * shares it, so device list, selection, settings and files in the temporary home carry over
 * between tests.
 */
package LanmeNo;

import static LanmeNo.CnuTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs each thing the program does through its windows, against the device stand-in. */
public class CnuApplicationTest {
    /**
     * The MACs the device process answers with, one per protocol plus a second NECID device; rows
     * are matched on them because the table's first column holds the MAC.
     */
    private static final String NECID_ONE = "02-00-00-00-00-02";
    private static final String NECID_TWO = "02-00-00-00-00-03";
    private static final String HICP = "02-00-00-00-00-04";
    private static final String SNDP = "02-00-00-00-00-05";

    /**
     * Shared across all tests; startProgram fills them once, and each test selects its device
     * again instead of relying on an earlier selection.
     */
    private static CnuApplication app;
    private static CnuView view;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = start();
        view = (CnuView) app.getMainView();
    }

    /**
     * Returns the first JTable found depth-first, which in the main window is the device table.
     */
    private static JTable table(JFrame frame) {
        return find(frame, JTable.class, t -> true);
    }

    private static List<String> rows(JFrame frame) {
        JTable table = table(frame);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Each row becomes MAC, IP and host name joined by single spaces, so NECID_ONE's row
            // reads as its MAC, its IP, then necid-one.
            rows.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
        }
        return rows;
    }

    private static String status() {
        return named(view.getFrame(), JLabel.class, "statusMessageLabel").getText();
    }

    private static void search() throws Exception {
        // The search runs as a framework task, so started captures it and awaitDone waits until it
        // leaves the task service.
        awaitDone(started(() -> perform(view, "searchForDevices")));
    }

    private static void select(String mac) throws Exception {
        // Searches only when the MAC is missing, so a table filled by an earlier test is reused
        // without another search.
        if (rows(view.getFrame()).stream().noneMatch(row -> row.startsWith(mac))) {
            search();
        }
        JTable table = table(view.getFrame());
        int row = 0;
        // Column 0 holds the MAC, so this finds the row index in view order.
        while (!mac.equals(table.getValueAt(row, 0))) {
            row++;
        }
        int selected = row;
        // Clearing first makes the selection change even when the same row was already selected,
        // so the view re-evaluates its actions; the telnet and FTP test depends on that.
        onEdt(() -> {
            table.clearSelection();
            table.changeSelection(selected, 0, false, false);
        });
    }

    private static JDialog openProperties(String mac) throws Exception {
        select(mac);
        perform(view, "showDevicePropertiesDialog");
        // perform opens the modal dialog later on the event thread, so the test polls for it
        // instead of receiving it.
        return waitForDialog(d -> d instanceof CnuDevicePropertiesDialog);
    }

    /** Applies the dialog's changes, answering the password prompt; returns the task it sends with. */
    private static Task apply(JDialog dialog, String password) throws Exception {
        // applyChanges runs through invokeLater; the password prompt is recognised by the
        // CnuAuthenticationPanel inside it, and clicking OK lets the program start the sending
        // task that started captures.
        return started(() -> {
            perform(dialog, "applyChanges");
            JDialog prompt = waitForDialog(d -> find(d, CnuAuthenticationPanel.class, p -> true) != null);
            onEdt(() -> find(prompt, JPasswordField.class, f -> true).setText(password));
            // The OK text comes from the look and feel's OptionPane defaults, the same source
            // JOptionPane uses for its button.
            click(prompt, UIManager.getString("OptionPane.okButtonText"));
        });
    }

    private static void close(JDialog dialog) throws Exception {
        // After the cancel action, the test waits until the dialog is gone so a later test cannot
        // find it still showing.
        perform(dialog, "cancel");
        waitFor(() -> !dialog.isShowing());
    }

    private static void choose(File file) throws Exception {
        // approveSelection accepts the chosen file as the approve button would, so no path has to
        // be typed.
        JDialog dialog = waitForDialog(d -> find(d, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void startShowsTheMainWindowWithTheSettingsOfAppXml() {
        JFrame frame = view.getFrame();
        assertTrue(frame.isShowing());
        // Expected texts are read through the program's own resource maps, so editing a resource
        // does not break the comparison.
        assertEquals(text(CnuApplication.class, "Application.title"), frame.getTitle());
        JMenuBar menuBar = frame.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menus.add(menuBar.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Device", "Tools", "Help"), menus);
        assertEquals("Exit", menuBar.getMenu(0).getItem(0).getText());
        assertEquals("Search", named(frame, JButton.class, "toolBarSearchButton").getText());
        // Both values come from the App.xml written by CnuTestSupport, which shows the settings
        // file was read at start.
        assertEquals("127.0.0.1", CnuApplication.getProperties().getBroadcastAddress());
        assertTrue(CnuApplication.getProperties().isSndp());
    }

    @Test
    public void searchListsEveryDeviceThatAnswers() throws Exception {
        search();
        List<String> rows = rows(view.getFrame());
        // Four devices answer: two NECID, one HICP and one SNDP; the second NECID and the HICP
        // rows are only prefix-matched because other tests change their host names.
        assertEquals(4, rows.size());
        assertTrue(rows.contains(NECID_ONE + " 127.0.0.2 necid-one"));
        assertTrue(rows.stream().anyMatch(row -> row.startsWith(NECID_TWO + " 127.0.0.3 ")));
        assertTrue(rows.stream().anyMatch(row -> row.startsWith(HICP + " 127.0.0.4 ")));
        assertTrue(rows.contains(SNDP + " 127.0.0.5 EP-300"));
        assertEquals(text(CnuView.class, "StatusBar.searchSuccessMessage", 4), status());
    }

    @Test
    public void necidConfigurationNeedsTheRightPasswordAndChangesTheDevice() throws Exception {
        JDialog dialog = openProperties(NECID_TWO);
        setText(dialog, "hostNameTextField", "necid-changed");
        // The wrong password must be refused with the error13 message while the dialog stays open,
        // so the right one can then be applied in the same dialog.
        Task refused = apply(dialog, "wrong");
        closeMessage(text(CnuDevicePropertiesDialog.class, "error13.text"));
        awaitDone(refused);

        Task sent = apply(dialog, PASSWORD);
        closeMessage(text(CnuDevicePropertiesDialog.class, "task.successMessage"));
        awaitDone(sent);
        close(dialog);
        // The table is checked before and after a new search: first for the program's own update,
        // then for what the device itself reports.
        assertTrue(rows(view.getFrame()).contains(NECID_TWO + " 127.0.0.3 necid-changed"));
        // The new hostname in the device's backup page shows the change reached the device and not
        // just the table.
        assertTrue(http("127.0.0.3", "/cgi-bin/backup.cgi").contains("hostname=necid-changed"));

        search();
        assertTrue(rows(view.getFrame()).contains(NECID_TWO + " 127.0.0.3 necid-changed"));
    }

    @Test
    public void gatewayOutsideTheSubnetIsRefusedAndNothingIsSent() throws Exception {
        JDialog dialog = openProperties(NECID_ONE);
        setText(dialog, "gatewayAddressTextField", "10.0.0.1");
        // The device log is captured before applying, so an identical log afterwards shows that
        // nothing was sent when the gateway outside the device's address and mask was rejected.
        String log = http("127.0.0.2", "/cgi-bin/log.csv");
        Task task = apply(dialog, PASSWORD);
        closeMessage(text(CnuDevicePropertiesDialog.class, "gatewayValidator.result.error.text"));
        awaitDone(task);
        close(dialog);
        assertEquals(log, http("127.0.0.2", "/cgi-bin/log.csv"));
    }

    @Test
    public void dhcpMakesTheAddressFieldsReadOnly() throws Exception {
        JDialog dialog = openProperties(NECID_ONE);
        JTextField ip = named(dialog, JTextField.class, "ipAddressTextField");
        assertTrue(ip.isEditable());
        // The click is queued on the event thread, so the editable state is polled; the host name
        // field turns read-only together with the address fields.
        click(dialog, "DHCP");
        waitFor(() -> !ip.isEditable());
        assertFalse(named(dialog, JTextField.class, "hostNameTextField").isEditable());
        close(dialog);
    }

    @Test
    public void hicpConfigurationIsSentAndTheDeviceReboots() throws Exception {
        JDialog dialog = openProperties(HICP);
        setText(dialog, "hostNameTextField", "hicp-changed");
        Task task = apply(dialog, PASSWORD);
        // For HICP the success message reports a reboot, not the plain success text the NECID path
        // shows.
        closeMessage(text(CnuDevicePropertiesDialog.class, "task.rebootingMessage"));
        awaitDone(task);
        close(dialog);
        assertTrue(http("127.0.0.4", "/").contains("hicp-changed"));
    }

    @Test
    public void sndpDeviceRefusesPropertyChanges() throws Exception {
        JDialog dialog = openProperties(SNDP);
        setText(dialog, "dns2TextField", "127.0.0.9");
        // No apply helper here: an SNDP device goes straight to the refusal message without a
        // password prompt.
        perform(dialog, "applyChanges");
        closeMessage("does not support property changes");
        close(dialog);
    }

    @Test
    public void beepReachesTheDevice() throws Exception {
        select(NECID_ONE);
        // The count is set in the spinner of the CnuBeepTestPanel prompt, and the device log then
        // records it as a beep of 3 times.
        awaitDone(started(() -> {
            perform(view, "beep");
            JDialog dialog = waitForDialog(d -> find(d, CnuBeepTestPanel.class, p -> true) != null);
            onEdt(() -> find(dialog, JSpinner.class, s -> true).setValue(3));
            click(dialog, UIManager.getString("OptionPane.okButtonText"));
        }));
        assertTrue(http("127.0.0.2", "/cgi-bin/log.csv").contains(",beep,3 times"));
    }

    @Test
    public void webBrowserOpensTheSelectedDevicePage() throws Exception {
        // WEB_BROWSER_LOG must name the file the browser command writes; deleting it first makes
        // the length wait see only this run's output, which is the page's URL on one line followed
        // by the page body.
        File log = new File(System.getenv("WEB_BROWSER_LOG"));
        log.delete();
        select(NECID_ONE);
        perform(view, "showInWebBrowser");
        String expected = "http://127.0.0.2/\n" + http("127.0.0.2", "/");
        waitFor(() -> log.length() >= expected.length());
        assertEquals(expected, Files.readString(log.toPath()));
    }

    @Test
    public void telnetAndFtpRunTheirCommandWithTheDeviceIp() throws Exception {
        File telnet = new File(home, "telnet.out");
        File ftp = new File(home, "ftp.out");
        // The shell expands $CNU_DEVICE_IP, so the echoed output shows the program passes the
        // device IP in that environment variable.
        CnuApplication.getProperties().setTelnetCommand("echo telnet $CNU_DEVICE_IP > " + telnet);
        CnuApplication.getProperties().setFtpCommand("echo ftp $CNU_DEVICE_IP > " + ftp);
        select(NECID_ONE);
        perform(view, "execTelnet");
        perform(view, "execFtp");
        waitFor(() -> ftp.length() > 0 && telnet.length() > 0);
        assertEquals("telnet 127.0.0.2\n", Files.readString(telnet.toPath()));
        assertEquals("ftp 127.0.0.2\n", Files.readString(ftp.toPath()));

        // With an empty FTP command the FTP action must be disabled; the enabled flags are checked
        // after selecting the device again.
        CnuApplication.getProperties().setFtpCommand("");
        select(NECID_ONE);
        assertTrue(view.isTelnetEnabled());
        assertFalse(view.isFtpEnabled());
        // Reset so later tests run with no telnet command left set.
        CnuApplication.getProperties().setTelnetCommand(null);
    }

    @Test
    public void downloadConfigurationSavesTheDeviceSettings() throws Exception {
        File file = new File(home, "config.txt");
        select(NECID_ONE);
        awaitDone(started(() -> {
            perform(view, "downloadConfiguration");
            choose(file);
        }));
        // The saved file starts with the mac and ip lines the device serves, one key=value pair
        // per line.
        assertTrue(Files.readString(file.toPath()).startsWith("mac=" + NECID_ONE + "\nip=127.0.0.2\n"));
        assertEquals(text(CnuView.class, "StatusBar.downloadSuccessMessage", file.toURI()), status());

        // A device whose page comes without a length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.9", 80), 0);
        // A HEAD request gets -1, meaning no body, and a GET gets 0, meaning a chunked body of
        // unknown length, so the download has to work without a Content-Length.
        server.createContext("/", exchange -> {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : 0);
            if (!head) {
                exchange.getResponseBody().write("settings\n".getBytes());
            }
            exchange.close();
        });
        server.start();
        try {
            // A device object built here is selected directly instead of being found by a search,
            // so the download goes to the server just started.
            onEdt(() -> view.setSelectedDevice(new MoxaDevice("02-00-00-00-00-09", "127.0.0.9", "255.0.0.0", "127.0.0.1", "plain", "127.0.0.1", "0.0.0.0", false)));
            awaitDone(started(() -> {
                perform(view, "downloadConfiguration");
                choose(file);
                // The file from the first download still exists, so the overwrite question appears
                // and is answered yes.
                click(waitForText(text(CnuView.class, "File.existsMessage", file.getName())), UIManager.getString("OptionPane.yesButtonText"));
            }));
        } finally {
            server.stop(0);
        }
        assertEquals("settings\n", Files.readString(file.toPath()));
        assertEquals(text(CnuView.class, "StatusBar.downloadSuccessMessage", file.toURI()), status());
    }

    @Test
    public void downloadDatalogOverwritesAnExistingFileWhenConfirmed() throws Exception {
        // The file is written first so the overwrite prompt is sure to appear.
        File file = new File(home, "log.csv");
        Files.writeString(file.toPath(), "old");
        select(HICP);
        awaitDone(started(() -> {
            perform(view, "downloadDatalog");
            choose(file);
            click(waitForText(text(CnuView.class, "File.existsMessage", file.getName())), UIManager.getString("OptionPane.yesButtonText"));
        }));
        String log = Files.readString(file.toPath());
        assertTrue(log.startsWith("time,event,detail\n"));
        assertTrue(log.contains(",search,HICP\n"));

        // The assertion message calls this device one without a log, and the datalog action is
        // expected to be disabled for it.
        onEdt(() -> view.setSelectedDevice(new NetbiterDevice("02-00-00-00-00-08", "127.0.0.8", "255.0.0.0", "127.0.0.1", "", "127.0.0.1", "0.0.0.0", false)));
        assertFalse("a device without a log", view.isDownloadDatalogEnabled());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        File file = new File(home, "cancelled.txt");
        select(NECID_ONE);
        Task task = started(() -> {
            perform(view, "downloadConfiguration");
            choose(file);
        });
        // Cancel is fired as soon as the task has started, while the download is still running.
        perform(view, "cancelTask");
        awaitDone(task);
        // A cancelled task leaves the service just as a finished one does, so awaitDone returns
        // and isCancelled tells the two apart.
        assertTrue(task.isCancelled());
        assertEquals(text(CnuView.class, "StatusBar.downloadCancelledMessage"), status());
    }

    @Test
    public void optionsRefuseABadBroadcastAddressAndSaveAGoodOne() throws Exception {
        // A known starting value lets the refusal be checked by seeing that value unchanged.
        CnuApplication.getProperties().setBroadcastAddress("127.0.0.2");
        perform(view, "showOptionsDialog");
        JDialog dialog = waitForDialog(d -> d instanceof CnuOptionsDialog);
        List<Boolean> onEventThread = new ArrayList<Boolean>();
        // Records the thread of every background change; the single true expected below means the
        // field's background changed exactly once, on the event thread.
        named(dialog, JTextField.class, "broadcastAddressTextField").addPropertyChangeListener("background",
                e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        setText(dialog, "broadcastAddressTextField", "127.0.0.300");
        perform(dialog, "ok");
        // The last octet, 300, is out of range, the message names it, and the saved setting stays
        // as it was.
        closeMessage(text(CnuDevicePropertiesDialog.class, "ipValidator.result.error2.text", "300"));
        assertEquals("127.0.0.2", CnuApplication.getProperties().getBroadcastAddress());
        assertEquals(List.of(true), onEventThread);

        setText(dialog, "broadcastAddressTextField", "127.0.0.1");
        perform(dialog, "ok");
        // A valid address closes the dialog and stores the value.
        waitFor(() -> !dialog.isShowing());
        assertEquals("127.0.0.1", CnuApplication.getProperties().getBroadcastAddress());
    }

    @Test
    public void settingsSurviveARestartThroughAppXml() throws Exception {
        // The saved object is compared by identity below, so shutdown has to write the settings
        // and startup has to read a new instance back from App.xml.
        CnuApplication.CnuProperty saved = CnuApplication.getProperties();
        saved.setFtpCommand("ftp $CNU_DEVICE_IP");
        saved.setSearchOnStartup(true);
        // shutdown and startup run on the event thread; startup is wrapped in started because
        // searchOnStartup makes it begin a search task.
        onEdt(app::shutdown);
        Task search = started(() -> onEdt(app::startup));

        CnuApplication.CnuProperty loaded = CnuApplication.getProperties();
        assertNotSame(saved, loaded);
        assertEquals("ftp $CNU_DEVICE_IP", loaded.getFtpCommand());
        assertEquals("127.0.0.1", loaded.getBroadcastAddress());
        assertTrue(loaded.isSearchOnStartup());
        // The reset goes to the loaded object because after the restart that is the one the
        // program uses and saves.
        loaded.setSearchOnStartup(false);
        loaded.setFtpCommand(null);

        awaitDone(search);
        // The restart opens a second main frame; it must list the four devices from the startup
        // search and is then disposed so only the original frame remains.
        for (Frame frame : Frame.getFrames()) {
            if (frame != view.getFrame() && frame.isShowing()) {
                assertEquals(4, rows((JFrame) frame).size());
                onEdt(frame::dispose);
            }
        }
    }

    @Test
    public void aboutShowsTheApplicationsInformation() throws Exception {
        perform(view, "showAboutDialog");
        JDialog about = waitForDialog(d -> d instanceof CnuAboutDialog);
        // Each key's value must be the exact text of some label in the dialog.
        for (String key : new String[] {"Application.title", "Application.version", "Application.vendor", "Application.description"}) {
            String value = text(CnuApplication.class, key);
            assertTrue(key, find(about, JLabel.class, l -> value.equals(l.getText())) != null);
        }
        // The button's Close text comes from the closeAboutBox action's resources, since the
        // button takes its text from that action.
        click(about, "Close");
        waitFor(() -> !about.isShowing());
    }
}
