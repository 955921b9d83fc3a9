package com.brirora.ldz.shanghai.model;

/**
 * A third-party login reply: a boxed first-login flag, a token and a code string.
 */
public class ThirdAccount extends BaseModel {
    public Boolean isFirstLogin;
    public String token;
    public String code;// 接口失败返回码（也给前端弹）
}
