import oracle.ahf.install.AHFInstall;

/**
 * What an installer does with the library: prints the home, the repository and the space check,
 * then validates and registers the service cluster URL, user and password given on the command line.
 *
 * Run: java -cp target/classes examples/AHFInstallExample.java <url> <user> <password>
 */
public class AHFInstallExample {
    public static void main(String[] args) {
        String home = AHFInstall.getHome();
        String repository = AHFInstall.getRepository();
        System.out.println("getHome: " + home);
        System.out.println("getRepository: " + repository);
        // Prints 0 when both the home and the repository have enough free space, and 1 when either
        // is short or missing.
        System.out.println("checkSpace: " + AHFInstall.checkSpace(home, repository));
        // With fewer than three arguments, args[n] throws ArrayIndexOutOfBoundsException. This
        // catch prints that the same way as a failed validation, so the earlier lines still
        // appear.
        try {
            System.out.println("validateAHFServiceClusterURL: "
                    + AHFInstall.validateAHFServiceClusterURL(args[0], args[1], args[2]));
        } catch (Exception e) {
            System.out.println("validateAHFServiceClusterURL: " + e.getMessage());
        }
        try {
            System.out.println("registerAHFServiceCluster: "
                    + AHFInstall.registerAHFServiceCluster(args[0], args[1], args[2]));
        } catch (Exception e) {
            System.out.println("registerAHFServiceCluster: " + e.getMessage());
        }
    }
}
