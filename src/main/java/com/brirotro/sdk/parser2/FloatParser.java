package com.brirotro.sdk.parser2;

/**
 * Parser for the temperature field. Stand-in: the byte layout of this field appears nowhere in the
 * project, so it yields no value (null) until the layout is supplied.
 */
public class FloatParser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Null for any bytes, so the temperature field gets no value.
        return null;
    }
}
