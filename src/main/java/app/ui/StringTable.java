/*
 * Holds a fixed two-element string table and a shared empty string array.
 */
package app.ui;

public abstract class StringTable {

    public static final String[] values = {Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})};

    public static final String[] emptyValues = new String[0];
}
