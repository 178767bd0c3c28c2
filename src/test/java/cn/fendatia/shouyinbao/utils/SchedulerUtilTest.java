package cn.fendatia.shouyinbao.utils;

import java.net.BindException;

import org.junit.Test;

/** A second start is refused by the single-instance lock. */
public class SchedulerUtilTest {

    @Test(expected = BindException.class)
    public void secondStartIsRefused() throws Exception {
        SchedulerUtil.checkSingleInstance();
        SchedulerUtil.checkSingleInstance();
    }
}
