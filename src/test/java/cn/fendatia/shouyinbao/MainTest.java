/*
 * Runs Main.main against an empty temporary database, expects the login window to open, then shows
 * that the single-instance lock stays held.
 */
package cn.fendatia.shouyinbao;

import static org.junit.Assert.fail;

import cn.fendatia.shouyinbao.ui.LoginShell;
import cn.fendatia.shouyinbao.ui.ScreensTest;
import cn.fendatia.shouyinbao.utils.SchedulerUtil;

import java.io.File;
import java.net.BindException;

import org.junit.Test;

/** The start class takes the single-instance lock and opens the login window. */
public class MainTest {

    @Test
    public void startTakesLockAndOpensLogin() throws Exception {
        // Creating and deleting the file reserves a unique, empty database path, set before Main
        // reads it.
        File db = File.createTempFile("main", ".db");
        db.delete();
        db.deleteOnExit();
        System.setProperty("shouyinbao.db", db.getPath());
        ScreensTest.assertOpens(s -> s instanceof LoginShell, () -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        try {
            // Main has already taken the lock in this process, so a second check must fail with
            // BindException; returning normally fails the test.
            SchedulerUtil.checkSingleInstance();
            fail("lock not taken");
        } catch (BindException expected) {
        }
    }
}
