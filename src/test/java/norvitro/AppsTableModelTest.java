/*
 * The check for updates and the download of AppsTableModel against a local update site, called
 * as the main window calls them.
 */
package norvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

public class AppsTableModelTest extends UpdateSite {
    static final String NOT_AVAILABLE = "Not available/selected";
    AppsTableModel model;
    JTable table;
    /**
     * Rounded down to whole seconds, as write rounds file times and Last-Modified carries only
     * seconds, so served times compare equal: 12345 ms becomes 12000.
     */
    long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void makeModel() {
        // platformIndex is static, so it is reset for each test; a value left by another test
        // would change the platform rows' addresses.
        AppsTableModel.platformIndex = AppsTableModel.X64;
        model = new AppsTableModel(AppsTableModel.V21);
        model.location = install;
        // The table is handed to checkForUpdate and getUpdates as the main window hands them
        // jTable1.
        table = new JTable(model);
    }

    /**
     * Local path of a v2.1 row, relative to the installation folder.
     */
    String name(int row) {
        return model.appName[AppsTableModel.V21][row][AppsTableModel.LOCAL];
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void checkTicksMissingAndNewerFiles() throws Exception {
        // The first four library rows cover four cases: served but not installed, served newer,
        // served older, and not served at all.
        List<Integer> libs = rows(AppsTableModel.LOCAL, "lib/");
        int missing = libs.get(0), newer = libs.get(1), older = libs.get(2), absent = libs.get(3);
        int db = rows(AppsTableModel.LOCAL, ".db").get(0), platform = rows(AppsTableModel.PLATFORM, "x64").get(0);
        put(model, missing, bytes("new"), now);
        put(model, newer, bytes("new"), now);
        local(model, newer, "old", now - 2 * HOUR);
        // Here the served copy is two hours older than the local one, so it must stay unticked.
        put(model, older, bytes("new"), now - 2 * HOUR);
        local(model, older, "old", now);
        local(model, absent, "old", now);
        // The .db row is served newer than its local copy, yet the test expects it unticked.
        put(model, db, bytes("new"), now);
        local(model, db, "old", now - 2 * HOUR);
        put(model, platform, bytes("new"), now);

        model.checkForUpdate(table, false, false);

        assertEquals(true, model.getValueAt(missing, 6));
        // Column 4 shows the served size: "new" is 3 bytes.
        assertEquals("3", model.getValueAt(missing, 4));
        assertEquals(true, model.getValueAt(newer, 6));
        assertEquals(false, model.getValueAt(older, 6));
        assertEquals(NOT_AVAILABLE, model.getValueAt(absent, 3));
        assertEquals(false, model.getValueAt(absent, 6));
        assertEquals(false, model.getValueAt(db, 6));
        // The platform row's address holds the x64 folder because makeModel set platformIndex to
        // X64.
        assertTrue(model.makeURL(platform).getPath().contains("/x64/"));
        assertEquals(true, model.getValueAt(platform, 6));
    }

    @Test
    public void chartAndConversionRowsAreCheckedOnDemand() throws Exception {
        int chart = rows(AppsTableModel.LOCAL, "sbchart/").get(0);
        int conversion = rows(AppsTableModel.DESCRIPTION, "Conversion").get(0);
        put(model, chart, bytes("new"), now);
        put(model, conversion, bytes("new"), now);

        // Charts on, conversion off: the chart row is ticked and the conversion row reads as not
        // available although it is served.
        model.checkForUpdate(table, true, false);
        assertEquals(true, model.getValueAt(chart, 6));
        assertEquals(NOT_AVAILABLE, model.getValueAt(conversion, 3));

        // Flags swapped on the same model: each check follows its own flags, so the chart row is
        // now not available.
        model.checkForUpdate(table, false, true);
        assertEquals(NOT_AVAILABLE, model.getValueAt(chart, 3));
        assertEquals(true, model.getValueAt(conversion, 6));
    }

    @Test
    public void downloadPutsFilesInPlace() throws Exception {
        // Four kinds of download: a plain file, a file replacing a local one, a .db served zipped,
        // and an .app bundle served zipped.
        int plain = rows(AppsTableModel.LOCAL, "lib/").get(0);
        int replaced = rows(AppsTableModel.LOCAL, ".xsd").get(0);
        int zipped = rows(AppsTableModel.LOCAL, ".db").get(0);
        int bundle = rows(AppsTableModel.LOCAL, ".app").get(0);
        // The launcher sits under Contents/MacOS, named by the bundle name up to its first dot;
        // for "Name.app" it is "Name.app/Contents/MacOS/Name".
        String app = name(bundle), launcher = app + "/Contents/MacOS/" + app.substring(0, app.indexOf('.'));
        put(model, plain, bytes("plain"), now);
        local(model, replaced, "old", now - 2 * HOUR);
        put(model, replaced, bytes("new"), now);
        put(model, zipped, zip(new File(name(zipped)).getName(), "database"), now);
        put(model, bundle, zip(app + "/", null, app + "/Contents/", null, app + "/Contents/MacOS/", null,
                launcher, "launcher", app + "/Contents/Info.plist", "info"), now);

        model.checkForUpdate(table, false, false);
        model.getUpdates(table);
        // getUpdates works in AppsTableModel.update threads, so the files are checked only after
        // those end.
        joinAll(AppsTableModel.update.class);

        File lib = new File(install, name(plain));
        assertEquals("plain", read(lib));
        // The downloaded file takes the served time.
        assertEquals(now, lib.lastModified());
        assertEquals("new", read(new File(install, name(replaced))));
        // The replaced file's earlier content is kept beside it under the ".old" suffix.
        assertEquals("old", read(new File(install, name(replaced) + ".old")));
        File db = new File(install, name(zipped));
        assertEquals("database", read(db));
        assertEquals(now, db.lastModified());
        assertEquals("launcher", read(new File(install, launcher)));
        // Only the launcher is made executable, not the other bundle files.
        assertTrue(new File(install, launcher).canExecute());
        assertFalse(new File(install, app + "/Contents/Info.plist").canExecute());
        // After the download no row stays ticked.
        for (int row = 0; row < model.getRowCount(); row++) {
            assertEquals(false, model.getValueAt(row, 6));
        }
    }

    @Test
    public void downloadRefusesArchiveEntryOutsideTheFolder() throws Exception {
        int bundle = rows(AppsTableModel.LOCAL, ".app").get(0);
        // The bundle's only entry climbs out of the folder through "../".
        put(model, bundle, zip("../outside.txt", "outside"), now);
        model.checkForUpdate(table, false, false);
        List<Object> messages = new CopyOnWriteArrayList<>();
        Thread answer = answer(messages, "OK");

        model.getUpdates(table);
        // Each join waits at most 30 seconds.
        answer.join(30000);
        joinAll(AppsTableModel.update.class);

        // Exactly one message, naming the folder, and nothing is written beside the installation
        // folder.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).toString().contains("outside the install folder"));
        assertFalse(new File(install.getParentFile(), "outside.txt").exists());
    }
}
