// Stand-in for the payment SDK: the developer payload (amount and currency) read from JSON.
package vn.zg.py.zmpsdk.entity.google;

import org.json.JSONException;
import org.json.JSONObject;

public class DPayload {
    public String currency;
    public long amount;

    public static DPayload fromJsonString(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        DPayload payload = new DPayload();
        payload.amount = obj.getLong("amount");
        payload.currency = obj.optString("currency", "");
        return payload;
    }
}
