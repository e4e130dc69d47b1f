package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's data: named tables, each a list of records, each record a map of field name to text.
 * Everything is kept in memory and seeded from the data files; saves change the records in place.
 *
 * Data files: every *.txt file of the data directory (system property "stub.data", default
 * "stubs/backend/data"), read in file name order, UTF-8. One file per area. Grammar, line by line:
 *
 *   file    = { line }
 *   line    = comment | table | field | blank
 *   comment = "#" any text                  ignored (only at the start of a line)
 *   blank   = spaces only                   ends the current record
 *   table   = "[" name "]"                  ends the current record; the records after it go to table `name`
 *                                           (a table named again, in the same or another file, gets more records)
 *   field   = key "=" value                 one field of the current record; the first field after a blank
 *                                           line or a table line starts a new record
 *   key     = text before the first "=", spaces trimmed
 *   value   = text after the first "=", as is (no trimming); the escapes "\n" (newline) and "\\" (backslash)
 *
 * Example:
 *   [logins]
 *   login=tech
 *   AccessLevel=technicianInternal
 *
 *   login=client
 *   AccessLevel=userExternal
 *
 * A field that a record lacks reads as "" through get(); find/filter compare with that "" as well.
 *
 * The tables live in one JVM-wide map kept in the system properties, so that every copy of this class
 * (Robolectric loads test classes once per sandbox class loader) sees and changes the same data as the
 * running server. Every method here locks that map; the server runs each handler while holding it.
 */
public final class Data {

    private static final String STORE_KEY = "stubs.backend.store";

    private Data() {
    }

    /** The JVM-wide tables, seeded from the data files on first use. */
    @SuppressWarnings("unchecked")
    static Map<String, List<Map<String, String>>> store() {
        synchronized (STORE_KEY) {
            Object o = System.getProperties().get(STORE_KEY);
            if (o == null) {
                Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
                load(tables);
                System.getProperties().put(STORE_KEY, tables);
                o = tables;
            }
            return (Map<String, List<Map<String, String>>>) o;
        }
    }

    /** The lock that guards every table and record. */
    public static Object lock() {
        return store();
    }

    /** Drops every change and reads the data files again (sessions and stored reports are gone too). */
    public static void reload() {
        Map<String, List<Map<String, String>>> tables = store();
        synchronized (tables) {
            tables.clear();
            load(tables);
        }
    }

    /** The live list of a table's records; an unknown table is created empty. */
    public static List<Map<String, String>> table(String name) {
        Map<String, List<Map<String, String>>> tables = store();
        synchronized (tables) {
            List<Map<String, String>> rows = tables.get(name);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(name, rows);
            }
            return rows;
        }
    }

    /** The first record whose fields equal the given key/value pairs, or null. */
    public static Map<String, String> find(String table, String... keysAndValues) {
        synchronized (lock()) {
            for (Map<String, String> row : table(table)) {
                if (matches(row, keysAndValues)) {
                    return row;
                }
            }
            return null;
        }
    }

    /** Every record whose fields equal the given key/value pairs (no pairs: every record), in table order. */
    public static List<Map<String, String>> filter(String table, String... keysAndValues) {
        synchronized (lock()) {
            List<Map<String, String>> result = new ArrayList<>();
            for (Map<String, String> row : table(table)) {
                if (matches(row, keysAndValues)) {
                    result.add(row);
                }
            }
            return result;
        }
    }

    /** Every record that passes the test, in table order. */
    public static List<Map<String, String>> filter(String table, Predicate<Map<String, String>> test) {
        synchronized (lock()) {
            List<Map<String, String>> result = new ArrayList<>();
            for (Map<String, String> row : table(table)) {
                if (test.test(row)) {
                    result.add(row);
                }
            }
            return result;
        }
    }

    /** Appends a copy of the record to the table and returns the stored copy. */
    public static Map<String, String> insert(String table, Map<String, String> row) {
        synchronized (lock()) {
            Map<String, String> stored = new LinkedHashMap<>(row);
            table(table).add(stored);
            return stored;
        }
    }

    /** Appends a record made of the given key/value pairs and returns it. */
    public static Map<String, String> insert(String table, String... keysAndValues) {
        return insert(table, row(keysAndValues));
    }

    /** Puts the changes into every record that matches the key/value pairs; returns how many changed. */
    public static int update(String table, Map<String, String> changes, String... keysAndValues) {
        synchronized (lock()) {
            int count = 0;
            for (Map<String, String> row : table(table)) {
                if (matches(row, keysAndValues)) {
                    row.putAll(changes);
                    count++;
                }
            }
            return count;
        }
    }

    /** Removes every record that matches the key/value pairs; returns how many went. */
    public static int delete(String table, String... keysAndValues) {
        synchronized (lock()) {
            List<Map<String, String>> rows = table(table);
            int before = rows.size();
            rows.removeIf(row -> matches(row, keysAndValues));
            return before - rows.size();
        }
    }

    /** One more than the largest whole number in the field over the table ("1" for none). */
    public static String nextNumber(String table, String key) {
        synchronized (lock()) {
            long max = 0;
            for (Map<String, String> row : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(get(row, key).trim()));
                } catch (NumberFormatException e) {
                    // not a number: not counted
                }
            }
            return Long.toString(max + 1);
        }
    }

    /** The field's text, "" when the record or the field is missing. */
    public static String get(Map<String, String> row, String key) {
        if (row == null) {
            return "";
        }
        String value = row.get(key);
        return value == null ? "" : value;
    }

    /** A record (insertion-ordered) from key/value pairs. */
    public static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** True when the query is empty or one of the fields contains it, ignoring case. */
    public static boolean contains(Map<String, String> row, String query, String... fields) {
        String q = query == null ? "" : query.trim().toLowerCase();
        if (q.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (get(row, field).toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Map<String, String> row, String... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            String wanted = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
            if (!get(row, keysAndValues[i]).equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    /** The data directory. */
    static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/backend/data"));
    }

    private static void load(Map<String, List<Map<String, String>>> tables) {
        File dir = dataDir();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
        if (files == null) {
            throw new IllegalStateException("stand-in backend: no data directory " + dir.getAbsolutePath()
                    + " (run from the project directory or set -Dstub.data)");
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                load(tables, file.getName(), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend: cannot read " + file, e);
            }
        }
    }

    private static void load(Map<String, List<Map<String, String>>> tables, String fileName, List<String> lines) {
        List<Map<String, String>> rows = null;
        Map<String, String> record = null;
        int number = 0;
        for (String line : lines) {
            number++;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.startsWith("#")) {
                continue;
            }
            if (line.trim().isEmpty()) {
                record = null;
                continue;
            }
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                String name = line.trim();
                name = name.substring(1, name.length() - 1).trim();
                rows = tables.get(name);
                if (rows == null) {
                    rows = new ArrayList<>();
                    tables.put(name, rows);
                }
                record = null;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0 || rows == null) {
                throw new IllegalStateException("stand-in backend: " + fileName + ":" + number
                        + ": expected [table] or key=value: " + line);
            }
            if (record == null) {
                record = new LinkedHashMap<>();
                rows.add(record);
            }
            record.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1)));
        }
    }

    private static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(i + 1);
                if (n == 'n') {
                    sb.append('\n');
                    i++;
                    continue;
                }
                if (n == '\\') {
                    sb.append('\\');
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
