package app.ui;

import java.security.PrivilegedAction;
import java.security.Security;

/**
 * A {@link PrivilegedAction} that reads the property as a security property (mode 0)
 * or as a system property (any other mode).
 */
public final class SecurityPropertyReader
        implements PrivilegedAction {

    public final int mode;
    public final String propertyName;
    public SecurityPropertyReader(int mode) {
        this.mode = mode;
        this.propertyName = "org.bouncycastle.dh.allow_unsafe_p_value";
    }

    @Override public Object run() {
        switch (mode) {
            case 0:
                return Security.getProperty(propertyName);
            default:
                return System.getProperty(propertyName);
        }
    }
}
