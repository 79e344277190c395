/*
 * The main window: a table of one version's files as AppsTableModel compares them between the
 * installation folder and the update site, with the choice of version and release above it and
 * the buttons that check, download, clear the ticks, and open the change log, the folder's file
 * list and the proxy settings beneath it. main takes the installation folder as its first
 * argument, else the working folder. The form is built in jbInit; the buttons reach their
 * handlers through anonymous listeners, and closing the window ends the program.
 */
package norvitro;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class FrameUpdate extends JFrame {
    /**
     * One model per entry of AppsTableModel.VERSION, in the same order.
     */
    AppsTableModel[] models = new AppsTableModel[AppsTableModel.VERSION.length];
    /**
     * Index into VERSION of the model shown in the table.
     */
    int versionIndex = AppsTableModel.V21;
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JComboBox jComboBoxVersion = new JComboBox(AppsTableModel.VERSION);
    JCheckBox jCheckBoxTest = new JCheckBox();
    JCheckBox jCheckBoxCharts = new JCheckBox();
    JCheckBox jCheckBoxConversion = new JCheckBox();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jTable1 = new JTable();
    JButton jButtonCheck = new JButton();
    JButton jButtonDownload = new JButton();
    JButton jButtonClear = new JButton();
    JButton jButtonChangeLog = new JButton();
    JButton jButtonFiles = new JButton();
    JButton jButtonProxy = new JButton();

    /**
     * Sets the platform from the running system, makes one model per version on the folder,
     * builds the form and starts the first check for updates.
     */
    public FrameUpdate(File location) {
        super("NorviTro Update: " + location.getPath());
        if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
            AppsTableModel.platformIndex = 2; // "osx"
        } else if (System.getProperty("os.arch").contains("64")) {
            AppsTableModel.platformIndex = AppsTableModel.X64;
        } else {
            AppsTableModel.platformIndex = AppsTableModel.X86;
        }
        for (int i = 0; i < models.length; i++) {
            models[i] = new AppsTableModel(i);
            models[i].location = location;
        }
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        checkForUpdate();
    }

    public static void main(String[] args) {
        final File location = new File(args.length > 0 ? args[0] : System.getProperty("user.dir")).getAbsoluteFile();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new FrameUpdate(location).setVisible(true);
            }
        });
    }

    private void jbInit() throws Exception {
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        panel1.setLayout(borderLayout1);
        jTable1.setModel(models[versionIndex]);
        jComboBoxVersion.setSelectedIndex(versionIndex);
        jComboBoxVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxVersionActionPerformed(evt);
            }
        });
        jCheckBoxTest.setText("Test release");
        jCheckBoxTest.setSelected(models[versionIndex].isTestVersion());
        jCheckBoxTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxTestActionPerformed(evt);
            }
        });
        jCheckBoxCharts.setText("Legacy charts");
        jCheckBoxConversion.setText("Conversion");
        jButtonCheck.setText("Check");
        jButtonCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCheckActionPerformed(evt);
            }
        });
        jButtonDownload.setText("Download");
        jButtonDownload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDownloadActionPerformed(evt);
            }
        });
        jButtonClear.setText("Clear");
        jButtonClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });
        jButtonChangeLog.setText("Change log");
        jButtonChangeLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChangeLogActionPerformed(evt);
            }
        });
        jButtonFiles.setText("Files");
        jButtonFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFilesActionPerformed(evt);
            }
        });
        jButtonProxy.setText("Proxy");
        jButtonProxy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProxyActionPerformed(evt);
            }
        });
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jComboBoxVersion, null);
        jPanel1.add(jCheckBoxTest, null);
        jPanel1.add(jCheckBoxCharts, null);
        jPanel1.add(jCheckBoxConversion, null);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTable1, null);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jButtonCheck, null);
        jPanel2.add(jButtonDownload, null);
        jPanel2.add(jButtonClear, null);
        jPanel2.add(jButtonChangeLog, null);
        jPanel2.add(jButtonFiles, null);
        jPanel2.add(jButtonProxy, null);
        setSize(1000, 600);
    }

    /**
     * Starts a thread that checks the shown model for updates.
     */
    void checkForUpdate() {
        new check(models[versionIndex]).start();
    }

    /**
     * Worker thread that checks one model, off the event thread, then repaints the table
     */
    class check extends Thread {

        AppsTableModel model;

        public check(AppsTableModel model) {
            this.model = model;
        }

        public void run() {
            model.checkForUpdate(jTable1, jCheckBoxCharts.isSelected(), jCheckBoxConversion.isSelected());
            jTable1.repaint();
        }
    }

    private void jButtonCheckActionPerformed(ActionEvent evt) {
        checkForUpdate();
    }

    private void jButtonDownloadActionPerformed(ActionEvent evt) {
        models[versionIndex].getUpdates(jTable1);
    }

    private void jButtonClearActionPerformed(ActionEvent evt) {
        models[versionIndex].clearCheckboxes();
        jTable1.repaint();
    }

    private void jButtonChangeLogActionPerformed(ActionEvent evt) {
        new DialogChangeLog(this, "Change log " + AppsTableModel.VERSION[versionIndex], true, AppsTableModel.VERSION[versionIndex]);
    }

    private void jButtonFilesActionPerformed(ActionEvent evt) {
        new DialogFiles(this, true, models[versionIndex].location, models[versionIndex].appName[versionIndex]).setVisible(true);
    }

    private void jComboBoxVersionActionPerformed(ActionEvent evt) {
        versionIndex = jComboBoxVersion.getSelectedIndex();
        jTable1.setModel(models[versionIndex]);
        if (models[versionIndex].initialUpdateCheck) {
            checkForUpdate();
        }
    }

    private void jCheckBoxTestActionPerformed(ActionEvent evt) {
        for (AppsTableModel model : models) {
            model.setTestVersion(jCheckBoxTest.isSelected());
            // release is static, so setTestVersion sees the change in the first model only:
            model.initialUpdateCheck = true;
        }
        models[versionIndex].clear();
        checkForUpdate();
    }

    /**
     * Opens the proxy dialog on the current settings; OK sets the proxy properties and every
     * model's login, and an empty user name leaves the login and password null.
     */
    private void jButtonProxyActionPerformed(ActionEvent evt) {
        DialogProxy dialog = new DialogProxy(this, "Proxy", true, System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"),
                models[versionIndex].proxyLogin, models[versionIndex].proxyPass);
        if (dialog.isOK) {
            System.setProperty("http.proxyHost", dialog.jTextFieldHost.getText());
            System.setProperty("http.proxyPort", dialog.jTextFieldPort.getText());
            boolean login = dialog.jTextFieldUser.getText().length() > 0;
            for (AppsTableModel model : models) {
                model.proxyLogin = login ? dialog.jTextFieldUser.getText() : null;
                model.proxyPass = login ? new String(dialog.jPasswordField.getPassword()) : null;
            }
        }
    }
}
