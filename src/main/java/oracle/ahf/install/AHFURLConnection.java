package oracle.ahf.install;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Connection to the AHF Service Cluster endpoint, authenticated with HTTP Basic credentials.
 */
class AHFURLConnection {
    private URL url = null;
    private String userName = null;
    private String password = null;

    /**
     * @param    urlString            Service Request Endpoint url
     * @param    userName             User name
     * @param    password             Password
     * @throws   IOException          if the url can not be parsed
     */
    AHFURLConnection(String urlString,String userName,String password) throws IOException {
        // A string that cannot be parsed throws MalformedURLException. That is an IOException, so
        // callers see the same type as for a failed connection.
        this.url = new URL(urlString);
        this.userName = userName;
        this.password = password;
    }

    /**
     * Connect to the endpoint with the user name and password.
     * @throws   IOException          if no connection is made or the endpoint does not accept them
     */
    void connect() throws IOException {
        // http or https, as the url says; any other protocol fails the cast.
        HttpURLConnection cxn = (HttpURLConnection) url.openConnection();
        try {
            String credentials = userName+":"+password;
            // Basic credentials are "user:password" in UTF-8, then Base64. The server splits at
            // the first colon, so a user name must not contain one.
            cxn.setRequestProperty("Authorization", "Basic "
                    +Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            // This sends the request. A refused or unreachable host throws IOException here, not
            // at openConnection.
            int code = cxn.getResponseCode();
            AHFInstallImpl.print("AHF Service Cluster URL "+url+" : HTTP "+code);
            // Only 2xx counts as success. Redirects that are not followed, such as 3xx from http
            // to https, fail like 401.
            if(code < 200 || code > 299)
                throw new IOException("AHF Service Cluster URL "+url+" returned HTTP "+code+" "+cxn.getResponseMessage());
        }
        finally {
            // Runs on failure too, so a rejected response still releases the connection.
            cxn.disconnect();
        }
    }
}
