/*
 * The main window as main builds it on an installation folder, against a local update site: the
 * first check, the change of release and version, the change log and the proxy settings.
 */
package norvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;

public class FrameUpdateTest extends UpdateSite {
    /**
     * LIB is the first library row of the v2.1 list.
     */
    static final int LIB = rows(AppsTableModel.LOCAL, "lib/").get(0);
    FrameUpdate frame;
    long now = System.currentTimeMillis();

    @Before
    public void serveLibrary() throws Exception {
        AppsTableModel.platformIndex = AppsTableModel.X64;
        // Runs after startSite has set the test release, so LIB's test address serves 12 bytes.
        put(new AppsTableModel(AppsTableModel.V21), LIB, bytes("test release"), now);
    }

    void start() throws InterruptedException {
        // Built as main builds it but not shown; the constructor starts a check thread, which
        // joinAll waits for.
        frame = new FrameUpdate(install);
        joinAll(FrameUpdate.check.class);
    }

    @Test
    public void startShowsVersion21CheckedOnTheFolder() throws Exception {
        // Set below zero so that the frame's choice of platform shows at 500.
        AppsTableModel.platformIndex = -1;
        start();
        AppsTableModel model = frame.models[AppsTableModel.V21];
        assertSame(model, frame.jTable1.getModel());
        assertEquals(model.appName[AppsTableModel.V21].length, frame.jTable1.getRowCount());
        assertEquals(model.appName[AppsTableModel.V21][LIB][AppsTableModel.LOCAL], frame.jTable1.getValueAt(LIB, 1));
        assertEquals("Released", frame.jTable1.getColumnName(3));
        assertTrue(AppsTableModel.platformIndex >= 0);
        assertTrue(frame.getTitle().contains(install.getPath()));
        for (AppsTableModel each : frame.models) {
            assertEquals(install, each.location);
        }
        assertEquals(true, frame.jTable1.getValueAt(LIB, 6));
    }

    @Test
    public void changeOfReleaseAndVersionChecksAgain() throws Exception {
        // release is static: with it set to production, makeURL gives the production address for
        // the second library row, which serves 10 bytes.
        AppsTableModel prod = new AppsTableModel(AppsTableModel.V21);
        AppsTableModel.release = AppsTableModel.PRODUCTION_RELEASE;
        int only = rows(AppsTableModel.LOCAL, "lib/").get(1);
        put(prod, only, bytes("production"), now);
        AppsTableModel.release = AppsTableModel.TEST_RELEASE;
        start();
        // "12" is the length of "test release".
        assertEquals("12", frame.jTable1.getValueAt(LIB, 4));

        // setSelectedIndex fires the combo's listener, which shows the v2.0 model and checks it;
        // the check leaves initialUpdateCheck false.
        frame.jComboBoxVersion.setSelectedIndex(AppsTableModel.V20);
        joinAll(FrameUpdate.check.class);
        assertSame(frame.models[AppsTableModel.V20], frame.jTable1.getModel());
        assertFalse(frame.models[AppsTableModel.V20].initialUpdateCheck);

        // the release changes while v2.0 is shown; v2.1 is checked again when shown
        frame.jCheckBoxTest.doClick();
        // The click clears the test box; every model gets the production release and is marked for
        // a new check, but only v2.0 is checked now.
        joinAll(FrameUpdate.check.class);
        assertFalse(frame.models[AppsTableModel.V20].isTestVersion());
        // Shown again, v2.1 is checked against production: LIB is served only as a test release,
        // and the other row shows 10 bytes.
        frame.jComboBoxVersion.setSelectedIndex(AppsTableModel.V21);
        joinAll(FrameUpdate.check.class);
        assertEquals("Not available/selected", frame.jTable1.getValueAt(LIB, 3));
        assertEquals("10", frame.jTable1.getValueAt(only, 4));
    }

    @Test
    public void changeLogShowsTheServedPage() throws Exception {
        write(new File(site, "v2.1/changeLog.htm"), bytes("<html><body>Changes in v2.1</body></html>"), now);
        start();
        // Arrays let the lambda hand its results back.
        String[] shown = new String[1];
        DialogChangeLog[] opened = new DialogChangeLog[1];
        Thread close = when(DialogChangeLog.class, dialog -> {
            opened[0] = dialog;
            // Waits up to 100 pauses of 100 ms for the page to load.
            for (int i = 0; i < 100 && !dialog.jEditorPane.getText().contains("Changes in v2.1"); i++) {
                pause();
            }
            shown[0] = dialog.jEditorPane.getText();
            click(dialog.jButtonClose);
        });
        frame.jButtonChangeLog.doClick();
        close.join(30000);
        assertTrue(shown[0].contains("Changes in v2.1"));
        // closed for good: no native window is left behind
        assertFalse(opened[0].isDisplayable());
    }

    @Test
    public void proxySettingsCarryTheLoginToTheProxy() throws Exception {
        start();
        // The loopback site's port doubles as the proxy port.
        String port = String.valueOf(server.getAddress().getPort());
        // One action for each of the three openings: set a proxy with a login, cancel a changed
        // host, then clear the user.
        Thread answer = when(DialogProxy.class, dialog -> {
            dialog.jTextFieldHost.setText("127.0.0.1");
            dialog.jTextFieldPort.setText(port);
            dialog.jTextFieldUser.setText("user");
            dialog.jPasswordField.setText("secret");
            click(dialog.jButtonOK);
        }, dialog -> {
            dialog.jTextFieldHost.setText("elsewhere");
            click(dialog.jButtonCancel);
        }, dialog -> {
            dialog.jTextFieldUser.setText("");
            click(dialog.jButtonOK);
        });
        frame.jButtonProxy.doClick();
        // a host that only the proxy reaches:
        System.setProperty("update.site", "http://updates.test/");
        // Cleared so only the check's own requests are searched.
        requests.clear();
        frame.jButtonCheck.doClick();
        joinAll(FrameUpdate.check.class);
        String file = frame.models[AppsTableModel.V21].makeURL(LIB).toString();
        // Through the proxy the request carries the full address, and the header is Basic with the
        // base64 of "user:secret".
        assertTrue(requests.toString(), requests.contains(file + " Basic " + Base64.getEncoder().encodeToString(bytes("user:secret"))));
        assertEquals(true, frame.jTable1.getValueAt(LIB, 6));

        // Cancel leaves the properties and every model's login as set before, including v2.0's.
        frame.jButtonProxy.doClick();
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(port, System.getProperty("http.proxyPort"));
        assertEquals("secret", frame.models[AppsTableModel.V20].proxyPass);

        // An empty user name sets login and password to null in every model.
        frame.jButtonProxy.doClick();
        answer.join(30000);
        assertNull(frame.models[AppsTableModel.V21].proxyLogin);
        assertNull(frame.models[AppsTableModel.V20].proxyPass);
    }
}
