/*
 * Models get their service objects by delegating getService to the Api singleton.
 */
package cn.fendatia.shouyinbao.ui.contract.base;

import cn.fendatia.shouyinbao.api.Api;

public class BaseModel implements IModel {

	@Override
	public <T> T getService(Class<T> clazz) {
		return Api.getInstance().getService(clazz);
	}
}
