/*
 * Empty marker type; the controller and ResultUpdateTask cast it to ImeiCheckFragment.
 */
package app.ui;

public interface SessionHandle {}
