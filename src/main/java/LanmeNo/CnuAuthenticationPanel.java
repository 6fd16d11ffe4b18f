/*
 * Builds a small form with a label naming the device and a password field, meant to be placed
 * inside a prompt; the tests find it inside an option dialog. The constructor fills in the device
 * label from the resource map after initComponents has created it, and getPassword reads the field
 * whenever the caller asks.
 */
package LanmeNo;

/**
 * Asks for the password of the device named by its MAC address; the password is returned as
 * typed.
 */
public class CnuAuthenticationPanel extends javax.swing.JPanel {

    /** Creates new form CnuAuthenticationPanel */
    public CnuAuthenticationPanel(byte[] macAddress) {
        // Must come first: deviceLabel is created in initComponents and would otherwise be null on
        // the next lines.
        initComponents();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuAuthenticationPanel.class);
        // The MAC bytes are turned into text with the platform default charset and passed as a
        // format argument to the deviceLabel.text resource, so the resource string decides where
        // the address appears.
        deviceLabel.setText(resourceMap.getString("deviceLabel.text", new String(macAddress))); // NOI18N
    }

    /**
     * Only passwordLabel gets its text here; deviceLabel stays empty until the constructor sets
     * it.
     */
    private void initComponents() {

        deviceLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();

        setName("Form"); // NOI18N

        deviceLabel.setName("deviceLabel"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuAuthenticationPanel.class);
        passwordLabel.setText(resourceMap.getString("passwordLabel.text")); // NOI18N
        passwordLabel.setName("passwordLabel"); // NOI18N

        passwordField.setName("passwordField"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(deviceLabel)
            .addGroup(layout.createSequentialGroup()
                .addComponent(passwordLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
        );
        // The password field's minimum, preferred and maximum heights are all its preferred
        // height, so it never stretches vertically; horizontally it starts at 180 and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(deviceLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordLabel)
                    .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
    }

    /**
     * @return the password as typed
     */
    public String getPassword() {
        // Each call copies the field's current characters into a new String, so an empty field
        // yields an empty string, not null.
        return new String(passwordField.getPassword());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel deviceLabel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    // End of variables declaration//GEN-END:variables

}
