/*
 * Connects Unity game code to the Play Billing client through one lazily created instance that
 * owns a single BillingClient. Every public call answers asynchronously by sending a JSON result
 * to the Unity object JavaReceiveObj, under a method name such as Init, QueryProductDetails,
 * QueryPurchases, Purchase, Consume or GetBillingConfigAsync. Initialise must run first, and its
 * Init success must arrive before other calls, because each call checks IsReady and otherwise
 * replies at once with an error code. Product details from QueryProductDetails are cached in
 * memory, and Purchase and PurchaseSubscription look products up only there, so a product must be
 * queried before it can be bought. Purchase outcomes come from the listener installed when the
 * client is built, not from the launch calls.
 */
package com.fenraren.googlebillinglibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenraren.result.GameBillingResult;
import com.fenraren.result.GamePurchasesResult;
import com.fenraren.result.ProductDetailResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager
{
    /**
     * Shared instance, created on the first call to Instance() and not reassigned anywhere else.
     */
    private static GooglePayManager _Instance;
    /**
     * Built once in Initialise and reused after that; Disconnect sets it to null so the next
     * Initialise builds a fresh client, and IsReady treats null as not ready.
     */
    private BillingClient mClient;
    private Context mContext;
    /**
     * LogMessage output stays on until EnableLog(false) is called; EnableLog itself logs whatever
     * value it is given.
     */
    private boolean isOpenLog=true;
    /**
     * Cache that GetProductDetails scans when building purchase flows. Each QueryProductDetails
     * clears it before sending its request, so after a failed query it is empty.
     */
    private List<ProductDetails> productDetails= new ArrayList<>();
    /**
     * Replaced as a whole on each successful QueryPurchases; a failed query leaves the previous
     * contents untouched.
     */
    private List<Purchase> purchases = new ArrayList<>();

    private static final String TAG="GooglePayManager";
    /**
     * Goes through Instance(), so logging can create the singleton; messages are written at the
     * error log level.
     */
    private static void LogMessage(String message) {
        if (Instance().isOpenLog) {
            Log.e(TAG,message);
        }
    }


    public static GooglePayManager Instance(){
        if(_Instance==null){
            _Instance=new GooglePayManager();
        }
        return _Instance;
    }
    private GooglePayManager(){
    }

    //是否打印log
    public void EnableLog(boolean value) {
        Log.e(TAG,"EnableLog = "+value);
        isOpenLog = value;
    }
    //初始化
    public void Initialise() {
        // Unity's current activity is also stored as the activity that billing flows are launched
        // from.
        LogMessage("Android Initialise");
        Initialise(UnityPlayer.currentActivity);
    }
    private void Initialise(Activity activity){
        this.activity = activity;
        // The client is built from the application context rather than the activity; a null
        // context is reported to Unity as Init with code 999.
        mContext = activity.getApplicationContext();
        if(mContext==null){
            String msg="Android - activity or context is null.";
            SendMessageToUnity("Init",new GameBillingResult(999,msg).getJson());
            return;
        }
        // An existing client is reused, so calling Initialise again only runs Connect.
        if(mClient==null) {
            mClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                            int code = billingResult.getResponseCode();
                            GamePurchasesResult result;
                            if (code == BillingClient.BillingResponseCode.OK) {
                                result = new GamePurchasesResult(list, code, "");
                            } else {
                                result = new GamePurchasesResult(null, code, billingResult.getDebugMessage());
                            }
                            SendMessageToUnity("Purchase", result.getJson());
                        }
                    }).build();
        }
        // Connect reports under Init, either at once if the client is already ready or later when
        // setup finishes.
        Connect();
    }
    //查询商品信息
    public void QueryProductDetails(String productType,String products){
        // Splits on commas without trimming: "coin_1,coin_2" queries two ids, but "coin_1, coin_2"
        // queries "coin_1" and " coin_2". Trailing commas are dropped by split, so "a,b," also
        // gives two ids.
        QueryProductDetails(productType,products.split(","));
    }
    private void QueryProductDetails(String productType,String... productIds) {
        if(!IsReady()){
            SendMessageToUnity("QueryProductDetails",(new ProductDetailResult(null,996,"Billing service is not initialise.")).getJson());
            return;
        }
        // Only a null or zero-length array reaches this branch; an empty string from Unity splits
        // into one empty id and is still sent.
        if(productIds==null||productIds.length==0){
            SendMessageToUnity("QueryProductDetails",(new ProductDetailResult(null,995,"Need query product is empty.")).getJson());
            return;
        }
        // Because the cache is cleared before the request, it stays empty until the callback
        // succeeds, and a purchase attempted in that window gets code 995.
        productDetails.clear();

        //产品信息列表
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id uses the same productType, for example "inapp" or "subs", so one-time products
        // and subscriptions need separate queries.
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        //参数
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        //执行异步请求
        mClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> list) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    //查询的所有商品信息都在list中，可以直接使用
                    productDetails.addAll(list);
                    ProductDetailResult result= new ProductDetailResult(list,code,"");
                    LogMessage("result:"+result.getJson());
                    SendMessageToUnity("QueryProductDetails",result.getJson());
                } else {
                    SendMessageToUnity("QueryProductDetails",(new ProductDetailResult(null,code,billingResult.getDebugMessage())).getJson());
                }
            }
        });
    }
    public void QueryPurchases(String productType){
        if(!IsReady()){
            SendMessageToUnity("QueryPurchases",(new GamePurchasesResult(null,996,"Billing service is not initialise.")).getJson());
            return;
        }
        // productType picks which kind of owned purchases is returned.
        QueryPurchasesParams params=QueryPurchasesParams.newBuilder().setProductType(productType).build();
        mClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                int code=billingResult.getResponseCode();
                GamePurchasesResult result;
                if(code==BillingClient.BillingResponseCode.OK){
                    purchases.clear();
                    purchases.addAll(list);
                    result=new GamePurchasesResult(list,code,"");
                }else{
                    result=new GamePurchasesResult(null,code,billingResult.getDebugMessage());
                }
                SendMessageToUnity("QueryPurchases",result.getJson());
            }
        });
    }
    public void Purchase(String productId,String obfuscatedAccountId){
        if(!IsReady()){
            SendMessageToUnity("Purchase",(new GamePurchasesResult(null,996,"Billing service is not initialise.")).getJson());
            return;
        }
        // Ids missing from the last successful QueryProductDetails are reported as 995.
        ProductDetails productDetail=GetProductDetails(productId);
        if(productDetail==null){
            SendMessageToUnity("Purchase",(new GamePurchasesResult(null,995,"Need purchase product id not found.")).getJson());
            return;
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build();
        List<BillingFlowParams.ProductDetailsParams> list =new ArrayList<>();
        list.add(productDetailsParams);
        BillingFlowParams params=BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        // The outcome reaches Unity later through the listener set in Initialise, under Purchase;
        // the BillingResult this call returns is not forwarded.
        mClient.launchBillingFlow(activity,params);
    }
    public void PurchaseSubscription(String productId,int planIndex){
        if(!IsReady()){
            SendMessageToUnity("Purchase",(new GamePurchasesResult(null,996,"Billing service is not initialise.")).getJson());
            return;
        }
        ProductDetails productDetail=GetProductDetails(productId);
        if(productDetail==null){
            SendMessageToUnity("Purchase",(new GamePurchasesResult(null,995,"Need purchase product id not found.")).getJson());
            return;
        }
        // planIndex indexes the product's subscription offers in the same order as
        // subscriptionOfferDetailsItemList sent to Unity, so 0 selects the first offer. An index
        // past the end throws IndexOutOfBoundsException, and a one-time product has no offer list
        // here.
        String offerToken = productDetail.getSubscriptionOfferDetails().get(planIndex).getOfferToken();
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).setOfferToken(offerToken).build();
        List<BillingFlowParams.ProductDetailsParams> list =new ArrayList<>();
        list.add(productDetailsParams);
        BillingFlowParams params=BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .build();
        mClient.launchBillingFlow(activity,params);
    }
    /**
     * token is the purchaseToken of a purchase that Unity received from a Purchase or
     * QueryPurchases result.
     */
    public void Consume(String token){
        if(!IsReady()){
            // The not-ready case is reported here with code 995, while the query and purchase
            // methods use 996.
            SendMessageToUnity("Consume",(new GameBillingResult(995,"Billing service is not initialise.")).getJson());
            return;
        }
        //设置消耗参数
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        //执行消耗商品，如果消耗成功，那么第二次调用queryPurchases查询消耗商品时，不会再次查询到该商品
        mClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int code=billingResult.getResponseCode();
                GameBillingResult result;
                if(code==BillingClient.BillingResponseCode.OK){
                    // The callback's purchaseToken is not included, so Unity receives only a code
                    // for each consume.
                    result=new GameBillingResult(code,"");
                }else{
                    result=new GameBillingResult(code,billingResult.getDebugMessage());
                }
                SendMessageToUnity("Consume",result.getJson());
            }
        });
    }
    //连接
    private void Connect() {
        // When the client is already connected, this reports OK at once and does not start a
        // second connection.
        if(IsReady()){
            SendMessageToUnity("Init",(new GameBillingResult(BillingClient.BillingResponseCode.OK,"Initialization is not required. isready is true.")).getJson());
            return;
        }
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code=billingResult.getResponseCode();
                GameBillingResult result;
                if(code==BillingClient.BillingResponseCode.OK){
                    result=new GameBillingResult(code,"");
                }else{
                    result=new GameBillingResult(code,billingResult.getDebugMessage());
                }
                SendMessageToUnity("Init",result.getJson());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reported as Init with code 997; nothing here reconnects, so Initialise has to be
                // called again, which runs startConnection because IsReady is now false.
                SendMessageToUnity("Init", new GameBillingResult(997, "onBillingServiceDisconnected.").getJson());
            }

        });
    }
    //断开
    public void Disconnect() {
        if(mClient!=null){
            // After this, IsReady is false and every call replies with its not-ready error until
            // Initialise runs again.
            mClient.endConnection();
        }
        mClient=null;
    }
    public void GetBillingConfigAsync(){
        if(!IsReady()){
            SendMessageToUnity("GetBillingConfigAsync",(new GameBillingResult(995,"Billing service is not initialise.")).getJson());
            return;
        }
        GetBillingConfigParams params=GetBillingConfigParams.newBuilder().build();
        mClient.getBillingConfigAsync(params, new BillingConfigResponseListener() {
            @Override
            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                int code=billingResult.getResponseCode();
                GameBillingResult result;
                if(code==BillingClient.BillingResponseCode.OK&&billingConfig!=null){
                    // On success the country code travels in the ErrorMessage field with code OK;
                    // an OK response with a null config takes the error path.
                    result=new GameBillingResult(code,billingConfig.getCountryCode());
                }else{
                    result=new GameBillingResult(code,billingResult.getDebugMessage());
                }
                SendMessageToUnity("GetBillingConfigAsync",result.getJson());
            }
        });
    }
    private boolean IsReady(){
        // Covers both a client that was never initialised and one cleared by Disconnect.
        return mClient!=null&&mClient.isReady();
    }
    private  Activity activity;
    /**
     * Linear scan by exact id match that returns the first match, or null when nothing matches.
     */
    private ProductDetails GetProductDetails(String productId){
        for (ProductDetails productDetail : productDetails) {
            if(productDetail.getProductId().equals(productId)){
                return productDetail;
            }
        }
        return null;
    }




    /**
     * Unity delivers param to the method named func on the GameObject named JavaReceiveObj, so the
     * Unity scene needs an object with that name and methods with these names.
     */
    private static void SendMessageToUnity(String func,String param) {
        LogMessage("JavaReceiveObj : " + func+"  "+param);
        UnityPlayer.UnitySendMessage("JavaReceiveObj", func, param);
    }
}
