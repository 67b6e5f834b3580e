/*
 * Adds to the code and message a flat copy of each Purchase's fields, so the JSON sent to Unity
 * lists one item per purchase.
 */
package com.fenraren.result;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GamePurchasesResult extends GameBillingResult {
    public class PurchasesItem{
        public List<String> products;
        public String orderId;
        public String packageName;
        public String purchaseToken;
        public int purchaseState;
        public boolean isAcknowledged;
        public boolean isAutoRenewing;
        public String signature;
    }


    /**
     * Starts empty, so on error paths, where the list is null, the result still carries an empty
     * items list rather than null.
     */
    public List<PurchasesItem> items = new ArrayList<>();

    public GamePurchasesResult(List<Purchase> list, int Code, String ErrorMessage){
        super(Code,ErrorMessage);
        if(list!=null){
            for(Purchase x : list){
                PurchasesItem item = new PurchasesItem();
                item.products = x.getProducts();
                item.orderId = x.getOrderId();
                item.packageName = x.getPackageName();
                item.purchaseToken = x.getPurchaseToken();
                // The library's integer purchase state constant, for example PURCHASED or PENDING.
                item.purchaseState = x.getPurchaseState();
                item.isAcknowledged = x.isAcknowledged();
                item.isAutoRenewing = x.isAutoRenewing();
                item.signature = x.getSignature();
                items.add(item);
            }
        }
    }
}
