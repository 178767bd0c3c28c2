/*
 * Provides static helpers that store single settings in the Options table, one row per option_id,
 * each taking an Options session from DbUtil. saveOrUpdate is the insert-or-update behind the
 * typed savers. They turn a boolean into text or serialize an object or printer list to JSON under
 * an option_id from DbOptionType. Lookups and deletes go through getOneByOption_id.
 */
package cn.fendatia.db.dao;

import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.OptionsLoginInfo;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.db.utils.DbUtil;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;
import com.pelralix.core.Session;

import java.util.ArrayList;
import java.util.List;

public class OptionsDao {

    /**
     * Looks up by option_id. A new row is numbered by SQLite (a time id clashes when two rows are
     * saved in one millisecond), and its option_name is left unset.
     */
    public static void saveOrUpdate(String option_id, String option_value)throws Exception {
        Session<Options> optionsSession = DbUtil.getSessionFactory().getSession(Options.class);
        Options options = getOneByOption_id(option_id);

        if(options != null) {
            options.setOption_value(option_value);
            optionsSession.update(options);
        } else {
            options = new Options();
            options.setOption_id(option_id);
            options.setOption_value(option_value);
            optionsSession.save(options,false);
        }
    }
    private static void save(Options options) throws Exception{
        Session<Options> optionsSession = DbUtil.getSessionFactory().getSession(Options.class);


      optionsSession.save(options,false);

    }


    public static void deleteByOption_id(String option_id)throws Exception {
        Session<Options> optionsSession = DbUtil.getSessionFactory().getSession(Options.class);
        Options options = getOneByOption_id(option_id);
        if(options != null) {
            optionsSession.delete(options);
        }
    }


    public static Options getOneByOption_id(String option_id)throws Exception {
        Session<Options> optionsSession = DbUtil.getSessionFactory().getSession(Options.class);

        // Returns the matching row, or null when none exists; the callers here branch on that
        // null.
        return optionsSession.get("FROM Options WHERE option_id=?", new Object[] {option_id});
    }




    public static void saveOrUpdateAutoLogin(boolean auto) throws Exception{
        // auto+"" stores the text "true" or "false", unlike the KeyMapDao and PrintDao flags,
        // which compare against "1".
        saveOrUpdate(DbOptionType.AUTO_LOGIN.getOption_id(),auto+"");
    }

    public static void saveOrUpdateLoginInfo(OptionsLoginInfo optionsLoginfo) throws Exception{
        saveOrUpdate(DbOptionType.LOGIN_INFO.getOption_id(), JSON.toJSONString(optionsLoginfo));
    }

    public static void saveOrUpdateUserAddPrinter(PrinterInfo printerInfo) throws Exception{
        // Read-modify-write of a JSON array: parses the stored list, rejects a duplicate name,
        // appends the new printer and writes the whole array back.
        Options options = getOneByOption_id(DbOptionType.USER_ADD_PRINTERS.getOption_id());
        List<PrinterInfo> printerInfos = new ArrayList<>();
        if (options != null){
            String s = options.getOption_value();
            List<PrinterInfo> parseArray = JSON.parseArray(s, PrinterInfo.class);
            printerInfos.addAll(parseArray);
        }
        // Names are compared after trimming both sides and with case kept, so "Printer A" against
        // " Printer A " throws and nothing is written.
        for (PrinterInfo printer : printerInfos) {
            if (printer.getPrinterName().trim().equals(printerInfo.getPrinterName().trim())) {
                throw new Exception("已有同名设备");
            }
        }
        printerInfos.add(printerInfo);

        saveOrUpdate(DbOptionType.USER_ADD_PRINTERS.getOption_id(),JSON.toJSONString(printerInfos));

    }

    public static void saveOrUpdateSelectPrinters(List<PrinterInfo> printerInfos) throws Exception{
        // Replaces the whole selection at once; an empty list is stored as "[]".
        saveOrUpdate(DbOptionType.SELECT_PRINTERS.getOption_id(),JSON.toJSONString(printerInfos));
    }
}
