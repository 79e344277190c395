/*
 * The folder's file list of DialogFiles, opened on the appName rows of v2.1 as the main window
 * opens it, and the deletion of selected other files.
 */
package norvitro;

import static norvitro.UpdateSite.answer;
import static norvitro.UpdateSite.bytes;
import static norvitro.UpdateSite.find;
import static norvitro.UpdateSite.rows;
import static norvitro.UpdateSite.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uses UpdateSite's static helpers with its own temporary folder; the dialog only reads files, so
 * no site is served.
 */
public class DialogFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File file(String name) throws Exception {
        // Each file holds its own name as content; write makes the parent folders.
        return write(new File(folder.getRoot(), name), bytes(name), System.currentTimeMillis());
    }

    /**
     * Sets let the lists be compared regardless of order.
     */
    static Set<Object> set(Object... files) {
        return new HashSet<>(Arrays.asList(files));
    }

    static Set<Object> set(DefaultListModel list) {
        return set(list.toArray());
    }

    @Test
    public void listsApplicationFilesAndDeletesSelectedOthers() throws Exception {
        // Taken from a fresh model's v2.1 list, as the main window passes
        // models[versionIndex].appName[versionIndex].
        String[][] appName = new AppsTableModel(AppsTableModel.V21).appName[AppsTableModel.V21];
        // One application file each at the top level, under lib/ and under sbchart/.
        File top = file(appName[rows(AppsTableModel.LOCAL, ".xsd").get(0)][AppsTableModel.LOCAL]);
        File lib = file(appName[rows(AppsTableModel.LOCAL, "lib/").get(0)][AppsTableModel.LOCAL]);
        File chart = file(appName[rows(AppsTableModel.LOCAL, "sbchart/").get(0)][AppsTableModel.LOCAL]);
        // Other files in the same three places, to show that subfolders are listed too.
        File other = file("notes.txt"), otherLib = file("lib/old.jar"), otherChart = file("sbchart/old.exe");
        // The dialog is not made visible here, so the test goes on past the constructor.
        DialogFiles dialog = new DialogFiles(null, true, folder.getRoot(), appName);
        assertEquals(set(top, lib, chart), set(dialog.sbugsFiles));
        assertEquals(set(other, otherLib, otherChart), set(dialog.otherFiles));

        JButton delete = find(dialog, JButton.class, button -> button.getText().equals("Delete selected"));
        List<Object> messages = new CopyOnWriteArrayList<>();
        Thread answer = answer(messages, "OK");
        delete.doClick();
        answer.join(30000);
        // With nothing selected, one message and nothing deleted.
        assertEquals(Arrays.asList("No files selected"), messages);

        messages.clear();
        // Selects only notes.txt, in the list whose model is otherFiles.
        find(dialog, JList.class, list -> list.getModel() == dialog.otherFiles).setSelectedValue(other, false);
        // Yes answers the confirmation, OK the message that follows it.
        answer = answer(messages, "Yes", "OK");
        delete.doClick();
        answer.join(30000);
        assertTrue(messages.get(0).toString().contains("1 files"));
        assertFalse(other.exists());
        // The deleted file leaves otherFiles; sbugsFiles is untouched.
        assertEquals(set(otherLib, otherChart), set(dialog.otherFiles));
        assertEquals(set(top, lib, chart), set(dialog.sbugsFiles));
    }
}
