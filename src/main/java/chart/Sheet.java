package chart;

import java.util.ArrayList;


/**
 * One formula's program and its results. compileFormula loads formulaText (the source) and
 * compiledLines (one call or one operator a line); runScript fills series (computed values),
 * commands (drawing commands for draw, "KIND=arg,...::STYLE"), info ("NAME=value" constants
 * that parseNumber reads) and params (INPUT declarations, in order).
 */
public final class Sheet {
    public final ArrayList series = new ArrayList<>();
    public final TextLines commands = new TextLines();
    public final TextLines info = new TextLines();
    public final ArrayList params = new ArrayList<>();
    public final TextLines formulaText = new TextLines();
    public final TextLines compiledLines = new TextLines();
    /**
     * Parameter overrides by declaration order; a positive value replaces the INPUT default.
     */
    public final int[] dynaValues = new int[64];
}
