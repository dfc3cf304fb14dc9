package com.brirotro.sdk.net;

/**
 * <p>执行期间为当前线程设置名称的 Runnable</p>
 */
public abstract class NamedRunnable implements Runnable {
	public final String name;

	/**
	 * <p>
	 *   需要显示名称
	 * </p>
	 * @param format 名称格式化字符串
	 * @param args 格式化字符串所对应的参数
	 */
	public NamedRunnable(String format, Object... args) {
		// The name is formatted once here, so a bad format string throws at construction and not
		// in run().
		this.name = String.format(format, args);
	}

	@Override
	public final void run() {
		String oldName = Thread.currentThread().getName();
		Thread.currentThread().setName(name);
		try {
			execute();
		} finally {
			// This runs even when execute throws, so a pooled thread never keeps this task's name.
			// run is final so subclasses cannot skip it.
			Thread.currentThread().setName(oldName);
		}
	}

	/**
	 * <p>
	 *   执行业务逻辑
	 * </p>
	 */
	public abstract void execute();
}
