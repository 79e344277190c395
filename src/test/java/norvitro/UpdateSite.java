/*
 * Test support: an update site served on loopback over a temporary folder, with the Last-Modified
 * and Content-Length that the model reads, an installation folder beside it, and helpers that
 * wait for the program's worker threads and answer the dialogs that they open.
 */
package norvitro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class UpdateSite {
    static final long HOUR = 3600 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File site, install;
    HttpServer server;
    /** Each request's address and Proxy-Authorization header, in the order they came. */
    List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startSite() throws IOException {
        site = folder.newFolder("site");
        install = folder.newFolder("install");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("update.site", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AppsTableModel.release = AppsTableModel.TEST_RELEASE;
    }

    @After
    public void stopSite() {
        server.stop(0);
        System.clearProperty("update.site");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
        File file = new File(site, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            exchange.getResponseHeaders().add("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** Serves the content at the address that the model asks for the row, with the given time. */
    File put(AppsTableModel model, int row, byte[] content, long time) throws Exception {
        return write(new File(site, model.makeURL(row).getPath()), content, time);
    }

    /** Writes the row's file in the installation folder. */
    File local(AppsTableModel model, int row, String content, long time) throws IOException {
        return write(new File(install, model.appName[model.versionIndex][row][AppsTableModel.LOCAL]), bytes(content), time);
    }

    static File write(File file, byte[] content, long time) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        file.setLastModified(time / 1000 * 1000);
        return file;
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Rows of the v2.1 list whose field holds the text. */
    static List<Integer> rows(int field, String text) {
        List<Integer> rows = new ArrayList<>();
        String[][] names = new AppsTableModel(AppsTableModel.V21).appName[AppsTableModel.V21];
        for (int i = 0; i < names.length; i++) {
            if (names[i][field].contains(text)) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** A zip of name and content pairs; a null content makes a folder entry. */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    zip.write(bytes(entries[i + 1]));
                }
            }
        }
        return bytes.toByteArray();
    }

    /** Waits for the live threads of the type, such as the model's download thread. */
    static void joinAll(Class<? extends Thread> type) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread)) {
                thread.join(30000);
            }
        }
    }

    /**
     * Starts a thread that hands each shown component of the type, one after the other, to the
     * next action, such as a dialog to answer.
     */
    @SafeVarargs
    static <T extends Component> Thread when(Class<T> type, Consumer<T>... actions) {
        Thread thread = new Thread(() -> {
            for (Consumer<T> action : actions) {
                T shown = null;
                for (int i = 0; shown == null && i < 300; i++) {
                    for (Window window : Window.getWindows()) {
                        if (shown == null && window.isShowing()) {
                            shown = find(window, type, component -> true);
                        }
                    }
                    pause();
                }
                if (shown == null) {
                    return;
                }
                action.accept(shown);
                while (shown.isShowing()) {
                    pause();
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Answers the option panes that open, one after the other, with the named buttons, and keeps
     * their messages.
     */
    @SuppressWarnings("unchecked")
    static Thread answer(List<Object> messages, String... buttons) {
        Consumer<JOptionPane>[] actions = new Consumer[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            String button = buttons[i];
            actions[i] = pane -> {
                messages.add(pane.getMessage());
                click(find(pane, JButton.class, each -> each.getText().equals(button)));
            };
        }
        return when(JOptionPane.class, actions);
    }

    /** The first component of the type, in the component or below it, that the test accepts. */
    static <T extends Component> T find(Component component, Class<T> type, Predicate<T> test) {
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(AbstractButton button) {
        try {
            SwingUtilities.invokeAndWait(button::doClick);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
