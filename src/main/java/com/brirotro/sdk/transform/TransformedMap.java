package com.brirotro.sdk.transform;

import org.apache.commons.collections4.Put;
import org.apache.commons.collections4.Transformer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Decorates another {@link Map} to transform objects that are added.
 * <p>
 * The Map put methods and
 * {@link #decorate(Map, Transformer, Transformer)
 * decorate} factory method produce a Map that transforms
 * its input object in the <code>transformKey()</code> and
 * <code>transformEntryValue()</code> methods before adding it to
 * the underlying map.
 * <p>
 * <strong>Note that TransformedMap is not synchronized.</strong>
 * The decorator simply calls methods in the underlying Map.
 */
public class TransformedMap<J, K, U, V> extends DecoratedMap<K, V> implements Put<J, U>,
        Serializable {

    /**
     * This field is never read in the class shown.
     */
    private static final long VERSION_ID = 5966875321133456994L;

    /**
     * The transformer to use for the key
     */
    private final Transformer<? super J, ? extends K> keyTransformer;
    /**
     * The transformer to use for the value
     */
    private final Transformer<? super U, ? extends V> valueTransformer;

    /**
     * Factory method to create a transforming map.
     * <p>
     * If there are any elements already in the collection being decorated,
     * they are NOT transformed.
     *
     * @param <J>              the input key type to the transformers
     * @param <K>              the type of the keys in the map
     * @param <U>              the input value type to the transformers
     * @param <V>              the type of the values in the map
     * @param map              the map to decorate, must not be null
     * @param keyTransformer   the transformer to use for key conversion, must not be null
     * @param valueTransformer the transformer to use for value conversion, must not be null
     */
    public static <J, K, U, V> TransformedMap<J, K, U, V> decorate(final Map<K, V> map,
                                                                   final Transformer<? super J, ? extends K> keyTransformer,
                                                                   final Transformer<? super U, ? extends V> valueTransformer) {
        return new TransformedMap<>(map, keyTransformer, valueTransformer);
    }

    /**
     * Constructor that wraps (not copies).
     * <p>
     * If there are any elements already in the map being decorated, they
     * are NOT transformed.
     *
     * @param map              the map to decorate, must not be null
     * @param keyTransformer   the transformer to use for key conversion, must not be null
     * @param valueTransformer the transformer to use for value conversion, must not be null
     * @throws NullPointerException if the map or a transformer is null
     */
    public TransformedMap(final Map<K, V> map,
                          final Transformer<? super J, ? extends K> keyTransformer,
                          final Transformer<? super U, ? extends V> valueTransformer) {
        // Null checks run in order: the map in the superclass, then the key transformer, then the
        // value transformer. So the first null one decides which message is thrown.
        super(map);
        Objects.requireNonNull(keyTransformer, "KeyTransformer must not be null.");
        this.keyTransformer = keyTransformer;
        Objects.requireNonNull(valueTransformer, "ValueTransformer must not be null.");
        this.valueTransformer = valueTransformer;
    }

    /**
     * Writes the decorated map to the stream.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The decorated map is written after the default fields, because the decorated field is
        // transient and the default write skips it.
        out.writeObject(getDecorated());
    }

    /**
     * Reads the decorated map from the stream.
     */
    @SuppressWarnings("unchecked")
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The map is read back in the same order as it was written. The cast is unchecked, so a
        // wrong map type only fails later, on use.
        decorated = (Map<K, V>) in.readObject();
    }

    @Override
    public void clear() {
        // Clearing skips the transformers and removes every entry from the decorated map.
        getDecorated().clear();
    }

    @Override
    public V put(final J key, final U value) {
        // Arguments are evaluated left to right, so the key is transformed before the value. If
        // the key transformer throws, the value transformer is not called and the map is
        // unchanged.
        return getDecorated().put(transformKey(key), transformEntryValue(value));
    }

    @Override
    public void putAll(final Map<? extends J, ? extends U> mapToCopy) {
        // The whole input is transformed before any entry is added. A transformer that throws
        // partway through therefore leaves the decorated map unchanged.
        getDecorated().putAll(transformMap(mapToCopy));
    }


    /**
     * Transforms a value on insertion.
     *
     * @param object the object to transform
     * @return the transformed object
     */
    public V transformValue(final U object) {
        return valueTransformer.transform(object);
    }

    /**
     * Transforms a key on insertion.
     *
     * @param object the object to transform
     * @return the transformed object
     */
    public K transformKey(final J object) {
        return keyTransformer.transform(object);
    }

    /**
     * Transforms a map.
     * <p>
     * Keys go through transformKey(Object) and values through
     * transformEntryValue(Object).
     * If the map is empty, it is returned as-is.
     *
     * @param map the map to transform, must not be null
     * @return the transformed map (may be the input map)
     */
    public Map<K, V> transformMap(final Map<? extends J, ? extends U> map) {
        if (map.isEmpty()) {
            // The empty input is returned as the same instance through an unchecked cast, not
            // copied.
            return (Map<K, V>) map;
        }
        // The result is pre-sized to the input's entry count. Two input keys that transform to
        // equal keys still leave only one entry.
        final Map<K, V> result = new LinkedMap<>(map.size());

        for (final Map.Entry<? extends J, ? extends U> entry : map.entrySet()) {
            // When transformed keys collide, the entry met later in the input's iteration order
            // replaces the earlier one.
            result.put(transformKey(entry.getKey()), transformEntryValue(entry.getValue()));
        }

        return result;
    }

    /**
     * Transforms a map entry value on insertion.
     *
     * @param object the object to transform
     * @return the transformed object
     */
    public V transformEntryValue(final U object) {
        // Both put and putAll send values through this method. It applies the same value
        // transformer as transformValue.
        return valueTransformer.transform(object);
    }
}
