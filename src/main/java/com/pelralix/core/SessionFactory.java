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
		// One Session per class name is cached under this lock, so repeated calls share it.
		synchronized (this) {
			try {
				Session<T> writer = (Session<T>) maps.get(clazzName);
				if (writer == null) {
					writer = new Session<T>(clazz, sqlLiteJdbc);
					maps.put(clazzName, writer);
				}
				return writer;
			} catch (Exception e) {
				throw e;
			}
		}
	}

}
