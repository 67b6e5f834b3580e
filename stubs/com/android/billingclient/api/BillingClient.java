// Stand-in for Play Billing's client: Play Billing is a billing service that no registry here
// serves, so it is not rebuilt. Every client shares one store: the catalog, read with Gson from the
// JSON file named by the system property play.catalog (by default stubs/play-catalog.json), the
// owned purchases, and a paid switch that is off, so that a billing flow ends USER_CANCELED. Only a
// test's own call to setPaidForTesting() makes it sell. Listeners are called before a call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static class Catalog {
        String countryCode;
        List<ProductDetails> products;
    }

    private static Catalog catalog;
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;
    private static final List<BillingClient> connected = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    /** Set while connected. */
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    /** For tests only: the store sells from now on. */
    public static void setPaidForTesting() { paid = true; }

    /** For tests only: no owned purchases, and paid off. */
    public static void resetForTesting() {
        owned.clear();
        paid = false;
    }

    /** For tests only: the service drops every connected client. */
    public static void dropServiceForTesting() {
        for (BillingClient client : new ArrayList<>(connected)) {
            BillingClientStateListener lost = client.stateListener;
            client.endConnection();
            lost.onBillingServiceDisconnected();
        }
    }

    private static Catalog catalog() {
        if (catalog == null) {
            String path = System.getProperty("play.catalog", "stubs/play-catalog.json");
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                catalog = new Gson().fromJson(reader, Catalog.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return catalog;
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        connected.add(this);
        stateListener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        stateListener = null;
        connected.remove(this);
    }

    public boolean isReady() { return stateListener != null; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : catalog().products) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                if (details.getProductId().equals(wanted.productId) && details.getProductType().equals(wanted.productType)) {
                    found.add(details);
                    break;
                }
            }
        }
        listener.onProductDetailsResponse(ok(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(ok(), found);
    }

    /** Opens the flow; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid) {
            Purchase purchase = new Purchase(params.productDetailsParamsList.get(0).productDetails, context.getPackageName());
            owned.add(purchase);
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Unpaid: the stand-in store sells nothing."), null);
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                listener.onConsumeResponse(ok(), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."), params.purchaseToken);
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        listener.onBillingConfigResponse(ok(), new BillingConfig(catalog().countryCode));
    }
}
