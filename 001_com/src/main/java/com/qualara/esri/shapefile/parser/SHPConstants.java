package com.qualara.esri.shapefile.parser;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Character sets of DBF text, from the header's language driver id or from a .cpg file.
 * Unknown values give ISO-8859-1, never null.
 */
public class SHPConstants {

    private static final Map<Integer, String> LANGUAGE_DRIVERS = new HashMap<Integer, String>();

    static {
        LANGUAGE_DRIVERS.put(0x01, "IBM437");
        LANGUAGE_DRIVERS.put(0x02, "IBM850");
        LANGUAGE_DRIVERS.put(0x03, "windows-1252");
        LANGUAGE_DRIVERS.put(0x13, "Shift_JIS");
        LANGUAGE_DRIVERS.put(0x4D, "GBK");
        LANGUAGE_DRIVERS.put(0x4E, "x-windows-949");
        LANGUAGE_DRIVERS.put(0x4F, "Big5");
        LANGUAGE_DRIVERS.put(0x57, "windows-1252");
        LANGUAGE_DRIVERS.put(0x64, "IBM852");
        LANGUAGE_DRIVERS.put(0x65, "IBM866");
        LANGUAGE_DRIVERS.put(0xC8, "windows-1250");
        LANGUAGE_DRIVERS.put(0xC9, "windows-1251");
        LANGUAGE_DRIVERS.put(0xCA, "windows-1254");
        LANGUAGE_DRIVERS.put(0xCB, "windows-1253");
    }

    static Charset getEncoding(short languageDriverId) {
        return forName(LANGUAGE_DRIVERS.get(languageDriverId & 0xFF));
    }

    /**
     * The text of a .cpg file: a charset name ("UTF-8"), a code page number ("1252", "ANSI 1252")
     * or an ISO 8859 part ("88591").
     */
    static Charset getEncoding(String cpg) {
        String name = cpg.trim().toUpperCase(Locale.ROOT);
        if (name.startsWith("ANSI ")) {
            name = name.substring(5).trim();
        }
        if (name.matches("8859\\d+")) {
            name = "ISO-8859-" + name.substring(4);
        } else if (name.matches("\\d+")) {
            name = name.length() == 4 && name.startsWith("12") ? "windows-" + name : "cp" + name;
        }
        return forName(name);
    }

    private static Charset forName(String name) {
        try {
            return name == null ? StandardCharsets.ISO_8859_1 : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.ISO_8859_1;
        }
    }
}
