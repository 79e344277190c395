/*
 * Sorts the entries of an installation directory into two lists: files known to belong to the
 * application, and everything else. The user can select items from the second list and delete
 * them. init walks the directory, classifies each entry against the third column of the appName
 * rows, a fixed list of extra names and some extension checks, and fills the two list models.
 * After a confirmed delete, init runs again so both lists show the directory's new state.
 */
package norvitro;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class DialogFiles extends JDialog {
    /**
     * Model behind the green list; clearing or adding elements here updates jListSbugsFiles
     * directly.
     */
    DefaultListModel sbugsFiles=new DefaultListModel();
    /**
     * Model behind the red list, which is the only list the delete button acts on.
     */
    DefaultListModel otherFiles=new DefaultListModel();
    /**
     * Extra top-level names counted as application files even when no appName row lists them.
     */
    String[] additionalfiles = new String[]{"logo.dat", "logo.jpg", "chartGen.bat"};
    File sbugsDir;
    /**
     * Each row's element at index 2 is a path relative to sbugsDir, such as a bare name or one
     * prefixed with "lib/" or "sbchart/".
     */
    String[][] appName;

    /** Creates new form DialogFiles */
    public DialogFiles(Frame parent, boolean modal, File sbugsDir, String[][] appName) {
        super(parent, modal);
        this.sbugsDir=sbugsDir;
        this.appName=appName;
        // Must run before init, because init calls repaint on the JList fields that are created
        // here.
        initComponents();
        setTitle("StrataBugs Files");
        init();
    }

    /**
     * Rebuilds both models from scratch, so it can be called again after files are deleted. Only
     * the top level and the lib and sbchart subdirectories are inspected; the data directory is
     * added whole as a single entry.
     */
    private void init() {
        sbugsFiles.clear();
        otherFiles.clear();

        File[] files=sbugsDir.listFiles();
        for (File file:files) {
            boolean found=false;
            // Entries inside lib are matched by name alone. For example, a row path of "lib/x.jar"
            // is cut after its first slash to "x.jar" and compared with each file name in lib.
            if(file.isDirectory() && file.getName().equals("lib")) {
                File[] libFiles=file.listFiles();
                for(File libFile : libFiles) {
                    boolean foundLib=false;
                    for (int j=0; j<appName.length; j++) {
                        String fileName=appName[j][AppsTableModel.LOCAL];
                        if (fileName.contains("lib/") && libFile.getName().equals(fileName.substring(fileName.indexOf('/')+1))) {
                            foundLib=true;
                            break;
                        }
                    }
                    if(foundLib) {
                        sbugsFiles.addElement(libFile);
                    } else {
                        otherFiles.addElement(libFile);
                    }
                }
            } else if(file.isDirectory() && file.getName().equals("data")) {
                // The data directory is listed as one item and its contents are never examined, so
                // nothing inside it can be offered for deletion.
                sbugsFiles.addElement(file);
            } else if(file.isDirectory() && file.getName().equals("sbchart")) {
                // Handled like lib, using rows whose path contains "sbchart/".
                File[] sbchartFiles=file.listFiles();
                for(File sbchartFile : sbchartFiles) {
                    boolean foundChart=false;
                    for (int j=0; j<appName.length; j++) {
                        String fileName=appName[j][AppsTableModel.LOCAL];
                        if (fileName.contains("sbchart/") && sbchartFile.getName().equals(fileName.substring(fileName.indexOf('/')+1))) {
                            foundChart=true;
                            break;
                        }
                    }
                    if(foundChart) {
                        sbugsFiles.addElement(sbchartFile);
                    } else {
                        otherFiles.addElement(sbchartFile);
                    }
                }
            } else {
                // Compares full paths, so a row path containing a slash can never match a
                // top-level entry here. Other subdirectories fall through these checks and land in
                // the non-application list unless a row names them exactly.
                for(int i = 0; i<appName.length; i++) {
                    if (file.getPath().equals(sbugsDir.getPath()+File.separator+appName[i][AppsTableModel.LOCAL])) {
                        sbugsFiles.addElement(file);
                        found=true;
                        break;
                    }
                }
                if (!found) {
                    // Tried only when no appName row matched.
                    for(int i = 0; i<additionalfiles.length; i++) {
                        if (file.getPath().equals(sbugsDir.getPath()+File.separator+additionalfiles[i])) {
                            sbugsFiles.addElement(file);
                            found=true;
                            break;
                        }
                    }
                }
                if(!found) {
                    // Uses contains, not endsWith, so a name such as "a.mdb.bak" also counts as an
                    // application file.
                    if (file.getName().contains(".mdb") || file.getName().contains(".accdb") || file.getName().contains(".ldb") || file.getName().contains(".h2")) {
                        sbugsFiles.addElement(file);
                        found=true;
                    }
                    // This test uses endsWith, unlike the database-extension tests above.
                    if (file.getName().endsWith(".lic")) {
                        sbugsFiles.addElement(file);
                        found=true;
                    }
                }
                if (!found) {
                    otherFiles.addElement(file);
                }
            }
        }
        // Repaints both lists after the models have been refilled.
        jListOtherFiles.repaint();
        jListSbugsFiles.repaint();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListSbugsFiles = new JList();
        jLabel2 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jListOtherFiles = new JList();
        jButtonDelete = new JButton();
        jButtonClose = new JButton();

        // Closing the window frees the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText("StrataBugs files:");

        // The green background marks files to keep; the red list below holds candidates for
        // deletion.
        jListSbugsFiles.setBackground(new Color(226, 255, 226));
        jListSbugsFiles.setModel(sbugsFiles);
        jScrollPane1.setViewportView(jListSbugsFiles);

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel2.setText("Potential Non-StrataBugs files:");

        jListOtherFiles.setBackground(new Color(255, 226, 226));
        jListOtherFiles.setModel(otherFiles);
        jScrollPane2.setViewportView(jListOtherFiles);

        jButtonDelete.setText("Delete selected");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // GroupLayout puts the application-file list on the left at a preferred width of 253, and
        // the other list on the right. The Delete and Close buttons share one width and sit to the
        // right of that list.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addGap(0, 255, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );

        pack();
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // Only selections in the non-application list count. Anything selected in the
        // application-file list is ignored.
        if(jListOtherFiles.getSelectedValues().length==0) {
            JOptionPane.showMessageDialog(this, "No files selected", "NorviTro", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object[] files=jListOtherFiles.getSelectedValues();
        // The confirmation message reports how many entries are selected.
        int res=JOptionPane.showConfirmDialog(this, "Really delete these "+files.length+" files?", "Confirm File Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(res==JOptionPane.YES_OPTION) {
            String notDeleted="";
            for (Object file : files) {
                File f=(File) file;
                // An entry that was not removed, such as a folder that still holds files, is named
                // in the message and listed again when init rebuilds the lists.
                if(!f.delete()) {
                    notDeleted+="\n"+f.getName();
                }
            }
            JOptionPane.showMessageDialog(this, notDeleted.isEmpty() ? "Files deleted" : "Not deleted:"+notDeleted, "StrataBugs", JOptionPane.INFORMATION_MESSAGE);
            // Rescans the directory so the lists match what remains on disk.
            init();
        }
    }

    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JList jListOtherFiles;
    private JList jListSbugsFiles;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;

}
