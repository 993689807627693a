/*
 * Sells VIP access through Google Play in-app billing and confirms each purchase with a remote
 * server before granting it on the device. Each Click handler, bound to a button, consumes and
 * then buys one of five SKUs, each built as the package name plus a string resource. The billing
 * library reports success to onProductPurchased, which checks that the product is among the owned
 * purchases and passes its token to VIPKontrol. VIPKontrol posts the product and token as JSON,
 * and on a status containing "Success" it stores is_vip and an expiry time in default shared
 * preferences, which MainAdapter reads. The billing processor is created in onCreate and released
 * in onDestroy.
 */
package com.calsatra.iddaatahmin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Billing client shared by the click handlers, the purchase callback and onActivityResult; it
     * is null until onCreate runs.
     */
    BillingProcessor bp;
    /**
     * Kept in a field so the asynchronous Volley callbacks can dismiss the dialog that VIPKontrol
     * shows.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // This activity is registered as the handler that receives every billing callback below.
        bp = BillingProcessor.newBillingProcessor(this, getString(R.string.app_license_key), this);
        bp.initialize();
    }

    /**
     * Bound from the layout to the first product's button. Consuming the SKU first clears an
     * earlier purchase of the same item, so Google Play lets it be bought again. The SKU id is the
     * package name followed by the item_sku_1 string. Click2 to Click5 do the same for items 2 to
     * 5.
     */
    public void Click1(View view) {
        bp.consumePurchase(getPackageName()+getString(R.string.item_sku_1));
        bp.purchase(this, getPackageName()+getString(R.string.item_sku_1));
    }

    public void Click2(View view) {
        bp.consumePurchase(getPackageName() + getString(R.string.item_sku_2));
        bp.purchase(this, getPackageName() + getString(R.string.item_sku_2));
    }

    public void Click3(View view) {
        bp.consumePurchase(getPackageName() + getString(R.string.item_sku_3));
        bp.purchase(this, getPackageName() + getString(R.string.item_sku_3));
    }

    public void Click4(View view) {
        bp.consumePurchase(getPackageName() + getString(R.string.item_sku_4));
        bp.purchase(this, getPackageName() + getString(R.string.item_sku_4));
    }

    public void Click5(View view) {
        bp.consumePurchase(getPackageName() + getString(R.string.item_sku_5));
        bp.purchase(this, getPackageName() + getString(R.string.item_sku_5));
    }

    /**
     * Sends the product id and purchase token to the server as a JSON POST and returns as soon as
     * the request is queued. The result dialog, the VIP flag and the navigation all happen later
     * in the Volley callbacks on the main thread.
     */
    private void VIPKontrol(final String product, String token) throws Exception {
        SharedPreferences getPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = getPreference.edit();

        progressDialog = new ProgressDialog(VIPActivity.this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.purchase_confirming));
        progressDialog.show();
        // A new request queue is created on each call rather than shared between calls.
        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("product", product);
        params.put("token", token);
        // The body is the two-entry map turned into JSON, with a product field and a token field.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.service.example/api/VIPKontrol", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }else {
                    Toast.makeText(VIPActivity.this, getString(R.string.error_activity), Toast.LENGTH_SHORT).show();
                    finish();
                }
                try {
                    // Any status string that contains Success counts as confirmed. A response
                    // without a status key throws JSONException, which is only printed, so no
                    // dialog appears.
                    if (response.getString("status").contains("Success")){
                        // Each SKU sets the expiry to the current time plus a fixed span. 10080
                        // minutes is 7 days and 43830 minutes is about 30.4 days. Items 3, 4 and 5
                        // add 3, 6 and 12 times that span, so 525960 minutes is 365.25 days. A
                        // product that matches none of the five stores nothing but still gets the
                        // success dialog.
                        if(product.equals(getPackageName()+getString(R.string.item_sku_1))){
                            editor.putBoolean("is_vip", true);
                            editor.putLong("vip_expired", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10080));
                            editor.apply();
                        }else if(product.equals(getPackageName()+getString(R.string.item_sku_2))){
                            editor.putBoolean("is_vip", true);
                            editor.putLong("vip_expired", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(43830));
                            editor.apply();
                        }else if(product.equals(getPackageName()+getString(R.string.item_sku_3))){
                            editor.putBoolean("is_vip", true);
                            editor.putLong("vip_expired", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(131490));
                            editor.apply();
                        }else if(product.equals(getPackageName()+getString(R.string.item_sku_4))){
                            editor.putBoolean("is_vip", true);
                            editor.putLong("vip_expired", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(262980));
                            editor.apply();
                        }else if(product.equals(getPackageName()+getString(R.string.item_sku_5))){
                            editor.putBoolean("is_vip", true);
                            editor.putLong("vip_expired", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(525960));
                            editor.apply();
                        }
                        // The dialog cannot be cancelled, so OK is the only way out; it opens
                        // MainActivity and closes this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VIPActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(getString(R.string.vip_success));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        Intent intent = new Intent(VIPActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }else{
                        // Shown when the status lacks Success; its OK button leads back to
                        // MainActivity the same way as the success dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VIPActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(getString(R.string.vip_failed));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        Intent intent = new Intent(VIPActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        builder.create().show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }else {
                    Toast.makeText(VIPActivity.this, getString(R.string.error_activity), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(VIPActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                Toast.makeText(VIPActivity.this,getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(VIPActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Declares the JSON content type for the POST body.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        queue.add(jsonObjectRequest);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        bp.loadOwnedPurchasesFromGoogle();
        List<String> listSP = bp.listOwnedProducts();
        bp.listOwnedProducts();
        StringBuilder sb = new StringBuilder();
        for (String s : listSP) {
            sb.append("").append(s).append(" ");
        }
        if (String.valueOf(sb).toLowerCase().contains(productId.toLowerCase())) {
            try {
                // The purchase token is read from the transaction details and sent as the token
                // field.
                VIPKontrol(productId, details.purchaseInfo.purchaseData.purchaseToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, getString(R.string.vip_failed), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(VIPActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
