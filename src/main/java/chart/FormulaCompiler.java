package chart;

import java.util.ArrayList;


/**
 * KLineChart's formula compiler helper. compileFormula replaces every nested call and bracketed
 * group by a temporary before it hands a statement to compileStatement, so a statement reaching
 * it is either one call with plain arguments or an expression without brackets.
 * compileStatement writes it out in the form runScript runs: one call or one operator a line.
 */
public final class FormulaCompiler {
    /** The kind number the app gives this helper; KLineChart passes 27. */
    public final int mode;
    /** The message of the last failed statement, "" while none failed. */
    public String error = "";

    /**
     * Binary operators by level, loosest first. Each level is left-associative, so "A-B-C" is
     * (A-B)-C. The two-character comparisons come before '<' and '>' so they are read whole.
     */
    private static final String[][] LEVELS = {{"|"}, {"&"}, {">=", "<=", "<", ">", "="}, {"+", "-"}, {"*", "/"}};

    public FormulaCompiler(int mode) {
        this.mode = mode;
    }

    /**
     * Counts the operator characters outside quotes. 0 means text is a plain name, a number or a
     * list of them: "C,5" gives 0, "C-REF" gives 1 and "-1" gives 1.
     */
    public static int countOperators(String text) {
        int count = 0;
        boolean inQuote = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'') {
                inQuote = !inQuote;
            } else if (!inQuote && "+-*/<>=&|!".indexOf(ch) > -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the name of a variable already compiled as "NAME:=text", so the same call or
     * expression is computed once; "" when there is none.
     */
    public static String findCompiledName(String text, TextLines lines) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.getItem(i);
            int assignPos = line.indexOf(":=");
            if (assignPos > 0 && line.substring(assignPos + 2).equals(text)) {
                return line.substring(0, assignPos);
            }
        }
        return "";
    }

    /**
     * Adds statement, with style (",COLORRED" and the like, or "") appended, to out. A call, a name
     * or a number goes out as it is. An expression with several operators becomes one line per
     * operator: the inner ones assign temporaries "@Y_<line>_<n>", and the last keeps the
     * statement's "NAME:" or "NAME:=". A unary minus is written as 0 minus its operand. Returns
     * false, with the message in error, for an empty operand or an unknown operator.
     */
    public final boolean compileStatement(String statement, String style, TextLines out, int line) {
        // The name ends at ":=" or ':' before the first '(', as in compileFormula.
        int assignPos = statement.indexOf(":=");
        int markLength = 2;
        if (assignPos == -1) {
            assignPos = statement.indexOf(':');
            markLength = 1;
        }
        int openBracket = statement.indexOf('(');
        if (openBracket > -1 && openBracket < assignPos) {
            assignPos = -1;
        }
        String prefix = assignPos > -1 ? statement.substring(0, assignPos + markLength) : "";
        String expr = statement.substring(prefix.length());
        if (openBracket > -1 || countOperators(expr) == 0) {
            out.add(statement + style);
            return true;
        }
        ArrayList tokens = new ArrayList<>();
        for (int pos = 0; pos < expr.length(); ) {
            char ch = expr.charAt(pos);
            if (ch == '!') {
                error = "line " + (line + 1) + ": operator ! is not supported";
                return false;
            }
            if ("+-*/<>=&|".indexOf(ch) > -1) {
                int len = (ch == '<' || ch == '>') && pos + 1 < expr.length() && expr.charAt(pos + 1) == '=' ? 2 : 1;
                tokens.add(expr.substring(pos, pos + len));
                pos += len;
            } else {
                int end = pos;
                while (end < expr.length() && "+-*/<>=&|!".indexOf(expr.charAt(end)) == -1) {
                    end++;
                }
                tokens.add(expr.substring(pos, end));
                pos = end;
            }
        }
        int[] next = {0};
        Object tree = parse(tokens, next, 0, out, line);
        if (tree == null || next[0] != tokens.size()) {
            error = "line " + (line + 1) + ": bad expression " + expr;
            return false;
        }
        if (tree instanceof String) {
            out.add(prefix + tree + style);
        } else {
            String[] node = (String[]) tree;
            out.add(prefix + node[0] + node[1] + node[2] + style);
        }
        return true;
    }

    /**
     * Reads operands joined by the operators of level and tighter ones. The result is a String for
     * a plain operand or a String[]{left, operator, right} for the last operation; every operation
     * under it has already been written to out by name.
     */
    private static Object parse(ArrayList tokens, int[] next, int level, TextLines out, int line) {
        if (level == LEVELS.length) {
            if (next[0] >= tokens.size()) {
                return null;
            }
            String token = (String) tokens.get(next[0]);
            if (token.equals("-") || token.equals("+")) {
                next[0]++;
                Object operand = parse(tokens, next, level, out, line);
                if (operand == null) {
                    return null;
                }
                return token.equals("+") ? operand : new String[]{"0", "-", name(operand, out, line)};
            }
            if (isOperator(token)) {
                return null;
            }
            next[0]++;
            return token;
        }
        Object left = parse(tokens, next, level + 1, out, line);
        while (left != null && next[0] < tokens.size() && inLevel((String) tokens.get(next[0]), level)) {
            String operator = (String) tokens.get(next[0]);
            next[0]++;
            Object right = parse(tokens, next, level + 1, out, line);
            if (right == null) {
                return null;
            }
            left = new String[]{name(left, out, line), operator, name(right, out, line)};
        }
        return left;
    }

    /**
     * A plain operand is its own name. An operation is written out as a temporary, named from the
     * line number and the current size of out, and that name is returned.
     */
    private static String name(Object operand, TextLines out, int line) {
        if (operand instanceof String) {
            return (String) operand;
        }
        String[] node = (String[]) operand;
        String temp = "@Y_" + line + "_" + out.size();
        out.add(temp + ":=" + node[0] + node[1] + node[2]);
        return temp;
    }

    private static boolean isOperator(String token) {
        return "+-*/<>=&|".indexOf(token.charAt(0)) > -1;
    }

    private static boolean inLevel(String token, int level) {
        String[] operators = LEVELS[level];
        for (int i = 0; i < operators.length; i++) {
            if (operators[i].equals(token)) {
                return true;
            }
        }
        return false;
    }
}
