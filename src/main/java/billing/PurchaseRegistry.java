package billing;

import app.callback.DoneCallback;
import app.catalog.UserAgentTask;
import app.player.SubscriptionStateTask;
import app.velmeza.pager.TaskResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an acknowledged purchase to the app's backend to be validated. TaskResultCallback's
 * default kind reads the reply: {"valid": true} runs first (when given), false runs second; no
 * reply runs neither.
 */
public final class PurchaseRegistry {
    public static void register(String sku, String token, SubscriptionStateTask first, DoneCallback second) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("sku", sku);
            purchase.put("purchaseToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new UserAgentTask(2, new TaskResultCallback(3, first, second)).executeInBackground("/PurchaseAPI/purchase", purchase.toString());
    }
}
