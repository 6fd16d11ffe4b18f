/*
 * Shows a small form with a caption, a label and a spinner that picks a beep count from 1 to 255.
 * The spinner's value is bound read-write to the panel's beepCount property through Beans Binding,
 * so bind() first copies the field's 15 into the spinner and later spinner edits are written back
 * through setBeepCount. setBeepCount fires no property change, so a value set in code after bind()
 * is not shown by the spinner. Texts come from the framework resource map for this class.
 */
package LanmeNo;

import org.jdesktop.beansbinding.BindingGroup;

public class CnuBeepTestPanel extends javax.swing.JPanel {

    /**
     * Starts at 15, matching the spinner model's initial value.
     */
    private int beepCount = 15;

    /** Creates new form CnuBeepTestPanel */
    public CnuBeepTestPanel() {
        initComponents();
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        beepCountSpinner = new javax.swing.JSpinner();
        beepLabel = new javax.swing.JLabel();
        beepCountLabel = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        // The model holds 15 at first, allows 1 to 255 and steps by 1.
        beepCountSpinner.setModel(new javax.swing.SpinnerNumberModel(15, 1, 255, 1));
        beepCountSpinner.setName("beepCountSpinner"); // NOI18N
        // Binds the panel's beepCount (source) to the spinner's value (target); READ_WRITE also
        // carries spinner edits back to the field.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${beepCount}"), beepCountSpinner, org.jdesktop.beansbinding.BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        // Caption and label text come from the resource bundle the framework keeps for this class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(CnuApplication.class).getContext().getResourceMap(CnuBeepTestPanel.class);
        beepLabel.setText(resourceMap.getString("beepLabel.text")); // NOI18N
        // Disabled and unfocusable, so the caption shows as greyed text the user cannot tab to.
        beepLabel.setEnabled(false);
        beepLabel.setFocusable(false);
        beepLabel.setName("beepLabel"); // NOI18N

        beepCountLabel.setText(resourceMap.getString("beepCountLabel.text")); // NOI18N
        beepCountLabel.setFocusable(false);
        beepCountLabel.setName("beepCountLabel"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the caption spans the full width; below it a 110-pixel gap, a 60-pixel
        // label and a 39-pixel spinner form a row, with a trailing gap that stretches from 112.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(beepLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(110, 110, 110)
                .addComponent(beepCountLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(beepCountSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(112, Short.MAX_VALUE))
        );
        // Vertically, the caption sits above the label and spinner, which share a baseline after
        // an unrelated-component gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(beepLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE, false)
                    .addComponent(beepCountSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(beepCountLabel)))
        );

        // Must come after the binding is added; bind() then reads beepCount into the spinner.
        bindingGroup.bind();
    }

    /**
     * @return the beepCount
     */
    public int getBeepCount() {
        return beepCount;
    }

    /**
     * @param beepCount the beepCount to set
     */
    public void setBeepCount(int beepCount) {
        this.beepCount = beepCount;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel beepCountLabel;
    private javax.swing.JSpinner beepCountSpinner;
    private javax.swing.JLabel beepLabel;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
