package cn.fendatia.common.utils;

public class ComContants {
    /** SQLite file of the settings; the system property shouyinbao.db points it elsewhere. */
    public static final String dbPath = System.getProperty("shouyinbao.db", "shouyinbao.db");
}
