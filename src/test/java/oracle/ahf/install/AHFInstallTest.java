/*
 * Drives the install library through AHFInstall the way an installer would: it reads the home from
 * /etc/oracle.ahf.loc and the repository from install.properties, runs the space checks that
 * return 0 for enough space and 1 otherwise, sends debug output to the console or a log file, and
 * validates and registers credentials against a local HTTP server. Each test may rewrite the real
 * loc file, so it needs write access to /etc. saveLocFile runs before every test and
 * restoreLocFileAndDebug after it, so neither the loc file nor the static debug settings carry
 * over between tests. Space expectations are computed from the same directory's usable space
 * rather than fixed, because free disk differs per machine.
 */
package oracle.ahf.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import oracle.ahf.install.exceptions.AHFServiceClusterRegistrationException;
import oracle.ahf.install.exceptions.AHFServiceClusterValidationException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.ServiceClusterStandIn;

/**
 * The jobs of the library, called through AHFInstall as an installer calls them. Tests that write
 * /etc/oracle.ahf.loc put back what was there.
 */
public class AHFInstallTest {
    private static final Path LOC = Paths.get("/etc/oracle.ahf.loc");
    private static final String DEFAULT_HOME = "/opt/oracle.ahf";
    private static final String DEFAULT_REPOSITORY = "/opt/oracle.ahf/data/repository";
    /**
     * (?m) lets ^ match after every newline, so the pattern can count timestamped INFO lines
     * anywhere in a multi-line log, not just at its start.
     */
    private static final Pattern INFO_LINE =
            Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[INFO\\] ");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null means the loc file did not exist before the test, so cleanup deletes it rather than
     * writing back empty bytes.
     */
    private byte[] savedLoc;

    @Before
    public void saveLocFile() throws IOException {
        savedLoc = Files.exists(LOC) ? Files.readAllBytes(LOC) : null;
    }

    @After
    public void restoreLocFileAndDebug() throws IOException {
        if (savedLoc == null)
            Files.deleteIfExists(LOC);
        else
            Files.write(LOC, savedLoc);
        // Debug state is static in the library, so it is reset here or a failing debug test would
        // leave later tests printing or writing to a deleted temp log.
        AHFInstall.setDebug(false);
        AHFInstall.setDebugLog(null);
    }

    private static void writeLoc(String text) throws IOException {
        Files.write(LOC, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Integer division floors the megabytes and the comparison is strict: 1024.9 MB usable gives
     * 1024, which is not greater than 1024, so the result is 1.
     */
    private static int expectedSpaceStatus(File dir, int minimumMB) {
        return dir.getUsableSpace() / (1024 * 1024) > minimumMB ? 0 : 1;
    }

    @Test
    public void getHomeIsFirstLineOfLocFileElseDefault() throws IOException {
        // Surrounding spaces are trimmed and only the first line counts; the second line is
        // ignored.
        writeLoc("  /u01/app/oracle.ahf  \n/second/line\n");
        assertEquals("/u01/app/oracle.ahf", AHFInstall.getHome());
        // A blank first line counts as no home, the same as a missing file.
        writeLoc("   \n");
        assertEquals(DEFAULT_HOME, AHFInstall.getHome());
        Files.deleteIfExists(LOC);
        assertEquals(DEFAULT_HOME, AHFInstall.getHome());
    }

    @Test
    public void getRepositoryTakesFirstRepositoryLineOfInstallProperties() throws IOException {
        File home = tmp.newFolder("home");
        // Two REPOSITORY lines check that the first one wins, and the AHF_HOME line checks that
        // other keys are skipped.
        Files.write(new File(home, "install.properties").toPath(),
                "AHF_HOME=/x\nREPOSITORY=/u01/repo\nREPOSITORY=/u02/other\n".getBytes(StandardCharsets.UTF_8));
        writeLoc(home + "\n");
        assertEquals("/u01/repo", AHFInstall.getRepository());
        assertTrue(Files.exists(LOC));
    }

    @Test
    public void getRepositoryWithoutHomeOrInstallPropertiesIsDefault() throws IOException {
        Files.deleteIfExists(LOC);
        assertEquals(DEFAULT_REPOSITORY, AHFInstall.getRepository());

        writeLoc(tmp.newFolder("stale") + "\n");
        assertEquals(DEFAULT_REPOSITORY, AHFInstall.getRepository());
        // getRepository deletes a loc file whose home lacks install.properties, which is why
        // getHome then falls back to the default.
        assertFalse("a home without install.properties loses its loc file", Files.exists(LOC));
        assertEquals(DEFAULT_HOME, AHFInstall.getHome());
    }

    @Test
    public void checkSpaceInAHFHomeNeedsMoreThan1024MB() {
        File dir = tmp.getRoot();
        assertEquals(expectedSpaceStatus(dir, 1024), AHFInstall.checkSpaceInAHFHome(dir.getPath()));
    }

    @Test
    public void checkSpaceInRepositoryNeedsMoreThan2048MB() {
        File dir = tmp.getRoot();
        assertEquals(expectedSpaceStatus(dir, 2048), AHFInstall.checkSpaceInRepository(dir.getPath()));
    }

    @Test
    public void checkSpaceChecksHomeAndRepository() throws IOException {
        File home = tmp.newFolder("home");
        File repository = tmp.newFolder("repository");
        // checkSpace fails on the home alone and only consults the repository when the home
        // passes.
        int expected = expectedSpaceStatus(home, 1024) == 0 ? expectedSpaceStatus(repository, 2048) : 1;
        assertEquals(expected, AHFInstall.checkSpace(home.getPath(), repository.getPath()));
        // With one directory for both, the stricter 2048 MB rule decides: a directory with 1500 MB
        // passes the home check but fails the repository check, giving 1.
        assertEquals(expectedSpaceStatus(home, 2048), AHFInstall.checkSpace(home.getPath(), home.getPath()));
    }

    @Test
    public void checkSpaceOfNullOrEmptyPathIsOne() {
        assertEquals(1, AHFInstall.checkSpaceInAHFHome(null));
        assertEquals(1, AHFInstall.checkSpaceInAHFHome(""));
        assertEquals(1, AHFInstall.checkSpaceInRepository(null));
        assertEquals(1, AHFInstall.checkSpaceInRepository(""));
        // A null path on either side fails the combined check.
        assertEquals(1, AHFInstall.checkSpace(null, tmp.getRoot().getPath()));
        assertEquals(1, AHFInstall.checkSpace(tmp.getRoot().getPath(), null));
    }

    @Test
    public void checkSpaceOfPathNotYetCreatedUsesNearestExistingAncestor() {
        File dir = tmp.getRoot();
        String notYetCreated = new File(dir, "a/b/c").getPath();
        // The deepest existing ancestor, the temp root, is where free space is measured for a path
        // that does not exist yet.
        assertEquals(expectedSpaceStatus(dir, 1024), AHFInstall.checkSpaceInAHFHome(notYetCreated));
        assertEquals(expectedSpaceStatus(dir, 2048), AHFInstall.checkSpaceInRepository(notYetCreated));
    }

    @Test
    public void debugMessagesGoToConsoleOrAppendToLogFile() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Autoflush makes each printed message land in the buffer at once, so the assertions see
        // it without an explicit flush.
        System.setOut(new PrintStream(console, true));
        try {
            AHFInstall.setDebug(false);
            // A null path makes the check emit a message, giving something to observe; with debug
            // off nothing may appear.
            AHFInstall.checkSpaceInAHFHome(null);
            assertEquals("debug is off", "", console.toString());
            AHFInstall.setDebug(true);
            AHFInstall.checkSpaceInAHFHome(null);
            assertTrue(console.toString(), INFO_LINE.matcher(console.toString()).find());

            console.reset();
            File log = new File(tmp.getRoot(), "debug.log");
            // Once a log path is set, messages go there instead of the console, and two calls must
            // leave two lines, showing the file is appended to.
            AHFInstall.setDebugLog(log.getPath());
            AHFInstall.checkSpaceInAHFHome(null);
            AHFInstall.checkSpaceInRepository(null);
            assertEquals("", console.toString());
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertEquals(text, 2, INFO_LINE.matcher(text).results().count());
        } finally {
            System.setOut(out);
        }
    }

    /** Run in its own JVM, where AHF_DEBUG and AHF_DEBUG_LOG are read when the library loads. */
    public static class DebugFromEnvironment {
        /**
         * One call with a null path is enough to make the library log a line in the child JVM.
         */
        public static void main(String[] args) {
            AHFInstall.checkSpaceInAHFHome(null);
        }
    }

    @Test
    public void debugVariablesSendMessagesToLogFile() throws Exception {
        File log = new File(tmp.getRoot(), "env-debug.log");
        // A child JVM with the same java binary and classpath is used because environment
        // variables cannot be set for the running JVM and are read when the library loads.
        ProcessBuilder pb = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DebugFromEnvironment.class.getName());
        pb.environment().put("AHF_DEBUG", "1");
        pb.environment().put("AHF_DEBUG_LOG", log.getPath());
        pb.inheritIO();
        assertEquals(0, pb.start().waitFor());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, INFO_LINE.matcher(text).find());
    }

    @Test
    public void validateAcceptsOnlyTheEndpointsUserAndPassword() throws Exception {
        // Port 0 asks for a free port; the server answers 200 only to Basic credentials
        // ahfuser:secret and 401 to anything else.
        HttpServer server = ServiceClusterStandIn.start(0, "ahfuser", "secret");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertTrue(AHFInstall.validateAHFServiceClusterURL(url, "ahfuser", "secret"));
            try {
                AHFInstall.validateAHFServiceClusterURL(url, "ahfuser", "wrong");
                fail("wrong password validated");
            } catch (AHFServiceClusterValidationException e) {
                // The HTTP status must survive into the exception message so an installer can tell
                // a rejected login from other failures.
                assertTrue(e.getMessage(), e.getMessage().contains("401"));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void validateWrapsRefusedConnectionAndMalformedUrl() throws Exception {
        int port;
        // Binding and closing a socket on port 0 yields a port that is very likely unused, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        for (String url : new String[] {"http://127.0.0.1:" + port + "/", "not a url"}) {
            try {
                AHFInstall.validateAHFServiceClusterURL(url, "ahfuser", "secret");
                fail(url + " validated");
            } catch (AHFServiceClusterValidationException e) {
                // "not a url" fails in the URL constructor with MalformedURLException, a subclass
                // of IOException, so both cases share this check.
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }

    @Test
    public void registerAcceptsOnlyTheEndpointsUserAndPassword() throws Exception {
        HttpServer server = ServiceClusterStandIn.start(0, "ahfuser", "secret");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertTrue(AHFInstall.registerAHFServiceCluster(url, "ahfuser", "secret"));
            try {
                // A wrong user rather than a wrong password covers the other half of the
                // credential pair.
                AHFInstall.registerAHFServiceCluster(url, "intruder", "secret");
                fail("wrong user registered");
            } catch (AHFServiceClusterRegistrationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("401"));
            }
        } finally {
            server.stop(0);
        }
    }
}
