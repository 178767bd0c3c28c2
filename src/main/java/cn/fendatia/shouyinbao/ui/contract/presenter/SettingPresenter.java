/*
 * Backs a settings screen. It loads print and key-mapping options from the inherited mModel and
 * passes each value to the inherited mView, and it turns the view's inputs into Options records
 * that the model saves. Every model call returns a stream that is subscribed with an RxSubscriber.
 * In each one, _onStart passes its Disposable to addDispose, and _onError sends the exception
 * message to mView.showError. Two loads are nested: the selected printers are requested only after
 * the full printer list arrives, and the port details only after the port list arrives. All other
 * loads and saves are started side by side, so the view should not rely on the order in which they
 * answer.
 */
package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.ui.contract.SettingContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own. All state lives in the BasePresenter members mModel and mView, and
 * in the disposables registered through addDispose.
 */
public class SettingPresenter extends BasePresenter<SettingContract.Model,SettingContract.View> implements SettingContract.Presenter {

    @Override
    public void getAllPrintOptions() {

        // The selected-printer query sits inside this _onNext, so the view always gets the full
        // list first. If the list load fails, only showError runs and the selection is never
        // requested.
        mModel.getAllPrintTerminals().subscribe(new RxSubscriber<List<PrinterInfo>>() {
            @Override
            protected void _onNext(List<PrinterInfo> t) {
                mView.OnReturnAllPrintTerminal(t);
                // Runs once for each list the outer stream emits. If that stream emits more than
                // once, the selection is fetched again each time and another disposable is
                // registered.
                mModel.selectedPrintTerminal().subscribe(new RxSubscriber<List<PrinterInfo>>() {
                    @Override
                    protected void _onNext(List<PrinterInfo> t) {
                        mView.onReturnSelectedPrinters(t);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.showError(e.getMessage());
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        // The inner subscription registers its own disposable, separate from the
                        // outer one, so each one is handed to addDispose.
                        addDispose(d);
                    }
                });
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        // Starts right after the printer query is subscribed and does not wait for it. The paper
        // width, tip texts and three flags are each loaded on their own.
        mModel.getPrintPaperWidth().subscribe(new RxSubscriber<Integer>() {
            @Override
            protected void _onNext(Integer t) {
                mView.onReturnPrintPaperWidth(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        mModel.getTipTitle().subscribe(new RxSubscriber<String>() {
            @Override
            protected void _onNext(String t) {
                mView.onReturnTipTitle(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        mModel.getTipEnd().subscribe(new RxSubscriber<String>() {
            @Override
            protected void _onNext(String t) {
                mView.onReturnTipEnd(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        // The flag arrives as a Boolean and goes straight to the view. Turning the stored "1"/"0"
        // back into a Boolean is left to the model.
        mModel.autoPrint().subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.autoPrint(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        mModel.terminalPrint().subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.needTerminalPrint(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        mModel.needBroadCast().subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.needBroadCast(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }

    @Override
    public void getAllKeyMapOptions() {
        // The two port-detail queries below are requested only once the list of available ports
        // has reached the view. They are independent of each other, so either may answer first.
        mModel.getAllPortTerminals().subscribe(new RxSubscriber<List<String>>() {
            @Override
            protected void _onNext(List<String> t) {
                // Writes the received port list to standard output before handing it to the view.
                System.out.println(t);
                mView.OnReturnAllPortTerminal(t);
                mModel.getListenPortInfo().subscribe(new RxSubscriber<String[]>() {
                    @Override
                    protected void _onNext(String[] t) {
                        mView.onReturnListenPortInfo(t);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.showError(e.getMessage());
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
                // Like the listen-port query, this runs again each time the outer port list emits.
                mModel.getPhysicsPortInfo().subscribe(new RxSubscriber<String[]>() {

                    @Override
                    protected void _onNext(String[] t) {
                        mView.onReturnPhysicsPortInfo(t);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.showError(e.getMessage());
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
        // Not nested under the port list, so the suspension key can reach the view before or after
        // the port data.
        mModel.getSuspensionKey().subscribe(new RxSubscriber<String[]>() {

            @Override
            protected void _onNext(String[] t) {
                System.out.println(t);
                mView.onReturnSuspensionKey(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        mModel.getPhysicsCutKey().subscribe(new RxSubscriber<String[]>() {
            @Override
            protected void _onNext(String[] t) {
                mView.onReturnPhysicsCutKey(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

        // This is the last of the key-map loads. Like the others, it reports failure only through
        // showError.
        mModel.autoPhysicsCut().subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.autoPhysicsPortCut(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }

    @Override
    public void savePrintOptions(List<PrinterInfo> printTerminals, Integer paperWidth, String tipTitle, String tipEnd, Boolean autoPrint, Boolean needTerminalPrint, Boolean needBroadCast) {

        // The six records are added below in a fixed order: width, title, end, then the three
        // flags. They are saved together in one saveAllOptions call.
        List<Options> options = new ArrayList<>();
        // String concatenation turns the width into text, so 58 becomes "58". A null width becomes
        // "null" instead of throwing.
        Options paperOptions = new Options(ConstantConfig.PRINT_PAPER_WIDTH,ConstantConfig.PRINT_PAPER_WIDTH,paperWidth+"","");
        Options titleOptions = new Options(ConstantConfig.PRINT_TIP_TITLE,ConstantConfig.PRINT_TIP_TITLE,tipTitle,"");
        Options endOptions = new Options(ConstantConfig.PRINT_TIP_END,ConstantConfig.PRINT_TIP_END,tipEnd,"");
        // autoPrint, needTerminalPrint and needBroadCast are unboxed here, so each must be non-null
        // or a NullPointerException is thrown before anything is saved. Flags are stored as "1" or
        // "0".
        Options autoPrintOptions = new Options(ConstantConfig.PRINT_AUTO_PRINT,ConstantConfig.PRINT_AUTO_PRINT,autoPrint?"1":"0","");
        Options needTerminalOptions = new Options(ConstantConfig.PRINT_TERMINAL_NEED,ConstantConfig.PRINT_TERMINAL_NEED,needTerminalPrint?"1":"0","");
        Options broadCastOptions = new Options(ConstantConfig.PRINT_VOICE_BROADCAST,ConstantConfig.PRINT_VOICE_BROADCAST,needBroadCast?"1":"0","");
        // The printer selection is saved synchronously through the DAO before the options. If that
        // fails, the error is only shown and the options save still goes ahead, so the view can
        // receive both showError and onSaveSuccess.
        try {
            OptionsDao.saveOrUpdateSelectPrinters(printTerminals);
        } catch (Exception e) {
            mView.showError("打印机信息保存失败");
        }

        options.add(paperOptions);
        options.add(titleOptions);
        options.add(endOptions);
        options.add(autoPrintOptions);
        options.add(needTerminalOptions);
        options.add(broadCastOptions);
        // The emitted Boolean is not inspected. Any emission, true or false, calls onSaveSuccess,
        // and only an error routed to _onError reports failure.
        mModel.saveAllOptions(options).subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.onSaveSuccess();
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }

    @Override
    public void saveKeyMapOptions(String[] suspensionKeys, String[] listenPortInfo, String[] physicsPortInfo, String[] physicsCutKey, Boolean autoCut) {

        List<Options> options = new ArrayList<>();
        // Each array is flattened with formatString. A null array throws a NullPointerException
        // before anything is saved.
        Options suspensionOptions = new Options(ConstantConfig.KEY_MAP_SUSPENSION,ConstantConfig.KEY_MAP_SUSPENSION,formatString(suspensionKeys),"");
        // Of the five records, only the suspension record gets an explicit id. The others keep
        // whatever id the constructor sets.
        suspensionOptions.setId(ConstantConfig.KEY_MAP_SUSPENSION_ID);
        Options listenOptions = new Options(ConstantConfig.KEY_MAP_LISTEN_PORT,ConstantConfig.KEY_MAP_LISTEN_PORT,formatString(listenPortInfo),"");
        Options physicsInfoOptions = new Options(ConstantConfig.KEY_MAP_PHYSICS_PORT,ConstantConfig.KEY_MAP_PHYSICS_PORT,formatString(physicsPortInfo),"");
        Options physicsCutOptions = new Options(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT,ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT,formatString(physicsCutKey),"");
        // autoCut is unboxed for the ternary, so a null value throws before saving. true is stored
        // as "1" and false as "0".
        Options autoCutOptions = new Options(ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT,ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT,autoCut?"1":"0","");

        // Unlike savePrintOptions, this method writes nothing through OptionsDao directly. All
        // five records go through the model's saveAllOptions.
        options.add(suspensionOptions);
        options.add(listenOptions);
        options.add(physicsInfoOptions);
        options.add(physicsCutOptions);
        options.add(autoCutOptions);
        mModel.saveAllOptions(options).subscribe(new RxSubscriber<Boolean>() {
            @Override
            protected void _onNext(Boolean t) {
                mView.onSaveSuccess();
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });

    }

    // Joins the values with commas
    private String formatString(String[] list) {
        // A comma is appended after every item and the trailing one is removed afterwards. For
        // {"A","B"} the buffer builds "A,B," and the method returns "A,B".
        StringBuffer stringBuffer = new StringBuffer();
        // A null element is appended as the text "null". A null array makes the loop throw a
        // NullPointerException.
        for (String item : list) {
            stringBuffer.append(item);
            stringBuffer.append(",");
        }
        // This guard covers the empty array, which leaves the buffer at length 0 with no comma to
        // remove. The result is then an empty string.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }
}
