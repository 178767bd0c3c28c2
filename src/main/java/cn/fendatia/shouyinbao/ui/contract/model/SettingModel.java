/*
 * Reads the settings screen's data and wraps each lookup in a lazy RxJava Observable. The data
 * comes from the option and key-map DAOs, the Java print service registry and the serial ports
 * reported by the gnu.io library. The class holds no fields. Each subscription creates its own DAO
 * and repeats the lookup, so subscribing twice queries twice. Every reader passes its Observable
 * through RxSchedulers.io_main() before returning it; saveAllOptions is the one exception. A
 * method body can throw inside subscribe, and RxJava 2 then delivers the exception to the
 * subscriber's onError instead of letting it escape.
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.db.dao.KeyMapDao;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.ui.contract.SettingContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import gnu.io.CommPortIdentifier;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.http.util.TextUtils;

public class SettingModel extends BaseModel implements SettingContract.Model {
    public SettingModel() {
        super();
    }
    @Override
    public Observable<List<Options>> getPrintOptions() {
        // The DAO call happens only when something subscribes, not when this method is called.
        return Observable.create(new ObservableOnSubscribe<List<Options>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Options>> e) throws Exception {

                PrintDao printDao=new PrintDao();
                List<Options> listOptions= printDao.getAllPrintOptions();

                e.onNext(listOptions);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<List<Options>> getKeyMapOptions() {
        return Observable.create(new ObservableOnSubscribe<List<Options>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Options>> e) throws Exception {
                KeyMapDao dao = new KeyMapDao();
                List<Options> options = dao.getAllKeyMapOptions();
                e.onNext(options);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<List<PrinterInfo>> getAllPrintTerminals() {
        return Observable.create(new ObservableOnSubscribe<List<PrinterInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PrinterInfo>> e) throws Exception {
                // With both arguments null, the lookup returns every print service the JVM can
                // see. If there are none, the loop is skipped and an empty list is emitted.
                PrintService[] printService = PrintServiceLookup.lookupPrintServices(null, null);
                List<PrinterInfo> printerInfos = new ArrayList<>();
                for (PrintService service : printService) {
                    // Only the service name comes from the system. The other constructor arguments
                    // are the same fixed values for every printer, whatever the stored selection
                    // holds.
                    PrinterInfo info = new PrinterInfo(1, service.getName(), "", 0, 0);
                    printerInfos.add(info);
                }

                e.onNext(printerInfos);
            }
        }).compose(RxSchedulers.io_main());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<List<String>> getAllPortTerminals() {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                List<String> printerInfos = new ArrayList<>();
                // The "无" (none) entry always comes first, ahead of the real ports. The list is
                // therefore never empty, and an index of 0 in it never names a real port.
                printerInfos.add("无");
                //获取本机所绑定的所有端口
                Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
                while (portList.hasMoreElements()) {
                    //得到当前端口
                    CommPortIdentifier portId = portList.nextElement();//得到串口名，即COM1,COM2等
                    // Names are added in the order the enumeration returns them. Every port
                    // identifier is included, not only serial ones.
                    printerInfos.add(portId.getName());
                }
                e.onNext(printerInfos);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<List<PrinterInfo>> selectedPrintTerminal() {
        return Observable.create(new ObservableOnSubscribe<List<PrinterInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PrinterInfo>> e) throws Exception {
                // The selected printers are stored as one JSON array string under the
                // SELECT_PRINTERS option.
                Options selectedTerminalOption = OptionsDao.getOneByOption_id( DbOptionType.SELECT_PRINTERS.getOption_id());
                List<PrinterInfo> printerInfos = new ArrayList<>();
                if (selectedTerminalOption != null) {
                    // When the row is missing, the empty list made above is emitted instead. A
                    // stored value of [{...},{...}] becomes a two-element list.
                    printerInfos = JSON.parseArray(selectedTerminalOption.getOption_value(), PrinterInfo.class);
                }
                e.onNext(printerInfos);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Boolean> autoScanPay() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                Options option = OptionsDao.getOneByOption_id( DbOptionType.AUTO_SCAN_PAY.getOption_id());
                Boolean isAutoScanPay = false;
                // Both the empty check and the blank check must pass before parsing, so "" and "
                // " fall through to false. A value such as "yes" still reaches Integer.valueOf,
                // which throws NumberFormatException; that exception becomes onError rather than a
                // value.
                if (option != null && !TextUtils.isEmpty(option.getOption_value()) && !TextUtils.isBlank(option.getOption_value())) {
                    // Only the exact number 1 turns the setting on. "1" gives true, while "0" and
                    // "2" give false.
                    isAutoScanPay = Integer.valueOf(option.getOption_value()) == 1;
                } else {
                    isAutoScanPay = false;
                }
                e.onNext(isAutoScanPay);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Integer> getPrintPaperWidth() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                PrintDao printDao=new PrintDao();
                // The width is emitted exactly as the DAO returns it.
                Integer pageWidth = printDao.getPaperWidth();
                e.onNext(pageWidth);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String> getTipTitle() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                PrintDao printDao=new PrintDao();
                String title = printDao.getTipTitle();
                // An empty custom title falls back to the store name, which is stored as JSON
                // under the SHOP_STORE option; without a stored store it stays empty.
                if(TextUtils.isEmpty(title)){
                    Options options= OptionsDao.getOneByOption_id( DbOptionType.SHOP_STORE.getOption_id());
                    // A missing SHOP_STORE row yields a null store without parsing, which keeps
                    // getStoreName off a null reference.
                    ShopStore shopStore= options == null ? null : JSON.parseObject(options.getOption_value(), ShopStore.class);
                    title=shopStore == null ? "" : shopStore.getStoreName();
                }
                e.onNext(title);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String> getTipEnd() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                PrintDao printDao=new PrintDao();
                 // No fallback here: unlike the title, the footer text is emitted exactly as the
                 // DAO returns it.
                 String tipEnd = printDao.getTipEnd();

                e.onNext(tipEnd);
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Boolean> autoPrint() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                PrintDao printDao=new PrintDao();
                // This and the next two methods only forward one PrintDao flag each, so their
                // behaviour is entirely the DAO's.
                e.onNext(printDao.autoPrint());
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Boolean> terminalPrint() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                PrintDao printDao=new PrintDao();
                e.onNext(printDao.needTerminalPrint());
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Boolean> needBroadCast() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                PrintDao printDao=new PrintDao();
                e.onNext(printDao.needBroadCast());
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String[]> getSuspensionKey() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
               // The option value is a comma-separated list, and split turns it into an array.
               // "F1,F2" gives ["F1","F2"]. String.split drops trailing empty parts, so "F1,,"
               // gives ["F1"].
               Options options= keyMapDao.getSuspensionOptions();
                // options is dereferenced with no null check. If the DAO returns null, the
                // resulting NullPointerException reaches the subscriber through onError.
                e.onNext( options.getOption_value().split(","));
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String[]> getListenPortInfo() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
                // Uses the same comma-split format as the suspension key above.
                Options options= keyMapDao.getListenPortOption();
                e.onNext( options.getOption_value().split(","));
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String[]> getPhysicsPortInfo() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
                // The physical port option is read in the same comma-separated form.
                Options options= keyMapDao.getPhysicsPortOption();
                e.onNext( options.getOption_value().split(","));
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<String[]> getPhysicsCutKey() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
                // The physical cut-key mapping is read in the same comma-separated form.
                Options options= keyMapDao.getPhysicsKeyMapOption();
                e.onNext( options.getOption_value().split(","));
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<Boolean> saveAllOptions(final List<Options> listOptions) {
        // No scheduler is applied to this Observable. The save therefore runs on whichever thread
        // subscribes, which may be the caller's own thread.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
                // The whole list is passed to the DAO in one call. The emitted Boolean is the
                // DAO's result, unchanged.
                e.onNext(keyMapDao.saveKeyMapOptions(listOptions));
            }
        });
    }

    @Override
    public Observable<Boolean> autoPhysicsCut() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                KeyMapDao keyMapDao=new KeyMapDao();
                // Emits the DAO's automatic physical-cut flag as is. The read goes through
                // io_main() like the other readers.
                e.onNext(keyMapDao.autoPhysicsCut());
            }
        }).compose(RxSchedulers.io_main());
    }
}
