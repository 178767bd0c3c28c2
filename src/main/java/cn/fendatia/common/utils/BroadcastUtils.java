package cn.fendatia.common.utils;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.shouyinbao.api.Api;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.bean.AccessToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javazoom.jl.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BroadcastUtils {

	private static Logger log = LoggerFactory.getLogger(BroadcastUtils.class);

	/**
	 * Pay type codes 2, 3, 4, 6 and 7 each get their own wording. Any other code keeps the generic
	 * text. The amount is joined in as Double.toString, so 10.0 is spoken as "10.0", not "10".
	 */
	public static String successMsg(int payType, Double money) {
		String content = "成功收款" + money + "元";
		switch (payType) {
		case ConstantConfig.PAY_TYPE_ALIPAY:
			content = "支付宝收款" + money + "元";
			break;
		case ConstantConfig.PAY_TYPE_WX:
			content = "微信收款" + money + "元";
			break;
		case ConstantConfig.PAY_TYPE_union:
			content = "银联支付收款" + money + "元";
			break;
		case ConstantConfig.PAY_TYPE_QQ:
			content = "QQ钱包收款" + money + "元";
			break;
		case ConstantConfig.PAY_TYPE_JD:
			content = "京东支付收款" + money + "元";
			break;
		}
		return content;
	}

	public static void voiceBroadCast(Double money, int payType) {
		try {
			PrintDao printDao = new PrintDao();
			if (!printDao.needBroadCast()) {
				return;
			}
			// The token is fetched asynchronously, so this method returns before any audio plays.
			// Failures inside the callbacks reach the error consumer, not the catch below.
			Api.getInstance().getService(CommonApi.class).getToken().observeOn(Schedulers.io())
					.subscribeOn(Schedulers.newThread()).compose(RxHelper.handleResult())
					.subscribe(new Consumer<AccessToken>() {

						@Override
						public void accept(AccessToken token) throws Exception {
							log.debug("{}", token);
							log.debug("{}", token);
							String content = successMsg(payType, money);
							playAudio(getInputStream(content, token.getAccess_token()));

						}
					}, new Consumer<Throwable>() {

						@Override
						public void accept(Throwable throwable) throws Exception {
							System.out.println(throwable.getMessage());

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text is URL-encoded as UTF-8. The token is appended unencoded.
	 */
	private static InputStream getInputStream(String content, String token) throws Exception {
		URL url = new URL(System.getProperty("shouyinbao.text2audio", "http://tsn.baidu.com/text2audio") + "?tex=" + URLEncoder.encode(content, "utf-8")
				+ "&tok=" + token + "&" + "cuid=00001&ctp=1&lan=zh&spd=5&pit=5&vol=10&per=0");

		return url.openStream();

	}

	/**
	 * Synchronized so that concurrent announcements play one after another. Player.play blocks
	 * until the stream ends.
	 */
	private static synchronized void playAudio(InputStream inputStream) throws Exception {
		Player player = new Player(inputStream);
		player.play();

	}

}
