/*
 * A mutable holder of parse output; valid and errors are final lists created empty, so they are
 * never null.
 */
package app.ui;

import java.util.ArrayList;

public final class ParseResult {
    public String label;
    public String value;
    public ArrayList items;
    public int index;
    public int kind;
    public String extra;
    public int count;
    public int size;
    public final ArrayList valid = new ArrayList();
    public final ArrayList errors = new ArrayList();
}
