// Stands in for the vendor projection engine (outside code, not on Maven Central): a coordinate system read from its well-known text.
package com.esri.sde.sdk.pe.engine;

import java.util.ArrayList;
import java.util.List;

public abstract class PeCoordsys {

    /** One WKT element: KEYWORD["name", numbers..., CHILD[...], ...]. */
    static final class Wkt {
        final String keyword;
        String name;
        final List<Double> numbers = new ArrayList<Double>();
        final List<Wkt> children = new ArrayList<Wkt>();

        private Wkt(String keyword) {
            this.keyword = keyword;
        }

        /** The first child with the keyword, or null. */
        Wkt child(String kw) {
            for (Wkt c : children) {
                if (c.keyword.equals(kw)) {
                    return c;
                }
            }
            return null;
        }

        double number(int i) {
            return numbers.get(i);
        }

        static Wkt parse(String text) {
            int[] pos = { 0 };
            return element(text, pos);
        }

        private static Wkt element(String s, int[] pos) {
            int open = s.indexOf('[', pos[0]);
            Wkt node = new Wkt(s.substring(pos[0], open).trim());
            pos[0] = open + 1;
            while (true) {
                char c = s.charAt(pos[0]);
                if (c == ']') {
                    pos[0]++;
                    return node;
                } else if (c == ',' || c == ' ') {
                    pos[0]++;
                } else if (c == '"') {
                    int end = s.indexOf('"', pos[0] + 1);
                    node.name = s.substring(pos[0] + 1, end);
                    pos[0] = end + 1;
                } else if (Character.isLetter(c)) {
                    node.children.add(element(s, pos));
                } else {
                    int end = pos[0];
                    while (",] ".indexOf(s.charAt(end)) < 0) {
                        end++;
                    }
                    node.numbers.add(Double.valueOf(s.substring(pos[0], end)));
                    pos[0] = end;
                }
            }
        }
    }

    private final int code;
    private final String text;
    final Wkt wkt;

    PeCoordsys(int code, String text) {
        this.code = code;
        this.text = text;
        this.wkt = Wkt.parse(text);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return wkt.name;
    }

    /** 1 for a geographic, 2 for a projected coordinate system. */
    public abstract int getType();

    public PeUnit getUnit() {
        Wkt unit = wkt.child("UNIT");
        return unit == null ? null : new PeUnit(unit.name, unit.number(0));
    }

    /** The well-known text. */
    @Override
    public String toString() {
        return text;
    }
}
