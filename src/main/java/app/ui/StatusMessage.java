/*
 * Plain holder for a status text, its label and a ready flag.
 */
package app.ui;

public final class StatusMessage {
    public String text;
    public boolean ready;
    public String label;
}
