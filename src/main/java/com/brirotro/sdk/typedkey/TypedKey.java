/*
 * Describes a named, typed entry: a name, a reflective Type taken from a Class or a Gson
 * TypeToken, an optional namespace, a nullable flag and alias names. The shorter constructors
 * chain to the two full ones, defaulting nullable to true and namespace to null. Identity rests on
 * the name alone, so keys that differ only in type, namespace or aliases are equal and hash alike.
 */
package com.brirotro.sdk.typedkey;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;

public class TypedKey<T> {

    private final String name;
    private final String namespace;
    private final Type type;
    private final boolean nullable;
    private final String[] aliases;

    public TypedKey(String name, Class<T> type) {
        this(name, type, true, new String[0]);
    }

    public TypedKey(String name, Class<T> type, String... aliases) {
        this(name, type, true, aliases);
    }

    public TypedKey(String name, Class<T> type, boolean nullable, String... aliases) {
        this(name, type, null, nullable, aliases);
    }

    /**
     * The Class-based constructor chain ends here; the Class object itself serves as the Type.
     */
    public TypedKey(String name, Class<T> type, String namespace, boolean nullable, String... aliases) {
        this.name = name;
        this.type = type;
        this.namespace = namespace;
        this.nullable = nullable;
        this.aliases = aliases;
    }

    public TypedKey(String name, TypeToken<T> typeToken) {
        this(name, typeToken, null, true, new String[0]);
    }

    public TypedKey(String name, TypeToken<T> typeToken, String... aliases) {
        this(name, typeToken, null, true, aliases);
    }

    /**
     * The TypeToken chain ends here; getType keeps generic arguments, such as a List element type,
     * that a Class cannot express.
     */
    public TypedKey(String name, TypeToken<T> typeToken, String namespace, boolean nullable, String... aliases) {
        this.name = name;
        this.namespace = namespace;
        this.type = typeToken.getType();
        this.nullable = nullable;
        this.aliases = aliases;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypedKey)) return false;
        TypedKey typedKey = (TypedKey) o;
        return name.equals(typedKey.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Linear scan with String.equals, so matching is case-sensitive; a null aliases array yields
     * false.
     */
    public boolean hasAlias(String alias) {
        if (aliases == null) return false;
        for (String it : aliases) {
            if (it.equals(alias)) return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public Type getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * A null array becomes an empty list; otherwise Arrays.asList wraps the stored array as a
     * fixed-size list.
     */
    public Iterable<String> getAliases() {
        return aliases == null ? Collections.emptyList() : Arrays.asList(aliases);
    }
}
