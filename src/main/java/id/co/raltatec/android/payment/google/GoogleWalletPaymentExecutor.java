/*
 * Drives one in-app purchase of a single SKU through IabHelper: setup, an inventory query, then
 * either reporting an already-owned purchase of that SKU or launching the purchase flow, with
 * consumption started later on request. Each stage reports to mListener.onPaymentState with a
 * stage byte (0 setup, 1 inventory, 4 pending check, 2 purchase, 3 consume), an error code and any
 * purchase. For stages 0, 1 and 4, a false return from the listener stops the chain. The expected
 * call order is getInstance, execute, handleActivityResult for activity results, consumePurchase
 * or consumePendingPurchase after a stage-2 report, then dispose.
 */
package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

public final class GoogleWalletPaymentExecutor
{
	private static final String TAG = "GoogleWalletPaymentExecutor";
	
	/**
	 * Null until execute creates it, and cleared again by every getInstance call.
	 */
	private IabHelper mHelper;

	private Activity mActivity;
    private String mBase64PublicKey;
    private String mTargetSku;
    private String mDevPayload;
    protected IGoogleWalletPaymentListener mListener;

    private static GoogleWalletPaymentExecutor mInstance;

    private GoogleWalletPaymentExecutor() {}

    //Using singleton instance
    public static GoogleWalletPaymentExecutor getInstance(
    		Activity aActivity,
    		String aBase64PublicKey, 
    		String aTargetSku, 
    		String aDevPayload, 
    		IGoogleWalletPaymentListener aListener) {
        // One shared instance, with every setting overwritten on each call. Because mHelper is set
        // to null here, a helper from an earlier execute can no longer be reached by dispose, so
        // dispose must be called before requesting the instance again.
        if(mInstance == null)
            mInstance = new GoogleWalletPaymentExecutor();
        mInstance.mHelper = null;
        mInstance.mActivity = aActivity;
        mInstance.mBase64PublicKey = aBase64PublicKey;
        mInstance.mTargetSku = aTargetSku;
        mInstance.mDevPayload = aDevPayload;
        mInstance.mListener = aListener;
        return mInstance;
    } 
    
    public final void dispose() {
    	NLog.d(TAG, TAG + "::dispose()");
    	
    	// Does nothing before execute or right after getInstance, since mHelper is null then.
    	if(mHelper != null) {
    		mHelper.dispose();
    	}
    }
    
    /**
     * Creates a fresh helper on every call. The rest of the flow continues asynchronously from
     * mOnSetupFinishedListener.
     */
    public final void execute() {
    	NLog.d(TAG, TAG + "::execute()");
        
        //Create IAB Helper object
        mHelper = new IabHelper(mActivity, mBase64PublicKey);
        mHelper.enableDebugLogging(true);
        
        //Start setup
        mHelper.startSetup(mOnSetupFinishedListener);
    }
    
    /**
     * Needs execute to have run first, otherwise mHelper is null and this throws. It must receive
     * the purchase flow's activity result, or mOnPurchaseFinished is never reached.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Consumption of a newly bought item; its result arrives in mOnConsumeFinished, which reports
     * stage 3 with KErrNone on success.
     */
    public final void consumePurchase(Purchase aPurchase) {
        NLog.d(TAG, String.format("Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
        mHelper.consumeAsync(aPurchase, mOnConsumeFinished); 
    }
    
    /**
     * Consumption of an item found already owned during the inventory check; its result arrives in
     * mOnPendingConsumeFinished, which reports stage 3 with KErrAlreadyExists on success.
     */
    public final void consumePendingPurchase(Purchase aPurchase) {
        NLog.d(TAG, String.format("Consuming pending purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
        mHelper.consumeAsync(aPurchase, mOnPendingConsumeFinished); 
    }
    
    private IabHelper.OnIabSetupFinishedListener mOnSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public final void onIabSetupFinished(IabResult aResult) {
            NLog.d(TAG, String.format("onIabSetupFinished - %d : %s", aResult.getResponse(), aResult.getMessage())); 
            
            new SetupRunnable(aResult.isSuccess()).run();
        }
    };

    public final class SetupRunnable extends BoolRunnable
    {
    	public SetupRunnable(boolean aSuccess) {
			super(aSuccess);
		}

		@Override
		public final void onRun(boolean aSuccess) {        
            // Stage 0 is always reported, even on failure (KErrNotReady). The inventory query
            // starts only if setup succeeded and the listener returned true.
            if(mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 0, (aSuccess ? TError.KErrNone : TError.KErrNotReady), null) == true) {
                if(aSuccess == true) {
                    //Query purchased item
                    mHelper.queryInventoryAsync(mQueryInventoryListener);
                }
            }
		}
    }
    
    
    protected IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public final void onQueryInventoryFinished(IabResult aResult, Inventory aInventory) {
            NLog.d(TAG, String.format("onQueryInventoryFinished - %d : %s", aResult.getResponse(), aResult.getMessage())); 
			
			new QueryInventoryRunnable(aResult.isSuccess() ,aInventory).run();
		}
	};	

    public final class QueryInventoryRunnable extends BoolRunnable
    {
    	private final Inventory mInventory;	

    	public QueryInventoryRunnable(boolean aSuccess, Inventory aInv) {
			super(aSuccess);
			
	    	mInventory = aInv;
		}

		@Override
		public final void onRun(boolean aSuccess) {        
	        // Stage 1 is always reported. Continuing needs both a successful query and a true
	        // return from the listener.
	        if((mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 1, (aSuccess ? TError.KErrNone : TError.KErrNotReady), null) == true) && (aSuccess == true)) {
	            
	            //Check if there is any pending item or not
	            if(mInventory == null) {
	            	NLog.d(TAG,"Inventory is null, no pending items to be consumed.");	            	
	            	
	            	// A null inventory is treated the same as a missing SKU: stage 4 reports
	            	// KErrNotFound with no purchase, and the purchase flow starts if the listener
	            	// agrees.
	            	if(mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 4, TError.KErrNotFound, null) == true) {
		                //Trigger purchase item
		                mHelper.launchPurchaseFlow(mActivity, mTargetSku, mOnPurchaseFinished, mDevPayload);	            	
	            	}
	            }
	            else {
	                Purchase aPendingPurchase = mInventory.getPurchase(mTargetSku);
	                // For example, if the inventory already holds mTargetSku, stage 4 reports
	                // KErrAlreadyExists with that purchase. A true return then leads to a stage-2
	                // report through PreConsumeRunnable instead of a new purchase.
	                if(mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 4, (aPendingPurchase == null ? TError.KErrNotFound : TError.KErrAlreadyExists), aPendingPurchase) == true) {

	                    //Check if there is a pending target item that should be consumed
	                    if(aPendingPurchase != null) {
	                        NLog.d(TAG, String.format("Pre Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPendingPurchase.getSku(), aPendingPurchase.getOrderId(), aPendingPurchase.getPurchaseTime(), aPendingPurchase.getPurchaseState()));
	                        
	                        new PreConsumeRunnable(aPendingPurchase).run();
	                    }
	                    else {
	                        //No item found. Trigger purchase procedure
	                    	mHelper.launchPurchaseFlow(mActivity, mTargetSku, mOnPurchaseFinished, mDevPayload);	                        	
	                    }
	                }
	            }
	        }
		}
    }
    
    public final class PreConsumeRunnable extends BoolRunnable
    {
    	private final Purchase mPurchase;
    	
    	public PreConsumeRunnable(Purchase aPurchase)
    	{
    		// Always built with a true flag.
    		super(true);
    		
    		mPurchase = aPurchase;
    	}
    	
    	@Override
    	public final void onRun(boolean aSuccess) {
    		NLog.d(TAG, String.format("PreConsumeRunnable - 1")); 
            // Stage 2 with KErrAlreadyExists and the owned purchase tells the listener this is an
            // earlier purchase rather than a new one (KErrNone), so it can choose
            // consumePendingPurchase.
            mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, (aSuccess == true ? TError.KErrAlreadyExists : TError.KErrCompletion), mPurchase);
    	}
    }	        
    
    protected IabHelper.OnIabPurchaseFinishedListener mOnPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener() {
        public final void onIabPurchaseFinished(IabResult aResult, Purchase aPurchase) {
            NLog.d(TAG, String.format("onIabPurchaseFinished - %d : %s", aResult.getResponse(), aResult.getMessage())); 
            
            // No consumption is started here; the listener must call consumePurchase itself after
            // this stage-2 KErrNone report.
            if (aResult.isSuccess()) {
                NLog.d(TAG, String.format("Pre Consuming purchased item - SKU: %s Order Id: %s Timestamp: %d State: %d", aPurchase.getSku(), aPurchase.getOrderId(), aPurchase.getPurchaseTime(), aPurchase.getPurchaseState()));
                //Consume the purchased item
                mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, TError.KErrNone, aPurchase); 
            }
            else if (aResult.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                //Cancelled by the user, nothing to report
            }
            else {
            	mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 2, TError.KErrGeneral, aPurchase); 
            }
        }
    };
    
    protected IabHelper.OnConsumeFinishedListener mOnConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
        public final void onConsumeFinished(Purchase aPurchase, IabResult aResult) {
            NLog.d(TAG, String.format("onConsumeFinished - %d : %s", aResult.getResponse(), aResult.getMessage())); 

            new ConsumeFinishedRunnable(aResult.isSuccess(), aPurchase).run();
        }
    };
    
    public final class ConsumeFinishedRunnable extends BoolRunnable
    {
    	private final Purchase mPurchase;
    	
        public ConsumeFinishedRunnable(boolean aSuccess, Purchase aPurchase)
        {
        	super(aSuccess);
        	
        	mPurchase = aPurchase;
        }

		@Override
		public final void onRun(boolean aSuccess) {

	        NLog.d(TAG, String.format("ConsumeFinishedRunnable - 1")); 

	        // Stage 3 gives KErrNone on success and KErrCompletion on failure, passing along the
	        // purchase handed back by the helper.
	        mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 3, (aSuccess ? TError.KErrNone : TError.KErrCompletion), mPurchase);
		} 
    };
    
    protected IabHelper.OnConsumeFinishedListener mOnPendingConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
        public final void onConsumeFinished(Purchase aPurchase, IabResult aResult) {
            NLog.d(TAG, String.format("mOnPendingConsumeFinished - %d : %s", aResult.getResponse(), aResult.getMessage()));        	
            new PendingConsumeFinishedRunnable(aResult.isSuccess(), aPurchase).run();
        }
    };	
    
    public final class PendingConsumeFinishedRunnable extends BoolRunnable
    {
    	private final Purchase mPurchase;
    	
        public PendingConsumeFinishedRunnable(boolean aSuccess, Purchase aPurchase)
        {
        	super(aSuccess);
        	
        	mPurchase = aPurchase;
        }

		@Override
		public final void onRun(boolean aSuccess) {
	        // The same stage 3 as a normal consume, but success is reported as KErrAlreadyExists
	        // so the listener can tell a pending item's consumption apart.
	        mListener.onPaymentState(GoogleWalletPaymentExecutor.this, (byte) 3, (aSuccess ? TError.KErrAlreadyExists : TError.KErrCompletion), mPurchase);
		}
    }	    
}
