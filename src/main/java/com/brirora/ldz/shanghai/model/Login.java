package com.brirora.ldz.shanghai.model;

/**
 * A login reply with the token and profile fields; isBind and isSkip are boxed, so absent values
 * stay null.
 */
public class Login extends BaseModel {

    public String token;
    public String mobile;
    public String real_name;
    public String head_pic;
    public Boolean isBind;  // 判断手机端是否已经绑定了微信（选填）
    public Boolean isSkip;

}
