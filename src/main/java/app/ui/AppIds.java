/*
 * Holds one fixed UUID constant, built from two long halves.
 */
package app.ui;

import java.util.UUID;

public abstract class AppIds {

    public static final UUID ID = new UUID(-1301668207276963122L, -6645017420763422227L);
}
