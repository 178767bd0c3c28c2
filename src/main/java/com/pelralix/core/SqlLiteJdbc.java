package com.pelralix.core;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One SQLite connection to dbPath. Opening it runs the schema.sql shipped on the classpath, which
 * creates missing tables.
 */
public class SqlLiteJdbc {

	private final Connection connection;

	public SqlLiteJdbc(String dbPath) {
		try (InputStream in = SqlLiteJdbc.class.getResourceAsStream("/schema.sql")) {
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
			try (Statement statement = connection.createStatement()) {
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if (!sql.isBlank()) {
						statement.executeUpdate(sql);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("打开数据库失败: " + dbPath, e);
		}
	}

	/**
	 * The statement is closed here; ps is the caller's (always null) handle and is not used.
	 * True when a row was changed.
	 */
	public boolean executeUpdate(PreparedStatement ps, String sql, Object[] param) throws SQLException {
		try (PreparedStatement statement = prepare(sql, param)) {
			return statement.executeUpdate() > 0;
		}
	}

	/**
	 * The statement stays open with the result; close(resultSet, ps) closes both.
	 */
	public ResultSet executeQuery(PreparedStatement ps, String sql, Object[] param) throws SQLException {
		return prepare(sql, param).executeQuery();
	}

	public void close(ResultSet resultSet, PreparedStatement ps) throws SQLException {
		if (resultSet != null) {
			resultSet.getStatement().close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	private PreparedStatement prepare(String sql, Object[] param) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; param != null && i < param.length; i++) {
			statement.setObject(i + 1, param[i]);
		}
		return statement;
	}
}
