/*
 * Permission identified by its set of action strings, which starts with the name given to the
 * constructor.
 */
package app.ui;

import java.security.Permission;
import java.util.HashSet;

public final class ActionSetPermission extends Permission {
    /**
     * Raw set that holds the name at construction; because it is public and mutable, callers can
     * add more actions.
     */
    public final HashSet actions = new HashSet();

    public ActionSetPermission(String action) {
        super(action);
        actions.add(action);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ActionSetPermission == false)
            return false;
        ActionSetPermission that = (ActionSetPermission) obj;
        return this.actions.equals(that.actions);
    }

    @Override
    public final String getActions() {
        return actions.toString();
    }

    @Override
    public final int hashCode() {
        return actions.hashCode();
    }

    @Override
    public final boolean implies(Permission permission) {
        if (!(permission instanceof ActionSetPermission)) {
            return false;
        }
        ActionSetPermission that = (ActionSetPermission) permission;
        // Implies another instance with the same name, or one whose actions all lie in this set.
        // Example: a set {read, write} implies one with {write}, while a set {read} does not.
        if (this.getName().equals(that.getName())) {
            return true;
        }
        if (this.actions.containsAll(that.actions)) {
            return true;
        }
        return false;
    }
}
