/*
 * Shows a modal dialog for editing one network device's address, mask, gateway, host name, DNS and
 * DHCP settings, and sends the changes to the device. The form's fields are bound one way to a
 * clone of the device, so edits stay off the caller's object until a send succeeds. Apply or OK
 * first writes each field back through its validator on the event thread, then a background task
 * broadcasts the configuration and reads the replies. On success the original device is synced
 * from the clone. While a task runs, an input blocker freezes the form and animates a status icon.
 */
package LanmeNo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.BindingListener;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.Validator;

/**
 * The binding listener, the validators and the tasks all share the binding group, the text fields
 * and the four enabled flags. Field edits move the Apply flag, and the tasks read the fields and
 * the DHCP flag.
 */
public class CnuDevicePropertiesDialog extends JDialog {
	private JButton applyButton;
	private JButton cancelButton;
	private JCheckBox dhcpCheckBox;
	private JLabel dns1Label;
	private JTextField dns1TextField;
	private JLabel dns2Label;
	private JTextField dns2TextField;
	private JLabel gatewayAddressLabel;
	private JTextField gatewayAddressTextField;
	private JLabel hostNameLabel;
	private JTextField hostNameTextField;
	private JLabel ipAddressLabel;
	private JTextField ipAddressTextField;
	private JLabel macAddressLabel;
	private JTextField macAddressTextField;
	private JPanel networkPanel;
	private JButton okButton;
	private JLabel statusAnimationLabel;
	private JLabel subnetMaskLabel;
	private JTextField subnetMaskTextField;

	/**
	 * Holds every field binding. Each binding is named after its device property, so the send task
	 * can look up "dhcp" by name or walk all of them to save them.
	 */
	private BindingGroup bindingGroup;

	/**
	 * These four flags back the Swing application framework actions through their enabledProperty
	 * or selectedProperty. Each must change through its setter so the property change event
	 * reaches the bound button.
	 */
	private boolean okEnabled = true;
	private boolean cancelEnabled = true;
	private boolean applyEnabled = false;
	private boolean dhcpEnabled = false;

	/**
	 * The device passed in by the caller. It is changed only by the sync after a successful send.
	 */
	private final AbstractDevice device;
	/**
	 * Working copy that the form reads and writes. The constructor creates it, so getDevice()
	 * returns it from then on.
	 */
	private AbstractDevice clonedDevice;
	private final HostnameValidator hostNameValidator = new HostnameValidator();
	private final IPAddressValidator ipAddressValidator = new IPAddressValidator();
	private final GatewayAddressValidator gatewayAddressValidator = new GatewayAddressValidator();

	private final Timer busyIconTimer;
	private final Icon idleIcon;
	/**
	 * Fifteen animation frames loaded from the resource map. The timer steps through them in a
	 * cycle.
	 */
	private final Icon[] busyIcons = new Icon[15];

	/**
	 * Current frame of the busy animation, shared by the timer and the input blocker's block().
	 */
	private int busyIconIndex = 0;

	public CnuDevicePropertiesDialog(Frame parent, AbstractDevice device) {
		super(parent, true);

		this.device = device;
		// Cloning before initComponents matters because the EL expressions "${device.…}" resolve
		// through getDevice(), which must already return the clone.
		this.clonedDevice = (AbstractDevice)this.device.clone();
		
		initComponents();
		// Enter activates Cancel by default, so pressing Enter alone closes without sending
		// anything.
		getRootPane().setDefaultButton(cancelButton);
		
		cancelButton.requestFocusInWindow();

		// Moves the Apply flag as bindings change. This listener is added after initComponents has
		// already called bind() on the group.
		bindingGroup.addBindingListener(new BindingListener()
		{
			// Any change to a bound component's value, such as a keystroke in a field, marks the
			// form as having unsent changes.
			public void targetChanged(Binding binding, PropertyStateEvent event)
			{
				setApplyEnabled(true);
			}

			public void sourceChanged(Binding binding, PropertyStateEvent event)
			{
			}

			// A successful save or refresh means the field and the clone agree again, so Apply is
			// turned off.
			public void synced(Binding binding) 
			{
				setApplyEnabled(false);
			}

			// Runs when a save is rejected, usually by a validator. It shows the validator's
			// description, puts focus on the failing component and leaves Apply on so the user can
			// retry.
			public void syncFailed(Binding binding, Binding.SyncFailure failure) 
			{
				JOptionPane.showMessageDialog(CnuDevicePropertiesDialog.this, failure.getValidationResult().getDescription());

				// An empty rejected field gets the clone's current value back through refresh(). A
				// non-empty one keeps the user's text so it can be corrected.
				if ((binding.getTargetObject() instanceof JTextComponent) &&
						((JTextComponent)binding.getTargetObject()).getText().isEmpty())
				{			
					binding.refresh();
				}

				if (binding.getTargetObject() instanceof JComponent)
				{
					JComponent component = (JComponent)binding.getTargetObject();

					if (!component.hasFocus())
					{
						component.requestFocus();
					}
				}

				// Set last because refresh() can fire synced, which would have turned Apply off.
				setApplyEnabled(true);
			}

			public void bindingBecameUnbound(Binding binding) 
			{
			}

			// When a newly bound property has a null value in the clone, the component is disabled
			// and the binding removed. Later save passes then skip it, because they check
			// isBound().
			public void bindingBecameBound(Binding binding) 
			{
				if (binding.getSourceValueForTarget().getValue() == null)
				{
					if (binding.getTargetObject() instanceof JComponent)
					{
						JComponent component = (JComponent)binding.getTargetObject();
						component.setEnabled(false);
					}
					
					binding.unbind();
				}
			}
		});

		//get a resource map
		ApplicationContext app = 
			Application.getInstance(CnuApplication.class).getContext();

		// Busy-icon resources are looked up under "StatusBar." keys in this dialog's resource map.
		ResourceMap resourceMap = app.getResourceMap(CnuDevicePropertiesDialog.class);

		//busy animation rate is generically referred to here
		int animationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");

		//construct busyIcons 
		for (int i = 0; i < busyIcons.length; i++) 
		{
			// Frame keys are indexed, for example "StatusBar.busyIcons[0]" through
			// "StatusBar.busyIcons[14]" for the fifteen slots.
			busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
		}

		//construct the busyIconTimer
		busyIconTimer = new Timer(animationRate, new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Wraps around the array. From index 14 the next frame is (14 + 1) % 15 = 0.
				busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
				statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
			}
		});

		//construct idleIcon
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");

		// Starts idle. Only the input blocker starts the timer.
		statusAnimationLabel.setIcon(idleIcon);
	}

	/**
	 * Builds the components, binds each field to a property of the clone and lays out the form.
	 * The final bind() loads the clone's values into the fields.
	 */
	private void initComponents() {
		bindingGroup = new BindingGroup();

		cancelButton = new JButton();
		networkPanel = new JPanel();
		ipAddressLabel = new JLabel();
		macAddressLabel = new JLabel();
		ipAddressTextField = new JTextField();
		macAddressTextField = new JTextField();
		subnetMaskLabel = new JLabel();
		subnetMaskTextField = new JTextField();
		hostNameLabel = new JLabel();
		hostNameTextField = new JTextField();
		dns1Label = new JLabel();
		dns1TextField = new JTextField();
		dns2Label = new JLabel();
		dns2TextField = new JTextField();
		dhcpCheckBox = new JCheckBox();
		gatewayAddressLabel = new JLabel();
		gatewayAddressTextField = new JTextField();
		applyButton = new JButton();
		okButton = new JButton();
		statusAnimationLabel = new JLabel();

		ResourceMap resourceMap = Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setName("Form"); // NOI18N
		setResizable(false);

		ActionMap actionMap = Application.getInstance(CnuApplication.class).getContext().getActionMap(CnuDevicePropertiesDialog.class, this);
		cancelButton.setAction(actionMap.get("cancel")); // NOI18N
		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setName("cancelButton"); // NOI18N

		networkPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("networkPanel.border.title"))); // NOI18N
		networkPanel.setName("networkPanel"); // NOI18N

		ipAddressLabel.setText(resourceMap.getString("ipAddressLabel.text")); // NOI18N
		ipAddressLabel.setName("ipAddressLabel"); // NOI18N

		macAddressLabel.setText(resourceMap.getString("macAddressLabel.text")); // NOI18N
		macAddressLabel.setName("macAddressLabel"); // NOI18N

		ipAddressTextField.setName("ipAddressTextField"); // NOI18N

		// READ only copies clone values into the field. Values go the other way only when the send
		// task calls saveAndNotify(), which runs the field's validator first.
		Binding ipAddressTextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.ipAddress}"), ipAddressTextField, BeanProperty.create("text"), "ipAddress");
		ipAddressTextFieldBinding.setValidator(ipAddressValidator);
		bindingGroup.addBinding(ipAddressTextFieldBinding);

		// The MAC address is shown read-only and loaded once. It has no validator, and the save
		// pass still visits it like any other bound field.
		macAddressTextField.setEditable(false);
		macAddressTextField.setName("macAddressTextField"); // NOI18N
		AutoBinding macAddressTextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_ONCE, this, ELProperty.create("${device.macAddress}"), macAddressTextField, BeanProperty.create("text"), "macAddress");
		bindingGroup.addBinding(macAddressTextFieldBinding);

		subnetMaskLabel.setText(resourceMap.getString("subnetMaskLabel.text")); // NOI18N
		subnetMaskLabel.setName("subnetMaskLabel"); // NOI18N

		subnetMaskTextField.setName("subnetMaskTextField"); // NOI18N
		AutoBinding subnetMaskTextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.subnetMask}"), subnetMaskTextField, BeanProperty.create("text"), "subnetMask");
		subnetMaskTextFieldBinding.setValidator(ipAddressValidator);
		bindingGroup.addBinding(subnetMaskTextFieldBinding);

		hostNameLabel.setText(resourceMap.getString("hostNameLabel.text")); // NOI18N
		hostNameLabel.setName("hostNameLabel"); // NOI18N
		
		hostNameTextField.setName("hostNameTextField"); // NOI18N
		AutoBinding hostNameTextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.hostName}"), hostNameTextField, BeanProperty.create("text"), "hostName");
		hostNameTextFieldBinding.setValidator(hostNameValidator);
		bindingGroup.addBinding(hostNameTextFieldBinding);

		dns1Label.setText(resourceMap.getString("dns1Label.text")); // NOI18N
		dns1Label.setName("dns1Label"); // NOI18N
		
		dns1TextField.setName("dns1TextField"); // NOI18N
		AutoBinding dns1TextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.dns1}"), dns1TextField, BeanProperty.create("text"), "dns1");
		dns1TextFieldBinding.setValidator(ipAddressValidator);
		bindingGroup.addBinding(dns1TextFieldBinding);

		dns2Label.setText(resourceMap.getString("dns2Label.text")); // NOI18N
		dns2Label.setName("dns2Label"); // NOI18N

		dns2TextField.setName("dns2TextField"); // NOI18N
		AutoBinding dns2TextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.dns2}"), dns2TextField, BeanProperty.create("text"), "dns2");
		dns2TextFieldBinding.setValidator(ipAddressValidator);
		bindingGroup.addBinding(dns2TextFieldBinding);

		dhcpCheckBox.setAction(actionMap.get("dhcp")); // NOI18N
		dhcpCheckBox.setName("dhcpCheckBox"); // NOI18N
		// The check box is bound to the device's DHCP flag. Its action also ties it to the
		// dialog's dhcpEnabled property.
		AutoBinding dhcpCheckBoxBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.dhcp}"), dhcpCheckBox, BeanProperty.create("selected"), "dhcp");
		bindingGroup.addBinding(dhcpCheckBoxBinding);

		gatewayAddressLabel.setText(resourceMap.getString("gatewayAddressLabel.text")); // NOI18N
		gatewayAddressLabel.setName("gatewayAddressLabel"); // NOI18N

		gatewayAddressTextField.setName("gatewayAddressTextField"); // NOI18N

		// The gateway validator reads the live IP and subnet field text, so a gateway check
		// depends on what is typed in those two fields.
		AutoBinding gatewayAddressTextFieldBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${device.gatewayAddress}"), gatewayAddressTextField, BeanProperty.create("text"), "gatewayAddress");
		gatewayAddressTextFieldBinding.setValidator(gatewayAddressValidator);
		bindingGroup.addBinding(gatewayAddressTextFieldBinding);

		GroupLayout networkPanelLayout = new GroupLayout(networkPanel);
		networkPanel.setLayout(networkPanelLayout);
		networkPanelLayout.setHorizontalGroup(
				networkPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(networkPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(dhcpCheckBox, GroupLayout.Alignment.TRAILING)
								.addGroup(networkPanelLayout.createSequentialGroup()
										.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(subnetMaskLabel)
												.addComponent(gatewayAddressLabel)
												.addComponent(ipAddressLabel)
												.addComponent(macAddressLabel)
												.addComponent(hostNameLabel)
												.addComponent(dns1Label)
												.addComponent(dns2Label))
												.addGap(10, 10, 10)
												.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(dns1TextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(dns2TextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(hostNameTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(macAddressTextField, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(ipAddressTextField, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(gatewayAddressTextField, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(subnetMaskTextField, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE))))
														.addContainerGap())
				);
		networkPanelLayout.setVerticalGroup(
				networkPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(networkPanelLayout.createSequentialGroup()
						.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(macAddressLabel)
								.addComponent(macAddressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(ipAddressLabel)
										.addComponent(ipAddressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(subnetMaskLabel)
												.addComponent(subnetMaskTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addGap(6, 6, 6)
												.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(gatewayAddressLabel)
														.addComponent(gatewayAddressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																.addComponent(hostNameLabel)
																.addComponent(hostNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																		.addComponent(dns1Label)
																		.addComponent(dns1TextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(networkPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																				.addComponent(dns2Label)
																				.addComponent(dns2TextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																				.addComponent(dhcpCheckBox)
																				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		applyButton.setAction(actionMap.get("applyChanges")); // NOI18N
		applyButton.setMaximumSize(new Dimension(65, 23));
		applyButton.setMinimumSize(new Dimension(65, 23));
		applyButton.setName("applyButton"); // NOI18N
		applyButton.setPreferredSize(new Dimension(65, 23));

		okButton.setAction(actionMap.get("ok")); // NOI18N
		okButton.setMaximumSize(new Dimension(65, 23));
		okButton.setMinimumSize(new Dimension(65, 23));
		okButton.setName("okButton"); // NOI18N
		okButton.setPreferredSize(new Dimension(65, 23));

		statusAnimationLabel.setText(resourceMap.getString("statusAnimationLabel.text")); // NOI18N
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(statusAnimationLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 151, Short.MAX_VALUE)
										.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(applyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(networkPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap())
				);

		// Gives OK and Cancel the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(networkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(statusAnimationLabel, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(applyButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
										.addContainerGap())
				);

		// Binding comes after every binding has been added and before pack(), so the fields are
		// sized with their loaded text.
		bindingGroup.bind();

		pack();
	}

	/**
	 * Returns the clone whenever one exists, which is always after construction. The bindings' EL
	 * paths go through this getter.
	 */
	public AbstractDevice getDevice()
	{
		if (clonedDevice != null)
		{
			return clonedDevice;
		}

		return device;
	}

	/**
	 * Picks the original or the working copy explicitly. With true it creates the clone on first
	 * use. The success path uses both forms to copy the clone into the original.
	 */
	public AbstractDevice getDevice(boolean clone)
	{
		if (clone)
		{
			if (clonedDevice == null)
			{
				this.clonedDevice = (AbstractDevice)device.clone();
			}

			return clonedDevice;
		}

		return device;
	}

	/**
	 * Hides and disposes the dialog. Both ok() and cancel() close through here.
	 */
	private void doClose()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * OK sends only when there are unsent changes and the device is not an AdvantechDevice.
	 * Otherwise it closes at once. Returning a Task makes the framework run it and block the
	 * window.
	 */
	@Action(block = Task.BlockingScope.WINDOW, enabledProperty = "okEnabled")
	public Task ok() 
	{
		Task task = null;

		// Unsent changes are read from the Apply flag, which the binding listener keeps current.
		if (this.isApplyEnabled() && !(device instanceof AdvantechDevice))
		{
			if (device.isPasswordRequired())
			{
				// The authentication panel is given the MAC address string's bytes. If the user
				// cancels this prompt, the task stays null and the dialog closes below.
				CnuAuthenticationPanel authenticationPanel = new CnuAuthenticationPanel(device.getMacAddress().getBytes());

				if (JOptionPane.showConfirmDialog(this, authenticationPanel, "Authenticate", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
				{
					task = new OkTask(Application.getInstance(CnuApplication.class), authenticationPanel.getPassword());
				}
			}
			else
			{
				task = new OkTask(Application.getInstance(CnuApplication.class), null);
			}
		}

		// A task gets the custom blocker so the form freezes while it runs. A null task means
		// nothing is sent and the dialog is closed.
		if (task != null)
		{
			task.setInputBlocker(new WindowInputBlocker(task));
		}
		else
		{
			//nothing to apply, close the dialog
			doClose();
		}

		return task;
	}

	/**
	 * Closes without sending. Edits stay on the clone only, so the caller's device is unchanged.
	 */
	@Action(enabledProperty = "cancelEnabled")
	public void cancel() {
		doClose();
	}

	/**
	 * Same send path as OK but leaves the dialog open. A null return means no task runs, which
	 * happens after the Advantech warning or a cancelled authentication prompt.
	 */
	@Action(block = Task.BlockingScope.WINDOW, enabledProperty = "applyEnabled")
	public Task applyChanges() {
		Task task = null;

		// For this device type the warning is shown and no task is created.
		if (device instanceof AdvantechDevice)
		{
			JOptionPane.showMessageDialog(this, "The current device does not support property changes.\nAll property changes will be ignored.", "Warning", JOptionPane.WARNING_MESSAGE);
		}
		else if (device.isPasswordRequired())
		{
			// The prompt is shown on every Apply. The entered password goes to the task only if
			// the user presses OK.
			CnuAuthenticationPanel authenticationPanel = new CnuAuthenticationPanel(device.getMacAddress().getBytes());

			if (JOptionPane.showConfirmDialog(this, authenticationPanel, "Authenticate", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			{
				task = new ApplyChangesTask(Application.getInstance(CnuApplication.class), authenticationPanel.getPassword());
			}
		}
		else
		{
			task = new ApplyChangesTask(Application.getInstance(CnuApplication.class), null);
		}

		// Applies the blocker only when a task exists. An empty Apply leaves the form as it was.
		if (task != null)
		{
			task.setInputBlocker(new WindowInputBlocker(task));
		}

		return task;
	}

	public boolean isApplyEnabled() {
		return applyEnabled;
	}

	public void setApplyEnabled(boolean applyEnabled) {
		boolean oldValue = this.isApplyEnabled();
		this.applyEnabled = applyEnabled;
		firePropertyChange("applyEnabled", oldValue, isApplyEnabled());
	}

	public boolean isOkEnabled() {
		return okEnabled;
	}

	public void setOkEnabled(boolean okEnabled) {
		boolean oldValue = this.isOkEnabled();
		this.okEnabled = okEnabled;
		firePropertyChange("okEnabled", oldValue, isOkEnabled());
	}

	public boolean isCancelEnabled() {
		return cancelEnabled;
	}

	public void setCancelEnabled(boolean cancelEnabled) {
		boolean oldValue = this.isCancelEnabled();
		this.cancelEnabled = cancelEnabled;
		firePropertyChange("cancelEnabled", oldValue, isCancelEnabled());
	}

	/**
	 * Has an empty body because the check box's state alone matters. Through selectedProperty it
	 * is mirrored into dhcpEnabled, and the setter does the work.
	 */
	@Action(selectedProperty = "dhcpEnabled")
	public void dhcp() {
	}

	public boolean isDhcpEnabled() {
		return dhcpEnabled;
	}

	/**
	 * With DHCP on, the six address and name fields become read-only, and the send task saves only
	 * the DHCP binding. The blocker's unblock() follows the same rule when it restores the fields.
	 */
	public void setDhcpEnabled(boolean dhcpEnabled) {
		boolean oldValue = this.isDhcpEnabled();
		this.dhcpEnabled = dhcpEnabled;

		// Only editability changes here, so values shown in read-only fields stay readable.
		this.ipAddressTextField.setEditable(!dhcpEnabled);
		this.subnetMaskTextField.setEditable(!dhcpEnabled);
		this.gatewayAddressTextField.setEditable(!dhcpEnabled);
		this.hostNameTextField.setEditable(!dhcpEnabled);
		this.dns1TextField.setEditable(!dhcpEnabled);
		this.dns2TextField.setEditable(!dhcpEnabled);

		firePropertyChange("dhcpEnabled", oldValue, isDhcpEnabled());
	}

	/**
	 * Saves the form into the clone and sends it over a protocol chosen by device type. It then
	 * turns device replies into a numeric result. Zero means success, and any positive value is
	 * turned into an error message read from the resource map.
	 */
	private class ApplyChangesTask extends Task<Integer, Void> implements PacketRecievedListener
	{
		/**
		 * A NecidClient for MoxaDevice and a HicpClient for NetbiterDevice, chosen in the
		 * constructor from the clone's type.
		 */
		private Client client;
		private String password;
		/**
		 * Written by the reply listener and read after the client stops. Zero means no error was
		 * recorded.
		 */
		private int result = 0;

		/**
		 * The password is null when the device needs no authentication.
		 */
		public ApplyChangesTask(Application application, String password) 
		{
			super(application);

			this.password = password;
			AbstractDevice device = getDevice();

			if (device instanceof MoxaDevice)
			{
				client = new NecidClient();
			}
			else if (device instanceof NetbiterDevice)
			{
				client = new HicpClient();
			}
		}

		/**
		 * Handles each reply while the task is not cancelled. The catch blocks map failures to
		 * result codes. Codes read from an IOException message are kept as they are, except -1,
		 * which becomes 1983. Text that is not a number gives 71. An IllegalArgumentException
		 * gives 22, and any other exception gives 71.
		 */
		@Override
		public void packetRecieved(PacketRecievedEvent event) throws Exception
		{
			try
			{
				if (!isCancelled())
				{
					if (client instanceof NecidClient)
					{
						// A NECID reply is parsed into a device, and its values are synced back
						// into the clone.
						AbstractDevice device = NecidScanResponse.getDevice(event.getPacket());
						getDevice().sync(device);
					}
					else if (client instanceof HicpClient)
					{
						// A HICP reply's text is raised as an IOException so the catch below can
						// parse it as a code. For example, text " 5 " is trimmed to "5" and
						// becomes result 5, and "0" leaves the result at zero.
						throw new IOException(new String(event.getPacket().getData()).trim());
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				// Must stay before the IOException catch, which has its own NumberFormatException
				// handling, so parse failures there are not caught here.
				result = 22;
			}
			catch (IOException e)
			{
				// Example: reply text "-1" becomes 1983, and later selects the resource key
				// "error1983.text".
				try
				{
					result = Integer.parseInt(e.getMessage());

					if (result == -1)
					{
						result = 1983;
					}
				}
				catch (NumberFormatException ee)
				{
					result = 71;
				}
			}
			catch (Exception e)
			{
				result = 71;
			}
		}

		/**
		 * Sends in three steps. It saves and validates the fields on the event thread, broadcasts
		 * the clone's configuration while collecting replies, then turns the recorded result into
		 * a return value or an ExecutionException.
		 */
		protected Integer doInBackground() throws Exception
		{
			ResourceMap resourceMap = Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);
			AbstractDevice device = getDevice();

			// The bindings and their fields belong to the event thread, so they are saved there
			// while this task waits.
			FutureTask<Integer> save = new FutureTask<Integer>(() -> {
				//if DHCP is not enabled then save fields
				if (!isDhcpEnabled())
				{
					// Saves bindings in the order they were added. The first rejected field ends
					// the pass with code 1, so fields after it are not saved or recoloured.
					for (Binding binding : bindingGroup.getBindings())
					{
						//cause validation be re-performed to handle valid cells that do no contain valid text
						if (binding.isBound() && binding.saveAndNotify() != null)
						{
							if (binding.getTargetObject() instanceof JTextField)
							{
								JTextField textField = (JTextField)binding.getTargetObject();
								textField.setBackground(Color.PINK);
							}

							// Code 1 reaches succeeded() as a non-zero result, which shows no
							// message. The failing field keeps its pink background, and the
							// message has already come from syncFailed.
							return 1;
						}

						//reset background color
						UIDefaults defaults = UIManager.getLookAndFeelDefaults();

						// A field that saved cleanly gets its normal look-and-feel background
						// back, so pink from an earlier failed attempt is cleared.
						if (binding.getTargetObject() instanceof JTextField)
						{
							JTextField textField = (JTextField)binding.getTargetObject();
							Color fg = defaults.getColor("text");

							// Read-only or disabled fields use the "control" colour, which matches
							// how they looked before any pink was applied.
							if (!textField.isEnabled() || !textField.isEditable())
							{
								fg = defaults.getColor("control");
							}

							textField.setBackground(fg);
						}
					}
				}
				//else, only save the DHCP setting
				else
				{
					// Under DHCP only the "dhcp" binding is written. The null and isBound checks
					// cover a binding that was unbound because its source was null.
					Binding binding = bindingGroup.getBinding("dhcp");

					if (binding != null && binding.isBound())
					{
						binding.saveAndNotify();
					}
				}
				return 0;
			});
			// invokeAndWait blocks this background thread until the save finishes on the event
			// thread, so get() below returns without waiting.
			SwingUtilities.invokeAndWait(save);
			// A non-zero code means validation failed, and the task ends before any network
			// traffic.
			if (save.get() != 0)
			{
				return save.get();
			}

			try
			{
				// Shown in the status bar while the send is in progress.
				setMessage(resourceMap.getString("StatusBar.configurationSendingMessage"));

				client.addPacketRecievedListener(this);
				client.start(CnuApplication.getProperties().getNetworkInterface(), Client.TIMEOUT);
				// Sends the clone, not the original, to the configured broadcast address. Replies
				// arrive through packetRecieved on this listener.
				client.sendConfiguration(InetAddress.getByName(CnuApplication.getProperties().getBroadcastAddress()), device, password);
			}
			catch (InterruptedException e)
			{
			}
			catch (IOException e)
			{
				// Only the message text of a network failure is kept, wrapped as the cause that
				// failed() shows.
				throw new ExecutionException(new Throwable(e.getMessage()));
			}
			finally
			{
				// Stops the client on every path, including errors.
				client.stop();
			}

			// Only positive codes are errors. For example, result 22 is looked up as
			// "error22.text" and shown through failed().
			if (this.result > 0)
			{
				throw new ExecutionException(new Throwable(resourceMap.getString(String.format("error%1$s.text", Integer.toString(result)))));
			}

			return result;
		}

		/**
		 * The message is on the cause of the ExecutionException thrown by doInBackground. Apply is
		 * turned back on so the user can retry.
		 */
		protected void failed(Throwable t)
		{
			JOptionPane.showMessageDialog(CnuDevicePropertiesDialog.this, t.getCause().getMessage());
			setApplyEnabled(true);
		}

		/**
		 * Runs on the event thread. Only result 0 counts as a successful send. A code of 1 from
		 * validation falls through with no message.
		 */
		@Override
		protected void succeeded(Integer result)
		{
			ResourceMap resourceMap = Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);
			
			if (result.intValue() == 0)
			{
				// HICP devices get a message about rebooting, and DHCP changes get a message about
				// rescanning. In both cases the original device is not synced here.
				if (client instanceof HicpClient)
				{
					JOptionPane.showMessageDialog(CnuDevicePropertiesDialog.this, resourceMap.getString("task.rebootingMessage"));
				}
				//if DHCP is enabled then rescan for devices
				else if (isDhcpEnabled())
				{
					JOptionPane.showMessageDialog(CnuDevicePropertiesDialog.this, resourceMap.getString("task.rescanMessage"));
				}
				else
				{
					try
					{
						// Copies the sent values from the clone into the caller's original device.
						// A failed sync is ignored and the success message is still shown.
						getDevice(false).sync(getDevice(true));
					}
					catch (Exception e)
					{
					}
					
					JOptionPane.showMessageDialog(CnuDevicePropertiesDialog.this, resourceMap.getString("task.successMessage"));
				}

				setMessage(resourceMap.getString("StatusBar.configurationSuccessMessage"));
			}
		}
	}

	/**
	 * Apply followed by closing the dialog. It closes only on result 0, so validation or send
	 * errors leave the form open.
	 */
	private class OkTask extends ApplyChangesTask
	{
		public OkTask(Application application, String password) 
		{
			super(application, password);
		}

		@Override
		protected void succeeded(Integer result)
		{
			super.succeeded(result);

			// The parent's success handling, messages and sync, runs before the dialog closes.
			if (result.intValue() == 0)
			{
				doClose();
			}
		}
	}

	public class GatewayAddressValidator extends IPAddressValidator
	{
		public GatewayAddressValidator()
		{
			super();
		}

		/**
		 * Returns null when valid, as the binding framework expects, or a Result carrying a
		 * message.
		 */
		public Validator.Result validate(String value)
		{	
			Validator.Result result = super.validate(value);
			ResourceMap resourceMap = 
				Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);

			if (result != null)
			{
				return result;
			}

			//IP address 0.0.0.0 indicates an unassigned gateway which is permitted
			if (value.compareTo("0.0.0.0") == 0)
			{
				return null;
			}

			String[] gatewayAddressComponents = value.split("\\.");

			//gatewayAddress Validation
			if (gatewayAddressComponents.length != 4)
			{
				return new Validator.Result(null, resourceMap.getString("ipValidator.result.error1.text"));
			}

			// Uses the current text of the IP field, which may not have been saved yet. A gateway
			// equal to the IP is rejected.
			String ipAddress = ipAddressTextField.getText();

			if (ipAddress.compareTo(value) == 0)
			{
				return new Validator.Result(null, resourceMap.getString("gatewayValidator.result.error.text"));
			}

			String[] ipAddressComponents = ipAddress.split("\\.");

			//ipAddress validation
			if (ipAddressComponents.length != 4)
			{
				return new Validator.Result(null, resourceMap.getString("ipValidator.result.error1.text"));
			}

			//subnetMask validation
			String[] subnetMaskComponents = subnetMaskTextField.getText().split("\\.");

			if (subnetMaskComponents.length != 4)
			{
				return new Validator.Result(null, resourceMap.getString("ipValidator.result.error1.text"));
			}

			// Compares the network part octet by octet, masking gateway and IP with the same mask
			// octet. A non-numeric IP or mask part is reported with the gateway message.
			for (int i = 0; i < 4; i++)
			{
				String gatewayAddressComponent = gatewayAddressComponents[i];
				String ipAddressComponent = ipAddressComponents[i];
				String subnetMaskComponent = subnetMaskComponents[i];

				try
				{
					int gatewayValue = Integer.parseInt(gatewayAddressComponent);
					int ipValue = Integer.parseInt(ipAddressComponent);
					int subnetValue = Integer.parseInt(subnetMaskComponent);

					if ((gatewayValue & subnetValue) != (ipValue & subnetValue))
					{
						return new Validator.Result(null, resourceMap.getString("gatewayValidator.result.error.text"));
					}
				}
				catch (NumberFormatException e)
				{
					return new Validator.Result(null, resourceMap.getString("gatewayValidator.result.error.text"));
				}
			}

			return null;
		}
	}

	public class IPAddressValidator extends RangeValidator
	{	
		public IPAddressValidator()
		{
			super(7, 18);
		}

		public Validator.Result validate(String value)
		{	
			Validator.Result result = super.validate(value);
			ResourceMap resourceMap = 
				Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);

			if (result != null)
			{
				return new Validator.Result(null, resourceMap.getString("ipValidator.result.error1.text"));
			}

			// The -1 limit keeps trailing empty parts. "10.0.0.1." splits into five parts and is
			// rejected, where a plain split would drop the empty one and give four.
			String[] components = value.split("\\.", -1);

			//IP Address Validation
			if (components.length != 4)
			{
				return new Validator.Result(null, resourceMap.getString("ipValidator.result.error1.text"));
			}

			// An empty or non-numeric part such as "a" gives error3, and a number such as 300
			// gives error2. The offending part is passed into the message.
			for (String component : components)
			{
				try
				{
					int number = Integer.parseInt(component);

					if (!(number >= 0 && number <= 255))
					{
						return new Validator.Result(null, resourceMap.getString("ipValidator.result.error2.text", component));
					}
				}
				catch (NumberFormatException e)
				{
					return new Validator.Result(null, resourceMap.getString("ipValidator.result.error3.text", component));
				}
			}

			return null;
		}
	}

	/**
	 * Host names must be at most 32 characters, start with a letter and continue with letters,
	 * digits or hyphens. "a-1" passes and "1abc" fails. An empty name passes the length check but
	 * fails the pattern.
	 */
	public class HostnameValidator extends RangeValidator
	{
		/**
		 * matches() tests the whole string, so any character outside the set anywhere rejects the
		 * name.
		 */
		private Pattern hostnamePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\-]*");

		public HostnameValidator()
		{
			super(0, 32);
		}


		public Validator.Result validate(String value)
		{	
			Validator.Result result = super.validate(value);
			ResourceMap resourceMap = 
				Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);

			if (result != null)
			{
				return result;
			}

			//a valid hostname starts with a letter character and is followed by zero or more alphanumeric or hyphen characters
			if (this.hostnamePattern.matcher(value).matches() == false)
			{
				return new Validator.Result(null, resourceMap.getString("hostnameValidator.result.text"));
			}

			return null;
		}
	}

	public class RangeValidator extends Validator<String>
	{	
		private final int min;
		private final int max;

		public RangeValidator(int min, int max)
		{
			this.min = min;
			this.max = max;
		}

		/**
		 * Bounds are inclusive. With 7 and 18, lengths 7 and 18 pass and 6 fails. The value must
		 * be non-null, since length() is called on it. The message is filled with min and max.
		 */
		public Validator.Result validate(String value)
		{
			int length = value.length();

			if (length >= this.min && length <= this.max)
			{
				return null;
			}

			ResourceMap resourceMap = 
				Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuDevicePropertiesDialog.class);

			return new Validator.Result(null, resourceMap.getString("rangeValidator.result.text", min, max));
		}

		public int getMin()
		{
			return this.min;
		}

		public int getMax()
		{
			return this.max;
		}
	}

	/**
	 * Freezes the form while a send task runs and restores it afterwards. The framework calls
	 * block() and then unblock(), and unblock() depends on the close operation that block() saved.
	 */
	private class WindowInputBlocker extends Task.InputBlocker
	{
		/**
		 * Placeholder until block() stores the dialog's real close operation.
		 */
		private int defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE;

		public WindowInputBlocker(Task task)
		{
			super(task, Task.BlockingScope.WINDOW, CnuDevicePropertiesDialog.this.statusAnimationLabel);
		}

		/**
		 * Disables OK, Cancel and the check box and makes the fields read-only. It also stops the
		 * window's close button from working, so the dialog cannot be closed in the middle of a
		 * send.
		 */
		protected void block()
		{
			// The check keeps a second block from restarting the animation at frame 0.
			if (!busyIconTimer.isRunning()) 
			{
				statusAnimationLabel.setIcon(busyIcons[0]);
				busyIconIndex = 0;

				busyIconTimer.start();
			}

			okButton.setEnabled(false);
			cancelButton.setEnabled(false);
			ipAddressTextField.setEditable(false);
			subnetMaskTextField.setEditable(false);
			gatewayAddressTextField.setEditable(false);
			hostNameTextField.setEditable(false);
			dns1TextField.setEditable(false);
			dns2TextField.setEditable(false);
			dhcpCheckBox.setEnabled(false);

			// Saved here so unblock() can put back whatever the dialog used before.
			this.defaultCloseOperation = CnuDevicePropertiesDialog.this.getDefaultCloseOperation();
			CnuDevicePropertiesDialog.this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}

		/**
		 * Stops the animation and turns the controls back on.
		 */
		protected void unblock()
		{
			busyIconTimer.stop();

			statusAnimationLabel.setIcon(idleIcon);	

			okButton.setEnabled(true);
			cancelButton.setEnabled(true);

			// Fields become editable again only when DHCP is off, the same rule that
			// setDhcpEnabled applies.
			if (!CnuDevicePropertiesDialog.this.isDhcpEnabled())
			{
				ipAddressTextField.setEditable(true);
				subnetMaskTextField.setEditable(true);
				gatewayAddressTextField.setEditable(true);
				hostNameTextField.setEditable(true);
				dns1TextField.setEditable(true);
				dns2TextField.setEditable(true);
			}

			dhcpCheckBox.setEnabled(true);

			CnuDevicePropertiesDialog.this.setDefaultCloseOperation(this.defaultCloseOperation);
		}
	}
}
