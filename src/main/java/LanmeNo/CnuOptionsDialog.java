/*
 * Shows a modal dialog that edits the application's shared settings (search-on-startup, network
 * interface, broadcast address, three protocol flags, telnet and FTP commands), all kept in
 * CnuApplication.getProperties(). Components are filled once from the dialog's bean getters by
 * READ_ONCE bindings, and edits reach the settings only when ApplyTask saves every bound binding
 * on the event thread. A binding listener drives the applyEnabled flag, which in turn enables the
 * Apply action and decides whether OK saves first or simply closes. Validators on the broadcast
 * address block a save and mark the failing text field pink.
 */
package LanmeNo;

import java.awt.Color;
import java.awt.Component;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingListener;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.Validator;

/**
 * Each bean getter/setter pair below is the source for one binding; beans-binding derives property
 * names by introspection, so isHICP/setHICP is reached as ${HICP} and getFTPCommand as
 * ${FTPCommand}. All of them read and write CnuApplication.getProperties() directly, so a setter
 * call changes the shared settings at once.
 */
public class CnuOptionsDialog extends javax.swing.JDialog
{

    public CnuOptionsDialog(java.awt.Frame parent)
    {
        // initComponents relies on ipAddressValidator, which is already set here because instance
        // field initializers run right after the super call and before the rest of the constructor
        // body.
        super(parent);
        initComponents();

        // Pressing Enter triggers Cancel rather than OK, so a stray keypress closes the dialog
        // without saving.
        getRootPane().setDefaultButton(cancelButton);
        cancelButton.requestFocusInWindow();

        // The listener turns binding events into the Apply button state: a user edit enables it, a
        // successful save disables it, and a failed save re-enables it so the user can correct the
        // value and try again.
        bindingGroup.addBindingListener(new BindingListener()
        {

            // With READ_ONCE bindings the target is never written from the source after the first
            // read, so a target change here comes from the component itself.
            @Override
            public void targetChanged(Binding binding, PropertyStateEvent event)
            {
                //A target change means a user change
                setApplyEnabled(true);
            }

            @Override
            public void sourceChanged(Binding binding, PropertyStateEvent event)
            {
            }

            // During ApplyTask each saved binding fires this or syncFailed, so after a full pass
            // the flag reflects the last binding that was saved.
            @Override
            public void synced(Binding binding)
            {
                //Validation passed without error
                setApplyEnabled(false);
            }

            // Runs on the event thread inside ApplyTask's save, so the message dialog is modal and
            // the background task stays blocked in invokeAndWait until the user dismisses it.
            @Override
            public void syncFailed(Binding binding, Binding.SyncFailure syncFailure)
            {
                //Validation failed
                JOptionPane.showMessageDialog(CnuOptionsDialog.this, syncFailure.getValidationResult().getDescription());
                //return focus to the failing component
                if (binding.getTargetObject() instanceof JComponent)
                {
                    JComponent component = (JComponent) binding.getTargetObject();

                    // Focus is only requested when the component lacks it, avoiding a redundant
                    // focus cycle on a field the user is already in.
                    if (component.hasFocus() == false)
                    {
                        component.requestFocus();
                    }
                }
                //unblock apply button
                setApplyEnabled(true);
            }

            @Override
            public void bindingBecameUnbound(Binding binding)
            {
            }

            // When this runs for a binding whose source is null, the component is greyed out and
            // the binding unbound; ApplyTask skips unbound bindings, so that setting is not
            // written back.
            @Override
            public void bindingBecameBound(Binding binding)
            {
                if (binding.getSourceValueForTarget().getValue() == null)
                {
                    //set the component to disabled and unbind the property
                    if (binding.getTargetObject() instanceof JComponent)
                    {
                        ((JComponent) binding.getTargetObject()).setEnabled(false);
                    }
                    binding.unbind();
                }
            }
        });
    }

    /**
     * Creates every component, wires each one to a bean property of this dialog, lays out the two
     * titled panels and the button row, then binds the group and packs the window.
     */
    @SuppressWarnings("deprecation")
	private void initComponents()
    {
        // The group must exist before any binding is added below; the constructor's listener is
        // attached to this same group.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        cancelButton = new javax.swing.JButton();
        searchOnStartupCheckBox = new javax.swing.JCheckBox();
        applyButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        searchPanel = new javax.swing.JPanel();
        networkInterfaceLabel = new javax.swing.JLabel();
        broadcastAddressLabel = new javax.swing.JLabel();
        networkInterfaceComboBox = new javax.swing.JComboBox();
        broadcastAddressTextField = new javax.swing.JTextField();
        protocolLabel = new javax.swing.JLabel();
        protocol1CheckBox = new javax.swing.JCheckBox();
        protocol2CheckBox = new javax.swing.JCheckBox();
        protocol3CheckBox = new javax.swing.JCheckBox();
        externalApplicationPanel = new javax.swing.JPanel();
        telnetCommandLabel = new javax.swing.JLabel();
        telnetCommandTextField = new javax.swing.JTextField();
        ftpCommandLabel = new javax.swing.JLabel();
        ftpCommandTextField = new javax.swing.JTextField();
        environmentVariableLabel = new javax.swing.JLabel();

        // Closing via the window decoration disposes the dialog, the same end state as doClose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Texts come from the resource map keyed by this class; the NOI18N markers only tell the
        // IDE these literals are keys, not user text.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(LanmeNo.CnuApplication.class).getContext().getResourceMap(CnuOptionsDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // Being modal, setVisible(true) on this dialog blocks its caller until doClose hides it.
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        // The action map exposes this instance's @Action methods by name; each action's
        // enabledProperty ties the button's enabled state to okEnabled, cancelEnabled or
        // applyEnabled.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(LanmeNo.CnuApplication.class).getContext().getActionMap(CnuOptionsDialog.class, this);
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        // The text is set after setAction because setAction replaces the button text with the
        // action's own name.
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        searchOnStartupCheckBox.setText(resourceMap.getString("searchOnStartupCheckBox.text")); // NOI18N
        searchOnStartupCheckBox.setName("searchOnStartupCheckBox"); // NOI18N
        // READ_ONCE copies the source value into the component once, at bind time; nothing flows
        // back to the settings until saveAndNotify is called in ApplyTask.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${searchOnStartup}"), searchOnStartupCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        applyButton.setAction(actionMap.get("apply")); // NOI18N
        applyButton.setText(resourceMap.getString("applyButton.text")); // NOI18N
        // Minimum, maximum and preferred are all 65x23, fixing the OK and Apply buttons to one
        // size in the GroupLayout row.
        applyButton.setMaximumSize(new java.awt.Dimension(65, 23));
        applyButton.setMinimumSize(new java.awt.Dimension(65, 23));
        applyButton.setName("applyButton"); // NOI18N
        applyButton.setPreferredSize(new java.awt.Dimension(65, 23));

        okButton.setAction(actionMap.get("ok")); // NOI18N
        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setMaximumSize(new java.awt.Dimension(65, 23));
        okButton.setMinimumSize(new java.awt.Dimension(65, 23));
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new java.awt.Dimension(65, 23));

        searchPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("searchPanel.border.title"))); // NOI18N
        searchPanel.setName("searchPanel"); // NOI18N

        networkInterfaceLabel.setText(resourceMap.getString("networkInterfaceLabel.text")); // NOI18N
        networkInterfaceLabel.setName("networkInterfaceLabel"); // NOI18N

        broadcastAddressLabel.setText(resourceMap.getString("broadcastAddressLabel.text")); // NOI18N
        broadcastAddressLabel.setName("broadcastAddressLabel"); // NOI18N

        networkInterfaceComboBox.setName("networkInterfaceComboBox"); // NOI18N
        // Items are NetworkInterface objects plus one null entry, which the custom renderer shows
        // by name or as "default".
        networkInterfaceComboBox.setRenderer(new NetworkInterfaceRenderer());
        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${networkInterfaces}");
        // Fills the combo box items once from getNetworkInterfaces; setNetworkInterfaces is never
        // used by a READ_ONCE binding, since it never writes back.
        org.jdesktop.swingbinding.JComboBoxBinding jComboBoxBinding = org.jdesktop.swingbinding.SwingBindings.createJComboBoxBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, eLProperty, networkInterfaceComboBox);
        bindingGroup.addBinding(jComboBoxBinding);
        // A second binding on the same combo box carries the chosen interface to and from the
        // settings via selectedItem.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${selectedNetworkInterface}"), networkInterfaceComboBox, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        broadcastAddressTextField.setName("broadcastAddressTextField"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${broadcastAddress}"), broadcastAddressTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // On save, the text is checked by IPAddressValidator; a non-null result makes
        // saveAndNotify report a failure and leaves the stored address unchanged.
        binding.setValidator(ipAddressValidator);
        bindingGroup.addBinding(binding);

        protocolLabel.setText(resourceMap.getString("protocolLabel.text")); // NOI18N
        protocolLabel.setName("protocolLabel"); // NOI18N

        protocol1CheckBox.setText(resourceMap.getString("protocol1CheckBox.text")); // NOI18N
        protocol1CheckBox.setName("protocol1CheckBox"); // NOI18N
        // Three protocol flags each map a check box's selected state to one boolean in the shared
        // settings.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${HICP}"), protocol1CheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        protocol2CheckBox.setText(resourceMap.getString("protocol2CheckBox.text")); // NOI18N
        protocol2CheckBox.setName("protocol2CheckBox"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${NECID}"), protocol2CheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        protocol3CheckBox.setText(resourceMap.getString("protocol3CheckBox.text")); // NOI18N
        protocol3CheckBox.setName("protocol3CheckBox"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${SNDP}"), protocol3CheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        //Directly set the text to preserve the broadcast address loaded from the previous CNU session.
        broadcastAddressTextField.setText(CnuApplication.getProperties().getBroadcastAddress());

        // Search panel: the interface row on top, then the broadcast address, then three stacked
        // protocol check boxes sharing one label column; the combo box and text field stretch with
        // the panel width.
        GroupLayout searchPanelLayout = new GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        searchPanelLayout.setHorizontalGroup(
            searchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(searchPanelLayout.createSequentialGroup()
                        .addComponent(networkInterfaceLabel)
                        .addGap(12, 12, 12)
                        .addComponent(networkInterfaceComboBox, 0, 311, Short.MAX_VALUE))
                    .addGroup(searchPanelLayout.createSequentialGroup()
                        .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(broadcastAddressLabel)
                            .addComponent(protocolLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(protocol3CheckBox)
                            .addComponent(protocol1CheckBox)
                            .addComponent(broadcastAddressTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                            .addComponent(protocol2CheckBox))))
                .addContainerGap())
        );
        searchPanelLayout.setVerticalGroup(
            searchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(searchPanelLayout.createSequentialGroup()
                .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(networkInterfaceLabel)
                    .addComponent(networkInterfaceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(broadcastAddressLabel)
                    .addComponent(broadcastAddressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(searchPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(protocolLabel)
                    .addComponent(protocol1CheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(protocol2CheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(protocol3CheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        externalApplicationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("externalApplicationPanel.border.title"))); // NOI18N
        externalApplicationPanel.setName("externalApplicationPanel"); // NOI18N

        telnetCommandLabel.setText(resourceMap.getString("telnetLabel.text")); // NOI18N
        telnetCommandLabel.setName("telnetLabel"); // NOI18N

        telnetCommandTextField.setName("telnetTextField"); // NOI18N
        // The telnet and FTP command fields bind to plain strings with no validator, so any text,
        // including empty, is saved as entered.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${telnetCommand}"), telnetCommandTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // A null command in the settings is handed to the text field as null rather than replaced
        // by a substitute string.
        binding.setSourceNullValue(null);
        bindingGroup.addBinding(binding);

        ftpCommandLabel.setText(resourceMap.getString("ftpLabel.text")); // NOI18N
        ftpCommandLabel.setName("ftpLabel"); // NOI18N

        ftpCommandTextField.setName("ftpTextField"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_ONCE, this, org.jdesktop.beansbinding.ELProperty.create("${FTPCommand}"), ftpCommandTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setSourceNullValue(null);
        bindingGroup.addBinding(binding);

        // The label is disabled and not focusable, so it shows as dimmed hint text under the
        // command fields and is skipped when tabbing.
        environmentVariableLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        environmentVariableLabel.setText(resourceMap.getString("environmentVariableLabel.text")); // NOI18N
        environmentVariableLabel.setEnabled(false);
        environmentVariableLabel.setFocusable(false);
        environmentVariableLabel.setName("environmentVariableLabel"); // NOI18N

        // External application panel: a label column for telnet and FTP, with the two text fields
        // and the hint label stretching in a second column.
        GroupLayout externalApplicationPanelLayout = new GroupLayout(externalApplicationPanel);
        externalApplicationPanel.setLayout(externalApplicationPanelLayout);
        externalApplicationPanelLayout.setHorizontalGroup(
            externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(externalApplicationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(telnetCommandLabel)
                    .addComponent(ftpCommandLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ftpCommandTextField, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                    .addComponent(telnetCommandTextField, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                    .addComponent(environmentVariableLabel, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE))
                .addContainerGap())
        );
        externalApplicationPanelLayout.setVerticalGroup(
            externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(externalApplicationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(telnetCommandLabel)
                    .addComponent(telnetCommandTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(externalApplicationPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ftpCommandLabel)
                    .addComponent(ftpCommandTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(environmentVariableLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Content pane stacks the external application panel, the search panel and a bottom row
        // with the startup check box on the left and OK, Cancel, Apply on the right, pushed apart
        // by a gap that can grow from 127 pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(searchOnStartupCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 127, Short.MAX_VALUE)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(applyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(externalApplicationPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(searchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(externalApplicationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(applyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchOnStartupCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Binding reads every source getter once and pushes the values into the components; it
        // must come after all bindings are added, or later ones would stay unbound.
        bindingGroup.bind();

        // Sizes the dialog to its preferred layout, which stays fixed because resizing is turned
        // off.
        pack();
    }

    //A custom list cell renderer that renders network interfaces in different colors
    private class NetworkInterfaceRenderer implements ListCellRenderer
    {

        /**
         * Builds the base cell (font, borders, text) for every row; this class then only adjusts
         * colours and text.
         */
        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            // The cast holds because DefaultListCellRenderer is itself a JLabel and returns itself
            // from this call.
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

            if (value instanceof NetworkInterface)
            {
                NetworkInterface networkInterface = (NetworkInterface) value;

                // Selected rows always use the list's selection colours, so the kind of interface
                // shows only for unselected rows.
                if (isSelected)
                {
                    renderer.setBackground(list.getSelectionBackground());
                    renderer.setForeground(list.getSelectionForeground());
                } else
                {
                    // isLoopback, isPointToPoint and isVirtual can throw SocketException, so any
                    // failure falls back to the list's normal colours.
                    try
                    {
                        // Checks run in order and the first match wins, so an interface that is
                        // both loopback and virtual gets the loopback colour.
                        if (networkInterface.isLoopback())
                        {
                            // Saturation 0 gives a grey; brightness 0.4 becomes RGB 102,102,102,
                            // dark enough to need white text.
                            renderer.setBackground(Color.getHSBColor(0.f, 0.0f, 0.4f));
                            renderer.setForeground(Color.white);
                        } else if (networkInterface.isPointToPoint())
                        {
                            // Brightness 0.6 gives grey 153,153,153 for point-to-point interfaces,
                            // still with white text.
                            renderer.setBackground(Color.getHSBColor(0.f, 0f, 0.6f));
                            renderer.setForeground(Color.white);
                        } else if (networkInterface.isVirtual())
                        {
                            // Brightness 0.8 gives the lightest grey, 204,204,204, so the text
                            // switches to black for contrast.
                            renderer.setBackground(Color.getHSBColor(0.f, 0f, 0.8f));
                            renderer.setForeground(Color.black);
                        } else
                        {
                            renderer.setBackground(list.getBackground());
                            renderer.setForeground(list.getForeground());
                        }

                    } catch (Exception ex)
                    {
                        renderer.setBackground(list.getBackground());
                        renderer.setForeground(list.getForeground());
                    }
                }

                // Shows the system name and the display name together, for example "eth0: "
                // followed by the description the platform reports.
                renderer.setText(networkInterface.getName() + ": " + networkInterface.getDisplayName());
            } else if (value == null)
            {
                if (isSelected)
                {
                    renderer.setBackground(list.getSelectionBackground());
                    renderer.setForeground(list.getSelectionForeground());
                } else
                {
                    renderer.setBackground(list.getBackground());
                    renderer.setForeground(list.getForeground());
                }
                renderer.setText("default");
            }

            return renderer;
        }
    }

    /**
     * Lists all interfaces from the platform, removes those that are down or lack a hardware
     * address, and puts null first as the default choice.
     */
    public List<NetworkInterface> getNetworkInterfaces()
    {
        List<NetworkInterface> networkInterfaces;

        try
        {
            // Collections.list returns an ArrayList, so the removals and the insert at index 0
            // below are supported.
            networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            //keep only interfaces that are up and have a hardware address
            for (Iterator<NetworkInterface> i = networkInterfaces.iterator(); i.hasNext();)
            {
                NetworkInterface networkInterface = i.next();
                // Both conditions must hold to keep an interface; a loopback interface is
                // typically removed here because it reports no hardware address.
                if (networkInterface.isUp() && networkInterface.getHardwareAddress() != null)
                {
                    continue;
                }
                i.remove();
            }

        } catch (SocketException ex)
        {
            // A SocketException at any point, even after some interfaces were checked, replaces
            // the whole list with an empty one, leaving only the default entry.
            networkInterfaces = new ArrayList<NetworkInterface>();
        }

        //null stands for the default interface
        networkInterfaces.add(0, null);

        return networkInterfaces;
    }

    public void setNetworkInterfaces(List<NetworkInterface> networkInterfaces)
    {
    }

    /**
     * Returns whatever interface the settings hold; null matches the "default" combo entry.
     */
    public NetworkInterface getSelectedNetworkInterface()
    {
        return CnuApplication.getProperties().getNetworkInterface();
    }

    public void setSelectedNetworkInterface(NetworkInterface networkInterface)
    {
        CnuApplication.getProperties().setNetworkInterface(networkInterface);
    }

    public String getBroadcastAddress()
    {
        return CnuApplication.getProperties().getBroadcastAddress();
    }

    /**
     * Called only when the broadcast binding saves, which happens after IPAddressValidator has
     * accepted the text.
     */
    public void setBroadcastAddress(String broadcastAddress)
    {
        CnuApplication.getProperties().setBroadcastAddress(broadcastAddress);
    }

    public boolean isSearchOnStartup()
    {
        return CnuApplication.getProperties().isSearchOnStartup();
    }

    public void setSearchOnStartup(boolean searchOnStartup)
    {
        CnuApplication.getProperties().setSearchOnStartup(searchOnStartup);
    }

    public boolean isHICP()
    {
        return CnuApplication.getProperties().isHicp();
    }

    public void setHICP(boolean hicp)
    {
        CnuApplication.getProperties().setHicp(hicp);
    }

    public boolean isNECID()
    {
        return CnuApplication.getProperties().isNecid();
    }

    public void setNECID(boolean necid)
    {
        CnuApplication.getProperties().setNecid(necid);
    }

    public boolean isSNDP()
    {
        return CnuApplication.getProperties().isSndp();
    }

    public void setSNDP(boolean sndp)
    {
        CnuApplication.getProperties().setSndp(sndp);
    }

    public String getTelnetCommand()
    {
        return CnuApplication.getProperties().getTelnetCommand();
    }

    public void setTelnetCommand(String command)
    {
        CnuApplication.getProperties().setTelnetCommand(command);
    }

    public String getFTPCommand()
    {
        return CnuApplication.getProperties().getFtpCommand();
    }

    public void setFTPCommand(String ftpCommand)
    {
        CnuApplication.getProperties().setFtpCommand(ftpCommand);
    }

    /**
     * Hides before disposing so the modal wait in the caller ends and the window's resources are
     * released.
     */
    private void doClose()
    {
        setVisible(false);
        dispose();
    }

    /**
     * When applyEnabled is true there are unsaved edits or a failed save, so OK saves first and
     * closes only on success; otherwise it closes at once.
     */
    @Action(enabledProperty = "okEnabled")
    public Task ok()
    {
        if (isApplyEnabled())
        {
            // Returning a Task lets the application framework run the save in the background;
            // returning null below means no task is run.
            return new OkTask(org.jdesktop.application.Application.getInstance(
                    CnuApplication.class));
        } else
        {
            //there are no changes
            doClose();

            return null;
        }
    }

    /**
     * Saves all bindings and returns 0 when every bound one saved, or 1 at the first validation
     * failure; bindings after the failing one are not saved, while earlier ones already are.
     */
    private class ApplyTask extends org.jdesktop.application.Task<Integer, Void>
    {

        public ApplyTask(org.jdesktop.application.Application app)
        {
            super(app);
        }

        /**
         * Runs on a worker thread, so the binding work is handed to the event thread and this
         * thread waits for its result.
         */
        @Override
        protected Integer doInBackground() throws Exception
        {
            //Set status to validating
            setMessage(org.jdesktop.application.Application.getInstance(
                    CnuApplication.class).getContext().getResourceMap(
                    CnuDevicePropertiesDialog.class).getString("StatusBar.validatingMessage"));

            // The bindings and their components belong to the event thread, so they are saved
            // there while this task waits.
            FutureTask<Integer> save = new FutureTask<Integer>(() -> {
                // Bindings are processed in the group's order; unbound ones skip the save but
                // still have their text field background reset.
                for (Binding binding : bindingGroup.getBindings())
                {
                    if (binding.isBound())
                    {
                        // saveAndNotify returns null when the value passed validation and was
                        // written to the source; otherwise it returns the failure and fires
                        // syncFailed on the listener.
                        if (binding.saveAndNotify() != null)
                        {
                            if (binding.getTargetObject() instanceof JTextField)
                            {
                                ((JTextField) binding.getTargetObject()).setBackground(Color.PINK);
                            }
                            // Stops at the first failure, leaving the failing field pink and the
                            // remaining fields with their previous colour.
                            return 1;
                        }
                    }

                    //Reset background color to normal
                    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                    if (binding.getTargetObject() instanceof JTextField)
                    {
                        JTextField textField = (JTextField) binding.getTargetObject();
                        Color backgroundColor = defaults.getColor("text");

                        // Disabled or read-only fields get the look-and-feel "control" colour
                        // instead of "text", matching how such fields normally appear.
                        if (!textField.isEnabled() || !textField.isEditable())
                        {
                            backgroundColor = defaults.getColor("control");
                        }

                        textField.setBackground(backgroundColor);
                    }
                }

                return 0;
            });
            // invokeAndWait runs the FutureTask on the event thread and blocks until it finishes,
            // including any modal error dialog raised by syncFailed.
            SwingUtilities.invokeAndWait(save);
            // The task has already run, so get returns at once; an exception thrown inside the
            // save surfaces here wrapped in an ExecutionException.
            return save.get();
        }
    }

    /**
     * Same save as Apply, but closes the dialog when every binding saved.
     */
    private class OkTask extends CnuOptionsDialog.ApplyTask
    {

        public OkTask(org.jdesktop.application.Application app)
        {
            super(app);
        }

        @Override
        protected void succeeded(Integer result)
        {
            // The parent's succeeded runs first so the framework's normal completion handling
            // still happens before the window closes.
            super.succeeded(result);

            //only dispose if successful
            if (result == 0)
            {
                doClose();
            }
        }
    }

    @Action(enabledProperty = "cancelEnabled")
    public void cancel()
    {
        doClose();
    }

    /**
     * Enabled only while applyEnabled is true, which the binding listener sets on edits and clears
     * on successful saves.
     */
    @Action(enabledProperty = "applyEnabled")
    public Task apply()
    {
        return new CnuOptionsDialog.ApplyTask(org.jdesktop.application.Application.getInstance(
                CnuApplication.class));
    }

    public boolean isOkEnabled()
    {
        return okEnabled;
    }

    /**
     * Firing the change lets the framework update the OK action's enabled state; no event goes out
     * when the value does not change, because Component skips equal boolean values.
     */
    public void setOkEnabled(boolean okEnabled)
    {
        boolean oldValue = isOkEnabled();
        this.okEnabled = okEnabled;
        firePropertyChange("okEnabled", oldValue, isOkEnabled());
    }

    public boolean isCancelEnabled()
    {
        return cancelEnabled;
    }

    public void setCancelEnabled(boolean cancelEnabled)
    {
        boolean oldValue = isCancelEnabled();
        this.cancelEnabled = cancelEnabled;
        firePropertyChange("cancelEnabled", oldValue, isCancelEnabled());
    }

    public boolean isApplyEnabled()
    {
        return applyEnabled;
    }

    /**
     * Same pattern as setOkEnabled; this flag also decides in ok() whether a save is needed.
     */
    public void setApplyEnabled(boolean applyEnabled)
    {
        boolean oldValue = isApplyEnabled();
        this.applyEnabled = applyEnabled;
        firePropertyChange("applyEnabled", oldValue, isApplyEnabled());
    }

    /**
     * Accepts a string whose length lies within min and max inclusive; the value itself is not
     * examined.
     */
    public class RangeValidator extends Validator<String>
    {

        private final int min;
        private final int max;

        public RangeValidator(int min, int max)
        {
            this.min = min;
            this.max = max;
        }

        @Override
        public Validator.Result validate(String value)
        {
            // A null value would throw here, so the bound text must be a non-null string.
            int length = value.length();
            if (length < min || length > max)
            {
                ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(
                        CnuApplication.class).getContext().getResourceMap(
                        CnuDevicePropertiesDialog.class);

                // A non-null Result means invalid; its message text is built from the two bounds,
                // for example 7 and 18 for IPAddressValidator.
                return new Result(null,
                        resourceMap.getString("rangeValidator.result.text", min, max));
            }

            // Returning null is the beans-binding signal that the value is valid.
            return null;
        }

        public int getMin()
        {
            return min;
        }

        public int getMax()
        {
            return max;
        }
    }

    /**
     * Accepts dotted IPv4 text: 7 to 18 characters, exactly four dot-separated parts, each a whole
     * number from 0 to 255.
     */
    public class IPAddressValidator extends RangeValidator
    {

        public IPAddressValidator()
        {
            // Seven is the length of the shortest dotted form, 0.0.0.0.
            super(7, 18);
        }

        @Override
        public Validator.Result validate(String ip)
        {
            Result result = super.validate(ip);

            ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(
                    CnuApplication.class).getContext().getResourceMap(
                    CnuDevicePropertiesDialog.class);

            // A length failure is reported with the generic IP message instead of the range
            // message from the parent.
            if (result != null)
            {
                return new Result(null,
                        resourceMap.getString("ipValidator.result.error1.text"));
            }

            // The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts with an
            // empty last one, which then fails parsing instead of being dropped.
            String ipParts[] = ip.split("\\.", -1);

            // For example "1.2.3" has three parts and "1.2.3.4.5" has five; both are rejected
            // here.
            if (ipParts.length != 4)
            {
                return new Result(null,
                        resourceMap.getString("ipValidator.result.error1.text"));
            }

            for (String ipPart : ipParts)
            {
                int val = 0;
                try
                {
                    // parseInt accepts a leading sign and leading zeros, so "010" is taken as 10
                    // and "-1" reaches the range check.
                    val = Integer.parseInt(ipPart);
                } catch (NumberFormatException ex)
                {
                    return new Result(null,
                            resourceMap.getString("ipValidator.result.error3.text", ipPart));
                }

                if (val < 0 ||
                        val > 255)
                {
                    return new Result(null,
                            resourceMap.getString("ipValidator.result.error2.text", ipPart));
                }
            }

            return null;
        }
    }
    private JButton applyButton;
    private JLabel broadcastAddressLabel;
    private JTextField broadcastAddressTextField;
    private JButton cancelButton;
    private JLabel environmentVariableLabel;
    private JPanel externalApplicationPanel;
    private JLabel ftpCommandLabel;
    private JTextField ftpCommandTextField;
    private JComboBox networkInterfaceComboBox;
    private JLabel networkInterfaceLabel;
    private JButton okButton;
    private JCheckBox protocol1CheckBox;
    private JCheckBox protocol2CheckBox;
    private JCheckBox protocol3CheckBox;
    private JLabel protocolLabel;
    private JCheckBox searchOnStartupCheckBox;
    private JPanel searchPanel;
    private JLabel telnetCommandLabel;
    private JTextField telnetCommandTextField;
    /**
     * Initial action states: OK and Cancel start enabled, Apply starts disabled until the user
     * edits something.
     */
    private boolean okEnabled = true;
    private boolean cancelEnabled = true;
    private boolean applyEnabled = false;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    /**
     * Created with the instance, before initComponents attaches it to the broadcast address
     * binding.
     */
    private final IPAddressValidator ipAddressValidator = new IPAddressValidator();
}
