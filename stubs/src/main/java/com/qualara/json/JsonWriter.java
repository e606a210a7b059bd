// Stands in for the platform's JSON library (outside code): writes JSON text step by step, in chained calls.
package com.qualara.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

public class JsonWriter {

    private final Writer out;
    private final boolean indent;
    /** Per open object or array: whether it holds a member yet. */
    private final Deque<Boolean> open = new ArrayDeque<Boolean>();
    private boolean afterField;

    /** Writes to out; with indent, each member goes on its own line. */
    public JsonWriter(Writer out, boolean indent) {
        this.out = out;
        this.indent = indent;
    }

    /** Writes to a buffer that toString returns. */
    public JsonWriter(boolean indent) {
        this(new StringWriter(), indent);
    }

    public JsonWriter openObject() {
        return open('{');
    }

    public JsonWriter closeObject() {
        return close('}');
    }

    public JsonWriter openArray() {
        return open('[');
    }

    public JsonWriter closeArray() {
        return close(']');
    }

    public JsonWriter field(String name) {
        separate();
        write(quote(name) + ":");
        afterField = true;
        return this;
    }

    public JsonWriter field(String name, Object value) {
        return field(name).value(value);
    }

    /** A string, number, boolean, null, or the JSON text another JsonWriter made. */
    public JsonWriter value(Object value) {
        separate();
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof JsonWriter) {
            write(String.valueOf(value));
        } else {
            write(quote(value.toString()));
        }
        return this;
    }

    @Override
    public String toString() {
        return out.toString();
    }

    private JsonWriter open(char bracket) {
        separate();
        write(String.valueOf(bracket));
        open.push(false);
        return this;
    }

    private JsonWriter close(char bracket) {
        boolean hadMembers = open.pop();
        if (indent && hadMembers) {
            newLine();
        }
        write(String.valueOf(bracket));
        return this;
    }

    /** Before a member: a comma after an earlier one, nothing right after a field name. */
    private void separate() {
        if (afterField) {
            afterField = false;
            return;
        }
        if (!open.isEmpty()) {
            if (open.pop()) {
                write(",");
            }
            open.push(true);
            if (indent) {
                newLine();
            }
        }
    }

    private void newLine() {
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < open.size(); i++) {
            sb.append("  ");
        }
        write(sb.toString());
    }

    private static String quote(String s) {
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(s)) + "\"";
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
