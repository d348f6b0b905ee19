package chart;

/**
 * How a fitWidth (time-sharing) chart marks its time axis. MarkA draws the session start and end
 * times and dotted gridlines on whole hours of the session.
 */
public enum DrawMode {
    MarkA
}
