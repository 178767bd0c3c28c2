/*
 * Maps JDBC result rows onto new instances of a caller-given class. Property names come from the
 * select list in the query text and are matched to result columns by position.
 * Session.findObjectBySql calls it with an already executed result set and the SQL that produced
 * it, so the select list and the columns line up.
 */
package com.pelralix.core;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResultVoUtil {

	public static <T> List<T> object2Model(Class<T> t, ResultSet resultSet, String hql) throws SQLException {
		return object2Model(false, t, resultSet, hql);
	}

	public static <T> List<T> object2Model(boolean isSpace, Class<T> t, ResultSet resultSet, String hql)
			throws SQLException {

		try {
			System.out.println(hql);
			// Only the text before the first case-sensitive " FROM " is kept; e.g. "SELECT u.id AS
			// uid,name FROM t" keeps "SELECT u.id AS uid,name".
			hql = hql.split(" FROM ", 2)[0]; // 取 FROM 前的字段部分
			String[] param = null;
			if (isSpace) {
				// With isSpace only " , " separates fields, so a comma inside an expression such
				// as IFNULL(a,0) does not split it.
				param = hql.split(" , "); // 使用逗号分割字段
			} else {
				param = hql.split(","); // 使用逗号分割字段
			}
			// 取别名或字段名作为属性名
			for (int i = 0; i < param.length; i++) {
				// These rules also shed the leading SELECT word: " SELECT u.id AS uid" gives
				// "uid", " SELECT u.id" gives "id", and " SELECT id" gives "id" through the space
				// split.
				if (-1 != param[i].indexOf(" AS ")) {
					param[i] = param[i].split(" AS ")[1].trim();
				} else if (-1 != param[i].indexOf(".")) {

					param[i] = param[i].split("\\.")[1].trim();

				} else {
					param[i] = param[i].trim();
					if (-1 != param[i].indexOf(" ")) {
						param[i] = param[i].split(" ")[1].trim();
					}
				}

			}
			List<T> list = new ArrayList<T>();

			while (resultSet.next()) { // 判断是否还有下一个数据

				T m = null;

				try {
					
					m = t.newInstance();// 根据获取的字段拼接为一条数据模型
					for (int i = 0; i < param.length; i++) {
						// Property i is filled from column i+1; a name without a bean getter and
						// setter on the class makes PropertyDescriptor throw.
						PropertyDescriptor proDescriptor = new PropertyDescriptor(param[i], m.getClass());
						Method methodSet = proDescriptor.getWriteMethod();
						Method methodget = proDescriptor.getReadMethod();
						Class<?> c = methodget.getReturnType();
						// A SQL NULL leaves the property at its default value instead of calling
						// the setter.
						if (resultSet.getString(i + 1) == null) {
							continue;
						}
						if ("java.lang.String".equals(c.getName())) {
							methodSet.invoke(m, resultSet.getString(i + 1)); // 设置Method参数
						} else if ("java.lang.Integer".equals(c.getName()) || "int".equals(c.getName())) {
							methodSet.invoke(m, resultSet.getInt(i + 1));
						} else if ("java.lang.Double".equals(c.getName()) || "double".equals(c.getName())) {
							methodSet.invoke(m, resultSet.getDouble(i + 1));
						} else if ("java.lang.Float".equals(c.getName()) || "float".equals(c.getName())) {
							methodSet.invoke(m, resultSet.getFloat(i + 1));
						} else if ("java.lang.Long".equals(c.getName()) || "long".equals(c.getName())) {
							methodSet.invoke(m, resultSet.getLong(i + 1));
						} else {
							throw new Exception("类型转换失败");
							
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("类型转换 " + e.getMessage());
					throw e;
				}
				list.add(m);
			}
			
			

			return list;

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Any failure, including the rethrown mapping error, is printed and then surfaces as a
		// bare SQLException with no message or cause.
		throw new SQLException();
	}

}
