/*
 * Starts a child Java process that answers as the network devices, then the program itself, once
 * per JVM. Before that, user.home is pointed at a temporary directory whose App.xml makes the
 * program search on loopback. The other static helpers let tests act like a user without blocking:
 * actions and clicks are queued on the event dispatch thread, and modal dialogs are found by
 * polling Window.getWindows. Framework tasks are caught by listening to the task service's tasks
 * property, and each wait gives up after 30 seconds and fails the test.
 */
package LanmeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Task;
import org.jdesktop.application.TaskService;

/**
 * Starts the device stand-in and the program once per test run, with App.xml in a temporary home
 * pointing the broadcast address at 127.0.0.1, and operates the program's windows as a user would.
 */
final class CnuTestSupport {
    /**
     * The password the device process accepts, used by tests that must get past the prompt.
     */
    static final String PASSWORD = "secret";
    /**
     * The temporary home; tests also write their output files here.
     */
    static File home;
    /**
     * Non-null once started, which is what makes start run its setup only once.
     */
    private static Process standIn;

    /**
     * java.beans.XMLDecoder builds a CnuProperty from the nested values as constructor arguments
     * in order (the broadcast address, four booleans and two nulls), then sets networkInterface to
     * null; the main-window test expects the broadcast address and isSndp to match it.
     */
    private static final String APP_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<java class=\"java.beans.XMLDecoder\">\n"
            + " <object class=\"LanmeNo.CnuApplication$CnuProperty\">\n"
            + "  <string>127.0.0.1</string> <boolean>false</boolean>\n"
            + "  <boolean>true</boolean> <boolean>true</boolean> <boolean>true</boolean> <null/> <null/>\n"
            + "  <void property=\"networkInterface\"> <null/> </void>\n"
            + " </object>\n"
            + "</java>\n";

    /**
     * Synchronized so two callers at once cannot both start the process and the program.
     */
    static synchronized CnuApplication start() throws Exception {
        if (standIn == null) {
            home = Files.createTempDirectory("cnu-home").toFile();
            // App.xml goes into the .CnuApplication folder under the new home, and user.home must
            // point there before main runs so the program reads it.
            File storage = new File(home, ".CnuApplication");
            storage.mkdirs();
            Files.writeString(new File(storage, "App.xml").toPath(), APP_XML);
            System.setProperty("user.home", home.getPath());

            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            // Runs the same JDK's java in source-file mode, so no compile step is needed; stderr
            // is merged into stdout so one reader sees all output.
            standIn = new ProcessBuilder(java, "stubs/DeviceStandIn.java").redirectErrorStream(true).start();
            // Destroys the child when the test JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            BufferedReader output = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
            // Blocks until the child prints its ready line, so the program cannot search before
            // the devices can answer; any other first line fails.
            assertEquals("device stand-in ready", output.readLine());
            // Keeps reading the remaining output so the child cannot stall on a full pipe; as a
            // daemon, the thread does not keep the JVM alive.
            Thread drain = new Thread(() -> output.lines().forEach(line -> { }));
            drain.setDaemon(true);
            drain.start();

            CnuApplication.main(new String[0]);
            // An empty invokeAndWait returns only after the events queued before it have run,
            // including the startup main queued.
            SwingUtilities.invokeAndWait(() -> { });
        }
        return CnuApplication.getApplication();
    }

    /**
     * Extra arguments fill the resource string's format placeholders; for example, a count of 4
     * goes into the search success message.
     */
    static String text(Class<?> type, String key, Object... args) {
        return CnuApplication.getApplication().getContext().getResourceMap(type).getString(key, args);
    }

    static String http(String host, String path) throws Exception {
        // Sends a plain HTTP GET and reads the whole body as text in the default charset.
        return new String(new URL("http://" + host + path).openStream().readAllBytes());
    }

    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Polls every 50 ms for up to 30 seconds; the condition runs on the caller's thread, not on
     * the event thread.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Runs an @Action of owner the way its button does, without waiting for it. */
    static void perform(Object owner, String name) {
        // The action map is built for the owner's class and bound to that instance, the same kind
        // of map the framework wires buttons to.
        javax.swing.Action action = CnuApplication.getApplication().getContext().getActionMap(owner.getClass(), owner).get(name);
        // Fails at once on a disabled action instead of running one a user could not click.
        assertTrue(name + " is disabled", action.isEnabled());
        // invokeLater is used because the action may open a modal dialog, which would block an
        // invokeAndWait until the test closed it.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, name)));
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the steps and returns the first task that the program executes meanwhile. */
    static Task started(Step steps) throws Exception {
        // Collects tasks found in the new tasks list but not in the old one; the listener is added
        // before the steps run, so a task that starts quickly is not missed.
        BlockingQueue<Task> added = new LinkedBlockingQueue<Task>();
        TaskService service = CnuApplication.getApplication().getContext().getTaskService();
        PropertyChangeListener listener = e -> {
            for (Object task : (List<?>) e.getNewValue()) {
                if (!((List<?>) e.getOldValue()).contains(task)) {
                    added.add((Task) task);
                }
            }
        };
        service.addPropertyChangeListener("tasks", listener);
        try {
            steps.run();
            // Waits up to 30 seconds for the first added task; any later ones stay in the queue
            // and are dropped.
            Task task = added.poll(30, TimeUnit.SECONDS);
            assertNotNull("no task started", task);
            return task;
        } finally {
            // Removed in finally so listeners do not pile up on the shared task service across
            // tests.
            service.removePropertyChangeListener("tasks", listener);
        }
    }

    static void awaitDone(Task task) throws Exception {
        TaskService service = CnuApplication.getApplication().getContext().getTaskService();
        // A task counts as done once it is gone from the service's list; the empty event-thread
        // call then lets the handlers it queued on that thread run first.
        waitFor(() -> !service.getTasks().contains(task));
        onEdt(() -> { });
    }

    /**
     * Searches depth-first in component order and returns the first match; a type match that fails
     * the test is still searched inside.
     */
    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test((T) component)) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with the name as message when nothing matches, so a renamed component shows plainly in
     * the failure.
     */
    static <T extends Component> T named(Container root, Class<T> type, String name) {
        T component = find(root, type, c -> name.equals(c.getName()));
        assertNotNull(name, component);
        return component;
    }

    static JDialog waitForDialog(Predicate<JDialog> test) throws Exception {
        // A one-element array carries the found dialog out of the lambda, which cannot assign a
        // local variable.
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static JDialog waitForText(String text) throws Exception {
        // Matches any label containing the text, so a message with words around it still counts.
        return waitForDialog(d -> find(d, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null);
    }

    /** Clicks the button later, as a modal window it opens would block a click made now. */
    static void click(Container root, String text) {
        // Only showing buttons count, so a button with the same text in a hidden dialog is
        // skipped.
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
        assertNotNull(text, button);
        SwingUtilities.invokeLater(button::doClick);
    }

    static void closeMessage(String text) throws Exception {
        JDialog dialog = waitForText(text);
        click(dialog, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        // Waiting for the message to close keeps the next step from finding it again.
        waitFor(() -> !dialog.isShowing());
    }

    static void setText(Container root, String name, String text) throws Exception {
        JTextComponent field = named(root, JTextComponent.class, name);
        // setText runs on the event thread and fires document events, so the program sees the
        // change as it would see typed input.
        onEdt(() -> field.setText(text));
    }
}
