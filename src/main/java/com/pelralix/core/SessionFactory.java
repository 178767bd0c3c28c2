/*
 * Holds one SqlLiteJdbc for a database path and hands out one cached Session per entity class
 * name, so every Session from a factory shares that connection holder.
 */
package com.pelralix.core;

import java.util.HashMap;
import java.util.Map;

public class SessionFactory {

	private SqlLiteJdbc sqlLiteJdbc;

	public SessionFactory(String dbPath) {
		sqlLiteJdbc = new SqlLiteJdbc(dbPath);
	}

	private Map<String, Session<?>> maps = new HashMap<String, Session<?>>(); // 缓存Session

	@SuppressWarnings("unchecked")
	public <T> Session<T> getSession(Class<T> clazz) {

		String clazzName = clazz.getName();
		// Locking the factory keeps two threads from each building and storing a Session for the
		// same class.
		synchronized (this) {
			try {
				Session<T> session = (Session<T>) maps.get(clazzName);
				if (session == null) {
					session = new Session<T>(clazz, sqlLiteJdbc);
					maps.put(clazzName, session);
				}
				return session;
			} catch (Exception e) {
				throw e;
			}
		}
	}

}
