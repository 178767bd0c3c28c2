package cn.fendatia.shouyinbao.bean;

/**
 * 语音合成令牌
 */
public class AccessToken {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
