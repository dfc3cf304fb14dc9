package com.brirotro.sdk.transform;

import org.apache.commons.collections4.IterableGet;
import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.map.EntrySetToMapIteratorAdapter;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Decorates another {@link Map} to provide additional behavior.
 *
 * Methods are forwarded directly to the decorated map.
 *
 */
public class DecoratedMap<K, V> implements IterableGet<K, V> {

	/**
	 * The map to decorate
	 */
	public transient Map<K, V> decorated;

	/**
	 * Creates an instance without a decorated map.
	 */
	@SuppressWarnings("unused")
	public DecoratedMap() {
		// The decorated map stays null here, so every forwarding call throws NullPointerException
		// until decorated is set.
		super();
	}

	/**
	 * Constructor that wraps (not copies).
	 *
	 * @param map the map to decorate, must not be null
	 * @throws NullPointerException if the map is null
	 */
	public DecoratedMap(final Map<K, V> map) {
		Objects.requireNonNull(map, "Map must not be null.");
		// Because decorated is public, reassigning it later redirects every call to the new map.
		decorated = map;
	}

	@Override
	public boolean containsKey(final Object key) {
		return getDecorated().containsKey(key);
	}

	@Override
	public boolean containsValue(final Object value) {
		return getDecorated().containsValue(value);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return getDecorated().entrySet();
	}

	@Override
	public boolean equals(final Object obj) {
		// The identity check lets a decorator equal itself without a call to the decorated map.
		if (obj == this) {
			return true;
		}
		// Equality and hashCode are the decorated map's, so a decorator equals the map it wraps.
		return getDecorated().equals(obj);
	}

	@Override
	public V get(final Object key) {
		return getDecorated().get(key);
	}

	/**
	 * Gets the map being decorated.
	 * @return the decorated map
	 */
	public Map<K, V> getDecorated() {
		return decorated;
	}

	@Override
	public int hashCode() {
		return getDecorated().hashCode();
	}

	@Override
	public boolean isEmpty() {
		return getDecorated().isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return getDecorated().keySet();
	}

	@Override
	public MapIterator<K, V> mapIterator() {
		// The iterator walks the decorated map's live entry set, so it sees changes made through
		// either view.
		return new EntrySetToMapIteratorAdapter<>(entrySet());
	}

	@Override
	public V remove(final Object key) {
		return getDecorated().remove(key);
	}

	@Override
	public int size() {
		return getDecorated().size();
	}

	@Override
	public String toString() {
		return getDecorated().toString();
	}

	@Override
	public Collection<V> values() {
		return getDecorated().values();
	}
}
