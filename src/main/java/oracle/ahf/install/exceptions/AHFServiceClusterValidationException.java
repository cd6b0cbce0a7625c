package oracle.ahf.install.exceptions;

/**
 * Exception Thrown in case of issues with validating the AHF Service Cluster URL
 */
public class AHFServiceClusterValidationException extends Exception {
    /**
     * Fixed version so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new AHFServiceClusterValidationException with null
     * as its detail message.
     */
    public AHFServiceClusterValidationException() {
        super();
    }
    
    /**
     * Constructs a new AHFServiceClusterValidationException with the specified detail message.
     *
     * @param message the detail message. The detail message is saved for 
     *         later retrieval by the {@link #getMessage()} method.
     */
    public AHFServiceClusterValidationException(String message) {
        super(message);
    }
    
    /**
     * Constructs a new AHFServiceClusterValidationException with the specified detail message and cause.  
     *
     * @param message the detail message. The detail message is saved for 
     *         later retrieval by the {@link #getMessage()} method.
     * @param cause the cause. A null value is permitted, and indicates that the cause 
     *         is nonexistent or unknown.
     */
    public AHFServiceClusterValidationException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Constructs a new AHFServiceClusterValidationException with the specified cause and a 
     * detail message of (cause==null ? null : cause.toString()) which 
     * typically contains the class and detail message of cause.
     *
     * @param cause the cause.  (A null value is permitted, and indicates that the cause is 
     *         nonexistent or unknown.)
     */
    public AHFServiceClusterValidationException(Throwable cause) {
        // Used by validation to wrap the underlying connection error, keeping its message
        // available through getMessage.
        super(cause);
    }
    
    /**
     * Constructs a new AHFServiceClusterValidationException with the specified detail 
     * message, cause, suppression enabled or disabled, and writable stack trace enabled or disabled
     * @param message - the detail message
     * @param cause - the cause (A null value is permitted, and indicates that the cause is 
     *         nonexistent or unknown.)
     * @param enableSuppression - whether or not suppression is enabled or disabled
     * @param writableStackTrace - whether or not the stack trace should be writable
     */
    protected AHFServiceClusterValidationException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
