/*
 * Reads receipt-printing settings from Options rows keyed by option_id, through one Options
 * session taken from DbUtil when the object is built. Each getter runs the shared select for one
 * setting and falls back to a fixed value when the row is missing or its value is empty. The
 * fallbacks are 80 for paper width, an empty title, the default closing line, an empty printer
 * list, and true for each of the three flags.
 */
package cn.fendatia.db.dao;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.utils.DbUtil;

import com.pelralix.core.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.TextUtils;

public class PrintDao {
    Session<Options> mSession;

    public PrintDao(){
        mSession = DbUtil.getSessionFactory().getSession(Options.class);
    }
    /**
     * 获取打印设置
     */
    public List<Options> getAllPrintOptions() throws Exception{

        // Fetches the seven print rows; missing ones are absent from the result, not defaulted.
        List<Options> options = mSession.find(" from Options where option_id in (?,?,?,?,?,?,?)",
                new String[]{ConstantConfig.PRINT_TERMINAL,
                             ConstantConfig.PRINT_PAPER_WIDTH,
                             ConstantConfig.PRINT_TIP_TITLE,
                             ConstantConfig.PRINT_TIP_END,
                             ConstantConfig.PRINT_AUTO_PRINT,
                             ConstantConfig.PRINT_TERMINAL_NEED,
                             ConstantConfig.PRINT_VOICE_BROADCAST
                             }, 1, 10);
        return options;
    }

    public int getPaperWidth() throws Exception{
        int width = ConstantConfig.PRINT_PAPER_WIDTH_DEFAULT;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_PAPER_WIDTH});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            // Integer.valueOf does not trim and throws NumberFormatException on non-numeric text,
            // so "58" gives 58 while " 58" or "58mm" throw.
            width = Integer.valueOf(options.getOption_value());
        }
        return width;

    }

    public List<String> getNeedPrintTerminal() throws Exception{
        List<String> names = new ArrayList<>();
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_TERMINAL});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            // Splits on commas without trimming: "A,B" gives [A, B], "A, B" keeps the space in "
            // B", and trailing empty pieces are dropped.
            String[] strings = options.getOption_value().split(",");
           // A stored value yields a fixed-size list backed by the array, so add or remove on it
           // throws, while the empty fallback is a mutable ArrayList.
           names = Arrays.asList(strings);
        }
        return names;

    }
    public String getTipTitle() throws Exception{
        // Unlike getTipEnd, the fallback here is an empty string.
        String tipTitle = "";
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_TIP_TITLE});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            tipTitle = options.getOption_value();
        }
        return tipTitle;

    }


    public String getTipEnd() throws Exception{
        String tipEnd = ConstantConfig.PRINT_TIP_END_DEFAULT;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_TIP_END});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            tipEnd = options.getOption_value();
        }
        return tipEnd;

    }

    public boolean autoPrint() throws Exception{
        // Same rule as the other flags: a missing or empty value gives true, otherwise only exact
        // "1" does.
        boolean auto = true;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_AUTO_PRINT});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            auto = "1".equals(options.getOption_value());
        }
        return auto;

    }

    public boolean needTerminalPrint() throws Exception{
        boolean auto = true;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_TERMINAL_NEED});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            auto = "1".equals(options.getOption_value());
        }
        return auto;

    }

    public boolean needBroadCast() throws Exception{
        boolean auto = true;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.PRINT_VOICE_BROADCAST});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            auto = "1".equals(options.getOption_value());
        }
        return auto;

    }
}
