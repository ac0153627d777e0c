package util;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;

/** The jcifs-ng context for a network share's user name and password. */
public final class SmbAuthFactory {
    private SmbAuthFactory() {
    }

    public static CIFSContext createContext(String username, String password) {
        return SingletonContext.getInstance().withCredentials(new NtlmPasswordAuthenticator(username, password));
    }
}
