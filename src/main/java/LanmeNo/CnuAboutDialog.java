/*
 * Builds a non-resizable modal dialog whose texts all come from the Swing Application Framework
 * resource map for this class. The close button is bound to the closeAboutBox action through the
 * framework's action map. The constructor lays everything out once through initComponents, then
 * makes the close button the root pane default, so Enter, the button and the window's close box
 * all end in dispose.
 */
package LanmeNo;

import org.jdesktop.application.Action;

/**
 * Modal about box showing the application's title, version, vendor, homepage and description.
 */
public class CnuAboutDialog extends javax.swing.JDialog {

    /**
     * The parent frame becomes the owner; nothing here shows the dialog, so callers must make it
     * visible after construction.
     */
    public CnuAboutDialog(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // This has to come after initComponents, because closeButton is only created there and
        // would still be null before it.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The framework's action map finds this method by the name closeAboutBox, which is how
     * closeButton is wired to it in initComponents; renaming the method breaks that lookup.
     */
    @Action
    public void closeAboutBox() {
        // Disposing rather than hiding matches the DISPOSE_ON_CLOSE setting, so the close box and
        // the button leave the dialog in the same state.
        dispose();
    }

    /**
     * Creates and lays out every component; only closeButton is kept in a field, and the labels
     * stay locals because nothing reads them afterwards.
     */
    private void initComponents() {

        closeButton = new javax.swing.JButton();
        javax.swing.JLabel appTitleLabel = new javax.swing.JLabel();
        javax.swing.JLabel versionLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVersionLabel = new javax.swing.JLabel();
        javax.swing.JLabel vendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel homepageLabel = new javax.swing.JLabel();
        javax.swing.JLabel appHomepageLabel = new javax.swing.JLabel();
        javax.swing.JLabel appDescLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The map is looked up for this class, and framework resource maps fall back to parent
        // maps, which is how the Application.* keys can share values with the application's own
        // resources.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuAboutDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // Modal, so the call that shows the dialog blocks until it is closed.
        setModal(true);
        // Framework resource injection and saved session state are keyed by component names, so
        // these names should stay stable.
        setName("aboutBox"); // NOI18N
        setResizable(false);

        // The action map is bound to this instance, so invoking closeAboutBox disposes this dialog
        // and no other.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(CnuApplication.class).getContext().getActionMap(CnuAboutDialog.class, this);
        // Setting the action replaces the button's text and enabled state with the action's, so
        // the button label comes from the action's resources rather than from a setText call here.
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        // Keeps the current style, adds bold and enlarges the font by 4 points: a 12-point plain
        // label becomes 16-point bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        // Only the caption labels are bolded; the value labels next to them keep the default font.
        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N

        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N
        appVersionLabel.setName("appVersionLabel"); // NOI18N

        vendorLabel.setFont(vendorLabel.getFont().deriveFont(vendorLabel.getFont().getStyle() | java.awt.Font.BOLD));
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
        vendorLabel.setName("vendorLabel"); // NOI18N

        appVendorLabel.setText(resourceMap.getString("Application.vendor")); // NOI18N
        appVendorLabel.setName("appVendorLabel"); // NOI18N

        homepageLabel.setFont(homepageLabel.getFont().deriveFont(homepageLabel.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N
        homepageLabel.setName("homepageLabel"); // NOI18N

        appHomepageLabel.setText(resourceMap.getString("Application.homepage")); // NOI18N
        appHomepageLabel.setName("appHomepageLabel"); // NOI18N

        appDescLabel.setText(resourceMap.getString("Application.description")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        // Horizontally, the title, the description and a two-column grid of captions and values
        // share a leading edge, and the close button sits at the trailing edge; the description's
        // preferred width of 300 makes the packed content at least that wide plus the container
        // gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(appTitleLabel)
                    .addComponent(appDescLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(versionLabel)
                            .addComponent(vendorLabel)
                            .addComponent(homepageLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(appVersionLabel)
                            .addComponent(appVendorLabel)
                            .addComponent(appHomepageLabel)))
                    .addComponent(closeButton, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Vertically, each caption and its value share a baseline row, and the wider UNRELATED gap
        // sets the description apart from the rows and the rows apart from the button.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(appTitleLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(appDescLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(appVersionLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(vendorLabel)
                    .addComponent(appVendorLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(homepageLabel)
                    .addComponent(appHomepageLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size; because it is not resizable, it keeps
        // that size.
        pack();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    // End of variables declaration//GEN-END:variables

}
