package oracle.ahf.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.ahf.install.exceptions.AHFServiceClusterRegistrationException;
import oracle.ahf.install.exceptions.AHFServiceClusterValidationException;

/**
 * Reads the AHF home from oracle.ahf.loc under the platform etc directory and falls back to fixed
 * default paths.
 */
class AHFInstallImpl {
    // Base Constants
    private static final String platform = System.getProperty("os.name").toLowerCase();
    private static boolean AHF_DEBUG = false;
    private static String AHF_DEBUG_LOG = null;

    static {
        // Debug Flag
        String debug = System.getenv("AHF_DEBUG");
        // Any non-empty value enables debug, including "false" or "0".
        if(debug!=null && debug.length()>0) {
            AHF_DEBUG = true;
        }

        // Debug Log
        String log = System.getenv("AHF_DEBUG_LOG");
        if(log!=null && log.length()>0) {
            AHF_DEBUG_LOG = log;
        }
    }

    /**
     * Return AHF Location. This is the AHF Home.
     * @return  AHF Home.
     */
    String getAHFLocation() {
        String ahfLocation = getAHFHome();
        // A missing, unreadable or blank loc file falls back to the default location.
        if(ahfLocation==null || ahfLocation.length()==0)
            ahfLocation = getAHFDefaultLocation();
        return ahfLocation;
    }

    /**
     * Return AHF repository directory.
     * @return  AHF repository directory.
     */
    String getAHFRepository() {
        String repository = null;
        String ahfHome = getAHFHome();
        if(ahfHome==null || ahfHome.length()==0)
            return getAHFDefaultRepository();
        // REPOSITORY is read from install.properties in the AHF home.
        String installProperties = ahfHome+File.separator+"install.properties";
        print("AHF Install Properties : "+installProperties);
        if(new File(installProperties).exists()) {
            try(BufferedReader in = new BufferedReader(new FileReader(installProperties));) {
                String line = null;
                while((line = in.readLine()) != null) {
                    // The first matching line wins; substring(11) drops the 11-character
                    // "REPOSITORY=" prefix.
                    if(line.startsWith("REPOSITORY=")) {
                        repository=line.substring(11);
                        break;
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // An unreadable install.properties or one without REPOSITORY uses the default repository.
            if(repository==null)
                repository = getAHFDefaultRepository();
        }
        else {
            // Without install.properties the recorded home is treated as stale: the default
            // repository is used and the loc file is deleted, so later calls see no home.
            repository = getAHFDefaultRepository();
            try {
                // Delete oracle.ahf.loc
                File ahfLocFile = new File(getOracleAHFDotLoc());
                if(ahfLocFile.exists())
                    ahfLocFile.delete();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return repository;
    }

    /**
     * Return status if Space is available in Repository.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in repository
     */
    int checkSpaceInRepository(String AHFRepository) {
        int status = 1;
        if(AHFRepository==null || AHFRepository.length()==0)  {
            print("Argument in Check Space is null or empty : "+AHFRepository);
            return status;
        }
        try {
            // Check space on the nearest existing ancestor so a path not yet created can be
            // tested.
            AHFRepository = getDirInHierarchy(AHFRepository);
            File AHFRepositoryFile = new File(AHFRepository);
            if(AHFRepositoryFile.exists()) {
                if(AHFRepositoryFile.canRead()) {
                    long freeSpace = freeSpaceMB(AHFRepository);
                    print("Free Space in "+AHFRepository+" : "+freeSpace+" MB");
                    // Strictly greater: exactly 2048 MB free fails.
                    if(freeSpace > AHFInstall.AHF_REP_MIN_REQ_SPACE_MB)
                        status = 0;
                }
                else {
                    print("Unable to read Repository : "+AHFRepository);
                    // An unreadable directory is reported as having enough space, not as a
                    // failure.
                    status = 0;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Return status if Space is available in Home.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in Home
     */
    int checkSpaceInAHFHome(String AHFHome) {
        int status = 1;
        if(AHFHome==null || AHFHome.length()==0) {
            print("Argument in Check Space is null or empty : "+AHFHome);
            return status;
        }
        try {
            AHFHome = getDirInHierarchy(AHFHome);
            File AHFHomeFile = new File(AHFHome);
            if(AHFHomeFile.exists()) {
                if(AHFHomeFile.canRead()) {
                    long freeSpace = freeSpaceMB(AHFHome);
                    print("Free Space in "+AHFHome+" : "+freeSpace+" MB");
                    if(freeSpace > AHFInstall.AHF_MIN_REQ_SPACE_MB)
                        status = 0;
                }
                else {
                    print("Unable to read AHF Location : "+AHFHome);
                    status = 0;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Return status if Space is available in Home and Repository.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in Home or Repository
     */
    int checkSpace(String AHFHome, String AHFRepository) {
        int status = 1;
        // Empty strings are not rejected here; the per-directory checks return 1 for them.
        if(AHFHome==null || AHFRepository==null)
            return status;
        try {
            // Comparison is by exact string, so paths spelled differently are checked separately.
            boolean isSame = AHFHome.equals(AHFRepository);
            if(isSame)
                status = checkSpaceInRepository(AHFRepository);
            else {
                status = checkSpaceInAHFHome(AHFHome);
                if(status==0)
                    status = checkSpaceInRepository(AHFRepository);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Debug Messages are printed if debug flag is set to true.
     * @param status    Debug Flag
     */
    void setDebug(boolean status) {
        AHF_DEBUG = status;
    }

    /**
     * Debug Messages are not printed on console.
     * They are logged in the file.
     * @param    log - Log file to be used in debug
     */
    void setDebugLog(String log) {
        AHF_DEBUG_LOG = log;
    }

    private static String getAHFDefaultLocation() {
        // For example /opt/oracle.ahf on Unix-like systems.
        return File.separator+"opt"+File.separator+"oracle.ahf";
    }

    private static String getAHFDefaultRepository() {
        return getAHFDefaultLocation()+File.separator+"data"+File.separator+"repository";
    }

    private static String getOracleAHFDotLoc() {
        return getETCDirectory()+File.separator+"oracle.ahf.loc";
    }

    private static String getAHFHome() {
        String ahfLoc = getOracleAHFDotLoc();
        String ahfHome = null;
        if(new File(ahfLoc).exists()) {
            try(BufferedReader in = new BufferedReader(new FileReader(ahfLoc));) {
                String line = null;
                if((line = in.readLine()) != null)
                    ahfHome = line.trim();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return ahfHome;
    }

    private static String getETCDirectory() {
        String etcDir = File.separator+"etc";
        // HP-UX keeps the loc file under /sbin instead of /etc.
        if(isHPUX())
            etcDir = File.separator+"sbin";
        return etcDir;
    }

    // Walk up the hierarchy until an existing directory is found.
    private static String getDirInHierarchy(String dir) {
        String directory = "";
        try {
            File directoryFile = new File(dir);
            // Climbs until an existing path is found. If no ancestor exists, getParentFile returns
            // null and the next loop test throws, so "" is returned.
            while (directoryFile == null || !directoryFile.exists())
                directoryFile = directoryFile.getParentFile();
            directory = directoryFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory;
    }

    // Return usable space in MB.
    private static long freeSpaceMB(String directory) {
        // Usable space, not total free space, in whole MB rounded down; e.g. 1,610,612,736 bytes
        // gives 1536.
        return new File(directory).getUsableSpace()/(1024*1024);
    }

    private static boolean isHPUX(){
        return (platform.indexOf("hp-ux") >= 0);
    }

    /**
     * Print the message
     * @param message  Message to be printed on console or in the debug log.
     */
    static void print(String message) {
        if(AHF_DEBUG) {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new Date();
            String logText = dateFormat.format(date) + " [INFO] " + message;
            if(AHF_DEBUG_LOG==null)
                System.out.println(logText);
            else  {
                // Opens in append mode for every message, so each line is written and closed at
                // once.
                try(FileOutputStream fos = new FileOutputStream(AHF_DEBUG_LOG,true)) {
                    logText = logText + System.lineSeparator();
                    // getBytes uses the platform default charset.
                    fos.write(logText.getBytes());
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Register the AHF Service Cluster URL for future data uploads.
     * @param    urlString            Service Request Endpoint urlString
     * @param    userName             User name
     * @param    password             Password
     * @return   true if registered
     * @throws   AHFServiceClusterRegistrationException
     */
    boolean registerAHFServiceCluster(String urlString,String userName,String password) throws AHFServiceClusterRegistrationException {
        boolean status = false;
        try {
            // Only a successful connect counts; no response content is examined here.
            AHFURLConnection cxn = new AHFURLConnection(urlString,userName,password);
            cxn.connect();
            status = true;
        }
        catch(Exception e) {
            throw new AHFServiceClusterRegistrationException(e);
        }
        return status;
    }
    
    /**
     * Validates the AHF Service Cluster URL.
     * @param    urlString            Service Request Endpoint urlString
     * @param    userName             User name
     * @param    password             Password
     * @return   true if validated
     * @throws   AHFServiceClusterValidationException
     */
    boolean validateAHFServiceClusterURL(String urlString,String userName,String password) throws AHFServiceClusterValidationException {
        boolean status = false;
        try {
            AHFURLConnection cxn = new AHFURLConnection(urlString,userName,password);
            cxn.connect();
            status = true;
        }
        catch(Exception e) {
            throw new AHFServiceClusterValidationException(e);
        }
        return status;
    }
}
