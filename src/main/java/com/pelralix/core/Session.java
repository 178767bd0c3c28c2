/*
 * Maps one class annotated with Table to a database table. The constructor reads the class's
 * getter and setter pairs once into fieldInfos, and every insert, update, delete and query builds
 * its SQL text from that map and runs it through the shared SqlLiteJdbc. Column order in each
 * statement follows the HashMap iteration order, and the parameter list is filled in that same
 * loop, so placeholders and values stay aligned. Query methods append a LIMIT clause and copy each
 * row back into a new instance through the stored setters.
 */
package com.pelralix.core;

import com.pelralix.core.annotation.Column;
import com.pelralix.core.annotation.Id;
import com.pelralix.core.annotation.Table;
import com.pelralix.core.model.FieldInfo;
import com.pelralix.core.model.FieldType;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session<T> {

	/**
	 * Property name of the getter annotated with Id; delete, update and get(Object) look it up in
	 * fieldInfos, so they need such a getter.
	 */
	private String id_field_name = null; // 主键字段名字
	private String table_name = null; // 表名
	private Class<?> table_class = null; // 实体类
	/**
	 * Keyed by bean property name with a lower-cased first letter, while each FieldInfo holds the
	 * column name, which Column can override.
	 */
	private Map<String, FieldInfo> fieldInfos = new HashMap<String, FieldInfo>(); // 存储字段信息
	private SqlLiteJdbc sqlLiteJdbc;

	public Session(Class<?> table_class, SqlLiteJdbc sqlLiteJdbc) {
		try {
			// The mapping is read before the connection holder is stored; any failure, including a
			// class without Table, is wrapped in IllegalStateException.
			loadTableInfo(table_class);
			this.sqlLiteJdbc = sqlLiteJdbc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadTableInfo(Class<?> modelClazz) throws Exception {
		Table table = modelClazz.getAnnotation(Table.class);
		if (table == null) {
			throw new Exception("This isn't a document model.");
		}

		this.table_class = modelClazz;

		Method[] modelMethod = modelClazz.getDeclaredMethods();

		for (Method method : modelMethod) {
			FieldInfo fieldInfo = new FieldInfo();
			String methodName = method.getName();
			// Only declared methods whose names start with get are mapped.
			if (methodName.startsWith("get")) {
				Class<?> get_method_return_type = method.getReturnType(); // 取字段类型
				methodName = methodName.substring(3, methodName.length());
				// Needs a set method taking exactly the getter's return type; getDeclaredMethod
				// throws NoSuchMethodException when there is none.
				Method writeMethod = modelClazz.getDeclaredMethod("set" + methodName, get_method_return_type); // set方法
				if (writeMethod == null) {
					throw new Exception(String.format("doesn't have get method :set%s", methodName));
				}

				fieldInfo.setFieldWriteMethod(writeMethod); // 写入set method
				// getUserName becomes userName, which serves as the map key and as the default
				// column name.
				methodName = methodName.substring(0, 1).toLowerCase() + methodName.substring(1, methodName.length());

				FieldType fieldType = null;
				// Only String, int, double, float, long and their wrappers are accepted; any other
				// return type stops loading with an exception.
				if ("java.lang.String".equals(get_method_return_type.getName())) { // 判断字段类型
					// 字符串
					fieldType = FieldType.STRING;
				} else if ("java.lang.Integer".equals(get_method_return_type.getName())
						|| "int".equals(get_method_return_type.getName())) { // 判断字段类型
					// Int
					fieldType = FieldType.INT;
				} else if ("java.lang.Double".equals(get_method_return_type.getName())
						|| "double".equals(get_method_return_type.getName())) { // 判断字段类型
					// double
					fieldType = FieldType.DOUBLE;
				} else if ("java.lang.Float".equals(get_method_return_type.getName())
						|| "float".equals(get_method_return_type.getName())) { // 判断字段类型
					// float
					fieldType = FieldType.FLOAT;
				} else if ("java.lang.Long".equals(get_method_return_type.getName())
						|| "long".equals(get_method_return_type.getName())) { // 判断字段类型
					// long
					fieldType = FieldType.LONG;
				} else {
					// 没有符合的类型
					throw new Exception(String.format("\u7487\u30e7\u88ab\u9368\u5b2b\u68e4\u5a09\u66e1\u7611\u9352\ufffd: %s", get_method_return_type.getName()));
				}

				Id method_Id = method.getAnnotation(Id.class);
				Column method_Field = method.getAnnotation(Column.class);

				fieldInfo.setFieldType(fieldType);
				fieldInfo.setFieldReadMethod(method); // get方法
				fieldInfo.setId(false); // 是否是主键
				fieldInfo.setTableFieldName(methodName); // 设置字段名字

				if (method_Id != null) {
					// With more than one Id getter, id_field_name keeps whichever is seen last.
					id_field_name = methodName; // 设置主键名字
					fieldInfo.setId(true);
				}

				if (method_Field != null) {
					String tableFieldName = method_Field.name();
					if (tableFieldName != null && !"".equals(tableFieldName)) {
						fieldInfo.setTableFieldName(tableFieldName);
					}
				}

				fieldInfos.put(methodName, fieldInfo);

			}
		}

		// An empty Table name falls back to the simple class name, e.g. com.x.User maps to table
		// User.
		if (table.name() != null && !"".equals(table.name())) {
			this.table_name = table.name();
		} else {
			this.table_name = modelClazz.getSimpleName();
		}

	}

	/**
	 * generate decides whether the id column is filled by a subquery or from the model's own
	 * getter; non-id values are read through their getters in the same loop that adds their
	 * placeholders.
	 */
	public boolean save(T model, boolean generate) throws Exception {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// 准备语句
			String frag1 = " INSERT INTO " + table_name + "(";
			String frag2 = " VALUES(";
			List<Object> param = new ArrayList<Object>();
			for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
				FieldInfo fieldInfo = entry.getValue();
				if (fieldInfo.isId() == false) { // 非主键
					frag1 += fieldInfo.getTableFieldName() + ",";
					frag2 += "?,";
					param.add(fieldInfo.getFieldReadMethod().invoke(model));
				} else {
					// Example: with ids 1 to 7 present the subquery yields 8, and on an empty
					// table IFNULL turns the missing MAX into 0, giving 1.
					if (generate) { // 主键自增量

						frag1 += fieldInfo.getTableFieldName() + ",";
						// The id is the table's largest id plus one, so no parameter is added for it.
						frag2 += "(SELECT IFNULL(MAX(" + fieldInfo.getTableFieldName() + "),0)+1 FROM " + table_name + "),";
					} else {
						// 自定义主键
						frag1 += fieldInfo.getTableFieldName() + ",";
						frag2 += "?,";
						param.add(fieldInfo.getFieldReadMethod().invoke(model));
					}
				}

			}

			// (a,b,d)
			frag1 = frag1.substring(0, frag1.length() - 1) + ")";
			// Dropping the last character removes the trailing comma from both lists, e.g. "
			// VALUES(?,?," becomes " VALUES(?,?)".
			frag2 = frag2.substring(0, frag2.length() - 1) + ")";

			String sql = frag1 + frag2;
			return sqlLiteJdbc.executeUpdate(preparedStatement, sql, param.toArray(new Object[] {}));

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean delete(T model) throws Exception {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			FieldInfo id_fieldInfo = fieldInfos.get(id_field_name);
			// The id value comes from the model's getter, so only the id needs to be set on the
			// model passed in.
			String sql = " DELETE FROM " + table_name + " WHERE " + id_fieldInfo.getTableFieldName() + "=?";
			List<Object> param = new ArrayList<Object>();
			param.add(id_fieldInfo.getFieldReadMethod().invoke(model));

			return sqlLiteJdbc.executeUpdate(preparedStatement, sql, param.toArray(new Object[] {}));

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean update(T model) throws Exception {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// 准备语句
			String sql = " UPDATE " + table_name + " SET ";
			List<Object> param = new ArrayList<Object>();
			for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
				FieldInfo fieldInfo = entry.getValue();
				if (fieldInfo.isId() == false) { // 非主键
					// Every non-id column is written from the model, so a null property stores
					// NULL.
					sql += fieldInfo.getTableFieldName() + "=?,";
					param.add(fieldInfo.getFieldReadMethod().invoke(model));
				}

			}

			// a=?,b=?,d=?,
			sql = sql.substring(0, sql.length() - 1);
			FieldInfo id_fieldInfo = fieldInfos.get(id_field_name);
			sql += " WHERE " + id_fieldInfo.getTableFieldName() + "=?";
			// The id is bound last to match the single WHERE placeholder that follows the SET
			// list.
			param.add(id_fieldInfo.getFieldReadMethod().invoke(model));

			return sqlLiteJdbc.executeUpdate(preparedStatement, sql, param.toArray(new Object[] {}));

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public T get(Object id) throws Exception {

		try {

			// getAllFieldStr ends with a space, which keeps "FROM" from joining the last column
			// name, e.g. " SELECT  id,name FROM User".
			String sql = " SELECT " + getAllFieldStr() + "FROM " + table_name;
			FieldInfo id_fieldInfo = fieldInfos.get(id_field_name);
			sql += " WHERE " + id_fieldInfo.getTableFieldName() + "=?";
			List<Object> param = new ArrayList<Object>();

			param.add(id);

			// One row is read and returned.
			List<T> objs = findBySql(sql, param, 1, 1);

			// Returns null when no row matches.
			return (objs == null || objs.size() <= 0 ? null : objs.get(0));

		} catch (Exception e) {
			throw e;
		}

	}

	public T get(String sql, List<Object> param) throws Exception {
		return get(sql, param.toArray(new Object[] {}));
	}

	public T get(String sql, Object[] param) throws Exception {
		// The caller's sql is expected to begin at the FROM clause, e.g. "FROM User WHERE age>?";
		// the mapped column list is put in front.
		sql = " SELECT " + getAllFieldStr() + sql;
		return getBySql(sql, param);
	}

	public T getBySql(String sql, List<Object> param) throws Exception {
		return getBySql(sql, param.toArray(new Object[] {}));
	}

	public T getBySql(String sql, Object[] param) throws Exception {
		// Reads a single row by paging with pageNo 1 and row 1, so LIMIT 0,1 is appended.
		List<T> list = findBySql(sql, param, 1, 1);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Produces " a,b,c " from all mapped column names in map order, with spaces on both sides so
	 * it can be joined to SELECT and FROM.
	 */
	private String getAllFieldStr() {
		String sql = " ";

		for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
			FieldInfo fieldInfo = entry.getValue();
			sql += fieldInfo.getTableFieldName() + ",";
		}

		sql = sql.substring(0, sql.length() - 1) + " ";
		return sql;
	}

	public List<T> find(String sql, List<Object> param, Integer pageNo, Integer row) throws Exception {
		return find(sql, param.toArray(new Object[] {}), pageNo, row);
	}

	public List<T> find(String sql, Object[] param, Integer pageNo, Integer row) throws Exception {
		// Same prefixing as get(String, Object[]), but returns the requested page rather than one
		// row.
		sql = " SELECT " + getAllFieldStr() + sql;
		return findBySql(sql, param, pageNo, row);
	}

	public List<T> findBySql(String sql, List<Object> param, Integer pageNo, Integer row) throws Exception {
		return findBySql(sql, param.toArray(new Object[] {}), pageNo, row);
	}

	/**
	 * Runs the given SQL with a LIMIT appended, so that SQL must not end in its own LIMIT; each
	 * row is filled through the stored setters by column name.
	 */
	@SuppressWarnings("unchecked")
	public List<T> findBySql(String sql, Object[] param, Integer pageNo, Integer row) throws Exception {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			// A pageNo of 1 or less becomes 1; a row below 1 becomes 10.
			if (pageNo == null || pageNo <= 1)
				pageNo = 1;
			if (row == null || row < 1)
				row = 10;

			// Example: pageNo 3 and row 20 give LIMIT 40,20, skipping the first 40 rows; a null or
			// zero pageNo gives LIMIT 0,row.
			sql += " LIMIT " + (pageNo - 1) * row + "," + row;

			resultSet = sqlLiteJdbc.executeQuery(preparedStatement, sql, param);
			List<T> objs = new ArrayList<T>();
			T model = null;
			while (resultSet.next()) {
				// Needs a no-argument constructor on the mapped class.
				model = (T) table_class.newInstance();
				for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
					// A column missing from the result or a failing setter is only printed,
					// leaving that property at its default; on SQL NULL the numeric getters return
					// 0 while getString returns null.
					try {
						FieldInfo fieldInfo = entry.getValue();
						if (fieldInfo.getFieldType() == FieldType.INT) {
							fieldInfo.getFieldWriteMethod().invoke(model,
									resultSet.getInt(fieldInfo.getTableFieldName()));
						} else if (fieldInfo.getFieldType() == FieldType.LONG) {
							fieldInfo.getFieldWriteMethod().invoke(model,
									resultSet.getLong(fieldInfo.getTableFieldName()));
						} else if (fieldInfo.getFieldType() == FieldType.DOUBLE) {
							fieldInfo.getFieldWriteMethod().invoke(model,
									resultSet.getDouble(fieldInfo.getTableFieldName()));
						} else if (fieldInfo.getFieldType() == FieldType.FLOAT) {
							fieldInfo.getFieldWriteMethod().invoke(model,
									resultSet.getFloat(fieldInfo.getTableFieldName()));
						} else if (fieldInfo.getFieldType() == FieldType.STRING) {
							fieldInfo.getFieldWriteMethod().invoke(model,
									resultSet.getString(fieldInfo.getTableFieldName()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				objs.add(model);
			}

			return objs;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public Object count(String sql, List<Object> param) throws Exception {
		return count(sql, param.toArray());
	}

	public Object count(String sql, Object[] param) throws Exception {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// The sql runs as given, without LIMIT, and the first column of the first row is
			// returned.
			resultSet = sqlLiteJdbc.executeQuery(preparedStatement, sql, param);
			resultSet.next();
			// JDBC 列序号从 1 开始
			return resultSet.getObject(1);

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public <E> List<E> findObjectBySql(Class<E> t, String sql, Object[] param, Integer pageNo, Integer row)
			throws Exception {
		return findObjectBySql(false, t, sql, param, pageNo, row);
	}

	/**
	 * isSpace is passed on to ResultVoUtil to choose how the select list is split; the appended
	 * LIMIT comes after FROM, so it does not change the field names read from the text.
	 */
	public <E> List<E> findObjectBySql(boolean isSpace, Class<E> t, String sql, Object[] param, Integer pageNo,
			Integer row) throws Exception {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			if (pageNo == null || pageNo <= 1)
				pageNo = 1;
			if (row == null || row < 1)
				row = 10;

			sql += " LIMIT " + (pageNo - 1) * row + "," + row;

			resultSet = sqlLiteJdbc.executeQuery(preparedStatement, sql, param);

			return ResultVoUtil.object2Model(isSpace, t, resultSet, sql);

		} catch (Exception e) {

			throw e;

		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean executeSql(String sql, List<Object> param) throws Exception {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// Runs any statement with its parameters and no LIMIT, returning what executeUpdate
			// reports.
			return sqlLiteJdbc.executeUpdate(preparedStatement, sql, param.toArray(new Object[] {}));

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				sqlLiteJdbc.close(resultSet, preparedStatement);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
