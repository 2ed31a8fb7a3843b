package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * End of the SDK initialization started by InitializationManager.initL.
 */
public interface InitializationManagerListener {

    /**
     * KErrNone means initialization succeeded.
     */
    public void onInitComplete(TError aError, String aMessage);

}
