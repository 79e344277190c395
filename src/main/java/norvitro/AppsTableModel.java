/*
 * Keeps a table of installable files for one program version, compares each installed file's time
 * with the time the update server reports for it, and downloads the ticked rows. The constructor
 * picks one list from appName by version. checkForUpdate opens a connection per row through
 * makeURL and getConnection, fills currentDate, releasedDate and releasedSize, and ticks download
 * where the server copy is newer. getUpdates then starts an update thread that fetches each ticked
 * file into a temp file, keeps the installed copy as .old, and moves or unzips the new one under
 * location. release and platformIndex are static and so shared by every instance, and location and
 * platformIndex must be set before a check or a download.
 */
package norvitro;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * AppsTableModel: Table model for update files. <p>A value of true in 'download' array means that file is to be downloaded</p>
 *
 */
class AppsTableModel extends AbstractTableModel {

    // release folders and platform names; a file whose platform field contains the current
    // platform name is fetched from that platform's subfolder:
    static final String TEST_RELEASE = "test";
    static final String PRODUCTION_RELEASE = "prod";
    /**
     * Indexed by platformIndex. makeURL tests a row's platform field with contains, so "x86 x64"
     * matches both x86 and x64, while "common" or "" matches none and the file is fetched from the
     * release folder itself.
     */
    static final String[] PLATFORMS = {"x86","x64","osx"}; 
    /**
     * X86 and X64 name the first two PLATFORMS indices; osx sits at index 2.
     */
    static final int X86 = 0;
    static final int X64 = 1;

    /**
     * VERSION[versionIndex] is both the first index into appName and the version folder in every
     * URL, so V21 selects the second list and the "v2.1/" folder.
     */
    static final String[] VERSION = {"v2.0", "v2.1"}; static final int V20 = 0, V21 = 1;

    // static members, so same for all instances:
    static String release = TEST_RELEASE;
    /**
     * -1 means unset; makeURL throws until a caller stores an index into PLATFORMS here.
     */
    static int platformIndex = -1;
    /**
     * Fixed at construction; selects both the file list and the version folder for this model.
     */
    final int versionIndex;

    // field indices of each appName entry:
    static final int PLATFORM = 0, DESCRIPTION=1, LOCAL = 2, REMOTE = 3;

    // initially check every file for update. Done each time test/prod is changed
    boolean initialUpdateCheck = true;

    // per version, table of: {platforms, description, local path, server file name}
    String appName[][][];

    /**
     * Length of the selected list; every per-row array below has this length, so row i means the
     * same file in each.
     */
    int nItems;

    // headings of the seven columns, as getValueAt fills them:
    static final String[] COLUMN_NAMES = {"Description", "File", "Installed", "Released", "Size", "Platforms", "Download"};
    
    /**
     * Per row: local file time (null when the file is missing), server Last-Modified time (null
     * when not checked or not available), and server content length.
     */
    Date currentDate[], /* as read from site */ releasedDate[]; Integer releasedSize[];
    // simple array for download files per row
    Boolean download[];
    /**
     * getRowCount reports this rather than nItems, so lowering it hides trailing rows without
     * dropping their data; the constructor starts it at nItems.
     */
    int rowCount; // to subset display table
    
    // Folder (full path) to write updates into:
    File location;
    /**
     * Used only by getValueAt to render the Installed and Released columns.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy: HH:mm");
    /**
     * When proxyLogin is non-null, getConnection adds a Basic proxy authorization header built
     * from these two values.
     */
    String proxyLogin = null, proxyPass = null;

    /**
     * Builds both version lists but keeps only the index, so every later lookup goes through
     * appName[versionIndex].
     */
    public AppsTableModel(int version) {
        super();
        versionIndex = version;
        appName = new String[][][] {
                {
                // 2.0 file list. NO SUBFOLDERS HERE
                {"","Control panel",  "jsbugs2_0.jar","jsbugs2_0.jar"},
                {"","v2 model library","lib/Model2.jar","Model2.jar"},
                {"","v1.8 model library", "lib/Model1_8.jar","Model1_8.jar"},
                {"","Utility library",    "lib/util.jar", "util.jar"},
                {"","Charts application", "sbchart.exe", "sbchart.zip"},
                {"","Conversion v1.8 - v2.0",  "SBconvert2_0.jar", "SBconvert2_0.jar"},
                {"","Demo Database",      "sbugs2-0_demo.mdb","sbugs2-0_demo.zip"},
                {"","Lithology description", "v2Lithology.dat","v2Lithology.zip"},
                {"","Swing layout library", "lib/swing-layout-1.0.3.jar", "swing-layout-1.0.3.jar"},
                {"","MS Office reader library","lib/poi-3.8-20120326.jar", "poi-3.8-20120326.jar"},
                {"","MS Office reader library","lib/dom4j-1.6.1.jar","dom4j-1.6.1.jar"},
                {"","MS Office reader library","lib/poi-ooxml-3.8-20120326.jar","poi-ooxml-3.8-20120326.jar"},
                {"","MS Office reader library","lib/poi-ooxml-schemas-3.8-20120326.jar","poi-ooxml-schemas-3.8-20120326.jar"},
                {"","MS Office reader library","lib/xmlbeans-2.3.0.jar", "xmlbeans-2.3.0.jar"},
                {"","serializer libary", "lib/serializer.jar", "serializer.jar"},
                {"","resolver library", "lib/resolver.jar", "resolver.jar"},
                {"","JDOM library", "lib/jdom.jar", "jdom.jar"},
                
                {"","RLM library", "lib/rlm902.jar", "rlm902.jar"},
                {"","Xerces library", "lib/xercesImpl.jar", "xercesImpl.jar"},
                {"","Graphics library", "lib/fop.jar", "fop.jar"},
                {"","Graphics library", "lib/avalon-framework-4.2.0.jar", "avalon-framework-4.2.0.jar"},
                {"","Graphics library", "lib/batik-all-1.7.jar", "batik-all-1.7.jar"},
                {"","Graphics library", "lib/commons-io-1.3.1.jar", "commons-io-1.3.1.jar"},
                {"","Graphics library", "lib/commons-logging-1.0.4.jar", "commons-logging-1.0.4.jar"},
                {"","Graphics library", "lib/xml-apis-ext-1.3.04.jar", "xml-apis-ext-1.3.04.jar"},
                {"","Graphics library", "lib/xmlgraphics-commons-1.5.jar", "xmlgraphics-commons-1.5.jar"},
                {"","Advanced Imaging library", "lib/jai_codec-1.1.3.jar", "jai_codec-1.1.3.jar"},
                {"","Advanced Imaging library", "lib/jai_core-1.1.3.jar", "jai_core-1.1.3.jar"},
                {"","Advanced Imaging library", "lib/jai_imageio-1.1.jar", "jai_imageio-1.1.jar"},
                {"","XML Schema definition",  "SBugsML2-0.xsd","SBugsML2-0.xsd"},
                {"","Sentinel spro dll", "sx32w.dll", "sx32w.zip"},
                {"","Sentinel tester", "spro.exe", "spro.zip"},
                {"","RLM dll", "rlm902.dll", "rlm902.zip"},
                {"","RLM sbchart helper",  "rlmsbchart.exe","rlmsbchart.zip"},
                {"","Borland C++ dll", "cw3230mt.dll", "cw3230mt.zip"},
                {"","C++ tools dll",  "tls704d.dll", "tls704d.zip"},
                {"","zApp dll",  "zap4d.dll", "zap4d.zip"},
                {"","ZIP dll",  "zip4d.dll", "zip4d.zip"},
                {"","zHelp application", "zhelp.exe", "zhelp.zip"},
                {"","Chart help file",  "chart.zhp", "chart.zhp"},
                {"","Local help files", "jsbugs_help.zip", "jsbugs_help.zip"},
                {"","Launcher", "StrataBugs.exe", "StrataBugs.zip"},
                {"","CMD line launcher", "StrataBugs_Diagnostic.exe", "StrataBugs_Diagnostic.zip"},
                },
                //                {{op Sys, Description, local path, server file name},..}
                {
                {"common","Control panel", "jsbugs2_1.jar", "jsbugs2_1.jar"},
                {"common","Chart module library", "lib/Jsbchart2_1.jar", "Jsbchart2_1.jar"},
                {"common","v2.1 model library", "lib/Model2_1.jar", "Model2_1.jar"},
                {"common","Utility library", "lib/util.jar", "util.jar"},
                {"common","Web services client library", "lib/Wjsbugs_Client.jar", "Wjsbugs_Client.jar"},
                {"common","Demo 2.1 Database", "data/sbugs2-1_demo.h2.db", "sbugs2-1_demo.h2.zip"},
                {"x86","Legacy Charts application", "sbchart/sbchart.exe", "sbchart.zip"},
                {"common","Conversion 2.0-2.1 app",  "SBconvert2_1.jar", "SBconvert2_1.jar"},
                {"common","Conversion 2.0-2.1 script",  "SBUGS2-1.sql", "SBUGS2-1.sql"},
                {"common","Conversion 2.0-2.1 script",  "SBUGS2-1_Lstrat.sql", "SBUGS2-1_Lstrat.sql"},
                {"common","Swing layout library", "lib/swing-layout-1.0.3.jar", "swing-layout-1.0.3.jar"},
                
                {"common","MS Office reader library","lib/poi-3.8-20120326.jar", "poi-3.8-20120326.jar"},
                {"common","MS Office reader library","lib/dom4j-1.6.1.jar","dom4j-1.6.1.jar"},
                {"common","MS Office reader library","lib/poi-ooxml-3.8-20120326.jar","poi-ooxml-3.8-20120326.jar"},
                {"common","MS Office reader library","lib/poi-ooxml-schemas-3.8-20120326.jar","poi-ooxml-schemas-3.8-20120326.jar"},
                {"common","MS Office reader library","lib/xmlbeans-2.3.0.jar", "xmlbeans-2.3.0.jar"},
                {"common","serializer libary", "lib/serializer.jar", "serializer.jar"},
                {"common","resolver library", "lib/resolver.jar", "resolver.jar"},
                {"common","JDOM library", "lib/jdom-2.0.6.jar", "jdom-2.0.6.jar"},
                {"common","Jax library", "lib/jaxen-1.1.6.jar", "jaxen-1.1.6.jar"},
                {"common","Jackson library", "lib/jackson-all-1.9.0.jar", "jackson-all-1.9.0.jar"},
                {"common","Jackson library", "lib/jackson-databind-2.9.7.jar", "jackson-databind-2.9.7.jar"},
                {"common","Jackson library", "lib/jackson-core-2.9.7.jar", "jackson-core-2.9.7.jar"},
                {"common","Jackson library", "lib/jackson-annotations-2.9.7.jar", "jackson-annotations-2.9.7.jar"},
                {"common","RLM library", "lib/rlm1112.jar", "rlm1112.jar"},
                {"common","Xerces library", "lib/xercesImpl.jar", "xercesImpl.jar"},
                {"common","Graphics library", "lib/fop.jar", "fop.jar"},
                {"common","Graphics library", "lib/avalon-framework-4.2.0.jar", "avalon-framework-4.2.0.jar"},
                {"common","Graphics library", "lib/batik-all-1.7.jar", "batik-all-1.7.jar"},
                {"common","Graphics library", "lib/commons-io-1.3.1.jar", "commons-io-1.3.1.jar"},
                {"common","Graphics library", "lib/commons-logging-1.0.4.jar", "commons-logging-1.0.4.jar"},
                {"common","Graphics library", "lib/xml-apis-ext-1.3.04.jar", "xml-apis-ext-1.3.04.jar"},
                {"common","Graphics library", "lib/xmlgraphics-commons-1.5.jar", "xmlgraphics-commons-1.5.jar"},
                {"common","Advanced Imaging library", "lib/jai_codec-1.1.3.jar", "jai_codec-1.1.3.jar"},
                {"common","Advanced Imaging library", "lib/jai_core-1.1.3.jar", "jai_core-1.1.3.jar"},
                {"common","Advanced Imaging library", "lib/jai_imageio-1.1.jar", "jai_imageio-1.1.jar"},
                
                {"common","Balloontip library","lib/balloontip-1.2.4.1.jar","balloontip-1.2.4.1.jar"},
                {"common", "Language tools library", "lib/commons-lang3-3.5.jar",  "commons-lang3-3.5.jar"},
                {"common", "Oracle Database Driver", "lib/ojdbc6.jar",  "ojdbc6.jar"},
                {"common", "SQL Server Database Driver", "lib/sqljdbc4.jar",  "sqljdbc4.jar"},
                {"common", "H2 Database Driver", "lib/h2-1.3.176.jar",  "h2-1.3.176.jar"},
                {"common", "PostgreSQL Driver", "lib/postgresql-42.2.5.jre7.jar",  "postgresql-42.2.5.jre7.jar"},
                {"common", "MySql Database Driver", "lib/mysql-connector-java-5.1.15-bin.jar",  "mysql-connector-java-5.1.15-bin.jar"},
                {"common", "Activation framework", "lib/javax.activation-1.2.0.jar",  "javax.activation-1.2.0.jar"},
                {"common", "API for XML web services", "lib/jaxws-api-2.3.1.jar",  "jaxws-api-2.3.1.jar "},
                {"common", "XML binding", "lib/jaxb-api-2.3.1.jar",  "jaxb-api-2.3.1.jar"},
                {"common","XML Schema definition",  "SBugsML2-1.xsd","SBugsML2-1.xsd"},
                {"common","Local help files", "jsbugs_help.zip", "jsbugs_help.zip"},
                
                {"x86 x64",    "Sentinel spro dll", "spro.dll", "spro.zip"},
                {"x86 x64",    "Sentinel spro dll", "sx32w.dll", "sx32w.zip"},
                {"x86 x64",    "Sentinel spro dll (sbchart)", "sbchart/sx32w.dll", "sx32w.zip"},
                
                {"x86 x64",    "RLM dll", "rlm1112.dll", "rlm1112.zip"},
                {"osx",  "RLM shared library", "librlm1112.jnilib", "librlm1112.jnilib"},
                {"x86",   "RLM sbchart helper",  "sbchart/rlmsbchart.exe","rlmsbchart.zip"},
                {"x86",   "Borland C++ dll", "sbchart/cw3230mt.dll", "cw3230mt.zip"},
                {"x86",    "C++ tools dll",  "sbchart/tls704d.dll", "tls704d.zip"},
                {"x86",    "zApp dll",  "sbchart/zap4d.dll", "zap4d.zip"},
                {"x86",    "ZIP dll",  "sbchart/zip4d.dll", "zip4d.zip"},
                {"x86",    "zHelp application", "sbchart/zhelp.exe", "zhelp.zip"},
                {"x86",    "Chart help file",  "sbchart/chart.zhp", "chart.zhp"},
                {"x86 x64",    "Launcher", "StrataBugs.exe", "StrataBugs.zip"},
                {"x86 x64",    "CMD line launcher", "StrataBugs_Diagnostic.exe", "StrataBugs_Diagnostic.zip"},
                {"osx",    "Application launcher", "StrataBugs.app", "StrataBugs.app.zip"},
                
        }
        };
        
        // The per-row arrays are sized from the selected list, not from the larger of the two
        // lists.
        nItems = appName[versionIndex].length;
        currentDate = new Date[nItems];
        releasedSize = new Integer[nItems];
        releasedDate = new Date[nItems];
        download = new Boolean[nItems];
        rowCount = nItems;
        
        // download holds Boolean objects, which start as null; filling them with false lets
        // getUpdates unbox each flag without a null check.
        for(int i=0; i<nItems;i++){
            download[i] = false;
        }
    }
    
    /**
     * Compares the static release, so the answer is the same for every instance.
     */
    boolean isTestVersion(){
        return release.equals(TEST_RELEASE);
    }
    /**
     * Called by GUI to set test/release. initialUpdateCheck flag to allow
     * parent class/table to repaint after update check
     */
    void setTestVersion(boolean test) {
        // Only a real change raises initialUpdateCheck, and only on this instance, even though
        // release itself is shared.
        String old = release;
        release = test ? TEST_RELEASE : PRODUCTION_RELEASE;
        if (!old.equals(release)) {
            initialUpdateCheck = true; // repaint
        }
    }

    public int getColumnCount() {
        // Fixed at seven to match COLUMN_NAMES and the cases in getValueAt.
        return 7;
    }

    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isCellEditable(int row, int col) {
        // Only the Download checkbox is editable, and only on rows where the last check found a
        // server time, so a file the server does not offer cannot be ticked.
        if (col == 6 && releasedDate[row] != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Columns 0, 1 and 5 read the fixed file list; columns 2 to 4 render what the last check
     * stored; column 6 is the download flag.
     */
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return appName[versionIndex][row][DESCRIPTION];
            case 1:
                return appName[versionIndex][row][LOCAL];
            case 2:
                // A null local time means the last check found no file at the local path.
                if (currentDate[row] == null) {
                    return "Not found";
                } else {
                    return df.format(currentDate[row]); // formatted
                }
            case 3:
                if (releasedDate[row] == null) {
                    return "Not available/selected";
                } else {
                    return df.format(releasedDate[row]); // formatted
                }
            case 4:
                // getContentLength gives -1 when the server sends no length, so non-positive and
                // unset sizes both show blank.
                if (releasedSize[row] != null && releasedSize[row] > 0) {
                    return releasedSize[row].toString();
                } else {
                    return "";
                }
            case 5: // platforms
                return appName[versionIndex][row][PLATFORM];
            case 6:
                // Null is mapped to false so the Boolean column always gets a value for its
                // checkbox.
                if (download[row] == null) {
                    return false;
                }
                return download[row];
            default:
                return "";
        }
    }

    /**
     * Sets local date, released date, released size or download flag of a row
     */
    public void setValueAt( Object obj, int row, int col )
    {
        // Columns 0, 1 and 5 come from the fixed list and are ignored here; the value passed for
        // each column must be of that column's stored type, or the cast throws ClassCastException.
        switch (col) {
            case 2:
                currentDate[row] = (Date) obj;
                break;
            case 3:
                releasedDate[row] = (Date) obj;
                break;
            case 4:
                releasedSize[row] = (Integer) obj;
                break;
            case 6:
                // check box
                download[row] = (Boolean) obj;
                break;
        }
        
    }

    /**
     * Reporting Boolean for column 6 makes JTable draw and edit it as a checkbox; the rest render
     * as text.
     */
    public Class getColumnClass( int c ){
        switch (c) {
            case 6:
                return Boolean.class; // checkbox for items to update
            default:
                return String.class;
        }
    }
    
    
    /**
     * Builds site + "app/" + version + "/" + release + "/" + optional platform folder + server
     * file name.
     */
    URL makeURL(int i) throws Exception {
        // Callers catch this in their outer handler, which ends the whole check or download loop
        // at this row.
        if(platformIndex<0) throw new Exception("Platform not set");
        String filePlatforms = appName[versionIndex][i][PLATFORM];
        String remoteSubFolder = "";
        // For example, on x64 the row "x86 x64" gains "x64/", while a "common" row, an "osx" row
        // or an empty v2.0 platform field gains nothing.
        if(filePlatforms.contains(PLATFORMS[platformIndex]))
        remoteSubFolder += PLATFORMS[platformIndex] + "/";
        // On x64 with the v2.1 list and the test release, the RLM dll row resolves to site +
        // "app/v2.1/test/x64/rlm1112.zip".
        return new URL(getSite() + VERSION[versionIndex] + "/" + release + "/" + remoteSubFolder + appName[versionIndex][i][REMOTE]);
    }

    // the update server's address, from the update.site property; the change log is read there too:
    static String getUpdateSite() {
        return System.getProperty("update.site", "http://www.updates.example/");
    }

    /**
     * Every file URL that makeURL builds starts with this app folder under the update site.
     */
    String getSite() {
        return getUpdateSite() + "app/";
    }

    /**
     * Clears only the ticks; the released time and size stay, so rows remain editable.
     */
    void clearCheckboxes() {
        for (int i = 0; i < nItems; i++) {
            download[i] = false;
        }
    }
    
    /**
     * Also forgets server data, which makes every row uneditable until the next check; currentDate
     * is kept because it reflects the disk.
     */
    void clear() {
        for (int i = 0; i < nItems; i++) {
            download[i] = false;
            releasedDate[i] = null;
            releasedSize[i] = null;
        }
    }

    /**
     * Cycles through all files, setting 'download[i]'
     */
    void checkForUpdate(JTable table, boolean getSbchart, boolean getSBConvert) {

        // Rows are checked in order, and any exception ends the loop at that row, leaving earlier
        // rows refreshed and later rows with their previous values.
        try {

            for (int i = 0; i < nItems; i++) {
                // turn off download before start. Turns on AT END. Gets counted
                // for progress later
                download[i] = false;
                URL releasedFile = makeURL(i);
                // A connection is opened for every row, even one later skipped as on-demand; the
                // header reads further down make the request.
                URLConnection conn = getConnection(releasedFile);
                // local file:
                File currentFile = new File(location.getCanonicalPath()+ java.io.File.separatorChar +appName[versionIndex][i][LOCAL]);
                // The local file's modification time is what the one-hour comparison below uses.
                if(currentFile.exists())
                    currentDate[i] = new Date(currentFile.lastModified());
                else 
                    currentDate[i] = null;
                // Rows whose local path lies under sbchart/ are cleared, not checked, unless the
                // caller asks for them, and so stay uneditable.
                if (appName[versionIndex][i][LOCAL].contains("sbchart/") && !getSbchart) {
                    // sbchart only done on demand:
                    releasedDate[i] = null;
                    releasedSize[i] = null;
                } else if (appName[versionIndex][i][DESCRIPTION].toLowerCase().contains("conversion") && !getSBConvert) {
                    // conversion only done on demand:
                    releasedDate[i] = null;
                    releasedSize[i] = null;
                } else {
                    // URLConnection reports a last-modified time of 0 when it is unknown, so such
                    // rows are treated as not offered by the server.
                    if (conn.getLastModified()==0 && !releasedFile.getFile().endsWith("StrataBugs.app")) {
                        releasedDate[i] = null; // not available
                        releasedSize[i] = null;
                    } else {
                        // With a local time of 10:00, a server time of 10:30 is not more than one
                        // hour newer and leaves the row unticked, while 11:30 ticks it.
                        releasedDate[i] = new Date(conn.getLastModified());
                        // NB not set if released within one hour of existing file:
                        if ( //test if:
                        ( // time difference greater than one hour:
                        currentDate[i] == null ||
                        releasedDate[i].getTime() > currentDate[i].getTime() + 3600 * 1000 &&
                        // existing databases are not replaced:
                        currentFile != null && !currentFile.getName().endsWith("db")
                        )&& !currentFile.getName().equals("help")
                         && !currentFile.getName().equals("v2Lithology.dat")
                        ) 
                            { 
                            // A missing local file is always ticked, unless it is named help or
                            // v2Lithology.dat. An existing file whose name ends in db is never
                            // ticked, so an installed database is kept.
                            download[i] = true;
                        }
                        // Stored even when the row is not ticked, so the Size column shows the
                        // server size for every available file.
                        releasedSize[i] = new Integer(conn.getContentLength());
                    }
                    // Repaints the previous row from the File column to the last column, so the
                    // table fills in as the loop moves on rather than only at the end.
                    if (i > 1) {
                        Rectangle rect1 = table.getCellRect(i - 1, 1, true);
                        Rectangle rect2 = table.getCellRect(i - 1, table.getColumnCount() - 1, true);
                        table.repaint(rect1.x, rect1.y, rect2.x + rect2.width - rect1.x, rect1.height);
                    }
                }
            }
            // Reached only when every row was checked without an exception.
            initialUpdateCheck = false;
        // exception from makeURL
        } catch (Exception ex) {
            // Builds a message from the exception text plus stack frames, stopping after eight
            // frames that carry a line number or at the first javax.swing frame, whichever comes
            // first.
            StackTraceElement[] trace = ex.getStackTrace();
            String fullMessage = "Problem getting/setting update: \n " + ex.getMessage() + "\nTrace: ";
            int numberedLines =0;
            for (int i = 0; i < trace.length && numberedLines<8; i++) {
                fullMessage += "\n" + trace[i];
                if (trace[i].getLineNumber() > 0) {
                    numberedLines += 1;
                }
                if (trace[i].getClassName().startsWith("javax.swing.")) {
                    break;
                }
            }
            // Shown with a null parent, so the dialog is not tied to the table's window; the full
            // trace also goes to stderr.
            JOptionPane.showMessageDialog(null,
                    fullMessage,
                    "JSbugs Error",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Starts a thread downloading all files flagged in 'download'
     */
    void getUpdates(JTable table) {
        // Returns at once; the download runs on its own thread and reports through the progress
        // dialog.
        new update(table).start();
    }

    /**
     * Worker thread that downloads the selected files
     */
    class update extends Thread {

        /**
         * Used to place the progress dialog and, at the end, to repaint.
         */
        JTable table;

        public update(JTable table) {
            this.table = table;
        }

        public void run() {
            getUpdates();
        }

        /**
         * Runs r on the event thread and waits for it, so progress updates stay in step with the
         * bytes written; invokeAndWait must not be called from the event thread itself, which
         * holds here because only the worker thread calls it.
         */
        void doUpdate(Runnable r) {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (java.lang.reflect.InvocationTargetException e1) {
                System.err.println(e1);
            } catch (java.lang.InterruptedException e2) {
                System.err.println(e2);
            }
        }

        void getUpdates() {
            try {

                // The tick count sizes the progress dialog, so flags changed after this point are
                // not reflected in its total.
                int nUpdates=0;
                // count checkboxes:
                for (int i = 0; i < nItems; i++) {
                    if (download[i]) nUpdates++;
                }
                // With nothing ticked, no dialog is shown and the table is not repainted.
                if(nUpdates==0) return;
                // Progress Monitor is a JDIALOG:
                DialogProgress pm = new DialogProgress(null, false, nUpdates);
                pm.setLocationRelativeTo(table);
                pm.setVisible(true);

                boolean wasCanceled = false;

                // Stops at the first cancel; rows not yet reached keep their ticks.
                for (int i = 0; i < nItems && !wasCanceled; i++) {
                    if (download[i]) {
                        URL releasedFile = makeURL(i);
                        URLConnection conn = getConnection(releasedFile);
                        // first, download into temp. location which is outside this TableModel-----------------
                        File outFile = File.createTempFile("Sbugs-", ".tmp", null);
                        // The download goes to a temp file in the default temp folder first, so an
                        // interrupted transfer never overwrites the installed file.
                        FileOutputStream fos = new FileOutputStream(outFile);
                        int total = 0;
                        // -1 when the server sends no length; it is passed to the dialog as the
                        // maximum as it stands.
                        int size = conn.getContentLength();
                        // existing monitor
                        pm.setFile(releasedFile.getFile().substring(1), 0, size);
                        InputStream ios = conn.getInputStream();
                        // Reusable read buffer; read fills at most its length per call.
                        byte[] b = new byte[4097];
                        int nBytes;
                        wasCanceled = false;
                        try {
                            // read returns -1 at end of stream, which ends the loop; each chunk is
                            // written before the progress update.
                            while ((nBytes = ios.read(b, 0, b.length)) > 0) {
                                fos.write(b, 0, nBytes);
                                total += nBytes;
                                // The anonymous Runnable needs an effectively final copy of the
                                // running total.
                                int runTotal = total;
                                doUpdate(
                                        new Runnable() {

                                            public void run() {
                                                pm.setProgress(runTotal);
                                            }
                                        });
                                // Cancel is polled after each chunk, so it takes effect within one
                                // buffer's worth of data.
                                if (pm.isCanceled()) {
                                    wasCanceled = true;
                                    break;
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            // On a read timeout the partial temp file is removed and the user is
                            // told, but the loop goes on with the next ticked file.
                            fos.close();
                            ios.close();
                            outFile.delete();
                            JOptionPane.showMessageDialog(pm,
                                    "Download timed out reading file: " + appName[versionIndex][i][REMOTE]
                                    + ".\nPlease check your network connection and try again, or contact Northwind Software for assistance");
                            // The row keeps its tick, so a later getUpdates retries it.
                            continue;
                        }

                        fos.close();
                        ios.close();

                        // A cancelled download leaves the installed file untouched, since nothing
                        // has been renamed yet.
                        if(wasCanceled) {
                            outFile.delete();
                            break;
                        }

                        // SUBFOLDER--------------------------------------------------------
                        if (appName[versionIndex][i][LOCAL].indexOf('/') > 0) {
                            String dirName = appName[versionIndex][i][LOCAL];
                            // Only the first path segment is created, as in "lib/util.jar" giving
                            // "lib"; mkdir makes one level, which covers every local path in the
                            // lists.
                            dirName = dirName.substring(0, dirName.indexOf('/'));
                            File dir = new File(location.getAbsolutePath() + File.separator + dirName);
                            // A folder that cannot be made stops all remaining downloads, not just
                            // this row.
                            if (!dir.exists() && !dir.mkdir()) {
                                JOptionPane.showMessageDialog(null, "Cannot create subfolder name: " + dirName, "SB Update", JOptionPane.WARNING_MESSAGE);
                                break;
                            }
                        }

                        // -------------------------------------------------------------------------------
                        // now rename or unzip from temp. file:------------------------------
                        String thisFile = location.getCanonicalPath() + java.io.File.separatorChar + appName[versionIndex][i][LOCAL];
                        // The temp file is stamped with the server time before it is moved or
                        // extracted, so the next check compares against that time.
                        outFile.setLastModified(conn.getLastModified());
                        // The installed file is kept as name.old until the next update of the same
                        // file.
                        File oldFile = new File(thisFile), backupFile = new File(thisFile + ".old");
                        // don't leave any .old files around:
                        if (backupFile.exists()) {
                            // An earlier backup is removed first because renameTo to an existing
                            // name can fail.
                            backupFile.delete();
                        }
                        if (oldFile.exists()) {
                            // A failed rename only warns; the move below replaces the file anyway,
                            // but no backup then exists.
                            if (!oldFile.renameTo(backupFile)) {
                                JOptionPane.showMessageDialog(null, "Cannot rename existing file: '" + oldFile.getAbsolutePath() + "'. Is application still running?", "SB Update", JOptionPane.WARNING_MESSAGE);
                            }
                        // carry on regardless
                        }
                        // Both times are set to the server time now, so the row shows as current
                        // once the table repaints.
                        currentDate[i] = releasedDate[i] = new Date(conn.getLastModified());
                        // zipped on server, extract into place:
                        if (appName[versionIndex][i][REMOTE].endsWith("zip") && !appName[versionIndex][i][LOCAL].endsWith("zip")) {
                            // A remote zip is unpacked unless the local name is itself a zip, as
                            // with jsbugs_help.zip, which is moved whole.
                            String zipOut = location.getCanonicalPath() + File.separator + appName[versionIndex][i][LOCAL];
                            String zipName = appName[versionIndex][i][LOCAL];
                            
                            // Built only to take the last path component of the local name.
                            File zip = new File(zipName);
                            // application bundle, extract every entry:
                            if (zipName.endsWith(".app")){
                                // An .app bundle is unpacked entry by entry, rebuilding its folder
                                // tree under location.
                                ZipInputStream zipIn = new ZipInputStream(new FileInputStream(outFile));
                                ZipEntry entry = zipIn.getNextEntry();
                                while(entry!=null && !wasCanceled){
                                    // entryPath resolves the entry under location and throws if it
                                    // would land outside it, which ends the whole download in the
                                    // outer handler.
                                    String filePath = entryPath(entry.getName());
                                    if(!entry.isDirectory()){
                                        fos = new FileOutputStream(filePath);
                                        wasCanceled = extractFile(zipIn, fos, pm);
                                        fos.close();
                                        // set as executable:
                                        if(entry.getName().endsWith(entry.getName().substring(0, entry.getName().indexOf('.')))){ // == name of file is same as name of application)
                                            // An entry is made executable for all users when its
                                            // name ends with the text before its first dot, so
                                            // "Foo.app/Contents/MacOS/Foo" qualifies but
                                            // "Foo.app/Contents/Info.plist" does not.
                                            File permFile = new File(filePath);
                                            permFile.setExecutable(true,false);
                                        }
                                    } else {
                                        // Directory entries create their folder with any missing
                                        // parents.
                                        File dir = new File (filePath);
                                        dir.mkdirs();
                                        
                                    }
                                    // Closing the entry lets getNextEntry move on to the next one.
                                    zipIn.closeEntry();
                                    entry = zipIn.getNextEntry();
                                }
                                zipIn.close();
                            } else {
                                // single file zip
                                ZipFile zipFile = new ZipFile(outFile);
                                // The single entry is looked up by the local file's last name
                                // component, so "sbchart/sbchart.exe" reads entry "sbchart.exe" at
                                // the root of sbchart.zip.
                                zipName = zip.getName();
                                ZipEntry entry = zipFile.getEntry(zipName);
                                // The extracted file is written straight to its final local path,
                                // replacing a file left there when the earlier rename failed.
                                fos = new FileOutputStream(zipOut);
                                InputStream fis = zipFile.getInputStream(entry);
                                doUpdate(new Runnable() {public void run() {pm.setNote("Unzipping...");}});
                                wasCanceled = extractFile(fis, fos, pm);
                                fis.close();
                                fos.close();
                                // The extracted file gets the server time, matching what the next
                                // check will see.
                                new File(zipOut).setLastModified(conn.getLastModified());
                                zipFile.close();
                            }
                            // A cancel during extraction leaves a partial file in place; the
                            // message points the user to the .old copy.
                            if (wasCanceled){
                                doUpdate(new Runnable() {public void run() { JOptionPane.showMessageDialog(null,"Rename .old file to restore old version", "Cancelled error", JOptionPane.INFORMATION_MESSAGE);}});
                                break;
                            }
                            // flag that its done:
                            download[i] = false;
                            // and done, so delete temp.:
                            outFile.delete();
                        } else {
                            // normal, not zipped:
                            try {
                                // REPLACE_EXISTING lets the move succeed even where the earlier
                                // rename to .old failed.
                                Files.move(Paths.get(outFile.getPath()), Paths.get(thisFile), StandardCopyOption.REPLACE_EXISTING);
                            }
                            catch (Exception ex) {
                                // A failed move only warns; the new copy remains at the temp path
                                // named in the message.
                                JOptionPane.showMessageDialog(null,
                                        "Cannot rename new file: '" + outFile.getAbsolutePath() + "' to '" + thisFile + "'" +
                                        "\nRename files manually or repeat download after closing StrataBugs applications" +
                                        "\nMesage was: " + ex.getMessage(),
                                        "SB Update", JOptionPane.WARNING_MESSAGE);

                            }
                            // The tick is cleared whether or not the move succeeded.
                            download[i] = false;

                        }
                    }
                } // loop
                // Runs after the loop ends normally or through a break, so the dialog also closes
                // after a cancel.
                doUpdate(new Runnable() {

                    public void run() {
                        table.repaint();
                        pm.close();
                    }
                });
            } //try within continuous thread
            catch (Exception ex) {
                // Same trimmed-trace message as in checkForUpdate; the dialog is not closed on
                // this path.
                StackTraceElement[] trace = ex.getStackTrace();
                String fullMessage = "Problem getting/setting update: \n " + ex.getMessage() + "\nTrace: ";
                int numberedLines =0;
                for (int i = 0; i < trace.length && numberedLines<8; i++) {
                    fullMessage += "\n" + trace[i];
                    if (trace[i].getLineNumber() > 0) {
                        numberedLines += 1;
                    }
                    if (trace[i].getClassName().startsWith("javax.swing.")) {
                        break;
                    }
                }
                JOptionPane.showMessageDialog(null,
                        fullMessage,
                        "JSbugs Error",
                        JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }

        /**
         * Copies the stream with a progress update after each chunk; progress counts from zero for
         * this stream. Returns true if the user cancelled, leaving the output incomplete.
         */
        boolean extractFile(InputStream zipIn, OutputStream fos, DialogProgress pm) throws IOException {
            byte[] b = new byte[4097];
            int nBytes, total=0;
            boolean wasCanceled = false;
            while((nBytes = zipIn.read(b, 0, b.length)) > 0) {
                fos.write(b, 0, nBytes);
                total += nBytes;
                int runTotal = total;
                doUpdate(new Runnable() {public void run() {pm.setProgress(runTotal);}});
                if (pm.isCanceled()){
                    wasCanceled = true;
                    break;
                }
            }
            return wasCanceled;
        }
    }

    /**
     * Resolves an archive entry name against the canonical install folder, so ".." segments are
     * collapsed before the prefix test.
     */
    private String entryPath(String entryName) throws IOException {
        File baseDir = location.getCanonicalFile();
        File target = new File(baseDir, entryName).getCanonicalFile();
        // For example, an entry "../x" under install folder /opt/app resolves to /opt/x, which
        // does not start with /opt/app, so it is rejected.
        if (!target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Archive entry is outside the install folder: " + entryName);
        }
        return target.getPath();
    }

    /**
     * Opening a connection does not contact the server; the request goes out when headers or the
     * stream are first read.
     */
    URLConnection getConnection(URL url) {
        try {
            // The cast means only http or https URLs succeed; any other scheme throws
            // ClassCastException, which the generic catch turns into a null return.
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            if (proxyLogin != null) {
                String credentials = proxyLogin + ":" + proxyPass;
                // The header value is "Basic " plus the Base64 of "login:password" encoded as
                // UTF-8.
                uc.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            }
            return uc;
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a failure, and the stack trace has already been printed.
        return null;
    }
    
}
