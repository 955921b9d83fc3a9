package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat open SDK's constants (the SDK can't be had here): the pay command type.
 */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
