/*
 * Declares the roles for loading the list of sales workers: the presenter's getWorkers subscribes
 * to the model's getWorkers Observable, and the view receives the resulting Worker list through
 * onReturnSalers.
 */
package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.shouyinbao.bean.Worker;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 实时收款协议
 *
 */
public interface CalculatorContract {

    interface Presenter{
        /**
         * 从网络获取销售列表
         */
        void getWorkers();
    }

    interface View extends IView {
        /**
         * 请求销售列表成功
         * @param workerList
         */
        void onReturnSalers(List<Worker> workerList);
    }

    interface Model extends IModel {
        /**
         * 返回销售列表
         * @return
         */
        Observable<List<Worker>> getWorkers();
    }
}
