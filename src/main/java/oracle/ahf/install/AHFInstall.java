package oracle.ahf.install;

import oracle.ahf.install.exceptions.AHFServiceClusterRegistrationException;
import oracle.ahf.install.exceptions.AHFServiceClusterValidationException;

/**
 * Static facade over one shared AHFInstallImpl; every call delegates to it, so debug settings made
 * here apply to all callers in the JVM.
 */
public class AHFInstall {
    /**
     * Minimum Required Space in AHF Home.
     */
    public static final int AHF_MIN_REQ_SPACE_MB = 1024;
    /**
     * Minimum Required Space in AHF Repository.
     */
    public static final int AHF_REP_MIN_REQ_SPACE_MB = 2048;

    /**
     * Created once in the static initializer and never replaced, so it is non-null by the time any
     * static method runs.
     */
    private static AHFInstallImpl ahfInstall = null;
    
    static {
        ahfInstall = new AHFInstallImpl();
    }
    
    /**
     * Return AHF Home. This is the AHF Location.
     * @return  AHF Home.
     */
    public static String getHome() {
        return ahfInstall.getAHFLocation();
    }

    /**
     * Return AHF repository directory.
     * @return  AHF repository directory.
     */
    public static String getRepository() {
        return ahfInstall.getAHFRepository();
    }

    /**
     * Return status if Space is available in Repository.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in repository
     */
    public static int checkSpaceInRepository(String AHFRepository) {
        // A null or empty path returns 1; a path that does not exist yet is checked on its nearest
        // existing ancestor.
        return ahfInstall.checkSpaceInRepository(AHFRepository);
    }

    /**
     * Return status if Space is available in Home.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in Home
     */
    public static int checkSpaceInAHFHome(String AHFHome) {
        // Requires strictly more than AHF_MIN_REQ_SPACE_MB free; an unreadable directory still
        // counts as 0.
        return ahfInstall.checkSpaceInAHFHome(AHFHome);
    }

    /**
     * Return status if Space is available in Home and Repository.
     * @return  0 if Space is available
     *            1 if Minimum Space is not available in Home or Repository
     */
    public static int checkSpace(String AHFHome, String AHFRepository) {
        // Equal paths are checked once against the larger repository minimum; otherwise Home is
        // checked first and Repository only if Home passes.
        return ahfInstall.checkSpace(AHFHome, AHFRepository);
    }

    /**
     * Debug Messages are printed if debug flag is set to true.
     * @param status    Debug Flag
     */
    public static void setDebug(boolean status) {
        // Overrides the AHF_DEBUG environment setting read at class load.
        ahfInstall.setDebug(status);
    }

    /**
     * Debug Messages are not printed in console.
     * They are logged in the file.
     * @param    log - Log file to be used in debug
     */
    public static void setDebugLog(String log){
        // Passing null sends debug output back to the console.
        ahfInstall.setDebugLog(log);
    }

    /**
     * Register the AHF Service Cluster URL for future data uploads.
     * @param    url                  Service Request Endpoint url
     * @param    user                 User name
     * @param    password             Password
     * @return   true if registered
     * @throws   AHFServiceClusterRegistrationException
     */
    public static boolean registerAHFServiceCluster(String url, String user,
            String password) throws AHFServiceClusterRegistrationException {
        // Succeeds if a connection opens; any failure is wrapped in the declared exception, so
        // false is never returned.
        return ahfInstall.registerAHFServiceCluster(url, user, password);
    }

    /**
     * Validates the AHF Service Cluster URL.
     * @param    url                  Service Request Endpoint url
     * @param    user                 User name
     * @param    password             Password
     * @return   true if validated
     * @throws   AHFServiceClusterValidationException
     */
    public static boolean validateAHFServiceClusterURL(String url, String user,
            String password) throws AHFServiceClusterValidationException {
        // Same connection test as registration, differing only in the exception type thrown.
        return ahfInstall.validateAHFServiceClusterURL(url, user, password);
    }
}
