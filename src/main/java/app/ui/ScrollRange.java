/*
 * Empty marker type for ScrollBarView's source, which is always cast to CheckProgress.
 */
package app.ui;

public interface ScrollRange {}
