// A stand-in for the app's backend web service, which can't be had here: the little JSON it needs.
// It reads Para (the text of a List<OB>: an array of one-member objects such as
// [{"UserName":"rep1"}, {"Password":"x"}]) and writes answers ({"ECOUNT":[{...}, ...]}, every value a string).
package com.pelvevo.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /**
     * Para's names and values in order. Null or blank text gives no values. Each array element must be an
     * object; its members (usually one) are all taken. A later name replaces an earlier one.
     */
    static Map<String, String> parsePara(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.trim().isEmpty()) {
            return values;
        }
        Json p = new Json(text);
        p.skip();
        p.expect('[');
        p.skip();
        if (p.peek() == ']') {
            p.i++;
        } else {
            while (true) {
                p.skip();
                p.expect('{');
                p.skip();
                if (p.peek() == '}') {
                    p.i++;
                } else {
                    while (true) {
                        p.skip();
                        String name = p.string();
                        p.skip();
                        p.expect(':');
                        p.skip();
                        values.put(name, p.value());
                        p.skip();
                        if (p.peek() == ',') {
                            p.i++;
                            continue;
                        }
                        p.expect('}');
                        break;
                    }
                }
                p.skip();
                if (p.peek() == ',') {
                    p.i++;
                    continue;
                }
                p.expect(']');
                break;
            }
        }
        p.skip();
        if (p.i != p.s.length()) {
            throw new IllegalArgumentException("text after the end of Para");
        }
        return values;
    }

    /** {"ECOUNT":[ {...}, ... ]} with every value written as a JSON string. */
    static String ecount(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("{\"ECOUNT\":[");
        for (int r = 0; r < rows.size(); r++) {
            if (r > 0) {
                b.append(',');
            }
            b.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : rows.get(r).entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                quote(b, e.getKey());
                b.append(':');
                quote(b, e.getValue());
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    private static void quote(StringBuilder b, String v) {
        b.append('"');
        for (int k = 0; k < v.length(); k++) {
            char c = v.charAt(k);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('"');
    }

    private char peek() {
        if (i >= s.length()) {
            throw new IllegalArgumentException("Para ends too early");
        }
        return s.charAt(i);
    }

    private void expect(char c) {
        if (peek() != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + i + " of Para");
        }
        i++;
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    /** A string, or a bare word/number (true, 12, null) taken as its text. */
    private String value() {
        if (peek() == '"') {
            return string();
        }
        int start = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        if (start == i) {
            throw new IllegalArgumentException("expected a value at " + i + " of Para");
        }
        return s.substring(start, i);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = peek();
            i++;
            if (c == '"') {
                return b.toString();
            }
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = peek();
            i++;
            switch (e) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    if (i + 4 > s.length()) {
                        throw new IllegalArgumentException("bad \\u escape in Para");
                    }
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                    break;
                default: b.append(e); // \" \\ \/
            }
        }
    }
}
