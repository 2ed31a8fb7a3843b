package local.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belreria.allsdk.allmethod.PublicSdkMethod;
import com.belreria.allsdk.allmethod.def.Def;
import com.belreria.allsdk.allmethod.until.CallBackListener;
import com.belreria.allsdk.allmethod.until.PayInfo;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The example game: one screen that does what a game does with the SDK. It starts the SDK through
 * the game bridge (sdkInit), logs in (sdkLogin) and hands every activity result to
 * sdkLoginResult; its buttons choose a game server, top up and open the user centre.
 */
public class ExampleGameActivity extends Activity {

	/** The Def codes the bridge reported, in order, e.g. "103 LOGIN_SUCCESS". */
	public final List<String> heard = new ArrayList<String>();
	public Button btnLogin, btnServers, btnTopup, btnUserCentre;
	private TextView txtStatus;

	private final CallBackListener listener = new CallBackListener() {
		@Override
		public void callback(int state) {
			String code = state + " " + defName(state);
			heard.add(code);
			System.out.println("  listener: Def " + code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setPadding(32, 32, 32, 32);
		TextView title = new TextView(this);
		title.setText("Example Game");
		title.setTextSize(24);
		screen.addView(title);
		txtStatus = new TextView(this);
		txtStatus.setText("Not logged in");
		screen.addView(txtStatus);
		btnLogin = button(screen, "Log in");
		btnServers = button(screen, "Choose a server");
		btnTopup = button(screen, "Top up");
		btnUserCentre = button(screen, "User centre");
		setContentView(screen);

		PublicSdkMethod.getInstance().sdkInit(this, listener);

		btnLogin.setOnClickListener(v -> PublicSdkMethod.getInstance().sdkLogin(this, listener));
		btnServers.setOnClickListener(v -> RaltatecAndroidSdk.getInstance(this).displayServerList());
		btnTopup.setOnClickListener(v -> {
			PayInfo pay = new PayInfo();
			pay.roleLevel = "12";
			PublicSdkMethod.getInstance().sdkPay(this, pay, null);
		});
		btnUserCentre.setOnClickListener(v -> RaltatecAndroidSdk.getInstance(this).displayUserCenter());
	}

	private Button button(LinearLayout aScreen, String aText) {
		Button b = new Button(this);
		b.setText(aText);
		aScreen.addView(b);
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PublicSdkMethod bridge = PublicSdkMethod.getInstance();
		bridge.sdkLoginResult(requestCode, resultCode, data, RESULT_OK);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1 || requestCode == 4) {
			SMember member = RaltatecAndroidSdk.IntentToMember(data);
			txtStatus.setText("Logged in: " + member.getFullname() + " (" + member.getUsername() + ")");
			System.out.println("  game: logged in " + member.getFullname() + " (" + member.getUsername()
					+ "), uid=" + bridge.getUid() + ", sid=" + bridge.getSid());
		} else if (requestCode == 3) {
			SGameServer server = RaltatecAndroidSdk.IntentToServer(data);
			// the bridge takes the chosen server's id as the party name
			PayInfo role = new PayInfo();
			role.setPartyName(String.valueOf(server.getServerId()));
			bridge.sdkSubmitExtendData(this, role);
			txtStatus.setText(txtStatus.getText() + "\nServer: " + server.getName());
			System.out.println("  game: server " + server.getName() + " (" + server.getServerId() + ") submitted");
		}
	}

	private static String defName(int aCode) {
		for (Field f : Def.class.getFields()) {
			try {
				if (f.getType() == int.class && f.getName().equals(f.getName().toUpperCase()) && f.getInt(null) == aCode) {
					return f.getName();
				}
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		return "?";
	}
}
