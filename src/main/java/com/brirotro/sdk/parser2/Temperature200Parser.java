package com.brirotro.sdk.parser2;

/**
 * Parser for the temperature-and-steps field of the 0x24 layout (a TemperatureStepData). Stand-in: the byte layout of this field appears nowhere in the
 * project, so it yields no value (null) until the layout is supplied.
 */
public class Temperature200Parser implements ParserRegistry.Parser {
    @Override
    public Object parse(byte[] bytes) {
        // Null for any bytes, so this field yields no TemperatureStepData.
        return null;
    }
}
