/*
 * Maps the response object of a voucher transaction reply onto VoucherTransactionResponse with
 * Gson.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;

import org.json.JSONObject;

public class VoucherTransactionParser {

    /**
     * Expects obj to hold a response key whose value is an object. If that key is absent,
     * getJSONObject throws, the catch logs it and null is returned. A null obj also ends in the
     * catch.
     */
    public VoucherTransactionResponse parse(JSONObject obj) {
        VoucherTransactionResponse voucherTransactionResponse = null;
        try {
            JSONObject resp = obj.getJSONObject("response");
            Logger.log("I", "resp-:" + resp.toString());
            Logger.log("I", "Object is not null");
            Gson gson = new Gson();
            Type type = new com.google.gson.reflect.TypeToken<VoucherTransactionResponse>() {
            }.getType();
            voucherTransactionResponse = gson.fromJson(resp.toString(), type);
        } catch (Exception e) {
            Logger.log("E",
                    "Unable to parse voucher release object " + e.toString());
        }
        return voucherTransactionResponse;
    }
}
