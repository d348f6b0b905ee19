package chart;

import java.util.ArrayList;

import d1.DateParser;

/**
 * One formula's program and its results. compileFormula loads formulaText (the source) and
 * compiledLines (one call or one operator a line); runScript fills series (computed values),
 * commands (drawing commands for draw, "KIND=arg,...::STYLE"), info ("NAME=value" constants
 * that parseNumber reads) and params (INPUT declarations, in order).
 */
public final class Sheet {
    public final ArrayList series = new ArrayList<>();
    public final DateParser commands = new DateParser();
    public final DateParser info = new DateParser();
    public final ArrayList params = new ArrayList<>();
    public final DateParser formulaText = new DateParser();
    public final DateParser compiledLines = new DateParser();
    /**
     * Parameter overrides by declaration order; a positive value replaces the INPUT default.
     */
    public final int[] dynaValues = new int[64];
}
