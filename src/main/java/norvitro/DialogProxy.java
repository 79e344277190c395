/*
 * Collects proxy host, port, user name and password in a small form, pre-filled from the
 * constructor arguments. The constructor builds the form, fills in any non-null values, centres
 * the dialog on screen and shows it. OK and Cancel reach their handlers through separate adapter
 * classes. Both handlers dispose the dialog, but only OK sets isOK; the fields have package
 * access, so other classes in the package can read the entered values.
 */
package norvitro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DialogProxy extends JDialog {
    /**
     * Starts false and becomes true only through the OK button, so closing the window or pressing
     * Cancel leaves it false.
     */
    boolean isOK=false;
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton jButtonOK = new JButton();
    JButton jButtonCancel = new JButton();
    JPanel jPanel2 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField jTextFieldHost = new JTextField();
    /**
     * Built in jbInit as a lowered bevel with 10-pixel inner padding, and used as the border of
     * the field panel.
     */
    Border border1;
    JLabel jLabel2 = new JLabel();
    JTextField jTextFieldPort = new JTextField();
    JLabel jLabel3 = new JLabel();
    JTextField jTextFieldUser = new JTextField();
    JLabel jLabel4 = new JLabel();
    JPasswordField jPasswordField = new JPasswordField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();


    /**
     * Null arguments keep the defaults set in jbInit: an empty host, user and password, and port
     * 8080.
     */
    public DialogProxy(Frame frame, String title, boolean modal, String host, String port, String username, String password) {
        super(frame, title, modal);
        try {
            jbInit();
            if(host!=null) {
                jTextFieldHost.setText(host);
            }
            if(port!=null) {
                jTextFieldPort.setText(port);
            }
            if(username!=null) {
                jTextFieldUser.setText(username);
            }
            if(password!=null) {
                jPasswordField.setText(password);
            }
            // pack runs before the size is read, so centring uses the packed size.
            pack();
            Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize=this.getSize();
            // Same centring rule as the change-log dialog: clamp to the screen, then place at half
            // the leftover space on each axis.
            if(frameSize.height>screenSize.height) {
                frameSize.height=screenSize.height;

            }
            if(frameSize.width>screenSize.width) {
                frameSize.width=screenSize.width;
            }
            setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);
            // For a modal dialog this call returns only after OK or Cancel has disposed the
            // dialog.
            show();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151)),BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel1.setLayout(borderLayout1);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new DialogProxy_jButtonOK_actionAdapter(this));
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new DialogProxy_jButtonCancel_actionAdapter(this));
        jLabel1.setText("Proxy host :");
        jLabel1.setBounds(new Rectangle(17, 26, 58, 15));
        // With a null layout, the field panel places each label and field only by the setBounds
        // rectangles given here.
        jPanel2.setLayout(null);
        jTextFieldHost.setBackground(new Color(150, 255, 255));
        jTextFieldHost.setToolTipText("");
        jTextFieldHost.setText("");
        jTextFieldHost.setBounds(new Rectangle(82, 24, 212, 21));
        jPanel2.setBorder(border1);
        jLabel2.setText("Proxy port :");
        jLabel2.setBounds(new Rectangle(19, 52, 56, 15));
        // Default port shown when the constructor receives a null port.
        jTextFieldPort.setText("8080");
        jTextFieldPort.setBounds(new Rectangle(82, 51, 212, 21));
        jTextFieldPort.setToolTipText("");
        jTextFieldPort.setBackground(new Color(150, 255, 255));
        jLabel3.setText("Username :");
        jLabel3.setBounds(new Rectangle(20, 80, 55, 15));
        jTextFieldUser.setText("");
        jTextFieldUser.setBounds(new Rectangle(82, 77, 212, 21));
        jTextFieldUser.setToolTipText("");
        jTextFieldUser.setBackground(new Color(150, 255, 255));
        jLabel4.setText("Password :");
        jLabel4.setBounds(new Rectangle(19, 106, 56, 15));
        jPasswordField.setBackground(new Color(150, 255, 255));
        jPasswordField.setText("");
        jPasswordField.setBounds(new Rectangle(82, 104, 213, 21));
        getContentPane().setLayout(gridBagLayout1);
        // The ipadx of 197 and ipady of 150 enlarge the main panel's minimum size, so the
        // absolutely placed fields have room after pack.
        getContentPane().add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 197, 150));
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonOK, null);
        jPanel1.add(jButtonCancel, null);
        panel1.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jTextFieldHost, null);
        jPanel2.add(jTextFieldPort, null);
        jPanel2.add(jTextFieldUser, null);
        jPanel2.add(jPasswordField, null);
        jPanel2.add(jLabel4, null);
        jPanel2.add(jLabel1, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(jLabel3, null);
    }

    /**
     * Sets the flag before disposing, so it is already true when a modal show returns.
     */
    void jButtonOK_actionPerformed(ActionEvent e) {
        isOK=true;
        dispose();
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
