/*
 * Runs Google Play in-app billing through IabHelper and reports each outcome as a status event via
 * ExtModel.dispatchEvent. The constructor reads consumable and non-consumable SKUs from config
 * and, only if there are any, creates the helper and starts setup; setup then queries inventory,
 * consumes owned consumables and caches SKU details. A purchase launches IAP_GP_PurchaseActivity
 * with the SKU, its type and a random payload; the purchase-finished listener checks the result
 * and payload, re-queries inventory, reports success and consumes consumables. mPurchasingProduct,
 * mPurchasePayload, mConsumingProduct and mInventory carry state between these asynchronous
 * callbacks, so only one purchase and one consume are tracked at a time.
 */
package com.talmedor.ane.extensions.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ExtModel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IAP_GooglePlay implements IIAP
{
    /**
     * True while startSetup is pending, so setUpIAP does not start a second setup.
     */
    boolean mSettingUp = false;
    IabHelper mIAP;
    ExtModel mExt;
    /**
     * Set once setup succeeds; after that setUpIAP only re-queries inventory.
     */
    boolean mHasSetup = false;
    /**
     * Proxy purchase activity registered through setPurchaseActivty; the purchase-finished
     * listener finishes it and clears this field.
     */
    Activity mAct = null;

    /**
     * Latest inventory from any successful query; consume_product looks up owned purchases here.
     */
    Inventory mInventory;

    /**
     * SKU of the latest purchase_product call, used when the purchase result is null and when
     * reporting success.
     */
    String mPurchasingProduct;

    /**
     * Replaced by each purchase_product call, so only a result for the latest purchase can pass
     * verifyDeveloperPayload.
     */
    String mPurchasePayload;

    private final SecureRandom mPayloadRandom = new SecureRandom();

    /**
     * Kept so mConsumeQuerryFinished can retry consuming this SKU after a fresh query.
     */
    String mConsumingProduct;

    /**
     * All configured SKUs, consumables first; every inventory query asks for this list.
     */
    ArrayList<String> mProductIdList;
    /**
     * SKU details by id, filled by the first successful inventory query; stays null when no SKUs
     * are configured.
     */
    HashMap<String, SkuDetails> mProductDetails;

    ArrayList<String> mConsumableSku;
    ArrayList<String> mNonConsumableSku;

    /**
     * Overwritten by each constructor call, so it holds the most recently built instance.
     */
    static IAP_GooglePlay _instance = null;

    public IAP_GooglePlay( ExtModel ext, String publicKey )
    {
        mExt = ext;
        Activity act = ext.getActivity();

        // 这里先检查cfg里读出来的产品id列表。
        mProductIdList = new ArrayList<String>(32);
        mConsumableSku = new ArrayList<String>();
        mNonConsumableSku = new ArrayList<String>();

        // Config entries are cast to String, so a non-string entry throws ClassCastException; a
        // SKU listed in both arrays appears twice in mProductIdList.
        ArrayList<Object> consumableIAP = ext.readArrayConfig( TalmedorEnum.CONFIG_KEY_CONSUABLE_IAP );
        for ( Object obj : consumableIAP )
        {
            mProductIdList.add((String)obj);
            mConsumableSku.add((String)obj);
        }

        ArrayList<Object> nconsumableIAP = ext.readArrayConfig( TalmedorEnum.CONFIG_KEY_NONCONSUABLE_IAP );
        for ( Object obj : nconsumableIAP )
        {
            mProductIdList.add((String)obj);
            mNonConsumableSku.add((String)obj);
        }


        // With no SKUs, mIAP and mProductDetails stay null: purchase and consume return at once,
        // restore reports failure and fetchProductIdList returns null.
        if ( mProductIdList.size() > 0 )
        {
            mProductDetails = new HashMap<String, SkuDetails>();
            mIAP = new IabHelper(act, publicKey );

            setUpIAP();
        }
        _instance = this;
    }

    public static IAP_GooglePlay getCurInstance()
    {
        return _instance;
    }

    Activity getMainActivity()
    {
        Activity act = null;
        if ( mExt != null )
        {
            act = mExt.getActivity();
        }
        return act;
    }


    public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener()
    {
        return mPurchaseFinishedListener;
    }

    public IabHelper getIabHelper()
    {
        return mIAP;
    }

    /**
     * Marks the helper's current asynchronous operation as ended so another one can start.
     */
    public void endPurchase()
    {
        if ( mIAP != null )
        {
            mIAP.flagEndAsync();
        }
    }

    public void setPurchaseActivty( Activity act )
    {
        this.mAct = act;
    }


    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(Purchase p)
    {
        // No payload exists until purchase_product runs, so a result arriving before then always
        // fails verification.
        if ( p == null || mPurchasePayload == null )
        {
            return false;
        }
        return mPurchasePayload.equals( p.getDeveloperPayload() );
    }


    private void setUpIAP()
    {
        // A call made while setup is pending is dropped rather than queued.
        if ( !mSettingUp )
        {
            // 如果已经setup，则只需要重新获得一下产品信息列表
            if ( mHasSetup )
            {
                mIAP.queryInventoryAsync(true,mProductIdList,mGotInventoryListener);
            }
            else
            // 需要先setup
            {
                mSettingUp = true;
                mIAP.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    public void onIabSetupFinished(IabResult result)
                    {
                        mSettingUp = false;
                        Log.i("onIabSetupFinished", "Setup finished." );
                        // On failure mHasSetup stays false, so the next setUpIAP call tries setup
                        // again.
                        if (!result.isSuccess())
                        {
                            // Oh noes, there was a problem.
                            Log.i("onIabSetupFinished", "Problem setting up in-app billing: " + result );

                            mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_USER_CAN_NOT_PAY );
                        }
                        else if ( mIAP != null )
                        {
                            Log.i("onIabSetupFinished", "Setup successful. Querying inventory." );
                            mHasSetup = true;
                            mIAP.queryInventoryAsync(true,mProductIdList,mGotInventoryListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the inventory query started by setup; on failure it calls setUpIAP, which, with
     * mHasSetup true, queries again at once with no delay.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            mSettingUp = false;
            if ( mIAP != null )
            {
                if (!result.isFailure())
                {
                    // 先把已拥有的消耗品消耗掉.
                    List<String> ownedSku = inventory.getAllOwnedSkus();
                    int i;
                    // On the first successful query mInventory is still null here, because it is
                    // assigned only after this loop, so each owned consumable goes through the
                    // re-query path in consume_product.
                    for ( i = 0; i < mConsumableSku.size(); i++ )
                    {
                        String pId = mConsumableSku.get(i);
                        if ( ownedSku.contains(pId) )
                        {
                            consume_product(pId);
                        }
                    }

                    for( i = 0; i < mProductIdList.size(); i++ )
                    {
                        String pId = mProductIdList.get(i);
                        // A SKU unknown to the store may yield null details; the null is stored,
                        // and getProductInfo then returns null for it.
                        SkuDetails details = inventory.getSkuDetails(pId);
                        mProductDetails.put( pId, details );
                    }

                    mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_PRODUCT_READY );
                    mInventory = inventory;
                }
                else
                {
                    setUpIAP();
                }
            }
        }
    };

    static final int RC_REQUEST = 10001; // arbitrary request code for the
    // purchase flow
    static final String EXTRA_PRODUCT_TYPE = "product_type";
    /**
     * Extra keys under which purchase_product places the SKU, product type and payload on the
     * intent for the proxy activity.
     */
    static final String EXTRA_PRODUCT_ID = "product_id";
    static final String EXTRA_PURCHASE_PAYLOAD = "purchase_payload";


    /**
     * Runs after a verified purchase; a failed query is repeated, and success stores the
     * inventory, reports the transaction for mPurchasingProduct and consumes it if it is
     * consumable.
     */
    IabHelper.QueryInventoryFinishedListener mPurchaseQuerryFinished = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d("mPurchaseQuerryFinished", "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mIAP == null) return;

            // Is it a failure?
            if (result.isFailure())
            {
                // 询问失败则重新询问。
                Log.d("mPurchaseQuerryFinished", "Failed to querry purchase!");
                mIAP.queryInventoryAsync(true,mProductIdList,mPurchaseQuerryFinished);
            }
            else
            {
                mInventory = inv;

                Log.d("mPurchaseQuerryFinished", "Success querry purchase: " + inv.getPurchase(mPurchasingProduct) );

                mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_SUCCESS, mPurchasingProduct );
                if ( mConsumableSku.contains(mPurchasingProduct) )
                {
                    consume_product(mPurchasingProduct);
                }
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mConsumeQuerryFinished = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("mConsumeQuerryFinished", "Query inventory finished.");


            // Have we been disposed of in the meantime? If so, quit.
            if (mIAP == null) return;

            // Is it a failure?
            if (result.isFailure())
            {
                // 询问失败则重新询问。
                mIAP.queryInventoryAsync(true, mProductIdList, mConsumeQuerryFinished);
            }
            else
            {
                Log.d("mConsumeQuerryFinished", "Query inventory was successful.");

                mInventory = inventory;

                consume_product(mConsumingProduct);
            }
        }
    };

    /**
     * Returned by getPurchaseFinishedListener to receive the purchase result.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result,Purchase purchase)
        {

            if ( mIAP != null )
            {
                // Closes the proxy purchase activity before any event is dispatched.
                if ( mAct != null )
                {
                    // 关闭代理购买activity。
                    mAct.finish();
                    mAct = null;
                }

                String pid;
                // A failed purchase can arrive without a Purchase object, so the SKU falls back to
                // the one last requested.
                if ( purchase == null )
                {
                    pid = mPurchasingProduct;
                }
                else{
                    pid = purchase.getSku();
                }

                if (result.isFailure())
                {
                    // Listeners receive need-restore first and then the ordinary failed event, so
                    // failure handling runs either way.
                    if ( result.getResponse() == 7 )
                    {
                        // 7: 已经拥有此item，需要恢复。
                        mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_PRODUCT_NEED_RESTORE, pid );
                        mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED, pid);
                    }
                    else
                    {
                        mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED, pid);
                    }
                }
                else if (!verifyDeveloperPayload(purchase))
                {
                    mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_TRANSACTION_FAILED, pid );
                }
                else
                {
                    // Success is not reported yet; the inventory is refreshed first and
                    // mPurchaseQuerryFinished reports it.
                    mIAP.queryInventoryAsync(true,mProductIdList,mPurchaseQuerryFinished);
                }
            }

        }
    };

    /**
     * Only logs; no event is dispatched for either a successful or a failed consume.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            final String TAG = "onConsumeFinished";
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mIAP == null) return;

            Log.d(TAG, "End consumption flow.");

        }
    };

    /**
     * A successful restore emits one restore-success event per owned SKU and consumes consumables,
     * which consume_product looks up in mInventory rather than in this result.
     */
    IabHelper.QueryInventoryFinishedListener mOnRestore = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            String TAG = "onRestore";
            if (result.isFailure())
            {
                Log.i(TAG, "Failed to restore, result=" + result.getMessage());

                mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_FAILED  );
            }
            else{
                Log.i(TAG, "Success restore");
                List<String> ownedSku = inventory.getAllOwnedSkus();
                for (int i = 0; i < ownedSku.size(); i++) {
                    String sku = ownedSku.get(i);
                    mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_SUCCESS, sku );

                    // 可消耗的item直接进行消耗。
                    if ( mConsumableSku.contains(sku) )
                    {
                        consume_product(sku);
                    }

                    Log.i(TAG, "Owned Sku:" + sku);
                }
            }
        }
    };


    // 默认的实现是当load 完毕所有product id，就会拿到product details了。
    public ArrayList<String> fetchProductIdList()
    {
        // Returns null when no SKUs are configured; when details are already cached it dispatches
        // product-ready again, so a caller that missed the first event still receives it.
        Log.i("fetchProductIdList", "id list size="+mProductIdList.size() + "         details size="+(mProductDetails == null ? 0 : mProductDetails.size()) );

        if ( mProductIdList.size() <= 0 )
        {
            return null;
        }

        if ( mProductDetails.size() > 0 )
        {
            mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_PRODUCT_READY );
        }

        return mProductIdList;
    }

    /**
     * Returns null when billing is not configured, the id is null, or the store returned no
     * details for that SKU.
     */
    public ProductInfo getProductInfo( String product_id )
    {
        ProductInfo info = null;

        if ( mProductDetails != null )
        {
            if ( product_id != null )
            {
                SkuDetails details = mProductDetails.get( product_id );
                if ( details != null )
                {
                    info = new ProductInfo( details.getTitle(), details.getDescription(), details.getPrice() );
                }
            }
        }

        return info;
    }


    public void purchase_product( String product_id )
    {
        if ( mIAP == null || product_id == null )
        {
            return;
        }

        // 130 random bits written in base 32 give at most 26 digits, since each digit encodes 5
        // bits.
        String payload = new BigInteger( 130, mPayloadRandom ).toString( 32 );
        mPurchasePayload = payload;
        SkuDetails details = mProductDetails.get(product_id);

        String type = details.getType();
        // Details without a type are treated as the ordinary in-app type.
        if ( type == null )
            type = "inapp";

        // we need launch an proxy activity, in order to define how to handle the receipt and finish the purchase。
        Intent it = new Intent( mExt.getActivity(), IAP_GP_PurchaseActivity.class );
        it.putExtra(EXTRA_PRODUCT_ID, product_id );
        it.putExtra(EXTRA_PRODUCT_TYPE, type );
        it.putExtra(EXTRA_PURCHASE_PAYLOAD, payload );

        Log.i("purchase_product", "buying :" + details );

        mExt.getActivity().startActivity(it);

        // startActivity returns before the proxy activity runs, so this is set before the purchase
        // result can arrive.
        mPurchasingProduct = product_id;
    }

    private void consume_product( String product_id )
    {
        if ( mIAP == null || product_id == null )
        {
            return;
        }
        // Recorded before branching so the re-query listener knows which SKU to retry.
        mConsumingProduct = product_id;

        // With a cached purchase the consume starts right away; otherwise a fresh query is made
        // and mConsumeQuerryFinished calls back into this method.
        if (mInventory != null)
        {
            Purchase purchase = mInventory.getPurchase(product_id);
            if( purchase != null )
            {
                // 那么就尝试消耗它吧。。
                Log.i("consume_product", "going to consume product:" + product_id );
                mIAP.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else
            {
                Log.i("consume_product", "can not consume product, not found: " + product_id );
                mIAP.queryInventoryAsync(true,mProductIdList,mConsumeQuerryFinished);
            }
        }
        else
        {
            mIAP.queryInventoryAsync(true,mProductIdList,mConsumeQuerryFinished);
        }
    }


    public void restore_products()
    {
        // 询问所有product的ownership。
        if (mIAP == null)
        {
            // Without a helper, failure is reported at once instead of leaving the caller waiting.
            mExt.dispatchEvent( TalmedorEnum.STATUS_EVENT_CODE_IAP, TalmedorEnum.STATUS_EVENT_IAP_RESTORE_FAILED );
            return;
        }

        mIAP.queryInventoryAsync(true, mProductIdList, mOnRestore);
    }

    public void onDispose()
    {
        // After this, callbacks that check mIAP for null return without acting.
        if ( mIAP != null )
        {
            mIAP.dispose();
            mIAP = null;
        }
    }
}
