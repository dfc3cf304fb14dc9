package com.brirotro.sdk.net;

import okhttp3.Route;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>
 *   一个线程安全的集合对象，存储路由对象
 * </p>
 *
 */
public final class ActiveCallSet {

	/**
	 * Every method locks this instance. Duplicates are judged by Route equals/hashCode, so adding
	 * one again changes nothing and removing an absent route is a no-op.
	 */
	private final Set<Route> calls = new LinkedHashSet<>();

	/**
	 * <p>
	 *   从这个集合中移除该路由对象
	 * </p>
	 * @param calls 路由对象
	 */
	public synchronized void remove(Route calls) {
		this.calls.remove(calls);
	}

	/**
	 * <p>
	 *   向该集合中添加一个路由对象
	 * </p>
	 * @param calls 路由点对象
	 */
	public synchronized void add(Route calls) {
		this.calls.add(calls);
	}

	/**
	 * <p>
	 *   返回当前集合的长度
	 * </p>
	 * @return 长度
	 */
	public synchronized int size() {
		return calls.size();
	}

	/**
	 * <p>
	 *   当前集合中是否包含某个路由对象
	 * </p>
	 * @param calls 路由对象
	 * @return 是否包含
	 */
	public synchronized boolean contains(Route calls) {
		return this.calls.contains(calls);
	}
}
