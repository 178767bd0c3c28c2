/*
 * Fetches the sales worker list from CommonApi.saleWorkers. The response is composed first with
 * RxSchedulers.io_main() and then with RxHelper.handleResult(), so callers receive an Observable
 * of the Worker list.
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.Worker;
import cn.fendatia.shouyinbao.ui.contract.CalculatorContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;

import io.reactivex.Observable;

import java.util.List;

public class CalculatorModel extends BaseModel implements CalculatorContract.Model{

    @Override
    public Observable<List<Worker>> getWorkers() {
        return getService(CommonApi.class).saleWorkers()
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }
}
