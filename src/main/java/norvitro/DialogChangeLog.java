/*
 * Shows a read-only page of change notes for one version inside a scrollable editor pane, with a
 * Close button beneath it. The constructor calls jbInit to build and wire the components, then
 * sets the size, centres the dialog on the screen and shows it. The Close button reaches
 * jButtonClose_actionPerformed through a separate adapter class, and that handler disposes the
 * dialog.
 */
package norvitro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DialogChangeLog extends JDialog {
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton jButtonClose = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Left null until jbInit runs, because the JEditorPane constructor that takes an address loads
     * the page at once and may throw.
     */
    JEditorPane jEditorPane = null;

    public DialogChangeLog(Frame frame, String title, boolean modal, String version) {
        super(frame, title, modal);
        try {
            // If the page cannot be fetched, the JEditorPane constructor throws IOException. The
            // catch below then prints it and tells the user, and none of the sizing or showing
            // steps run.
            jbInit(version);
            pack();
            Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
            setSize(800,600);
            Dimension frameSize=this.getSize();
            // Clamps the size to the screen so the centring offsets never go negative. On a
            // 1280x1024 screen, 800x600 gives a location of (240, 212). A screen only 500 high
            // would clamp the height to 500 and give y = 0.
            if(frameSize.height>screenSize.height) {
                frameSize.height=screenSize.height;

            }
            if(frameSize.width>screenSize.width) {
                frameSize.width=screenSize.width;
            }
            setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);
            // For a modal dialog this call returns only after the dialog has been closed.
            setVisible(true);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(frame, "Cannot show the change log: "+ex.getMessage(), title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Passes no owner frame, an empty title and non-modal to the main constructor.
     */
    public DialogChangeLog() {
        this(null, "", false, null);
    }
    private void jbInit(String version) throws Exception {
        // The version string is inserted as one path segment of the page address.
        jEditorPane=new JEditorPane(AppsTableModel.getUpdateSite()+version+"/changeLog.htm");
        panel1.setLayout(borderLayout1);
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new DialogChangeLog_jButtonClose_actionAdapter(this));
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonClose, null);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        // Adding to the viewport makes the editor pane the scrolled view of jScrollPane1.
        jScrollPane1.getViewport().add(jEditorPane, null);
        jEditorPane.setEditable(false);
    }

    void jButtonClose_actionPerformed(ActionEvent e) {
        dispose();
    }
}
