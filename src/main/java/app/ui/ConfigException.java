/*
 * Checked exception that carries only a message string.
 */
package app.ui;

public final class ConfigException extends Exception {
  public ConfigException(String m) {
    super(m);
  }
}
