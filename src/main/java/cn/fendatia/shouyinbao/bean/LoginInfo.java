package cn.fendatia.shouyinbao.bean;

/**
 * 登录返回：会话与当前用户
 */
public class LoginInfo {
    private String sessionId;
    private Long userId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
