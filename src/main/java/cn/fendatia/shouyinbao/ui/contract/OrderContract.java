package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 获取交易列表
 *
 */
public interface OrderContract {


    /**
     * These methods take no page number. The presenter must keep the pageNum passed to
     * Model.getOrderList between refreshList and loadMoreList.
     */
    interface Presenter{
    	

    	void getOrderDetail(String orderId);

        /**
         * 获取订单列表
         */
        void getOrderList();


        /**
         * 刷新列表
         */
        void refreshList();

        /**
         * 加载更多
         */
        void loadMoreList();
        /**
         * 查询订单
         */
        void searchOrder(String key);

    }


    /**
     * onReturnSearchOrder delivers one order for a search key, while onReturnOrderList delivers a
     * whole page.
     */
    interface View extends IView {
        void onReturnSingleOrder(OrderInfo order);
        /**
         * 获取到订单列表
         * @param orderList 列表
         *
         */
        void onReturnOrderList( List<OrderInfo> orderList);

        /**
         *
         * @param order 根据单号，查询到的订单
         */
        void onReturnSearchOrder(OrderInfo order);

    }
    interface Model extends IModel {
    	/**
    	 * The same single-order lookup as OrderDetailContract, returning one OrderInfo for one id
    	 * string.
    	 */
    	Observable<OrderInfo> getSingleOrder(String orderId);
        /**
         * 获取具体交易列表
         * @param tradeType 交易类型
         * @param payType 支付类型
         * @param orderNumber 订单号
         * @param startDate  开始时间
         * @param endDate 结束时间
         * @param storeId 所选收款点
         * @param pageNum 第几页
         * @return
         */
        Observable<List<OrderInfo>> getOrderList(Integer tradeType, Integer payType,
                                                 String orderNumber, String startDate,
                                                 String endDate, Long storeId,
                                                 Integer pageNum);
       

  
    }
}
