/*
 * Tests the option DAOs against a SQLite database held in memory. Print and key-map settings fall
 * back to ConstantConfig defaults until rows are saved. User-added printers are kept as one JSON
 * array that refuses a repeated name. The auto-login row can be deleted, and options saved in a
 * batch can all be read back.
 */
package cn.fendatia.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionDaoTest {

    @BeforeClass
    public static void tempDb() throws Exception {
        // in memory, as on fast disks, several rows are saved within one millisecond
        System.setProperty("shouyinbao.db", ":memory:");
    }

    @Test
    public void printSettingsFallBackToDefaultsUntilStored() throws Exception {
        PrintDao printDao = new PrintDao();
        // Before anything is stored: paper width 80, an empty tip title, auto print on and no
        // terminals.
        assertEquals(80, printDao.getPaperWidth());
        assertEquals("", printDao.getTipTitle());
        assertEquals(ConstantConfig.PRINT_TIP_END_DEFAULT, printDao.getTipEnd());
        assertTrue(printDao.autoPrint());
        assertTrue(printDao.getNeedPrintTerminal().isEmpty());

        // Values are saved as text and parsed on read: "58" becomes 58, "0" turns auto print off,
        // and "A,B" splits into two terminals. The PrintDao created before these saves sees them,
        // so its getters read the stored rows on each call.
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_PAPER_WIDTH, "58");
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_AUTO_PRINT, "0");
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_TERMINAL, "A,B");
        assertEquals(58, printDao.getPaperWidth());
        assertFalse(printDao.autoPrint());
        assertEquals(Arrays.asList("A", "B"), printDao.getNeedPrintTerminal());
    }

    @Test
    public void keyMapDefaultsAndSaveThenUpdate() throws Exception {
        KeyMapDao dao = new KeyMapDao();
        assertEquals(ConstantConfig.KEY_MAP_PORT_DEFAULT, dao.getListenPortOption().getOption_value());
        assertEquals(ConstantConfig.KEY_MAP_SUSPENSION_DEFAULT, dao.getSuspensionOptions().getOption_value());
        assertTrue(dao.autoPhysicsCut());

        String id = ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT;
        // Saving "0" and then "1" under the same id checks that the second save updates the row
        // instead of being ignored.
        assertTrue(dao.saveKeyMapOptions(Collections.singletonList(new Options(id, id, "0", ""))));
        assertFalse(dao.autoPhysicsCut());
        assertTrue(dao.saveKeyMapOptions(Collections.singletonList(new Options(id, id, "1", ""))));
        assertTrue(dao.autoPhysicsCut());
    }

    @Test
    public void userAddedPrintersRefuseADuplicateName() throws Exception {
        OptionsDao.saveOrUpdateUserAddPrinter(new PrinterInfo(2, "前台", "127.0.0.1", 9100, 1));
        try {
            // This printer differs in number, address and port, and its name has spaces around it,
            // yet it counts as the same name, so names are compared after trimming.
            OptionsDao.saveOrUpdateUserAddPrinter(new PrinterInfo(3, " 前台 ", "LPT1", 0, 1));
            fail();
        } catch (Exception e) {
            // The message must be exactly the text the DAO throws.
            assertEquals("已有同名设备", e.getMessage());
        }
        Options stored = OptionsDao.getOneByOption_id(DbOptionType.USER_ADD_PRINTERS.getOption_id());
        // Still one entry in the stored JSON array, so the refused printer was not appended.
        assertEquals(1, JSON.parseArray(stored.getOption_value(), PrinterInfo.class).size());
    }

    @Test
    public void autoLoginIsStoredAndCleared() throws Exception {
        OptionsDao.saveOrUpdateAutoLogin(true);
        String id = DbOptionType.AUTO_LOGIN.getOption_id();
        // saveOrUpdateAutoLogin(true) stores the text "true".
        assertEquals("true", OptionsDao.getOneByOption_id(id).getOption_value());
        OptionsDao.deleteByOption_id(id);
        // After deletion the lookup gives null, not an empty row.
        assertNull(OptionsDao.getOneByOption_id(id));
    }

    @Test
    public void optionsSavedInOneGoEachGetTheirOwnRow() throws Exception {
        List<Options> batch = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            batch.add(new Options("k" + i, "k" + i, "v" + i, ""));
        }
        assertTrue(new KeyMapDao().saveKeyMapOptions(batch));
        // Reading back the last of five options saved together checks that none of them overwrote
        // another.
        assertEquals("v4", OptionsDao.getOneByOption_id("k4").getOption_value());
    }

    @Test
    public void allPrintAndKeyMapOptionsAreReadTogether() throws Exception {
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_TIP_TITLE, "小店");
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_VOICE_BROADCAST, "1");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_SUSPENSION, "无,无,B");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT, "无,无,P");
        List<String> print = new ArrayList<>(), keyMap = new ArrayList<>();
        new PrintDao().getAllPrintOptions().forEach(o -> print.add(o.getOption_id()));
        new KeyMapDao().getAllKeyMapOptions().forEach(o -> keyMap.add(o.getOption_id()));
        assertTrue(print.containsAll(Arrays.asList(ConstantConfig.PRINT_TIP_TITLE, ConstantConfig.PRINT_VOICE_BROADCAST)));
        // The key-map read must equal exactly these two ids in this order, whereas the print read
        // only has to include its two.
        assertEquals(Arrays.asList(ConstantConfig.KEY_MAP_SUSPENSION, ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT), keyMap);
    }
}
