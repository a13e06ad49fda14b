/*
 * Mutable holder of plain settings fields, with no defaults or checks of its own.
 */
package app.ui;

public final class Options {
  public boolean enabled;
  public String label;
  public String url;
  public String title;
  public String summary;
  public int timeout;
  public int retryCount;
  public int minLength;
  public int maxLength;
  public String path;
}
