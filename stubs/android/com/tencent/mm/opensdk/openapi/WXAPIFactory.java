package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat open SDK and the WeChat app behind it (a payment and sign-in service
 * that can't be had here). By default WeChat is not installed, so nothing is sent. Only a test's
 * own call to {@link #standIn} installs it and picks its answer; a pay request is then answered
 * as the WeChat app does, by starting the app's {@code .wxapi.WXPayEntryActivity} with the result.
 * Nothing here pays: an order is paid only where the server stand-in says so.
 */
public class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    private static boolean installed = false;
    private static int errCode = -2;

    /** For tests: whether WeChat is installed and the errCode it answers a pay request with. */
    public static void standIn(boolean wxInstalled, int payErrCode) {
        installed = wxInstalled;
        errCode = payErrCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Refuses all but a PayReq and checks none of its fields; the WeChat SDK sends any
                // request type but refuses one whose checkArgs fails.
                if (!installed || !(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.putExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra(ERR_CODE, errCode);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
