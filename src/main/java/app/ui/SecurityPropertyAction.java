/*
 * Reads a fixed BouncyCastle property as a PrivilegedAction: mode 0 reads it from
 * java.security.Security and any other mode from the system properties. Either lookup returns null
 * when the property is unset.
 */
package app.ui;

import java.security.PrivilegedAction;
import java.security.Security;

public final class SecurityPropertyAction implements PrivilegedAction {
    public final int mode;
    public final String propertyName;

    public SecurityPropertyAction(int mode) {
        this.mode = mode;
        this.propertyName = "org.bouncycastle.dh.allow_unsafe_p_value";
    }

    @Override
    public final Object run() {
        int m = this.mode;
        String property = this.propertyName;
        switch (m) {
            case 0:
                return Security.getProperty(property);
            default:
                return System.getProperty(property);
        }
    }
}
