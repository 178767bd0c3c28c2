package cn.fendatia.shouyinbao.ui.contract.base;

/**
 * @description model层接口
 */
public interface IModel {

	/**
	 * 获取Service
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	<T> T getService(Class<T> clazz);
}
