/*
 * Drives the GooglePayManager singleton the way Unity would and checks each reply it sends through
 * UnityPlayer.UnitySendMessage, against the stubbed Play Billing store that reads
 * stubs/play-catalog.json. Each test calls manager methods in the order a game would: Initialise
 * first, then QueryProductDetails, then Purchase or PurchaseSubscription. A purchase is only
 * accepted for a product that the last query returned. The stub calls every listener before the
 * call returns, so a reply can be read right after the call. Static state is shared by every test
 * (the message log, the store's owned purchases and its paid switch), so setUp and tearDown clear
 * it.
 */
package com.fenraren.googlebillinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Drives GooglePayManager as Unity does, against the shipped catalog, stubs/play-catalog.json. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    /**
     * The field is kept across setUp, the test body and tearDown, so tearDown can undo what the
     * test changed on it.
     */
    private final GooglePayManager manager = GooglePayManager.Instance();

    @Before
    public void setUp() {
        // Each test gets a fresh Robolectric activity in the static field a Unity host sets, and
        // an empty message log, so reply() only sees this test's messages.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Disconnect leaves the manager not ready and logging is switched back on, because
        // enableLogSwitchesTheLog turns it off. resetForTesting empties the stub's static owned
        // list and turns paid off, so purchases do not carry into the next test; the loaded
        // catalog is kept.
        manager.Disconnect();
        manager.EnableLog(true);
        BillingClient.resetForTesting();
    }

    /** The last message sent to Unity, which must be under callback. */
    private static JsonObject reply(String callback) {
        // Only the last message counts, so earlier replies are ignored; with no message at all,
        // get(-1) throws.
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        String prefix = "JavaReceiveObj." + callback + " ";
        // The whole message is the failure text, so a failed assertion shows which callback
        // actually arrived. For example, "JavaReceiveObj.Init {...}" with the prefix
        // "JavaReceiveObj.Init " leaves just the JSON object.
        assertTrue(last, last.startsWith(prefix));
        return JsonParser.parseString(last.substring(prefix.length())).getAsJsonObject();
    }

    private static int code(String callback) {
        return reply(callback).get("Code").getAsInt();
    }

    /** The first item of a reply. */
    private static JsonObject item(JsonObject reply) {
        // Throws when items is empty, so call it only on replies expected to carry something.
        return reply.getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /**
     * Paid goes on before the purchase so the stub sells instead of answering USER_CANCELED (1),
     * and the query comes first so the manager holds gem_10's details.
     */
    private JsonObject buy(String productId) {
        BillingClient.setPaidForTesting();
        manager.Initialise();
        manager.QueryProductDetails("inapp", productId);
        manager.Purchase(productId, "player-1");
        return reply("Purchase");
    }

    @Test
    public void initialiseConnectsAndASecondCallOnlyReplies() {
        manager.Initialise();
        assertEquals(0, code("Init"));
        manager.Initialise();
        JsonObject again = reply("Init");
        assertEquals(0, again.get("Code").getAsInt());
        assertEquals("Initialization is not required. isready is true.", again.get("ErrorMessage").getAsString());
    }

    @Test
    public void enableLogSwitchesTheLog() {
        manager.EnableLog(true);
        manager.Initialise();
        // Initialise logs under the GooglePayManager tag while logging is on.
        assertFalse(ShadowLog.getLogsForTag("GooglePayManager").isEmpty());
        ShadowLog.clear();
        manager.EnableLog(false);
        manager.QueryPurchases("inapp");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GooglePayManager");
        // Once logging is off, the only line logged is the one announcing the switch, and
        // QueryPurchases adds nothing.
        assertEquals(1, logs.size());
        assertEquals("EnableLog = false", logs.get(0).msg);
    }

    @Test
    public void queryProductDetailsGivesInappPricesAndLeavesUnknownIdsOut() {
        manager.Initialise();
        // Ids are comma-separated. The stub returns matches in catalog order and silently drops
        // no_such_item, so the reply has two items.
        manager.QueryProductDetails("inapp", "gem_10,no_such_item,gem_50");
        JsonObject result = reply("QueryProductDetails");
        assertEquals(0, result.get("Code").getAsInt());
        JsonArray items = result.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("gem_10", item(result).get("productId").getAsString());
        JsonObject price = item(result).getAsJsonObject("oneTimeDetails");
        assertEquals("$0.99", price.get("formattedPrice").getAsString());
        // Micros are millionths of the currency unit: 0.99 × 1,000,000 = 990000.
        assertEquals(990000, price.get("priceAmountMicros").getAsLong());
        assertEquals("USD", price.get("priceCurrencyCode").getAsString());
        assertEquals("gem_50", items.get(1).getAsJsonObject().get("productId").getAsString());
    }

    @Test
    public void queryProductDetailsGivesSubscriptionOffersAndPhasesInOrder() {
        manager.Initialise();
        manager.QueryProductDetails("subs", "vip_monthly");
        // Offers arrive in catalog order: the base plan first, then the free-trial offer.
        JsonArray offers = item(reply("QueryProductDetails")).getAsJsonArray("subscriptionOfferDetailsItemList");
        assertEquals(2, offers.size());
        assertEquals("vip-monthly-base", offers.get(0).getAsJsonObject().get("offerToken").getAsString());
        JsonObject trial = offers.get(1).getAsJsonObject();
        assertEquals("free-trial", trial.getAsJsonArray("offerTags").get(0).getAsString());
        JsonArray phases = trial.getAsJsonArray("pricingPhaseList");
        assertEquals(2, phases.size());
        JsonObject free = phases.get(0).getAsJsonObject();
        assertEquals("P1W", free.get("billingPeriod").getAsString());
        // The free week costs 0 micros and runs one billing cycle before the monthly phase starts.
        assertEquals(0, free.get("priceAmountMicros").getAsLong());
        assertEquals(1, free.get("billingCycleCount").getAsInt());
        assertEquals(2, free.get("recurrenceMode").getAsInt());
        JsonObject monthly = phases.get(1).getAsJsonObject();
        assertEquals("P1M", monthly.get("billingPeriod").getAsString());
        assertEquals("$4.99", monthly.get("formattedPrice").getAsString());
        assertEquals(1, monthly.get("recurrenceMode").getAsInt());
    }

    @Test
    public void queryPurchasesListsOwnedPurchases() {
        String token = item(buy("gem_10")).get("purchaseToken").getAsString();
        manager.QueryPurchases("inapp");
        JsonObject result = reply("QueryPurchases");
        assertEquals(0, result.get("Code").getAsInt());
        assertEquals(1, result.getAsJsonArray("items").size());
        assertEquals(token, item(result).get("purchaseToken").getAsString());
    }

    @Test
    public void purchaseUnpaidIsCanceled() {
        manager.Initialise();
        manager.QueryProductDetails("inapp", "gem_10");
        manager.Purchase("gem_10", "player-1");
        JsonObject result = reply("Purchase");
        // An unpaid store cancels with code 1. The stub passes a null purchase list, yet the reply
        // still carries an empty items array.
        assertEquals(1, result.get("Code").getAsInt());
        assertEquals(0, result.getAsJsonArray("items").size());
    }

    @Test
    public void purchasePaidGivesTheItem() {
        JsonObject result = buy("gem_50");
        assertEquals(0, result.get("Code").getAsInt());
        JsonObject item = item(result);
        assertEquals("gem_50", item.getAsJsonArray("products").get(0).getAsString());
        assertEquals(1, item.get("purchaseState").getAsInt());
        // The stub gives each purchase a random UUID token, so it is never empty.
        assertFalse(item.get("purchaseToken").getAsString().isEmpty());
    }

    @Test
    public void purchaseSubscriptionGivesAnAutoRenewingItem() {
        BillingClient.setPaidForTesting();
        manager.Initialise();
        manager.QueryProductDetails("subs", "vip_monthly");
        manager.PurchaseSubscription("vip_monthly", 1);
        JsonObject result = reply("Purchase");
        assertEquals(0, result.get("Code").getAsInt());
        JsonObject item = item(result);
        assertEquals("vip_monthly", item.getAsJsonArray("products").get(0).getAsString());
        // The stub marks a purchase auto-renewing exactly when its product type is "subs".
        assertTrue(item.get("isAutoRenewing").getAsBoolean());
    }

    @Test
    public void consumeRemovesTheOwnedPurchase() {
        String token = item(buy("gem_10")).get("purchaseToken").getAsString();
        // The stub removes the purchase with this token from its owned list, so the next query
        // finds none.
        manager.Consume(token);
        assertEquals(0, code("Consume"));
        manager.QueryPurchases("inapp");
        assertEquals(0, reply("QueryPurchases").getAsJsonArray("items").size());
    }

    @Test
    public void disconnectLeavesTheServiceNotReady() {
        manager.Initialise();
        manager.QueryProductDetails("subs", "vip_monthly");
        manager.Disconnect();
        // Products still cached from the query are not bought without a client.
        manager.Purchase("vip_monthly", "player-1");
        // The product details from the earlier query are still cached, but without a ready client
        // the purchase is answered with 996 instead.
        assertEquals(996, code("Purchase"));
        manager.PurchaseSubscription("vip_monthly", 0);
        assertEquals(996, code("Purchase"));
        manager.QueryPurchases("inapp");
        assertEquals(996, code("QueryPurchases"));
        // The ended connection no longer reports to Unity.
        BillingClient.dropServiceForTesting();
        // After Disconnect the stub's connected list is empty, so dropping the service calls
        // nothing. The last message is still the previous QueryPurchases reply.
        assertEquals(996, code("QueryPurchases"));
    }

    @Test
    public void getBillingConfigGivesTheCountryCode() {
        manager.Initialise();
        manager.GetBillingConfigAsync();
        JsonObject result = reply("GetBillingConfigAsync");
        assertEquals(0, result.get("Code").getAsInt());
        // The country code comes from the catalog's countryCode and is carried in the ErrorMessage
        // field.
        assertEquals("US", result.get("ErrorMessage").getAsString());
    }

    @Test
    public void notReadyRepliesGoUnderTheirOwnCallbacks() {
        manager.QueryProductDetails("inapp", "gem_10");
        // Without Initialise, queries answer 996, while Consume and GetBillingConfigAsync answer
        // 995.
        assertEquals(996, code("QueryProductDetails"));
        manager.QueryPurchases("inapp");
        assertEquals(996, code("QueryPurchases"));
        manager.Consume("any-token");
        assertEquals(995, code("Consume"));
        manager.GetBillingConfigAsync();
        assertEquals(995, code("GetBillingConfigAsync"));
    }

    @Test
    public void purchaseOfAProductTheLastQueryDidNotReturnIsRefused() {
        manager.Initialise();
        manager.QueryProductDetails("inapp", "gem_10");
        manager.Purchase("gem_50", "player-1");
        // gem_50 was not in the last query's result, so the purchase is refused with 995, and the
        // same holds for the subscription.
        assertEquals(995, code("Purchase"));
        manager.PurchaseSubscription("vip_monthly", 0);
        assertEquals(995, code("Purchase"));
    }

    @Test
    public void consumeOfAnUnknownTokenIsNotOwned() {
        manager.Initialise();
        manager.Consume("no-such-token");
        // 8 is the stub's ITEM_NOT_OWNED, passed through unchanged.
        assertEquals(8, code("Consume"));
    }

    @Test
    public void droppedServiceRepliesInitWith997() {
        manager.Initialise();
        // The drop ends the connection and then calls the state listener that Initialise
        // registered, and the manager answers that under Init with 997.
        BillingClient.dropServiceForTesting();
        assertEquals(997, code("Init"));
    }
}
