/*
 * Implements the main window of a Swing Application Framework program that searches the network
 * for devices by broadcast and acts on the device picked in a table. A search task fills an
 * observable device list that is bound to the table, and the table's selection is bound back
 * through setSelectedDevice. Each selection change recomputes a set of boolean bean properties,
 * and every device action names one of them as its enabledProperty, so the toolbar, Device menu
 * and popup menu follow the selection. The actions open a browser, run a telnet or ftp command
 * through cmd.exe with the device IP in an environment variable, send a beep, or start download
 * tasks. A TaskMonitor listener set up in the constructor drives the status bar for whichever task
 * is running.
 */
package LanmeNo;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * FrameView whose content, menu bar and status bar are installed by initComponents. The xxxEnabled
 * fields below are bean properties: their setters fire property changes that the framework uses to
 * enable or disable the matching actions.
 */
public class CnuView extends FrameView {

    public CnuView(SingleFrameApplication app) {
        super(app);

        // Must run first, because the timer and listeners created below use statusMessageLabel,
        // progressBar and cancelButton, which exist only after this call.
        initComponents();

        // status bar initialization - message timeout
        int messageTimeout = getResourceMap().getInteger("StatusBar.messageTimeout");
        // After messageTimeout milliseconds the label goes back to its default resource text. Each
        // new message calls restart, so with a timeout of 5000 a message stays visible until 5 s
        // after the latest one arrives.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ResourceMap resourceMap = getResourceMap();
                statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text"));
            }
        });
        // Without this the timer would keep resetting the label every timeout period; it fires
        // once per restart.
        messageTimer.setRepeats(false);
        // The progress bar and cancel button stay hidden until the monitor reports a started task.
        progressBar.setVisible(false);
        cancelButton.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = getContext().getTaskMonitor();
        // The task monitor forwards property events of the application's current task. The bar is
        // indeterminate from "started" until the first "progress" event switches it to a
        // determinate value, and "done" hides it again and resets it to 0.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                    cancelButton.setVisible(true);
                } else if ("done".equals(propertyName)) {
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                    cancelButton.setVisible(false);
                } else if ("message".equals(propertyName)) {
                    // A null message is shown as empty text instead of leaving the previous
                    // message in place.
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // Task progress arrives as a boxed Integer percentage from 0 to 100, set by
                    // Task.setProgress.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // The desktop field is final, so both branches assign it. When browsing is unavailable,
        // the web action is switched off here, and setWebBrowserEnabled also refuses to turn it on
        // later.
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
            if(desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
                setWebBrowserEnabled(false);
            }
        } else {
            desktop = null;
            setWebBrowserEnabled(false);
        }

        // With no telnet command configured the telnet action starts disabled; setTelnetEnabled
        // checks the command again on every call.
        String telnetCommand = CnuApplication.getProperties().getTelnetCommand();
        if (telnetCommand == null || telnetCommand.length() == 0) {
            setTelnetEnabled(false);
        }

        // Same rule as telnet: an empty or missing ftp command keeps the ftp action off.
        String ftpCommand = CnuApplication.getProperties().getFtpCommand();
        if (ftpCommand == null || ftpCommand.length() == 0) {
            setFtpEnabled(false);
        }

        // perform a search on startup.
        if (CnuApplication.getProperties().isSearchOnStartup()) {
            // The task is executed directly by the task service, because this call does not go
            // through the action, which would otherwise start the returned task.
            getContext().getTaskService().execute(this.searchForDevices());
        }
    }

    @Action
    public void showAboutDialog() {
        // The About dialog is created on first use only and then reused on every later call.
        if (aboutBox == null) {
            JFrame mainFrame = CnuApplication.getApplication().getMainFrame();
            aboutBox = new CnuAboutDialog(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        CnuApplication.getApplication().show(aboutBox);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every binding is added to this group, and the selection binding becomes active when the
        // group is bound at the end of this method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        mainPanel = new JPanel();
        toolBar = new JToolBar();
        toolBarSearchButton = new JButton();
        toolBarSeparatorA = new javax.swing.JToolBar.Separator();
        toolBarDeviceWebBrowserButton = new JButton();
        toolBarSeparatorB = new javax.swing.JToolBar.Separator();
        toolBarDeviceBeepTestButton = new JButton();
        toolBarSeparatorC = new javax.swing.JToolBar.Separator();
        toolBarDevicePropertiesButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();
        menuBar = new JMenuBar();
        javax.swing.JMenu fileMenu = new JMenu();
        javax.swing.JMenuItem exitMenuItem = new JMenuItem();
        deviceMenu = new JMenu();
        deviceWebBrowserMenuItem = new JMenuItem();
        deviceSeparatorA = new javax.swing.JPopupMenu.Separator();
        deviceTelnetMenuItem = new JMenuItem();
        deviceFTPMenuItem = new JMenuItem();
        deviceSeparatorB = new javax.swing.JPopupMenu.Separator();
        deviceDownloadConfigMenuItem = new JMenuItem();
        deviceDownloadDatalogMenuItem = new JMenuItem();
        deviceSeparatorC = new javax.swing.JPopupMenu.Separator();
        deviceBeepTestMenuItem = new JMenuItem();
        deviceSeparatorD = new javax.swing.JPopupMenu.Separator();
        devicePropertiesMenuItem = new JMenuItem();
        toolsMenu = new JMenu();
        toolsSearchMenuItem = new JMenuItem();
        toolsSeparatorA = new javax.swing.JPopupMenu.Separator();
        toolsOptionsMenuItem = new JMenuItem();
        javax.swing.JMenu helpMenu = new JMenu();
        javax.swing.JMenuItem helpAboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        javax.swing.JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        progressBar = new JProgressBar();
        cancelButton = new JButton();
        tablePopupMenu = new JPopupMenu();
        deviceWebBrowserMenuItem2 = new JMenuItem();
        tableSeparatorA = new JPopupMenu.Separator();
        deviceTelnetMenuItem2 = new JMenuItem();
        deviceFTPMenuItem3 = new JMenuItem();
        tableSeparatorB = new JPopupMenu.Separator();
        deviceDownloadConfigMenuItem2 = new JMenuItem();
        deviceDownloadDatalogMenuItem2 = new JMenuItem();
        tableSeparatorC = new JPopupMenu.Separator();
        deviceBeepTestMenuItem2 = new JMenuItem();
        tableSeparatorD = new JPopupMenu.Separator();
        devicePropertiesMenuItem2 = new JMenuItem();

        mainPanel.setMinimumSize(new java.awt.Dimension(467, 185));
        mainPanel.setName("mainPanel"); // NOI18N

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        // The resource map supplies menu texts. The action map holds one Action per @Action method
        // of this view, keyed by method name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(LanmeNo.CnuApplication.class).getContext().getResourceMap(CnuView.class);
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(LanmeNo.CnuApplication.class).getContext().getActionMap(CnuView.class, this);
        // The same Action object is placed on the toolbar, the Device menu and the table popup, so
        // a single enabledProperty change updates all three controls together.
        toolBarSearchButton.setAction(actionMap.get("searchForDevices")); // NOI18N
        toolBarSearchButton.setFocusable(false);
        toolBarSearchButton.setName("toolBarSearchButton"); // NOI18N
        toolBarSearchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(toolBarSearchButton);

        toolBarSeparatorA.setName("toolBarSeparatorA"); // NOI18N
        toolBar.add(toolBarSeparatorA);

        toolBarDeviceWebBrowserButton.setAction(actionMap.get("showInWebBrowser")); // NOI18N
        toolBarDeviceWebBrowserButton.setFocusable(false);
        toolBarDeviceWebBrowserButton.setName("toolBarDeviceWebBrowserButton"); // NOI18N
        toolBarDeviceWebBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(toolBarDeviceWebBrowserButton);

        toolBarSeparatorB.setName("toolBarSeparatorB"); // NOI18N
        toolBar.add(toolBarSeparatorB);

        toolBarDeviceBeepTestButton.setAction(actionMap.get("beep")); // NOI18N
        toolBarDeviceBeepTestButton.setFocusable(false);
        toolBarDeviceBeepTestButton.setName("toolBarDeviceBeepTestButton"); // NOI18N
        toolBarDeviceBeepTestButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(toolBarDeviceBeepTestButton);

        toolBarSeparatorC.setName("toolBarSeparatorC"); // NOI18N
        toolBar.add(toolBarSeparatorC);

        toolBarDevicePropertiesButton.setAction(actionMap.get("showDevicePropertiesDialog")); // NOI18N
        toolBarDevicePropertiesButton.setFocusable(false);
        toolBarDevicePropertiesButton.setName("toolBarDevicePropertiesButton"); // NOI18N
        toolBarDevicePropertiesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(toolBarDevicePropertiesButton);

        scrollPane.setName("scrollPane"); // NOI18N

        table.setName("table"); // NOI18N
        // Single selection keeps the selected element, and therefore selectedDevice, down to one
        // device.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        // ${devices} is resolved through getDevices. Because that list is observable, each add,
        // and the clear done at the start of a search, appears as table rows without further code.
        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${devices}");
        JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, table);
        // Each column reads one property of the device objects and is marked non-editable, so the
        // READ_WRITE table binding never writes cell values back.
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${macAddress}"));
        columnBinding.setColumnName("Mac Address");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${ipAddress}"));
        columnBinding.setColumnName("Ip Address");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${hostName}"));
        columnBinding.setColumnName("Host Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Selecting a row pushes that row's element into the selectedDevice property, which calls
        // setSelectedDevice and recomputes which device actions are enabled.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${selectedDevice}"), table, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        // Clicks are routed to tableMouseClicked for the double-click and right-click handling.
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableMouseClicked(evt);
            }
        });
        scrollPane.setViewportView(table);

        // The toolbar keeps its preferred height and the scroll pane takes all remaining height;
        // both stretch horizontally from the 467-pixel default width.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setMnemonic('F');
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // The quit action comes from the framework's application actions, looked up under the name
        // "quit".
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("fileExitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        deviceMenu.setMnemonic('D');
        deviceMenu.setText(resourceMap.getString("deviceMenu.text")); // NOI18N
        deviceMenu.setName("deviceMenu"); // NOI18N

        deviceWebBrowserMenuItem.setAction(actionMap.get("showInWebBrowser")); // NOI18N
        deviceWebBrowserMenuItem.setName("deviceWebBrowserMenuItem"); // NOI18N
        deviceMenu.add(deviceWebBrowserMenuItem);

        deviceMenu.add(deviceSeparatorA);

        // The text set here from resources replaces the text that setAction took from the action.
        deviceTelnetMenuItem.setAction(actionMap.get("execTelnet")); // NOI18N
        deviceTelnetMenuItem.setText(resourceMap.getString("deviceTelnetMenuItem.text")); // NOI18N
        deviceTelnetMenuItem.setName("deviceTelnetMenuItem"); // NOI18N
        deviceMenu.add(deviceTelnetMenuItem);

        deviceFTPMenuItem.setAction(actionMap.get("execFtp")); // NOI18N
        deviceFTPMenuItem.setText(resourceMap.getString("deviceFTPMenuItem.text")); // NOI18N
        deviceFTPMenuItem.setName("deviceFTPMenuItem"); // NOI18N
        deviceMenu.add(deviceFTPMenuItem);

        deviceSeparatorB.setName("deviceSeparatorB"); // NOI18N
        deviceMenu.add(deviceSeparatorB);

        deviceDownloadConfigMenuItem.setAction(actionMap.get("downloadConfiguration")); // NOI18N
        deviceDownloadConfigMenuItem.setName("deviceDownloadConfigMenuItem"); // NOI18N
        deviceMenu.add(deviceDownloadConfigMenuItem);

        deviceDownloadDatalogMenuItem.setAction(actionMap.get("downloadDatalog")); // NOI18N
        deviceDownloadDatalogMenuItem.setName("deviceDownloadDatalogMenuItem"); // NOI18N
        deviceMenu.add(deviceDownloadDatalogMenuItem);

        deviceSeparatorC.setName("deviceSeparatorC"); // NOI18N
        deviceMenu.add(deviceSeparatorC);

        deviceBeepTestMenuItem.setAction(actionMap.get("beep")); // NOI18N
        deviceBeepTestMenuItem.setName("deviceBeepTestMenuItem"); // NOI18N
        deviceMenu.add(deviceBeepTestMenuItem);

        deviceSeparatorD.setName("deviceSeparatorD"); // NOI18N
        deviceMenu.add(deviceSeparatorD);

        devicePropertiesMenuItem.setAction(actionMap.get("showDevicePropertiesDialog")); // NOI18N
        devicePropertiesMenuItem.setName("devicePropertiesMenuItem"); // NOI18N
        deviceMenu.add(devicePropertiesMenuItem);

        menuBar.add(deviceMenu);

        toolsMenu.setMnemonic('T');
        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        toolsSearchMenuItem.setAction(actionMap.get("searchForDevices")); // NOI18N
        toolsSearchMenuItem.setName("toolsSearchMenuItem"); // NOI18N
        toolsMenu.add(toolsSearchMenuItem);

        toolsSeparatorA.setName("toolsSeparatorA"); // NOI18N
        toolsMenu.add(toolsSeparatorA);

        toolsOptionsMenuItem.setAction(actionMap.get("showOptionsDialog")); // NOI18N
        toolsOptionsMenuItem.setName("toolsOptionsMenuItem"); // NOI18N
        toolsMenu.add(toolsOptionsMenuItem);

        menuBar.add(toolsMenu);

        helpMenu.setMnemonic('H');
        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        helpAboutMenuItem.setAction(actionMap.get("showAboutDialog")); // NOI18N
        helpAboutMenuItem.setName("helpAboutMenuItem"); // NOI18N
        helpMenu.add(helpAboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        // The cancel button fires cancelTask, which cancels every task the monitor reports.
        cancelButton.setAction(actionMap.get("cancelTask")); // NOI18N
        cancelButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // The stretchable gap of 270 pixels pushes the progress bar and cancel button to the right
        // edge, with the message label on the left.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 270, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(progressBar, 0, 0, Short.MAX_VALUE)
                    .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The popup repeats the Device menu items with the same actions, and tableMouseClicked
        // shows it on right-click.
        tablePopupMenu.setName("tablePopupMenu"); // NOI18N

        deviceWebBrowserMenuItem2.setAction(actionMap.get("showInWebBrowser")); // NOI18N
        deviceWebBrowserMenuItem2.setName("deviceWebBrowserMenuItem2"); // NOI18N
        tablePopupMenu.add(deviceWebBrowserMenuItem2);

        tableSeparatorA.setName("tableSeparatorA"); // NOI18N
        tablePopupMenu.add(tableSeparatorA);

        deviceTelnetMenuItem2.setAction(actionMap.get("execTelnet")); // NOI18N
        deviceTelnetMenuItem2.setName("deviceTelnetMenuItem2"); // NOI18N
        tablePopupMenu.add(deviceTelnetMenuItem2);

        deviceFTPMenuItem3.setAction(actionMap.get("execFtp")); // NOI18N
        deviceFTPMenuItem3.setName("deviceFTPMenuItem3"); // NOI18N
        tablePopupMenu.add(deviceFTPMenuItem3);

        tableSeparatorB.setName("tableSeparatorB"); // NOI18N
        tablePopupMenu.add(tableSeparatorB);

        deviceDownloadConfigMenuItem2.setAction(actionMap.get("downloadConfiguration")); // NOI18N
        deviceDownloadConfigMenuItem2.setName("deviceDownloadConfigMenuItem2"); // NOI18N
        tablePopupMenu.add(deviceDownloadConfigMenuItem2);

        deviceDownloadDatalogMenuItem2.setAction(actionMap.get("downloadDatalog")); // NOI18N
        deviceDownloadDatalogMenuItem2.setName("deviceDownloadDatalogMenuItem2"); // NOI18N
        tablePopupMenu.add(deviceDownloadDatalogMenuItem2);

        tableSeparatorC.setName("tableSeparatorC"); // NOI18N
        tablePopupMenu.add(tableSeparatorC);

        deviceBeepTestMenuItem2.setAction(actionMap.get("beep")); // NOI18N
        deviceBeepTestMenuItem2.setName("deviceBeepTestMenuItem2"); // NOI18N
        tablePopupMenu.add(deviceBeepTestMenuItem2);

        tableSeparatorD.setName("tableSeparatorD"); // NOI18N
        tablePopupMenu.add(tableSeparatorD);

        devicePropertiesMenuItem2.setAction(actionMap.get("showDevicePropertiesDialog")); // NOI18N
        devicePropertiesMenuItem2.setName("devicePropertiesMenuItem2"); // NOI18N
        tablePopupMenu.add(devicePropertiesMenuItem2);

        // These three calls hand the built panels and menu bar to the FrameView, which puts them
        // into the main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);

        // Binding the group activates the selection binding created above; from this point table
        // selection changes reach setSelectedDevice.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    private void tableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableMouseClicked
        // The table is disabled while a search runs, so clicks during a search are ignored here.
        if (!evt.getComponent().isEnabled()) {
            return;
        }

        // A double-click with any mouse button opens the properties dialog for the device already
        // selected by the first click.
        if (evt.getClickCount() == 2) {
            showDevicePropertiesDialog();
        } else if (evt.getButton() == MouseEvent.BUTTON3) {
            // The row under the pointer is selected before the popup shows, so the popup actions
            // target that row through the selection binding. A click below the last row gives -1,
            // and the menu then acts on the previous selection.
            int row = table.rowAtPoint(evt.getPoint());
            if (row != -1) {
                table.changeSelection(row, 0, false, false);
            }
            tablePopupMenu.show(table, evt.getX(), evt.getY());
        }

    }//GEN-LAST:event_tableMouseClicked

    @Action(enabledProperty = "propertiesEnabled")
    public void showDevicePropertiesDialog() {
        JFrame mainFrame = CnuApplication.getApplication().getMainFrame();
        CnuDevicePropertiesDialog dialog = new CnuDevicePropertiesDialog(mainFrame, selectedDevice);
        dialog.setLocationRelativeTo(mainFrame);
        CnuApplication.getApplication().show(dialog);
    }

    @Action(enabledProperty = "searchEnabled")
    public org.jdesktop.application.Task searchForDevices() {
        org.jdesktop.application.Task task = new SearchForDevicesTask(getApplication(), Collections.synchronizedList(devices));

        task.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // While the search runs, search is disabled and every device action is turned
                    // off; with false as the state, setSelectedDeviceButtonEnableState leaves
                    // nothing on whichever device is selected.
                    setSearchEnabled(false);
                    setSelectedDeviceButtonEnableState(false);
                    table.setEnabled(false);
                } else if ("done".equals(propertyName)) {
                    setSearchEnabled(true);
                    table.setEnabled(true);

                    // When the finished search left no row selected, the first row is selected;
                    // the selection binding then calls setSelectedDevice, which turns the device
                    // actions back on.
                    if (table.getRowCount() > 0) {
                        if (table.getColumnCount() > 0) {
                            if (table.getSelectedRow() == -1) {
                                table.changeSelection(0, 0, false, false);
                            }
                        }
                    }
                }
            }
        });

        return task;
    }

    /**
     * A null or non-device selection is ignored, so clearing the table selection keeps the last
     * chosen device in selectedDevice.
     */
    public void setSelectedDevice(Object selectedDevice) {
        if (selectedDevice == null) {
            return;
        }
        if (selectedDevice instanceof AbstractDevice) {
            this.selectedDevice = (AbstractDevice) selectedDevice;
            setSelectedDeviceButtonEnableState(true);
        }
    }
    private AbstractDevice selectedDevice = null;

    /**
     * Recomputes every device action flag from the selected device, the state argument and the
     * configuration. The state only ever turns flags on; with no device, each flag is set false
     * whatever the state.
     */
    private void setSelectedDeviceButtonEnableState(boolean state) {
        if (this.selectedDevice == null) {
            setWebBrowserEnabled(false);
            setTelnetEnabled(false);
            setFtpEnabled(false);
            setDownloadConfigEnabled(false);
            setDownloadDatalogEnabled(false);
            setBeepEnabled(false);
            setPropertiesEnabled(false);
        } else {
            // Properties and web browser follow the state directly, though the web setter still
            // forces false when the desktop cannot browse.
            setPropertiesEnabled(state);
            setWebBrowserEnabled(state);
            
            // The configured commands are read again on each call, so a command entered in the
            // options dialog takes effect the next time this runs.
            String telnetCommand = CnuApplication.getProperties().getTelnetCommand();
            if (telnetCommand != null && telnetCommand.length() != 0) {
                setTelnetEnabled(state);
            } else {
                setTelnetEnabled(false);
            }
            
            String ftpCommand = CnuApplication.getProperties().getFtpCommand();
            if (ftpCommand != null && ftpCommand.length() != 0) {
                setFtpEnabled(state);
            } else {
                setFtpEnabled(false);
            }
            
            // A Netbiter device gets the datalog action only when it reports an existing log.
            if (this.selectedDevice instanceof NetbiterDevice) {
                if(((NetbiterDevice)this.selectedDevice).isLogExists()) {
                    setDownloadDatalogEnabled(state);
                } else {
                    setDownloadDatalogEnabled(false);
                }
            }
            // Only Moxa devices get beep and configuration download. For example, a Moxa device
            // with a log but no configuration, called with true, ends with beep and datalog on and
            // config off.
            if (this.selectedDevice instanceof MoxaDevice) {
                MoxaDevice moxaDevice = (MoxaDevice) this.selectedDevice;
                setBeepEnabled(state);
                if (moxaDevice.isLogExists()) {
                    setDownloadDatalogEnabled(state);
                } else {
                    setDownloadDatalogEnabled(false);
                }
                if (moxaDevice.isConfigExists()) {
                    setDownloadConfigEnabled(state);
                } else {
                    setDownloadConfigEnabled(false);
                }
            } else {
                // Any device that is not a Moxa device has beep and configuration download
                // switched off.
                setBeepEnabled(false);
                setDownloadConfigEnabled(false);
            }
        }
    }

    public Object getSelectedDevice() {
        return null;
    }

    /* 
     * searchEnabled action property.
     */
    public boolean isSearchEnabled() {
        return this.searchEnabled;
    }

    public void setSearchEnabled(boolean enabled) {
        boolean oldEnabled = isSearchEnabled();
        this.searchEnabled = enabled;
        firePropertyChange("searchEnabled", oldEnabled, isSearchEnabled());
    }
    private boolean searchEnabled = true;

    /* 
     * propertiesEnabled action property.
     */
    public boolean isPropertiesEnabled() {
        return propertiesEnabled;
    }

    public void setPropertiesEnabled(boolean enabled) {
        boolean oldEnabled = isPropertiesEnabled();
        this.propertiesEnabled = enabled;
        firePropertyChange("propertiesEnabled", oldEnabled, isPropertiesEnabled());
    }
    private boolean propertiesEnabled = false;

    /* 
     * webBrowserEnabled action property.
     */
    public boolean isWebBrowserEnabled() {
        return webBrowserEnabled;
    }

    /**
     * The requested value is kept only when the desktop supports BROWSE; otherwise the property is
     * forced false whatever is passed.
     */
    public void setWebBrowserEnabled(boolean enabled) {
        boolean oldEnabled = isWebBrowserEnabled();
        if(desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            this.webBrowserEnabled = enabled;
        } else {
            this.webBrowserEnabled = false;
        }
        firePropertyChange("webBrowserEnabled", oldEnabled, isWebBrowserEnabled());
    }
    private boolean webBrowserEnabled = false;

    /* 
     * downloadDatalogEnabled action property.
     */
    public boolean isDownloadDatalogEnabled() {
        return downloadLogEnabled;
    }

    /**
     * The backing field is named downloadLogEnabled, but the fired property name, the one the
     * datalog action listens for, is downloadDatalogEnabled.
     */
    public void setDownloadDatalogEnabled(boolean enabled) {
        boolean oldEnabled = isDownloadDatalogEnabled();
        this.downloadLogEnabled = enabled;
        firePropertyChange("downloadDatalogEnabled", oldEnabled, isDownloadDatalogEnabled());
    }
    private boolean downloadLogEnabled = false;

    /* 
     * downloadConfigEnabled action property.
     */
    public boolean isDownloadConfigEnabled() {
        return downloadConfigEnabled;
    }

    public void setDownloadConfigEnabled(boolean enabled) {
        boolean oldEnabled = isDownloadConfigEnabled();
        this.downloadConfigEnabled = enabled;
        firePropertyChange("downloadConfigEnabled", oldEnabled, isDownloadConfigEnabled());
    }
    private boolean downloadConfigEnabled = false;

    @Action(enabledProperty = "downloadDatalogEnabled")
    public org.jdesktop.application.Task downloadDatalog() {
        org.jdesktop.application.Task task = null;
        if (this.selectedDevice instanceof MoxaDevice || this.selectedDevice instanceof NetbiterDevice) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The save dialog is modal and is parented to the main frame.
            int returnVal = fileChooser.showSaveDialog(getFrame());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File destinationFile = fileChooser.getSelectedFile();
                if (destinationFile != null) {
                    ResourceMap resourceMap = getResourceMap();
                    if (destinationFile.exists()) {
                        int n = JOptionPane.showConfirmDialog(getFrame(),
                                resourceMap.getString("File.existsMessage", destinationFile.getName()),
                                "File Exists",
                                JOptionPane.YES_NO_CANCEL_OPTION);

                        // Only No and Cancel abort. Yes and every other return value fall through
                        // and the existing file is overwritten.
                        switch (n) {
                            case JOptionPane.CANCEL_OPTION:
                            case JOptionPane.NO_OPTION:
                                return task;
                        }
                    }
                    List<DownloadResource> downloadResources = new ArrayList<DownloadResource>();
                    // The datalog URI list comes from whichever of the two device types is
                    // selected.
                    List<URI> datalogURIs = (this.selectedDevice instanceof MoxaDevice) ? ((MoxaDevice) this.selectedDevice).getDatalogURI() : ((NetbiterDevice) this.selectedDevice).getDatalogURI();
                    // A download resource is built only when the device reports exactly one URI.
                    // For any other count the task runs with an empty list and finishes without
                    // writing a file or showing a success message.
                    if (datalogURIs.size() == 1) {
                        downloadResources.add(new DownloadResource(datalogURIs.get(0), destinationFile.toURI()));
                    }

                    task = new DownloadResourcesTask(getApplication(), downloadResources);

                    // During the download, search and the device actions are disabled; when it
                    // ends, the device flags are recomputed from the still-selected device.
                    task.addPropertyChangeListener(new PropertyChangeListener() {

                        public void propertyChange(PropertyChangeEvent evt) {
                            String propertyName = evt.getPropertyName();
                            if ("started".equals(propertyName)) {
                                setSearchEnabled(false);
                                setSelectedDeviceButtonEnableState(false);
                            } else if ("done".equals(propertyName)) {
                                setSearchEnabled(true);
                                setSelectedDeviceButtonEnableState(true);
                            }
                        }
                    });
                }
            }
        }
        return task;
    }

    /* 
     * beepEnabled action property.
     */
    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public void setBeepEnabled(boolean enabled) {
        boolean oldEnabled = isBeepEnabled();
        this.beepEnabled = enabled;
        firePropertyChange("beepEnabled", oldEnabled, isBeepEnabled());
    }
    private boolean beepEnabled = false;

    /* 
     * telnetEnabled action property.
     */
    public boolean isTelnetEnabled() {
        return telnetEnabled;
    }

    public void setTelnetEnabled(boolean enabled) {
        boolean oldEnabled = isTelnetEnabled();
        String telnetCommand = CnuApplication.getProperties().getTelnetCommand();
        if (telnetCommand != null && telnetCommand.length() != 0) {
            this.telnetEnabled = enabled;
        } else {
            this.telnetEnabled = false;
        }
        firePropertyChange("telnetEnabled", oldEnabled, isTelnetEnabled());
    }
    private boolean telnetEnabled = false;

    /* 
     * ftpEnabled action property.
     */
    public boolean isFtpEnabled() {
        return ftpEnabled;
    }

    public void setFtpEnabled(boolean enabled) {
        boolean oldEnabled = isFtpEnabled();
        String ftpCommand = CnuApplication.getProperties().getFtpCommand();
        if (ftpCommand != null && ftpCommand.length() != 0) {
            this.ftpEnabled = enabled;
        } else {
            this.ftpEnabled = false;
        }
        firePropertyChange("ftpEnabled", oldEnabled, isFtpEnabled());
    }
    private boolean ftpEnabled = false;

    public List<AbstractDevice> getDevices() {
        // Returns the live list itself, which the table binding reads and the search task fills.
        return this.devices;
    }
    /**
     * The list is final, so the binding and every search task always work on this same observable
     * instance.
     */
    private final List<AbstractDevice> devices = ObservableCollections.observableList(new LinkedList<AbstractDevice>());

    @Action(enabledProperty = "beepEnabled")
    public org.jdesktop.application.Task beep() {
        org.jdesktop.application.Task task = null;
        if (this.selectedDevice instanceof MoxaDevice) {
            CnuBeepTestPanel panel = new CnuBeepTestPanel();
            int result = JOptionPane.showConfirmDialog(getFrame(), panel,
                    "Beep Test", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);

            if (result == JOptionPane.OK_OPTION) {
                // The count is read from the panel after the dialog closes, and the task sends it
                // to the selected device.
                task = new BeepTask(getApplication(), panel.getBeepCount());
            }
        }
        return task;
    }
    
    
    @Action(enabledProperty = "webBrowserEnabled")
    public void showInWebBrowser() {
        String uri = String.format("http://%s/", this.selectedDevice.getIpAddress());
        
        if(desktop != null) {
            try {
                desktop.browse(URI.create(uri));
            } catch (IOException ioe) {
                // A browse failure is only written to standard error; the user sees no message.
                System.err.println(ioe);
            }
        }
    }
    
    @Action
    public void changeNetwork() {
        // The dialog is prefilled with the current broadcast address. Cancel returns null and
        // leaves it unchanged, while any entered text, even empty, is stored and used by the next
        // search and beep.
        String broadcastAddress = JOptionPane.showInputDialog(getFrame(), "Change search network", CnuApplication.getProperties().getBroadcastAddress());
        if(broadcastAddress != null) {
            CnuApplication.getProperties().setBroadcastAddress(broadcastAddress);
        }
    }
    
    @Action
    public void searchOnStartup() {
        
    }
    
    @Action
    public void cancelTask() {
        // Every task the monitor currently lists is cancelled, not only the foreground one.
        Collection<org.jdesktop.application.Task>tasks = getContext().getTaskMonitor().getTasks();
        
        for(org.jdesktop.application.Task task : tasks) {
            // Passing true allows a running background thread to be interrupted, which ends sleeps
            // or waits inside it with an InterruptedException.
            task.cancel(true);
        }
    }

    @Action
    public void showOptionsDialog() {
        JFrame mainFrame = CnuApplication.getApplication().getMainFrame();
        CnuOptionsDialog dialog = new CnuOptionsDialog(mainFrame);
        dialog.setLocationRelativeTo(mainFrame);
        CnuApplication.getApplication().show(dialog);
        // After show returns, the device flags are recomputed so that a telnet or ftp command
        // changed in the options affects the actions.
        setSelectedDeviceButtonEnableState(true);
    }
    
    @Action(enabledProperty="telnetEnabled")
    public void execTelnet() {
        List<String> args = new ArrayList<String>();
        // The command is wrapped in double quotes so that a path with spaces stays one argument to
        // cmd.exe.
        args.add(String.format("\"%s\"", CnuApplication.getProperties().getTelnetCommand()));

        Map<String, String> environmentVariables = new HashMap<String, String>();
        if(this.selectedDevice != null) {
            // The device IP is passed through an environment variable whose name depends on the OS
            // name: CnuDeviceIP when it contains "win", CNU_DEVICE_IP otherwise. With no device
            // selected no variable is added.
            String operatingSystemName = System.getProperty("os.name").toLowerCase();
            if(operatingSystemName.indexOf("win") >= 0) {
                environmentVariables.put("CnuDeviceIP", this.selectedDevice.getIpAddress());
            } else {
                environmentVariables.put("CNU_DEVICE_IP", this.selectedDevice.getIpAddress());
            }
        }

        exec(args, environmentVariables);
    }

    @Action(enabledProperty="ftpEnabled")
    public void execFtp() {
        List<String> args = new ArrayList<String>();
        // Built the same way as execTelnet, from the configured ftp command.
        args.add(String.format("\"%s\"", CnuApplication.getProperties().getFtpCommand()));

        Map<String, String> environmentVariables = new HashMap<String, String>();
        if(this.selectedDevice != null) {
            String operatingSystemName = System.getProperty("os.name").toLowerCase();
            if(operatingSystemName.indexOf("win") >= 0) {
                environmentVariables.put("CnuDeviceIP", this.selectedDevice.getIpAddress());
            } else {
                environmentVariables.put("CNU_DEVICE_IP", this.selectedDevice.getIpAddress());
            }
        }

        exec(args, environmentVariables);
    }
    
    private void exec(List<String>args, Map<String,String> environmentVariables) {
        // Inserting at index 0 twice in this order leaves "cmd.exe" first and "/c" second. For a
        // command telnet.bat the process arguments become cmd.exe, /c, "telnet.bat". The caller's
        // list is modified in place.
        args.add(0, "/c");
        args.add(0, "cmd.exe");

        ProcessBuilder processBuilder = new ProcessBuilder(args);
        // The variables are added to a copy of the current process environment, so the started
        // command sees both the inherited variables and the device IP.
        processBuilder.environment().putAll(environmentVariables);

        try {
            // The started process is not waited on, and its output is not read. A failure to start
            // is shown in a message.
            processBuilder.start();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getFrame(), e.toString());
        }
    }

    @Action(enabledProperty="downloadConfigEnabled")
    public org.jdesktop.application.Task downloadConfiguration() {
        org.jdesktop.application.Task task = null;

        if (this.selectedDevice instanceof MoxaDevice) {
            MoxaDevice device = (MoxaDevice) this.selectedDevice;

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int returnVal = fileChooser.showSaveDialog(getFrame());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File destinationFile = fileChooser.getSelectedFile();
                if (destinationFile != null) {
                    ResourceMap resourceMap = getResourceMap();
                    if (destinationFile.exists()) {
                        int n = JOptionPane.showConfirmDialog(getFrame(),
                                resourceMap.getString("File.existsMessage", destinationFile.getName()),
                                "File Exists",
                                JOptionPane.YES_NO_CANCEL_OPTION);

                        // As in downloadDatalog, only No and Cancel stop here; any other answer
                        // goes on to overwrite the file.
                        switch (n) {
                            case JOptionPane.CANCEL_OPTION:
                            case JOptionPane.NO_OPTION:
                                return task;
                        }
                    }
                    List<DownloadResource> downloadResources = new ArrayList<DownloadResource>();
                    List<URI> configurationURIs = device.getConfigurationURI();
                    // Exactly one configuration URI gives one download; any other count leaves the
                    // task with nothing to download.
                    if (configurationURIs.size() == 1) {
                        downloadResources.add(new DownloadResource(configurationURIs.get(0), destinationFile.toURI()));
                    }

                    task = new DownloadResourcesTask(getApplication(), downloadResources);

                    // The listener locks search and device actions for the duration of the
                    // download and recomputes them afterwards.
                    task.addPropertyChangeListener(new PropertyChangeListener() {

                        public void propertyChange(PropertyChangeEvent evt) {
                            String propertyName = evt.getPropertyName();
                            if ("started".equals(propertyName)) {
                                setSearchEnabled(false);
                                setSelectedDeviceButtonEnableState(false);
                            } else if ("done".equals(propertyName)) {
                                setSearchEnabled(true);
                                setSelectedDeviceButtonEnableState(true);
                            }
                        }
                    });
                }
            }
        }
        return task;
    }

    /**
     * Null when the platform has no Desktop support; showInWebBrowser checks it before browsing.
     */
    private final java.awt.Desktop desktop;
    private JMenuItem deviceBeepTestMenuItem;
    private JMenuItem deviceBeepTestMenuItem2;
    private JMenuItem deviceDownloadConfigMenuItem;
    private JMenuItem deviceDownloadConfigMenuItem2;
    private JMenuItem deviceDownloadDatalogMenuItem;
    private JMenuItem deviceDownloadDatalogMenuItem2;
    private JMenuItem deviceFTPMenuItem;
    private JMenuItem deviceFTPMenuItem3;
    private JMenu deviceMenu;
    private JMenuItem devicePropertiesMenuItem;
    private JMenuItem devicePropertiesMenuItem2;
    private javax.swing.JPopupMenu.Separator deviceSeparatorA;
    private javax.swing.JPopupMenu.Separator deviceSeparatorB;
    private javax.swing.JPopupMenu.Separator deviceSeparatorC;
    private javax.swing.JPopupMenu.Separator deviceSeparatorD;
    private JMenuItem deviceTelnetMenuItem;
    private JMenuItem deviceTelnetMenuItem2;
    private JMenuItem deviceWebBrowserMenuItem;
    private JMenuItem deviceWebBrowserMenuItem2;
    private JMenuItem toolsOptionsMenuItem;
    private javax.swing.JPopupMenu.Separator toolsSeparatorA;
    private JMenuItem toolsSearchMenuItem;
    private JButton toolBarDeviceBeepTestButton;
    private JButton toolBarDevicePropertiesButton;
    private JButton toolBarDeviceWebBrowserButton;
    private JPopupMenu tablePopupMenu;
    private JScrollPane scrollPane;
    private javax.swing.JPopupMenu.Separator tableSeparatorA;
    private javax.swing.JPopupMenu.Separator tableSeparatorB;
    private javax.swing.JPopupMenu.Separator tableSeparatorC;
    private javax.swing.JPopupMenu.Separator tableSeparatorD;
    private JTable table;
    private JMenu toolsMenu;
    private JToolBar toolBar;
    private JButton toolBarSearchButton;
    private javax.swing.JToolBar.Separator toolBarSeparatorA;
    private javax.swing.JToolBar.Separator toolBarSeparatorB;
    private javax.swing.JToolBar.Separator toolBarSeparatorC;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JPanel statusPanel;
    private JProgressBar progressBar;
    private JLabel statusMessageLabel;
    private final Timer messageTimer;
    private JButton cancelButton;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    /**
     * Created lazily by showAboutDialog and kept for later calls.
     */
    private JDialog aboutBox = null;

    /**
     * Publishes each discovered device from the listener callback and appends it on the EDT in
     * process, so the shared list is only changed on the EDT.
     */
    private class SearchForDevicesTask extends org.jdesktop.application.Task<List<AbstractDevice>, AbstractDevice> implements PacketRecievedListener {

        SearchForDevicesTask(org.jdesktop.application.Application app, List<AbstractDevice> devices) {
            super(app);
            // Runs on the EDT.
            this.devices = devices;
        }

        /**
         * Receives devices published by packetRecieved, possibly several batched into one call,
         * and adds them to the shared list in publish order.
         */
        protected void process(List<AbstractDevice> devices) {
            // Runs on the EDT. Update the GUI based on interim results i.e.
            // this.packetRecieved(event)
            for (AbstractDevice device : devices) {
                this.devices.add(device);
            }
        }

        @Override
        protected List<AbstractDevice> doInBackground() throws InterruptedException {
            // Runs on a background thread.
            if (isCancelled()) {
                return null;
            }

            setMessage(CnuView.this.getResourceMap().getString("StatusBar.searchStartMessage"));

            // The result list is the one bound to the table, so emptying it makes each search
            // replace earlier results instead of adding to them. Like process, it runs on the EDT,
            // queued ahead of every result.
            if (devices.size() > 0) {
                SwingUtilities.invokeLater(devices::clear);
            }

            try {
                
                // The enabled protocols are run one after another in a fixed order: NECID, then
                // HICP, then SNDP. Each one gets a new client stored in the same field, which
                // decides how packetRecieved parses incoming packets.
                if (CnuApplication.getProperties().isNecid()) {
                    client = new NecidClient();
                    // Removing before adding keeps this task registered only once on the client.
                    client.removePacketRecievedListener(this);
                    client.addPacketRecievedListener(this);
                    // The client listens on the configured network interface with the protocol's
                    // own timeout constant, and the search request is then sent to the configured
                    // broadcast address.
                    client.start(CnuApplication.getProperties().getNetworkInterface(), NecidClient.NECID_TIMEOUT);
                    client.sendSearch(InetAddress.getByName(CnuApplication.getProperties().getBroadcastAddress()));
                }

                if (CnuApplication.getProperties().isHicp()) {
                    client = new HicpClient();
                    client.removePacketRecievedListener(this);
                    client.addPacketRecievedListener(this);
                    client.start(CnuApplication.getProperties().getNetworkInterface(), HicpClient.HICP_TIMEOUT);
                    client.sendSearch(InetAddress.getByName(CnuApplication.getProperties().getBroadcastAddress()));
                }
                
                if (CnuApplication.getProperties().isSndp()) {
                    client = new SndpClient();
                    client.removePacketRecievedListener(this);
                    client.addPacketRecievedListener(this);
                    client.start(CnuApplication.getProperties().getNetworkInterface(), SndpClient.SNDP_TIMEOUT);
                    client.sendSearch(InetAddress.getByName(CnuApplication.getProperties().getBroadcastAddress()));
                }
            } catch (InterruptedException ie) {
                // An interrupt is reported and rethrown, so the task ends without reaching
                // succeeded.
                JOptionPane.showMessageDialog(getFrame(), ie.toString());
                throw ie;
            } catch (BindException be) {
                JOptionPane.showMessageDialog(getFrame(), be.toString());
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(getFrame(), ioe.toString());
            } finally {
                // The client held in the field at this point is stopped.
                if (client != null) {
                    client.stop();
                }
            }

            // Returns the shared list, whose size succeeded reports as the number of devices
            // found.
            return this.devices;
        }

        public void packetRecieved(PacketRecievedEvent event) {
            // Runs off the EDT.
            // Used Task.publish to update the GUI.
            try {
                // Packets arriving after cancellation are dropped.
                if (isCancelled()) {
                    return;
                }
                
                // The parser is chosen by the type of the client currently held in the field, and
                // the parsed device is published so process can add it on the EDT.
                if(client instanceof NecidClient) {
                    AbstractDevice discoveredDevice = NecidScanResponse.getDevice(event.getPacket());
                    publish(discoveredDevice);
                } else if(client instanceof HicpClient) {
                    AbstractDevice discoveredDevice = HicpScanResponse.getDevice(event.getPacket());
                    publish(discoveredDevice);
                } else if(client instanceof SndpClient) {
                    AbstractDevice discoveredDevice = SndpScanResponse.getDevice(event.getPacket());
                    publish(discoveredDevice);
                }
            } catch (IllegalArgumentException iae) {
                // ignored
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrame(), ex.getMessage());
            }
        }

        @Override
        protected void succeeded(List<AbstractDevice> devices) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            setMessage(CnuView.this.getResourceMap().getString("StatusBar.searchSuccessMessage", devices.size()));
        }
        private Client client;
        private List<AbstractDevice> devices;
    }

    /**
     * Pairs a source URI to download from with a destination URI to write to.
     */
    private class DownloadResource {

        public DownloadResource(URI source, URI destination) {
            this.source = source;
            this.destination = destination;
        }

        public URI getSource() {
            return this.source;
        }

        public URI getDestination() {
            return this.destination;
        }
        private URI source;
        private URI destination;
    }

    /**
     * Downloads each resource to its file in order and returns the URIs of the files it wrote.
     * Progress goes through setMessage and setProgress, and the result drives the success, cancel
     * and failure messages below.
     */
    private class DownloadResourcesTask extends org.jdesktop.application.Task<List<URI>, Void> {

        DownloadResourcesTask(org.jdesktop.application.Application app, List<DownloadResource> resources) {
            super(app);
            // Runs on the EDT.
            this.resources = resources;
        }

        @Override
        protected List<URI> doInBackground() throws ExecutionException {
            ResourceMap resourceMap = CnuView.this.getResourceMap();
            
            List<URI> downloadedResources = new ArrayList<URI>();
            
            // Resources are handled one at a time, and an exception from one ends the whole task,
            // so the ones after it are not attempted.
            for (DownloadResource resource : this.resources) {
                // An entry is skipped only when both its source and its destination are null.
                if (resource.getSource() == null && resource.getDestination() == null) {
                    continue;
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    URL sourceURL = resource.getSource().toURL();
                    File destinationFile = new File(resource.getDestination());

                    URLConnection uc = sourceURL.openConnection();

                    // The connection reports -1 when the length is unknown; then neither message
                    // nor progress is updated during the copy.
                    int contentLength = uc.getContentLength();
                    inputStream = new BufferedInputStream(uc.getInputStream());
                    
                    outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                    
                    byte buf[] = new byte[1024];
                    int len;
                    int total = 0;
                    // Cancellation is checked before each read of up to 1024 bytes, so a cancel
                    // stops the copy at the next chunk boundary and leaves a partial file.
                    while (isCancelled() == false && (len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                        
                        total+=len;
                        
                        // The percentage uses integer division, so it rounds down. For example,
                        // 512 of 2048 bytes gives 512 * 100 / 2048 = 25. The message is updated
                        // after every chunk, unless the connection reports no length (-1).
                        if (contentLength > 0) {
                            setMessage(resourceMap.getString("StatusBar.downloadProgressMessage", (total * 100L)/contentLength, destinationFile.getName()));
                            // Task computes the percentage from value, minimum and maximum, which
                            // in turn raises the "progress" event handled by the status bar
                            // listener.
                            setProgress(total, 0, contentLength);
                        }
                        
                        try {
                            // Each chunk is followed by a 100 ms pause, so a 2048-byte file takes
                            // at least two reads and at least 200 ms.
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            // An interrupt during the pause, for example from cancelTask, ends the
                            // task through an ExecutionException whose cause is not a
                            // DownloadResourceThrowable, so failed shows nothing for it.
                            throw new ExecutionException(new Throwable(ie.getMessage()));
                        }
                    }
                    
                    // The file is recorded as downloaded once the loop exits, including when the
                    // loop stopped because of cancellation.
                    downloadedResources.add(destinationFile.toURI());
                } catch (MalformedURLException mue) {
                    // Errors are wrapped with the resource that caused them so that failed can
                    // name its destination.
                    throw new ExecutionException(new DownloadResourceThrowable(mue.getMessage(), resource));
                } catch (IllegalArgumentException iae) {
                    throw new ExecutionException(new DownloadResourceThrowable(iae.getMessage(), resource));
                } catch (IOException ioe) {
                    throw new ExecutionException(new DownloadResourceThrowable(ioe.getMessage(), resource));
                } finally {
                    // Both streams are closed whether the copy succeeded or failed; close errors
                    // are ignored.
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ioe) {
                        }
                    }
                    
                    if(outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ioe) {
                        }
                    }
                }
            }
            
            return downloadedResources;
        }

        @Override
        protected void succeeded(List<URI> downloadedResources) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            ResourceMap resourceMap = CnuView.this.getResourceMap();
            // One message is set per downloaded file, and null entries are skipped; with several
            // files the last message is the one left visible.
            for(URI uri : downloadedResources) {
                if(uri == null) continue;
                
                 setMessage(resourceMap.getString("StatusBar.downloadSuccessMessage", uri.toString()));
            }
        }

        @Override
        protected void cancelled() {
            // Shown when the task was cancelled, in place of the success message.
            setMessage(CnuView.this.getResourceMap().getString("StatusBar.downloadCancelledMessage"));
        }

        @Override
        protected void failed(Throwable cause) {
            ResourceMap resourceMap = CnuView.this.getResourceMap();
            
            // The throwable passed here is the ExecutionException thrown by doInBackground, so the
            // DownloadResourceThrowable sits one level further down in its cause. Only that case
            // produces the status message and the error dialog naming the destination URI.
            if(cause.getCause() instanceof DownloadResourceThrowable) {
                DownloadResource downloadResource = ((DownloadResourceThrowable)cause.getCause()).getDownloadResource();

                setMessage(resourceMap.getString("StatusBar.downloadFailureMessage", downloadResource.destination));
                
                JOptionPane.showMessageDialog(getFrame(), resourceMap.getString("StatusBar.downloadFailureMessage", downloadResource.destination), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        private List<DownloadResource> resources;
    }

    /**
     * Carries the DownloadResource that failed, so the failure handler can report which
     * destination was affected.
     */
    private class DownloadResourceThrowable extends Throwable {
        public DownloadResourceThrowable(String message, DownloadResource downloadResource) {
            super(message);
            this.downloadResource = downloadResource;
        }
        
        public DownloadResource getDownloadResource() {
            return this.downloadResource;
        }
        
        private DownloadResource downloadResource;
    }
    
    /**
     * Performs no work: doInBackground returns null and succeeded does nothing.
     */
    private class DownloadConfigurationTask extends org.jdesktop.application.Task<Object, Void> {

        DownloadConfigurationTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() {
            return null;
        }

        @Override
        protected void succeeded(Object result) {
        }
    }

    private class BeepTask extends org.jdesktop.application.Task<Void, Void> {

        /**
         * The NECID client is created here, on the EDT, and started and stopped later in
         * doInBackground on the background thread.
         */
        BeepTask(org.jdesktop.application.Application app, int beepCount) {
            super(app);
            // Runs on the EDT.
            client = new NecidClient();

            this.beepCount = beepCount;
        }

        @Override
        protected Void doInBackground() {
            // Runs on a background thread.
            try {
                // The device argument is read from the outer selectedDevice when this line runs,
                // not when the task was created.
                client.start(CnuApplication.getProperties().getNetworkInterface(), NecidClient.NECID_TIMEOUT);
                // The cast keeps only the low 8 bits of the count. For example, 300 becomes 44.
                // Start and send errors end the task with a message.
                client.sendBeep(InetAddress.getByName(CnuApplication.getProperties().getBroadcastAddress()), selectedDevice, (byte) beepCount);
            } catch (InterruptedException ie) {
                // An interrupt ends the task quietly without any message.
                return null;
            } catch (BindException be) {
                // The error dialog is posted to the EDT instead of being shown from the background
                // thread.
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getFrame(), be.toString()));
                return null;
            } catch (IOException ioe) {
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getFrame(), ioe.toString()));
                return null;
            } finally {
                // The client is stopped after every outcome, including the early returns above.
                client.stop();
            }

            return null;
        }

        private int beepCount = 0;
        private NecidClient client;
    }

    /**
     * Downloads like its parent task, then packs the downloaded files into one zip file at
     * packageFile once the downloads succeed.
     */
    private class PackageDownloadResourcesTask extends DownloadResourcesTask {
        PackageDownloadResourcesTask(org.jdesktop.application.Application app, List<DownloadResource> resources, File packageFile) {
            super(app, resources);
            
            this.packageFile = packageFile;
        }
        
        /**
         * This does not call the parent's succeeded, so no per-file success messages are shown.
         */
        @Override
        protected void succeeded(List<URI> downloadedResources) {
            // Runs on the EDT. Packs the downloaded files into a zip archive.
            FileInputStream inputStream = null;
            ZipOutputStream outputStream = null;
            try {
                // The package file is created, or overwritten when it exists, before any entry is
                // written.
                outputStream = new ZipOutputStream(new FileOutputStream(this.packageFile));

                byte buf[] = new byte[1024];
                int len;
                int total = 0;
                for (URI downloadedResource : downloadedResources) {
                    // A cancel stops packing at the next file, and the inner loop also checks it
                    // before each chunk.
                    if (isCancelled()) {
                        break;
                    }

                    // Null URIs and anything that is not an existing regular file are left out of
                    // the archive.
                    if (downloadedResource == null) {
                        continue;
                    }

                    File file = new File(downloadedResource);
                    if (file.isFile() == false || file.exists() == false) {
                        continue;
                    }

                    inputStream = new FileInputStream(file);

                    // Each entry is named after the file's name only, without its directory.
                    outputStream.putNextEntry(new ZipEntry(file.getName()));

                    while (isCancelled() == false && (len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);

                        total += len;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        
        private File packageFile;
    }
}
