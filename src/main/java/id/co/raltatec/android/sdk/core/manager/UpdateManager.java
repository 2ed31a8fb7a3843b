/*
 * Checks a server for a client update and reports the outcome to an UpdateManagerListener.
 * checkForUpdateL queues one request in slot 0 of a single-slot JHttpTaskManager, which calls back
 * into this object. OnComplete validates and parses the reply and maps server error codes to
 * TError values. On success it shows a confirm dialog whose OK button opens the update URL. The
 * context given to the constructor must be an Activity, because it hosts that dialog.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateCheckResponse;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;

import java.nio.channels.NotYetBoundException;

public class UpdateManager implements MHttpTaskManagerListener {
	
	private static final String KTag = "UpdateManager";
	
	private Context mContext;
	private JHttpTaskManager mHttpManager;
	private UpdateManagerListener mUpdateListener;
	
	public UpdateManager(Context aContext, UpdateManagerListener aListener) {
		// One slot is enough because only index 0 is ever used, and this object receives the task
		// callbacks.
		mHttpManager = new JHttpTaskManager(1, this);
		mContext = aContext;
		mUpdateListener = aListener;
	}
	
	public void checkForUpdateL() {
		NLog.d(KTag, "checkForUpdateL - start");
		// Without a listener the result could not be reported, so the call fails with
		// NotYetBoundException before any request is sent.
		if (mUpdateListener == null) {
			NLog.d(KTag, "checkForUpdateL - mUpdateListener is null");
			throw new NotYetBoundException();
		}
		NLog.d(KTag, "checkForUpdateL - sending request");
		mHttpManager.SetPckg(0, MgSdkRequestFactory.GetClientUpdateCheckRequestPckg(mContext.getApplicationContext()));
		mHttpManager.Execute(0, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
	}
	
	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex,
			JHttpResponse aResponse) {
		NLog.d(KTag, "OnComplete - start");
		// A non-null result from validateResponse marks the reply as unusable; it is reported as
		// KErrBadDescriptor, the same as a body that fails to parse.
		if (SdkUtils.validateResponse(mContext, aResponse) != null) {
			mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);
		} else {
			NLog.d(KTag, "Parsing the message");
			ClientUpdateCheckResponse cucResponse = MgSdkResponseParser.ToClientUpdateCheckResponse(aResponse.Content());
			if (cucResponse == null) {
				mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);
			} else {
				NLog.d(KTag, "Getting the error");
				int err = cucResponse.getError();
				// Only the NotFound, Unknown and AlreadyExists codes are passed on as they are;
				// any other non-zero code, say 42, becomes KErrGeneral.
				if(err != TError.KErrNone.Number()) {
					if (err == TError.KErrNotFound.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrNotFound, null);
					} else if(err == TError.KErrUnknown.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrUnknown, null);
					} else if(err == TError.KErrAlreadyExists.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrAlreadyExists, null);
					} else {
						mUpdateListener.onUpdateInformationReceived(TError.KErrGeneral, null);					
					}
				} else {
					NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: "+cucResponse.getError());
					NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: "+cucResponse.getMessage());
					final SUpdateInformation info = cucResponse.getInfo();
					// A success reply that carries no update details is reported as KErrCorrupt,
					// and no dialog is shown.
					if (info == null) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrCorrupt, null);
						return;
					}
					
					String message;
					if (info.isRequired()) {
						message = mContext.getString(SdkUtils.mgUpdateRequired);
					} else {
						message = mContext.getString(SdkUtils.mgUpdateAvailable);
					}
					ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(message);
					confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
						
						@Override
						public void onOK() {
							// OK opens info's URL with ACTION_VIEW and then reports KErrNone.
							// Cancel reports KErrCancel, and it also passes info.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(info.getUrl()));
							mContext.startActivity(i);
							mUpdateListener.onUpdateInformationReceived(TError.KErrNone, info);
						}
						
						@Override
						public void onCancel() {
							mUpdateListener.onUpdateInformationReceived(TError.KErrCancel, info);
						}
					});
					// The cast needs the constructor's context to be an Activity; any other
					// Context throws ClassCastException here.
					confirmDialog.showDialog(((Activity)mContext).getFragmentManager());
				}
			}
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
		// Cancellation and progress are only logged, so the listener hears nothing about a
		// cancelled request.
		NLog.d(KTag, "OnCancelled");
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex,
			double aPercentage) {
		NLog.d(KTag, "OnProgress - aPercentage: "+aPercentage);
	}

}
