package com.brirotro.sdk.parser2;

import java.util.HashMap;
import java.util.Map;

/**
 * The field parsers of one protocol, by data key: ProtocolBase collects a packet's bytes per key
 * and has the parser registered for that key turn them into a value. A later register() for the
 * same key replaces the earlier parser.
 */
public class ParserRegistry {

    /**
     * Turns the bytes collected for one key into its value.
     */
    public interface Parser {
        Object parse(byte[] bytes);
    }

    private final Map<String, Parser> parsers = new HashMap<>();

    public void register(String key, Parser parser) {
        parsers.put(key, parser);
    }

    public void removeParser(String key) {
        // After removal, parse returns null for this key.
        parsers.remove(key);
    }

    /**
     * Null when no parser is registered for the key or the bytes are null.
     */
    public Object parse(String key, byte[] bytes) {
        // A null key finds no parser unless one was registered under null.
        Parser parser = parsers.get(key);
        if (parser == null || bytes == null) {
            return null;
        }
        // Exceptions from the parser, such as on a short array, reach the caller.
        return parser.parse(bytes);
    }
}
