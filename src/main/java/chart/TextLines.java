package chart;

import java.util.ArrayList;

/**
 * A list of text lines. loadItems replaces the lines with those of a text, and toString joins
 * them back with CRLF, so loadItems(list.toString()) gives the same lines again.
 */
public final class TextLines {
    public final ArrayList items = new ArrayList<>();

    /** Splits text at CRLF, LF or CR; empty text gives no lines. */
    public final void loadItems(String text) {
        items.clear();
        if (text == null || text.length() == 0) {
            return;
        }
        String[] lines = text.split("\r\n|\n|\r", -1);
        for (int i = 0; i < lines.length; i++) {
            items.add(lines[i]);
        }
    }

    public final void clear() {
        items.clear();
    }

    public final int size() {
        return items.size();
    }

    public final String getItem(int index) {
        return (String) items.get(index);
    }

    public final void add(String line) {
        items.add(line);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                text.append("\r\n");
            }
            text.append((String) items.get(i));
        }
        return text.toString();
    }
}
