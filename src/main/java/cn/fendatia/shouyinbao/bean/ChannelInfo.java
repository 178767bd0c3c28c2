package cn.fendatia.shouyinbao.bean;

/**
 * 推送通道：MQTT 的通道号和令牌
 */
public class ChannelInfo {
    private String channelId;
    private String channelToken;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
