/*
 * Builds one SessionFactory from ComContants.dbPath when the class loads and hands that same
 * instance to every caller.
 */
package cn.fendatia.db.utils;

import cn.fendatia.common.utils.ComContants;

import com.pelralix.core.SessionFactory;

public class DbUtil {
    private static SessionFactory sessionFactory = new SessionFactory(ComContants.dbPath);

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
