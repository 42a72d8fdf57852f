/*
 * Enumerates verification states, each shown by a fixed string, and offers lookup from that string
 * plus preset lists of states. The lists come from Arrays.asList, so they are fixed-size.
 */
package ads;

import java.util.Arrays;
import java.util.List;

public enum VerificationState {
    VERIFICATION_NOT_EXECUTED("verificationNotExecuted");

    public static final List defaultVerifications;
    static {
        defaultVerifications = Arrays.asList(
            VERIFICATION_NOT_EXECUTED
        );
    }
    
    public static final List noVerifications;
    static {
        // An empty list, for when no verification applies.
        noVerifications = Arrays.asList(
            // none
        );
    }
    
    public static final List unexecutedVerifications;
    static {
        unexecutedVerifications = Arrays.asList(
            VERIFICATION_NOT_EXECUTED
        );
    }
    
    private final String value;

    VerificationState(String v) {
        value = v;
    }

    public String toString() {
         return value;
    }

    public static VerificationState fromValue(String v) {
        for (VerificationState c: VerificationState.values()) {
            // Matching ignores case, so "VerificationNotExecuted" finds the constant; unmatched or
            // null input returns null.
            if (c.toString().equalsIgnoreCase(v)) {
                return c;
            }
        }
        return null;
    }   
}
