/*
 * Turns JSON replies from the wallet and update endpoints into android.os.Message objects for a
 * caller-supplied Handler, so the UI reads results from a Bundle instead of parsing JSON. The
 * wallet path also rebuilds the shared PropertyCache singleton and fills it before message 19 is
 * sent. Each method reads its fields inside one try block, so a single bad field stops the message
 * from being sent.
 */
package com.alrolio.tftc.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.wallet.model.PropertyCache;
import com.alrolio.tftc.wallet.model.TradeRecord;

import org.json.JSONArray;
import org.json.JSONObject;

//统一处理不同接口返回的 JSON 数据，并转换为 UI 消息
public class ApiResponseHandler {

    //钱包/资产接口：解析币种、余额、冻结等数据，并写入 PropertyCache
    public static void handleWalletJson(Handler handler, JSONObject response) {
        // Any missing key or type mismatch jumps to the catch, which tells the handler of a server
        // error (30).
        try {
            // code is read first, so a reply without it goes straight to the catch before the
            // cache is touched.
            int code = response.getInt("code");
            Message message = handler.obtainMessage();
            // What 19 is sent for every readable code, not only 200 and 300; any other code, such
            // as 500, arrives with just the code in the Bundle.
            message.what = 19;

            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            LogUtil.debug("property", response.toString());

            switch (code) {
                case 200:
                    // The cache is emptied before parsing, so if a later field fails it keeps only
                    // the records added before the failure, while the handler gets 30.
                    PropertyCache.getInstance().clear();
                    // getString followed by a new JSONObject accepts data either as a nested
                    // object or as a string holding JSON text; vwallet and wallet are read the
                    // same way.
                    JSONObject dataObject = new JSONObject(response.getString("data"));

                    JSONArray vwalletArray = new JSONArray(dataObject.getString("vwallet"));
                    JSONObject walletObject = new JSONObject(dataObject.getString("wallet"));

                    int rmbId = walletObject.getInt("fid");
                    double rmbAmount = walletObject.getDouble("ftotal");
                    double rmbFrozen = walletObject.getDouble("ffrozen");
                    double rmbBorrow = walletObject.getDouble("fborrow");

                    boolean rmbIsWithdraw = walletObject.getBoolean("isWithdraw");
                    boolean rmbIsRecharge = walletObject.getBoolean("isRecharge");

                    // The RMB wallet's total and frozen amount are also stored on the cache
                    // itself, besides forming its first record.
                    PropertyCache.getInstance().setTotal(rmbAmount);
                    PropertyCache.getInstance().setRate(rmbFrozen);

                    // The RMB record goes in before any coin, so it is the first entry the cache
                    // receives.
                    PropertyCache.getInstance().addProperty(new TradeRecord(
                            rmbId,
                            "人民币",
                            "CNY",
                            rmbAmount,
                            rmbFrozen,
                            0.0,
                            0.0,
                            "",
                            rmbBorrow,
                            "",
                            rmbIsWithdraw,
                            rmbIsRecharge));

                    // An empty vwallet array leaves the RMB record as the only entry.
                    for (int i = 0; i < vwalletArray.length(); i++) {
                        JSONObject object = (JSONObject) vwalletArray.get(i);
                        int coinId = object.getInt("fcoinid");
                        String coinName = object.getString("fcoinName");
                        String coinFullName = object.getString("fcoinName");
                        String fShortName = object.getString("fshortname");
                        String fLogo = object.getString("flogo");
                        boolean isWithdraw = object.getBoolean("isWithdraw");
                        boolean isRecharge = object.getBoolean("isRecharge");

                        double total = object.getDouble("ftotal");
                        double frozen = object.getDouble("ffrozen");
                        double borrow = object.getDouble("fborrow");
                        PropertyCache.getInstance().addProperty(new TradeRecord(
                                coinId,
                                coinFullName,
                                fShortName, total, frozen,
                                0.0,
                                0.0,
                                coinName,
                                borrow,
                                fLogo,
                                isWithdraw,
                                isRecharge));
                    }
                    break;
                case 300:
                    // Only code 300 carries the server's msg text to the handler; if msg is
                    // missing the reply is reported as 30 instead.
                    bundle.putString("msg", response.getString("msg"));
                    break;
            }

            message.setData(bundle);
            handler.sendMessage(message);

        } catch (Exception ex) {
            handler.sendEmptyMessage(30);
        }
    }

    //更新检查接口：解析是否需要更新、版本号、下载链接等
    public static void handleUpdateJson(Handler handler, JSONObject response) {
        try {
            int code = response.getInt("resultCode");
            // resultMsg must hold JSON text with isupdate, version, downloadurl and updateUrl; all
            // four must be present for message 24 to be sent.
            JSONObject dataObject = new JSONObject(response.getString("resultMsg"));

            String isupdate = dataObject.getString("isupdate");
            String version = dataObject.getString("version");
            String downloadurl = dataObject.getString("downloadurl");
            String updateUrl = dataObject.getString("updateUrl");

            Message message = handler.obtainMessage();
            message.what = 24;

            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", code);
            bundle.putString("resultMsg", response.getString("resultMsg"));
            bundle.putString("isupdate", isupdate);
            bundle.putString("version", version);
            bundle.putString("downloadurl", downloadurl);
            bundle.putString("updateUrl", updateUrl);

            message.setData(bundle);
            handler.sendMessage(message);

            switch (code) {
                default:
                    break;
            }
        } catch (Exception ex) {
            //JSON 格式异常忽略
        }
    }
}
