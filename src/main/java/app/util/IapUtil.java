/*
 * Wraps the Play Billing client for subscription purchases: initialize connects the client and
 * loads the configured sku ids from preferences, querySkuDetails turns the visible ids into
 * SkuDetails, and showPurchaseDialog lets the user pick up to four of them and launches the
 * billing flow. Flow results arrive at PurchaseUpdateListener, which acknowledges purchased items
 * through processPurchase and reports to the single pendingPurchaseCallback. checkPremiumStatus
 * and queryPremiumInfo read existing subscriptions. The first caches its answer in premiumStatus.
 * The second chains a purchase query, a sku query, an expiry computation and an acknowledgement.
 * All state is static, so initialize must run before the query and purchase methods, which
 * dereference billingClient directly.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IapUtil {

    /**
     * Single shared client; connectClient replaces it whenever it is null or not ready, and every
     * query and purchase method reads it directly.
     */
    static private BillingClient billingClient;
    /**
     * Only one purchase flow can be awaited at a time: it is set just before launchBillingFlow,
     * read by PurchaseUpdateListener and processPurchase, and reset to null once a result has been
     * reported.
     */
    static private PurchaseCallback pendingPurchaseCallback;
    /**
     * Filled by querySkuDetails and handed to callers as this same list object; the purchase
     * dialog maps radio option n to index n-1 of this list, so its contents must not change
     * between showing the dialog and confirming it.
     */
    static private ArrayList skuDetails = new ArrayList<SkuDetails>();
    /**
     * Every sku id from the configuration, visible or not; cleared and refilled by initialize.
     */
    static private ArrayList skus = new ArrayList<String>();
    /**
     * Subset of skus whose config entry has visible equal to 1; these are the only ids
     * querySkuDetails requests, so only they can appear in the dialog.
     */
    static private ArrayList visibleSkus = new ArrayList<String>();
    static public String TAG ="billing_iaputil";
    /**
     * Set by initialize in both its success and failure endings, so it records that setup has run,
     * not that it succeeded.
     */
    public static boolean initialized;

    /**
     * Reset to -1 by showPurchaseDialog and left at -1 when a query finds no purchases, so the
     * next non-forced check queries the client again.
     */
    public static int premiumStatus = -1; //not checked -1, not premium 0, is premium 1

    /**
     * The dialog built by showPurchaseDialog; the option listeners look it up here to enable its
     * positive button, and it is set back to null when the user confirms.
     */
    private static AlertDialog dialog = null;

    /**
     * Outcome flags: (true, false) when a purchase was acknowledged or already had been, (false,
     * true) when the user taps the negative button or the flow returns no purchases, and (false,
     * false) for errors or purchases not in the PURCHASED state.
     */
    abstract public static class PurchaseCallback {
        abstract public void onPurchaseResult(boolean success, boolean cancelled);
    }

    abstract public static class PremiumCallback {
        abstract public void onResult(boolean success);
    }

    abstract public static class SetupCallback {
        abstract public void onComplete(boolean success);
    }

    abstract public static class SkuListCallback {
        abstract public void onSkuListLoaded(ArrayList skuDetails);
    }

    /**
     * The method has a no-op default, so subclasses override it only if they need it; it receives
     * either all three values or three nulls.
     */
    abstract public static class PremiumInfoCallback {
        /**
         * Show premium details if purchase is valid, else purchase, sku and date are null.
         * @param purchase purchase, may be null
         * @param skuDetails skuDetails, may be null
         * @param expiryDate exprydate, may be null
         */
        public void onPremiumInfo(Purchase purchase, SkuDetails skuDetails, Date expiryDate) {}
    }

    /**
     * Reports whether the first subscription returned by the billing client is in the PURCHASED
     * state. Without force, a cached premiumStatus of 0 or 1 is answered at once. Otherwise
     * billingClient, which initialize must already have created, is queried asynchronously. The
     * callback may therefore run before this method returns or later from the billing listener.
     */
    public static void checkPremiumStatus(final Context context, final PremiumCallback callback, boolean force) {
        if (!force && premiumStatus != -1) {
            Log.i(TAG, "already checked isPremium result:"+premiumStatus);

            if (callback != null) {
                callback.onResult(premiumStatus == 1);
            }
            return;
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                Log.i(TAG, billingResult.getResponseCode()+"");

                try {

                    // An empty list reports false but leaves premiumStatus unchanged, so a value
                    // of -1 stays and the next non-forced call queries again.
                    if (purchasesList.size() == 0) {
                        Log.i(TAG, "no premium, no purchases");
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    } else {
                        // Only the first purchase is inspected; any further subscriptions in the
                        // list are ignored.
                        Purchase purchase = purchasesList.get(0);

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG, "purchase state " + purchase.getPurchaseState() + " -- " + Purchase.PurchaseState.PURCHASED);

                            Log.i(TAG, purchase.getOriginalJson());


                            // An unacknowledged purchase is acknowledged first, and premium is
                            // granted inside the acknowledgement listener whatever response code
                            // it carries; the callback fires only after that round trip.
                            if (!purchase.isAcknowledged()) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                        Log.i(TAG, "onAcknowledgePurchaseResponse " + billingResult);

                                        FootballApplication.setRtlOverride(true);
                                        premiumStatus = 1;

                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                });
                            } else {
                                Log.i(TAG, "premium on callback");
                                FootballApplication.setRtlOverride(true);
                                premiumStatus = 1;

                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }

                        } else {
                            // Any other state, such as pending, counts as not premium and is
                            // cached as 0.
                            Log.i(TAG, "no premium, purchase state");
                            FootballApplication.setRtlOverride(false);
                            premiumStatus = 0;
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "something wrong determining premium " + e.getMessage());
                    if (callback != null) {
                        e.printStackTrace();

                        // The failure result is posted to the main looper rather than called
                        // directly; premiumStatus is not changed on this path.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Non-forced variant: it answers from the cached premiumStatus whenever that is 0 or 1.
     */
    public static void checkPremium(final Context context, final PremiumCallback callback) {
        checkPremiumStatus(context, callback, false);
    }

    /**
     * Ends the connection but keeps the object in billingClient. Because that client is then no
     * longer ready, the next connectClient call builds a fresh one. Errors, including a null
     * client, are only logged.
     */
    public static void destroy() {
        try {
            billingClient.endConnection();
        } catch (Exception e) {
            Log.e(TAG, "error destroying iaputil");
        }
    }

    /**
     * Query premium info to get the exact purchase and all its details and the expiry date.
     */
    public static void queryPremiumInfo(final Context context, final PremiumInfoCallback callback) {
        // With no client the callback is never called, unlike the error path below, which reports
        // three nulls.
        if (billingClient == null) {
            Log.e(TAG, "cannot check premium info without billing client");
            return;
        }

        try {
            // Starts a chain: PremiumInfoListener picks the first purchase, PremiumSkuListener
            // loads its SkuDetails and computes the expiry date, and PremiumAcknowledgeListener
            // reports after acknowledging when needed.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PremiumInfoListener(callback));
        } catch (Exception e) {
            Log.e(TAG, "error get premium info " + e.getMessage());
            if (callback != null) {
                callback.onPremiumInfo(null, null, null);
            }
        }
    }

    /**
     * Compute expiry date from sku details and the purchase { @link Purchase }.
     * @param skuDetails sku details to get the period
     * @param purchase purchase to get the start of the purchase
     *
     * @return the date when the purchase will expire
     */
    public static Date computeExpiryDate(SkuDetails skuDetails, Purchase purchase) {
        // Starts from the purchase time and adds whole subscription periods until the date is no
        // longer before now, giving the next renewal boundary. Example: bought 40 days ago on P1W,
        // seven days are added six times (42 days), so the result is 2 days from now. A purchase
        // time that is not before now is returned unchanged.
        Date date = new Date(purchase.getPurchaseTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Date now = new Date();
        while (calendar.getTime().before(now)) {
            // P1W is added as 168 hours, while months and years use calendar fields, so month
            // lengths and leap years follow the Calendar's rules.
            switch (skuDetails.getSubscriptionPeriod()) {
                case "P1W":
                    calendar.add(Calendar.HOUR, 7 * 24);
                    break;
                case "P1M":
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case "P3M":
                    calendar.add(Calendar.MONTH, 3);
                    break;
                case "P6M":
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case "P1Y":
                    calendar.add(Calendar.YEAR, 1);
                    break;
            }
        }
        return calendar.getTime();
    }

    /**
     * Query the sku details of the visible skus.
     */
    public static void querySkuDetails(final SkuListCallback callback) {
        for (int n = 0; n < visibleSkus.size(); n++) {
            Log.i(TAG, "get sku list for " + visibleSkus.get(n));
        }

        // Alias of visibleSkus, not a copy; the request asks for exactly the ids that initialize
        // marked visible.
        final ArrayList skus = visibleSkus;
        Log.i(TAG, "get sku list for " + visibleSkus.size() + " items");

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                try {
                    // Clearing first means a repeated query replaces earlier results instead of
                    // appending to them; callers holding the list see the change because it is the
                    // same object.
                    getSkuDetails().clear();
                    Log.i(TAG, billingResult.getDebugMessage() + " found " + list.size() + " sku details for list");

                    for (int n = 0; n < list.size(); n++) {
                        Log.i(TAG, "found sku " + list.get(n).getTitle() + " - " + list.get(n).getOriginalPrice());
                        getSkuDetails().add(list.get(n));
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error finding sky details " + e.getMessage());
                }

                // Runs outside the try, so the caller is always answered, even after an exception,
                // possibly with an empty or partly filled list.
                callback.onSkuListLoaded(getSkuDetails());
            }
        });
    }

    /**
     * Listener to query a premium purchase sku list details.
     */
    static class PremiumSkuListener implements SkuDetailsResponseListener {

        /**
         * The purchase whose first sku was queried, kept for the expiry computation and passed on
         * to PremiumAcknowledgeListener; infoListener gives access to the caller's
         * PremiumInfoCallback.
         */
        final Purchase purchase;
        final PremiumInfoListener infoListener;

        PremiumSkuListener(PremiumInfoListener infoListener, Purchase purchase) {
            this.infoListener = infoListener;
            this.purchase = purchase;
        }

        @Override
        public void onSkuDetailsResponse(@NonNull final BillingResult billingResult, @Nullable List<SkuDetails> list) {
            // Only the first SkuDetails is used; the request built by PremiumInfoListener asks for
            // a single sku.
            final SkuDetails skuDetails = list.get(0);
            // The expiry date is computed before the state check, so it is ready both for the
            // already acknowledged path and for the path that acknowledges first.
            final Date expiryDate = IapUtil.computeExpiryDate(skuDetails, purchase);

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // Reporting moves to PremiumAcknowledgeListener, which calls back once the
                    // acknowledgement returns.
                    getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new PremiumAcknowledgeListener(this, skuDetails, expiryDate));

                } else {
                    Log.i(TAG, "callback called on get SKU details");

                    if (this.infoListener.callback != null) {
                        this.infoListener.callback.onPremiumInfo(purchase, skuDetails, expiryDate);
                    }
                }
            } else {
                // A purchase not in the PURCHASED state is reported as no premium with three
                // nulls, even though its details were loaded.
                Log.i(TAG, "callback called on get SKU details empty ???");
                //return null purchase
                if (this.infoListener.callback != null) {
                    this.infoListener.callback.onPremiumInfo(null, null, null);
                }
            }
        }
    }

    /**
     * Listener to query a premium purchase.
     */
    static class PremiumInfoListener implements PurchasesResponseListener {

        /**
         * May be null; every call site checks it before use.
         */
        final PremiumInfoCallback callback;

        PremiumInfoListener(PremiumInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
            Log.i(TAG, billingResult.getResponseCode()+"");

            try {

                if (purchasesList.size() == 0) {
                    Log.i(TAG, "no purchases");
                    if (callback != null) {
                        callback.onPremiumInfo(null, null, null);
                    }
                } else {
                    // As in checkPremiumStatus, only the first purchase is considered, and only
                    // its first sku.
                    final Purchase purchase = purchasesList.get(0);
                    List<String> skus = new ArrayList<>();
                    skus.add(purchase.getSkus().get(0));

                    Log.i(TAG, "go for purchase details now");
                    // Queries details for that single sku so its subscription period can drive
                    // computeExpiryDate.
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(skus)
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    // this should get the expiry date.
                    getBillingClient().querySkuDetailsAsync(skuDetailsParams, new PremiumSkuListener(this, purchase));
                }
            } catch (Exception e) {
                Log.e(TAG, "something wrong determining premium #2 " + e.getMessage());
                e.printStackTrace();
                // Any failure, such as a purchase whose sku list is empty, reports three nulls.
                if (callback != null) {
                    callback.onPremiumInfo(null, null, null);
                }
            }
        }
    }

    /**
     * Last step of the premium-info chain: it holds the details and expiry date computed earlier
     * so they can be reported after acknowledgement.
     */
    static class PremiumAcknowledgeListener implements AcknowledgePurchaseResponseListener {

        final PremiumSkuListener skuListener;
        final SkuDetails details;
        final Date date;

        PremiumAcknowledgeListener(PremiumSkuListener skuListener, SkuDetails details, Date date) {
            this.skuListener = skuListener;
            this.details = details;
            this.date = date;
        }

        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            Log.i(TAG, "onAcknowledgePurchaseResponse " + billingResult);

            Log.i(TAG, "callback called on get SKU details #2");
            // The result is reported whatever the acknowledgement's response code; billingResult
            // is only logged.
            if (this.skuListener.infoListener.callback != null) {
                this.skuListener.infoListener.callback.onPremiumInfo(skuListener.purchase, details, date);
            }
        }
    }

    /**
     * Setup and initialize billing engine.
     *
     * @param context Android context
     */
    public static void initialize(final Context context, final SetupCallback setupCallback) {

        // In this branch no client is ever created, so billingClient stays null unless an earlier
        // call set it.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.e(TAG, "IAP not available");
            setupCallback.onComplete(false);
        } else {
            // Setup continues in the connection callback, which connectClient runs after a
            // successful and after a failed connection alike, so the sku lists load even when
            // billing is not ready.
            connectClient(context, new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "setup iap");
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // The configuration is a JSON array stored under enabledSkus. Each object
                        // needs a string sku and an int visible. A missing key or malformed JSON
                        // throws into the catch below.
                        String enabledSkus = sharedPref.getString("enabledSkus", null);

                        if (enabledSkus == null) {
                            Log.i(TAG, "enabledskus not found en forcing internal!!");
                            // Used when no stored configuration exists; all three entries are
                            // marked visible.
                            enabledSkus = "[{'sku':'remove_advertising_one_month','visible':1},{'sku':'remove_advertising_six_months','visible':1},{'sku':'remove_advertising','visible':1}]";
                        } else {
                            Log.i(TAG, "found enabledSkus");
                        }
                        JSONArray enabledSkuObj = new JSONArray(enabledSkus);

                        // An empty array skips the list filling and falls through to the failure
                        // ending below.
                        if (enabledSkuObj.length() == 0) {
                            Log.e(TAG, "cannot init iab without defined skus");
                        } else {
                            //fill sku lists
                            IapUtil.getSkus().clear();
                            // Both lists are cleared before refilling, so a repeated initialize
                            // does not duplicate entries; a parse error midway leaves them partly
                            // filled.
                            IapUtil.getVisibleSkus().clear();
                            for (int n = 0; n < enabledSkuObj.length(); n++) {
                                JSONObject skuDef = enabledSkuObj.getJSONObject(n);
                                IapUtil.getSkus().add(skuDef.getString("sku"));
                                // Only visible equal to 1 adds the id to visibleSkus; any other
                                // number keeps it configured but hides it from the dialog.
                                if (skuDef.getInt("visible") == 1) {
                                    IapUtil.getVisibleSkus().add(skuDef.getString("sku"));

                                    Log.i(TAG, "sku " + skuDef.getString("sku") + " in config is enabled for display");
                                }
                            }

                            initialized = true;
                            setupCallback.onComplete(true);
                            // Returning here skips the failure ending, which otherwise runs after
                            // an empty array or an exception.
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error setting up iap1 " + e.getMessage());
                        e.printStackTrace();
                    }

                    // Reached after an empty configuration or an exception: setup counts as done
                    // but reports false.
                    initialized =true;
                    setupCallback.onComplete(false);
                }
            });
        }
    }


    /**
     * Loads fresh SkuDetails for the visible skus, then opens the purchase dialog with them; the
     * list passed on is the shared skuDetails, which the dialog's confirm handler indexes again.
     */
    public static void startPurchase(final Activity activity, final PurchaseCallback callback) {
        querySkuDetails(new SkuListCallback() {
            @Override
            public void onSkuListLoaded(ArrayList skuDetails) {
                Log.i(TAG, "sku list complete " + skuDetails.size());

                IapUtil.showPurchaseDialog(activity, skuDetails, callback);

            }
        });
    }

    /**
     * Connect client IAB and run a callback if you wish
     *
     * @param context  android context
     * @param callback optional runnable callback if you wish to execute something after the client is up again
     */
    private static void connectClient(final Context context, final Runnable callback) {
        try {
            // A client that exists but is not ready, for example after destroy or a disconnect, is
            // replaced rather than reconnected; the new one sends flow results to
            // PurchaseUpdateListener.
            if (billingClient == null || !billingClient.isReady()) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(new PurchaseUpdateListener())
                        .enablePendingPurchases()
                        .build();

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged; the next connectClient call sees that the client is not
                        // ready and rebuilds it.
                        Log.w(TAG, "onBillingServiceDisconnected()");
                    }

                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                            if (callback != null) {
                                callback.run();
                            }
                        } else {
                            // The callback still runs after a failed setup, so whatever it does
                            // must cope with a client that is not ready.
                            Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                            // in case off error, just run callback immediately
                            if (callback != null) callback.run();
                        }
                    }
                });
            } else {
                //just run callback
                if (callback != null) {
                    callback.run();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error setting up iap " + e.getMessage());
            e.printStackTrace();
            callback.run();
        }
    }

    /**
     * Connect to client and execute a callback runnable.
     */
    static void connectAndRun(final Context context, final Runnable callback) {
        connectClient(context, callback);
    }

    /**
     * Builds a dialog with up to four radio options, one per SkuDetails in list order, and shows
     * it on the main looper. Confirming reconnects if needed and launches the billing flow for the
     * chosen option, with callback stored as pendingPurchaseCallback. The negative button reports
     * (false, true). Exceptions while building report (false, false).
     */
    public static void showPurchaseDialog(final Activity activity, final ArrayList skuDetails, final PurchaseCallback callback) {

        // Resets the cached status, so a later checkPremium queries the client again after this
        // purchase attempt.
        IapUtil.premiumStatus = -1;
        try {
            final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_iap, null);

            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);

            final RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
            final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
            final RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);
            final RadioButton option4 = (RadioButton) view.findViewById(R.id.option4);
            final RadioGroup radioGroup = view.findViewById(R.id.radiogroup);

            // The positive button starts disabled. Checking any of the four options enables it, so
            // OK can only be pressed after a choice. getDialog is already set at that point,
            // because the posted runnable assigns dialog before calling show.
            option1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }
            });

            option2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }
            });

            option3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }
            });
            option4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (isChecked) {
                        getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });

            // No details means nothing to offer: the callback reports (false, false) and no dialog
            // is built.
            if (skuDetails.size() == 0) {
                Log.e(TAG, "cannot start make purchase without found skus");
                callback.onPurchaseResult(false, false);
                return;
            } else {

                // Options map by position, option1 to index 0 through option4 to index 3. Options
                // beyond the list size are hidden, and details past the fourth are never shown.
                // Each label is the price followed by the string resource named after the sku id.
                if (skuDetails.size() >= 1) {
                    // activity must be a FootballActivity; otherwise the cast throws and the outer
                    // catch reports (false, false).
                    String stringId = ((FootballActivity)activity).getStringResourceByName(((SkuDetails)skuDetails.get(0)).getSku());

                    option1.setText(((SkuDetails) skuDetails.get(0)).getPrice() + " - " + stringId);
                } else {
                    option1.setVisibility(View.GONE);
                }

                if (skuDetails.size() >= 2) {
                    String stringId = ((FootballActivity)activity).getStringResourceByName(((SkuDetails)skuDetails.get(1)).getSku());

                    option2.setText(((SkuDetails) skuDetails.get(1)).getPrice() + " - " + stringId);
                } else {
                    option2.setVisibility(View.GONE);
                }

                if (skuDetails.size() >= 3) {
                    String stringId = ((FootballActivity)activity).getStringResourceByName(((SkuDetails)skuDetails.get(2)).getSku());
                    option3.setText(((SkuDetails) skuDetails.get(2)).getPrice() + " - " + stringId);
                } else {
                    option3.setVisibility(View.GONE);
                }

                if (skuDetails.size() >= 4) {
                    String stringId = ((FootballActivity)activity).getStringResourceByName(((SkuDetails)skuDetails.get(3)).getSku());
                    option4.setText(((SkuDetails) skuDetails.get(3)).getPrice() + " - " + stringId);
                } else {
                    option4.setVisibility(View.GONE);
                }

            }

            builder2.setIcon(R.drawable.add32);
            builder2.setView(view);

            builder2.setTitle(R.string.remove_ads)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Run through connectAndRun, so a client that is missing or no longer
                            // ready is rebuilt before launchBillingFlow is called.
                            Runnable purchaseRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RadioButton selected = null;

                                        if (radioGroup.getCheckedRadioButtonId() != -1) {
                                            selected = view.findViewById(R.id.option1);
                                        } else {
                                            Log.e(TAG, "no checked radio button");
                                        }

                                        // The checked radio id is matched against the four options
                                        // and resolved to the same index of the shared skuDetails
                                        // list, so this relies on that list not being reloaded
                                        // while the dialog is open.
                                        SkuDetails selectedDetails = null;
                                        if (selected != null) {
                                            if (radioGroup.getCheckedRadioButtonId() == option1.getId()) {
                                                selectedDetails = (SkuDetails) getSkuDetails().get(0);
                                            } else if (radioGroup.getCheckedRadioButtonId() == option2.getId()) {
                                                selectedDetails = (SkuDetails) getSkuDetails().get(1);
                                            } else if (radioGroup.getCheckedRadioButtonId() == option3.getId()) {
                                                selectedDetails = (SkuDetails) getSkuDetails().get(2);
                                            } else if (radioGroup.getCheckedRadioButtonId() == option4.getId()) {
                                                selectedDetails = (SkuDetails) getSkuDetails().get(3);
                                            } else {
                                                Log.e(TAG, "none of the selected radiobuttons have proper data id(" + radioGroup.getCheckedRadioButtonId() + ")");
                                            }
                                        } else {
                                            Log.e(TAG, "no found radio button for selection");
                                        }

                                        // The callback is stored before launching so
                                        // PurchaseUpdateListener can deliver the flow's result to
                                        // it.
                                        setDialog(null);
                                        setPendingPurchaseCallback(callback);

                                        final SkuDetails finalDetails = selectedDetails;

                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(finalDetails)
                                                .build();
                                        getBillingClient().launchBillingFlow(activity, flowParams);
                                    } catch (Exception e) {
                                        callback.onPurchaseResult(false, false);
                                    }
                                }
                            };
                            // connectClient runs this runnable whether or not the connection
                            // succeeds.
                            connectAndRun(activity, purchaseRunnable);

                            Log.i(TAG, "start google payment");
                        }
                    });
            builder2.setNegativeButton(activity.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Declining reports cancelled directly and never touches
                    // pendingPurchaseCallback.
                    callback.onPurchaseResult(false, true);
                }
            });

            // Creating and showing happen on the main looper, so this method can be reached from a
            // billing listener callback. The static dialog is assigned before show so the option
            // listeners can find it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog = builder2.create();
                    dialog.show();

                    getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error starting payment " + e.getMessage());
            e.printStackTrace();
            callback.onPurchaseResult(false, false);
        }
    }

    /**
     * Receives every billing flow result for the client built in connectClient and turns it into
     * at most one report to pendingPurchaseCallback.
     */
    public static class PurchaseUpdateListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.i(TAG, "on purchase updated " + billingResult.getResponseCode() + " debug: " + billingResult.getDebugMessage());

            // A non-empty list with any PURCHASED entry grants premium at once, even when no flow
            // is awaited. Each purchased entry is then processed only if a callback is pending.
            if (list != null && list.size() > 0) {
                boolean purchased = false;
                for (final Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                    }
                }

                if (purchased) {
                    premiumStatus = 1;
                    FootballApplication.setRtlOverride(true);
                }

                if (purchased && IapUtil.getPendingPurchaseCallback() != null) {
                    for (final Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            IapUtil.handlePurchase(purchase);
                        }
                    }
                } else if (IapUtil.getPendingPurchaseCallback() != null) {
                    // A non-empty list with no PURCHASED entry, such as a pending purchase,
                    // reports (false, false) and clears the callback.
                    IapUtil.getPendingPurchaseCallback().onPurchaseResult(false, false);
                    IapUtil.setPendingPurchaseCallback(null);
                }
            } else {
                // A null or empty list is reported as cancelled (false, true), whatever the
                // response code.
                if (IapUtil.getPendingPurchaseCallback() != null) {
                    IapUtil.getPendingPurchaseCallback().onPurchaseResult(false, true);
                    IapUtil.setPendingPurchaseCallback(null);
                }
            }

        }
    }

    /**
     * Process (or handle) a purchase
     * @param purchase
     */
    private static void processPurchase(Purchase purchase) {

        // Acknowledges an unacknowledged PURCHASED item and then reports success to the pending
        // callback. An already acknowledged item reports success at once. Any other state reports
        // (false, false). Each report clears the callback so a result is delivered once. With no
        // client the method returns without any report.
        if (billingClient == null) {
            Log.e(TAG, "cannot handle purchase without a client");
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.i(TAG, "onAcknowledgePurchaseResponse " + billingResult);

                        // Success is reported whatever the acknowledgement's response code;
                        // billingResult is only logged.
                        if (IapUtil.getPendingPurchaseCallback() != null) {
                            Log.i(TAG, "*** call success");
                            IapUtil.getPendingPurchaseCallback().onPurchaseResult(true, false);
                            IapUtil.setPendingPurchaseCallback(null);
                        } else {
                            Log.i(TAG, "***** no callback");
                        }
                    }
                });
            } else {
                pendingPurchaseCallback.onPurchaseResult(true, false);
                pendingPurchaseCallback = null;

            }
        } else {
            Log.i(TAG, "handle purchase failed because purchase is not really purchased , state = " + purchase.getPurchaseState());
            if (pendingPurchaseCallback != null) {
                pendingPurchaseCallback.onPurchaseResult(false, false);
                pendingPurchaseCallback = null;
            }
        }

    }

    /**
     * These getters return the live static fields, so callers share and mutate the same lists and
     * client.
     */
    static ArrayList getSkuDetails() {
        return skuDetails;
    }

    static ArrayList getSkus() {
        return skus;
    }

    static ArrayList getVisibleSkus() {
        return visibleSkus;
    }

    static BillingClient getBillingClient() {
        return billingClient;
    }

    static AlertDialog getDialog() {
        return dialog;
    }

    static PurchaseCallback getPendingPurchaseCallback() {
        return pendingPurchaseCallback;
    }

    /**
     * Replaces any previously stored callback without notifying it.
     */
    static void setPendingPurchaseCallback(PurchaseCallback pendingPurchaseCallback) {
        IapUtil.pendingPurchaseCallback = pendingPurchaseCallback;
    }

    /**
     * Entry point used by PurchaseUpdateListener for each purchased item; all work happens in
     * processPurchase.
     */
    static void handlePurchase(Purchase purchase) {
        processPurchase(purchase);
    }

    static void setDialog(AlertDialog dialog) {
        IapUtil.dialog = dialog;
    }

}
