/*
 * Typed reads over the untyped maps Gson builds. fromString parses a whole JSON text, and each
 * getter then pulls one key out of the result, tolerating a null map. The numeric getters share
 * getNumber, which accepts either a Number or a numeric String. getBoolean and getDate apply their
 * own conversions. The list getters always return a new list, possibly empty, and skip entries of
 * the wrong type.
 */
package br.com.valsatro.app.util;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads values out of the maps Gson builds from server JSON (numbers arrive as Double), with a
 * default for a missing or unreadable key.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();
    /**
     * The formats are tried in this order and the first that parses wins. The date-only format
     * comes last because parse(String) accepts a matching prefix, so tried first it would read
     * "2020-12-25 10:30:00" and silently drop the time.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    public static LinkedTreeMap fromString(String json) {
        // A null text gives a null map here instead of reaching Gson.
        return json == null ? null : GSON.fromJson(json, LinkedTreeMap.class);
    }

    public static String toString(Object object) {
        return GSON.toJson(object);
    }

    public static LinkedTreeMap<String, Object> mapToLinkedTreeMap(Map<String, Object> map) {
        LinkedTreeMap<String, Object> result = new LinkedTreeMap<>();
        if (map != null) {
            // putAll copies only the top-level entries, so nested maps and lists stay shared with
            // the source. A null source gives an empty map.
            result.putAll(map);
        }
        return result;
    }

    public static boolean hasKey(Map map, String key) {
        // True even when the key is present with a JSON null value; hasValue is false in that
        // case.
        return map != null && map.containsKey(key);
    }

    public static boolean hasValue(Map map, String key) {
        return map != null && map.get(key) != null;
    }

    public static String getString(Map map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Any non-null value is turned into text, so a number the server sent as 5 arrives as a
        // Double and reads back as "5.0".
        return value == null ? defaultValue : value.toString();
    }

    /**
     * Accepts a Number as it is or parses a String, so "12.5" gives 12.5. Unparseable text, such
     * as "abc", and any other type give null, which makes the caller fall back to its default.
     */
    private static Number getNumber(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static int getInt(Map map, String key, int defaultValue) {
        Number value = getNumber(map, key);
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. A Double beyond the
        // int range saturates at Integer.MAX_VALUE or MIN_VALUE.
        return value == null ? defaultValue : value.intValue();
    }

    public static long getLong(Map map, String key, long defaultValue) {
        Number value = getNumber(map, key);
        return value == null ? defaultValue : value.longValue();
    }

    public static float getFloat(Map map, String key, float defaultValue) {
        Number value = getNumber(map, key);
        return value == null ? defaultValue : value.floatValue();
    }

    public static double getDouble(Map map, String key, double defaultValue) {
        Number value = getNumber(map, key);
        return value == null ? defaultValue : value.doubleValue();
    }

    public static boolean getBoolean(Map map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Only the whole part is tested, so 0.5 gives false and 1.0 or -3.0 give true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            // A String never falls back to the default. "true" in any case or "1" gives true, and
            // every other text, including "yes", gives false.
            return Boolean.parseBoolean((String) value) || "1".equals(value);
        }
        return defaultValue;
    }

    /** A date sent as "yyyy-MM-dd HH:mm:ss", ISO "yyyy-MM-ddTHH:mm:ss" or "yyyy-MM-dd"; null if none parses. */
    public static Date getDate(Map map, String key) {
        String value = getString(map, key);
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter is built on each attempt, so no SimpleDateFormat state is shared
                // between threads. The text is read in the device's time zone, and Locale.US keeps
                // the digits independent of the device language.
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static LinkedTreeMap getObject(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        // Only a nested JSON object qualifies; a list, a string or a number under the key gives
        // null.
        return value instanceof LinkedTreeMap ? (LinkedTreeMap) value : null;
    }

    public static List<LinkedTreeMap> getList(Map map, String key) {
        List<LinkedTreeMap> list = new ArrayList<>();
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            for (Object item : (List) value) {
                if (item instanceof LinkedTreeMap) {
                    // Numbers, strings and nulls inside the array are skipped, so [{"a":1}, 5]
                    // yields one map.
                    list.add((LinkedTreeMap) item);
                }
            }
        }
        return list;
    }

    public static List<String> getStringList(Map map, String key) {
        List<String> list = new ArrayList<>();
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            for (Object item : (List) value) {
                // Null entries are dropped, and numbers become their Double text, so [1, "x"]
                // gives ["1.0", "x"].
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }
}
