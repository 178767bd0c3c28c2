/*
 * Reads and writes the shortcut-mapping settings kept as Options rows keyed by option_id, through
 * one Options session taken from DbUtil when the object is built. Each single-setting getter
 * queries one option_id with the shared select. When no row exists, it returns a new Options whose
 * option_id and option_name are the setting's label and whose value is its ConstantConfig default.
 * saveKeyMapOptions inserts or updates a batch, and autoPhysicsCut reads a flag stored as "1".
 */
package cn.fendatia.db.dao;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.utils.DbUtil;

import com.pelralix.core.Session;

import java.util.List;

import org.apache.http.util.TextUtils;

public class KeyMapDao {
    Session<Options> mSession;

    public KeyMapDao(){
        mSession = DbUtil.getSessionFactory().getSession(Options.class);
    }
    /**
     * 获取快捷键映射选项
     */
    public List<Options> getAllKeyMapOptions() throws Exception{
        // Fetches only the four key-map rows; the auto read flag is not among them, and missing
        // rows are simply absent from the list rather than filled with defaults.
        List<Options> options = mSession.find(" from Options where option_id in (?,?,?,?)",
                new String[]{ConstantConfig.KEY_MAP_SUSPENSION,
                        ConstantConfig.KEY_MAP_LISTEN_PORT,
                        ConstantConfig.KEY_MAP_PHYSICS_PORT,
                        ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT}, 1, 10);
        return options;
    }




    public boolean saveKeyMapOptions(List<Options> options) throws Exception{
        // Starting at true makes an empty list return true; the non-short-circuit &= keeps saving
        // later options after one fails, and the result stays true only if every save and update
        // returned true.
        boolean result = true;
        for (Options option : options) {
            // Looks up by option_id. A new row is numbered by SQLite (a time id clashes when two
            // rows are saved in one millisecond), and an existing row only has autoload and value
            // copied over.
            Options resultOption = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{option.getOption_id()});
            if(resultOption == null){
                option.setId(null);
                result &= mSession.save(option,false);
                continue;
            }
            resultOption.setAutoload(option.getAutoload());
            resultOption.setOption_value(option.getOption_value());
            result &= mSession.update(resultOption);
        }
        return  result;
    }


    public Options getSuspensionOptions() throws Exception{
        // The fallback object is built in memory only; no row is written here.
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.KEY_MAP_SUSPENSION});
        if (options == null ){
            options = new Options();
            options.setOption_id(ConstantConfig.KEY_MAP_SUSPENSION);
            options.setOption_name(ConstantConfig.KEY_MAP_SUSPENSION);
            options.setOption_value(ConstantConfig.KEY_MAP_SUSPENSION_DEFAULT);
        }
        return options;
    }

    public Options getListenPortOption() throws Exception{
        // Shares KEY_MAP_PORT_DEFAULT with getPhysicsPortOption, so both ports start from the same
        // two-part value.
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.KEY_MAP_LISTEN_PORT});
        if (options == null ){
            options = new Options();
            options.setOption_id(ConstantConfig.KEY_MAP_LISTEN_PORT);
            options.setOption_name(ConstantConfig.KEY_MAP_LISTEN_PORT);
            options.setOption_value(ConstantConfig.KEY_MAP_PORT_DEFAULT);
        }
        return options;
    }

    public Options getPhysicsPortOption() throws Exception{
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.KEY_MAP_PHYSICS_PORT});
        if (options == null ){
            options = new Options();
            options.setOption_id(ConstantConfig.KEY_MAP_PHYSICS_PORT);
            options.setOption_name(ConstantConfig.KEY_MAP_PHYSICS_PORT);
            options.setOption_value(ConstantConfig.KEY_MAP_PORT_DEFAULT);
        }
        return options;
    }

    public Options getPhysicsKeyMapOption() throws Exception{
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT});
        if (options == null ){
            options = new Options();
            options.setOption_id(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT);
            options.setOption_name(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT);
            options.setOption_value(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT_DEFAULT);
        }
        return options;
    }

    public boolean autoPhysicsCut() throws Exception{
        // A missing row or empty value gives true; otherwise only the exact text "1" gives true,
        // so "0", "true" or " 1" all give false.
        boolean auto = true;
        Options options = mSession.get(ConstantConfig.OPTION_SELECT_SQL ,new String[]{ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT});
        if(options != null && !TextUtils.isEmpty(options.getOption_value())) {
            auto = "1".equals(options.getOption_value());
        }
        return auto;

    }
}
