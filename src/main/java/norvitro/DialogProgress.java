/*
 * Shows an undecorated, always-on-top panel that reports download progress. One bar counts files
 * against a total; a second bar tracks the current file within a caller-given range. A caller is
 * expected to call setFile at the start of each file, setProgress and setNote while it runs, and
 * close at the end. The Cancel button sets a flag that the caller reads through isCanceled.
 */
package norvitro;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DialogProgress extends javax.swing.JDialog {
    /**
     * Set only by the Cancel button and never reset, so once cancelled, isCanceled stays true.
     */
    boolean cancel=false;
    /**
     * Number of setFile calls so far; it drives both the overall bar and the remaining-count
     * label.
     */
    int fileCount=0;
    final String LABEL_TEXT="files to download";
    /**
     * Total number of files, fixed in the constructor and used as the overall bar's maximum.
     */
    int total=0;
    /** Creates new form DialogProgress */
    public DialogProgress(JDialog parent, boolean modal, int total) {
        super(parent, modal);
        initComponents();
        jProgressBarOverall.setMinimum(0);
        this.total=total;
        jProgressBarOverall.setMaximum(total);
        // The label begins by showing the full total as the number still to download.
        jLabel1.setText(""+total+" "+LABEL_TEXT);
        jProgressBarOverall.setValue(0);
        setTitle("StrataBugs Update");
    }

    /**
     * Call once per file, before its progress updates. The label shows total minus the files
     * already started, and the bar shows the count before this file. With total 5, the first call
     * shows "5 files to download" with the bar at 0; the second shows 4 with the bar at 1.
     */
    public void setFile(String file, int min, int max) {
        jLabel1.setText(""+(total-fileCount)+" "+LABEL_TEXT);
        // Post-increment: the bar gets the old count, then fileCount moves on to include this
        // file.
        jProgressBarOverall.setValue(fileCount++);
        jLabelFile.setText(file);
        // The per-file bar takes the caller's range and restarts at 0, which lies below a positive
        // min until setProgress moves it.
        jProgressBarComponent.setMinimum(min);
        jProgressBarComponent.setMaximum(max);
        jProgressBarComponent.setValue(0);
        // Clears any note left over from the previous file.
        jLabelNote.setText(null);
    }

    /**
     * The value is read against the range set by the latest setFile.
     */
    public void setProgress(int value) {
        jProgressBarComponent.setValue(value);
    }

    public void setNote(String note) {
        jLabelNote.setText(note);
    }

    /**
     * Disposes the dialog without setting the cancel flag, so isCanceled still tells a cancel
     * apart from a normal finish.
     */
    public void close() {
        dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabelNote = new JLabel();
        jLabelFile = new JLabel();
        jProgressBarOverall = new JProgressBar();
        jButtonCancel = new JButton();
        jLabel1 = new JLabel();
        jProgressBarComponent = new JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Kept above other windows and shown without a title bar, so the purple line border is its
        // only frame.
        setAlwaysOnTop(true);
        setUndecorated(true);

        jPanel1.setBorder(new LineBorder(new Color(102, 0, 102), 3, true));

        // Placeholder text that setFile replaces with null.
        jLabelNote.setText("x");

        jLabelFile.setFont(jLabelFile.getFont().deriveFont(jLabelFile.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelFile.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelFile.setText("Downloading");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("files to download");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jProgressBarComponent, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                    .addComponent(jProgressBarOverall, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelNote, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(10, 10, 10)
                        .addComponent(jButtonCancel))
                    .addComponent(jLabelFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBarOverall, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBarComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jLabelNote))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

/**
 * Records the cancel before disposing, so a caller polling isCanceled sees it even after the
 * dialog has gone.
 */
private void jButtonCancelActionPerformed(ActionEvent evt) {
    cancel=true;
    dispose();
}

    public boolean isCanceled() {
        return cancel;
    }

    private JButton jButtonCancel;
    private JLabel jLabel1;
    private JLabel jLabelFile;
    private JLabel jLabelNote;
    private JPanel jPanel1;
    private JProgressBar jProgressBarComponent;
    private JProgressBar jProgressBarOverall;

}
