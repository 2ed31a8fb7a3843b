package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * About the game: its logo (the platform's cached small logo, else the game logo), the game's and
 * the SDK's version name and code, and the platform's copyright. The message handed to newInstance
 * is kept in the arguments like the other dialogs' but not shown (the caller passes the rating
 * prompt).
 */
public class AboutDialogFragment extends BaseDialogFragment
{
	private static final String KTag = "AboutDialogFragment";

	private static final int mPopupAboutId = ViewUtil.getLayoutId("popup_about");

	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

	private final int imageLogoId = ViewUtil.getId("imgAboutLogo");
	private final int labelGameVersionId = ViewUtil.getId("txtGameVersion");
	private final int labelSdkVersionId = ViewUtil.getId("txtSdkVersion");
	private final int labelCopyrightId = ViewUtil.getId("txtCopyright");
	private final int buttonCloseId = ViewUtil.getId("btnAboutClose");

	public static AboutDialogFragment newInstance(String aMessage)
	{
		AboutDialogFragment aboutDialog = new AboutDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupAboutId);
		args.putString(mMessageKey, aMessage);
		aboutDialog.setArguments(args);
		return aboutDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance makes BaseDialogFragment.onDestroyView clear the dismiss message, so
		// the dialog is not dismissed on rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base call inflates the layout into mView, and every lookup below reads from mView,
		// so this call must come first.
		super.onCreateView(inflater, container, savedInstanceState);

		ImageView imgLogo = (ImageView) mView.findViewById(imageLogoId);
		TextView txtGameVersion = (TextView) mView.findViewById(labelGameVersionId);
		TextView txtSdkVersion = (TextView) mView.findViewById(labelSdkVersionId);
		TextView txtCopyright = (TextView) mView.findViewById(labelCopyrightId);
		Button btnClose = (Button) mView.findViewById(buttonCloseId);

		// Null means the file could not be read, and the game's own logo is used instead.
		Bitmap logo = SdkUtils.getImageBitmapFromFile(getActivity(), "logo_small.png");
		if (logo != null)
		{
			imgLogo.setImageBitmap(logo);
		}
		else
		{
			setGameLogo(imgLogo);
		}

		// If the package is not found, the game version view keeps its layout text and only an
		// error is logged.
		try
		{
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// The format receives versionName and then versionCode, for example "1.2" and 12.
			txtGameVersion.setText(getString(SdkUtils.mgGameVersionId, info.versionName, info.versionCode));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			NLog.e(KTag, "No package info", e);
		}
		RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(getActivity());
		txtSdkVersion.setText(getString(SdkUtils.mgSdkVersionId, sdk.getVersionName(), sdk.getVersionCode()));
		txtCopyright.setText(ManifestData.getPlatform(getActivity()).getCopyright());

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// dismiss is not a cancel, so the base listener's onDismiss is not called here.
				dismiss();
			}
		});

		return mView;
	}

	public void showDialog(FragmentManager aFrgMgr)
	{
		// Shown under the tag KTag, by which it can be found in the fragment manager.
		show(aFrgMgr, KTag);
	}
}
