package app.ui;

// Marker for content whose scroll position a ScrollBarView follows.
public interface ScrollTarget {
}
