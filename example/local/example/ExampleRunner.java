package local.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.moe.pushlibrary.internal.APIManager;
import com.moe.pushlibrary.internal.MoEService;
import com.moengage.push.MoEPushWorker;
import com.obvavia.android.QuestionaskActivity;
import com.obvavia.android.SystemnoticeActivity;
import com.obvavia.database.Def;
import com.obvavia.database.DefUrl;
import com.obvavia.util.MResource;
import com.talbedex.helper.NotificationService;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;

import local.platform.PlatformServer;
import local.platform.PlatformStore;
import local.push.PushServer;
import local.support.SupportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric (mvn -q -Pexample test): the platform, support-centre
 * and push stand-ins on 127.0.0.1, the game logging in through the SDK's real screens, choosing a
 * server, opening the top-up and the user centre, then the support centre, the notice service and a
 * push as Android would start them. Prints each screen's texts and the listener's Def codes, and
 * saves each screen as a PNG (folder: system property example.out, default target/example).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ExampleRunner {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File out = new File(System.getProperty("example.out", "target/example"));
	private int screens;

	@Test
	public void runTheExampleGame() throws Exception {
		out.mkdirs();
		// the push library's controller talks to its bound service (see the README)
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MoEService.class),
				Robolectric.buildService(MoEService.class).create().get().onBind(null));
		PlatformServer platform = PlatformServer.start(app);
		PlatformStore.Member demo = platform.store.addMember("demo", "demo1234", "Demo Player", "demo@example.com");
		platform.store.addServer(101, 1, "Jade Dragon", false, "127.0.0.1:7001");
		platform.store.addChannel(15, "default", "Google Play", null, 10, 0);
		platform.store.addRate(15, "100 Gems", 15000, "IDR", "gems_100", 100);
		platform.store.addRate(15, "500 Gems", 65000, "IDR", "gems_500", 500);
		SupportServer support = new SupportServer(Def.MD5KEY, 10);
		DefUrl.URL = support.url();
		support.addNotice("Maintenance", "2024-05-01", "Servers restart at 02:00.");
		support.addNotice("Fishing event", "2024-05-02", "Catch a golden fish this weekend.");
		support.addType(1, "Account", 1);
		support.addType(2, "Payment", 1);
		PushServer push = new PushServer().start();
		APIManager.BASE_URL = push.url();
		System.out.println("Platform stand-in: " + platform.baseUrl() + " (member demo / demo1234, server Jade Dragon, channel Google Play)");
		System.out.println("Support stand-in: " + support.url() + ", push stand-in: " + push.url());
		try {
			ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
			screen("game", game);

			// log in through the SDK's welcome and login screens
			game.btnLogin.performClick();
			RaltatecWelcomeActivity welcome = start(RaltatecWelcomeActivity.class);
			await(() -> dialog(welcome) != null);
			screen("welcome", welcome);
			dialog(welcome).getDialog().findViewById(ViewUtil.getId("btnMgLogin")).performClick();
			await(() -> dialog(welcome) != null && dialog(welcome).getTag().equals("RaltatecLoginDialogFragment"));
			View login = dialog(welcome).getDialog().getWindow().getDecorView();
			((EditText) login.findViewById(ViewUtil.getId("edtUsername"))).setText("demo");
			((EditText) login.findViewById(ViewUtil.getId("edtPassword"))).setText("demo1234");
			screen("login", welcome);
			login.findViewById(ViewUtil.getId("btnLogin")).performClick();
			await(welcome::isFinishing);
			toast();
			finish(game, welcome);
			screen("game-logged-in", game);

			// choose a game server
			game.btnServers.performClick();
			RaltatecWelcomeActivity servers = start(RaltatecWelcomeActivity.class);
			await(() -> dialog(servers) != null && grid(servers) != null && grid(servers).getCount() > 0);
			screen("servers", servers);
			grid(servers).performItemClick(grid(servers).getAdapter().getView(0, null, grid(servers)), 0, 0);
			await(servers::isFinishing);
			finish(game, servers);
			await(() -> platform.store.lastServerOf(demo) != null);
			System.out.println("  platform: demo plays on " + platform.store.lastServerOf(demo).name);

			// top up (role level 12 through the bridge)
			game.btnTopup.performClick();
			RaltatecTopupActivity topup = start(RaltatecTopupActivity.class);
			await(() -> dialog(topup) != null);
			await(() -> !(dialog(topup).getDialog().findViewById(ViewUtil.getId("gvDenomination")) instanceof GridView)
					|| ((GridView) dialog(topup).getDialog().findViewById(ViewUtil.getId("gvDenomination"))).getCount() > 0);
			screen("top-up", topup);
			topup.finish();

			// the user centre and its About
			game.btnUserCentre.performClick();
			RaltatecUserCenterActivity centre = start(RaltatecUserCenterActivity.class);
			screen("user-centre", centre);
			centre.findViewById(ViewUtil.getId("btnAbout")).performClick();
			idle();
			screen("about", centre);

			// the support centre, started by the game with the player's data
			Def.uname = "demo";
			Def.uid = String.valueOf(demo.id);
			SystemnoticeActivity notices = Robolectric.setupActivity(SystemnoticeActivity.class);
			ListView list = notices.findViewById(MResource.getIdByName(notices, "id", "sdk_listview_systemnotice"));
			await(() -> list.getAdapter() != null && list.getChildCount() > 0 && dialog(notices) == null);
			screen("support-notices", notices);
			QuestionaskActivity ask = Robolectric.setupActivity(QuestionaskActivity.class);
			View types = ask.findViewById(MResource.getIdByName(ask, "id", "sdk_Spinnered"));
			await(() -> types.getVisibility() == View.VISIBLE);
			screen("support-ask", ask);

			// the notice service: boot starts it, its 12:50 tick posts the fishing event
			System.out.println();
			System.out.println("== notice service");
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle();
			Intent service = shadowOf(app).getNextStartedService();
			while (!service.getComponent().getClassName().equals(NotificationService.class.getName())) {
				service = shadowOf(app).getNextStartedService();
			}
			System.out.println("  boot started " + service.getComponent().getShortClassName());
			Robolectric.buildService(NotificationService.class, service).create();
			Calendar noon = Calendar.getInstance();
			noon.add(Calendar.DAY_OF_MONTH, 1);
			noon.set(Calendar.HOUR_OF_DAY, 12);
			noon.set(Calendar.MINUTE, 50);
			SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
			app.sendBroadcast(new Intent("NotiBroadcastReceiver")); // what the service's timer sends at each tick
			idle();
			notifications();

			// a push arrives from GCM
			System.out.println();
			System.out.println("== push");
			Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
					.putExtra("push_from", "moengage").putExtra("gcm_campaign_id", "example-1")
					.putExtra("gcm_title", "Weekend sale").putExtra("gcm_alert", "All gems half price");
			app.sendOrderedBroadcast(gcm, null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					System.out.println("  receiver result: " + (getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : getResultCode()));
				}
			}, null, 0, null, null);
			idle();
			Intent work = shadowOf(app).getNextStartedService();
			while (work != null && !work.getComponent().getClassName().equals(MoEPushWorker.class.getName())) {
				work = shadowOf(app).getNextStartedService();
			}
			System.out.println("  started " + work.getComponent().getShortClassName());
			MoEPushWorker worker = Robolectric.buildIntentService(MoEPushWorker.class, work).create().get();
			final Intent job = work;
			// an IntentService works on its own thread (Robolectric would use the main one)
			Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(worker, "onHandleIntent",
					ReflectionHelpers.ClassParameter.from(Intent.class, job)));
			thread.start();
			thread.join();
			idle();
			notifications();

			System.out.println();
			System.out.println("The listener heard: " + game.heard);
			System.out.println("Screens saved in " + out.getAbsolutePath());
		} finally {
			platform.stop();
			support.stop();
			push.stop();
		}
	}

	/**
	 * Builds the screen of that type started last, as Android would (the SDK starts it from the
	 * activity it is bound to, which is not always the game).
	 */
	private <T extends Activity> T start(Class<T> aType) {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !aType.getName().equals(intent.getComponent().getClassName())));
		return Robolectric.buildActivity(aType, intent).setup().get();
	}

	/** Hands a finished screen's result back to the game. */
	private static void finish(Activity aGame, Activity aScreen) {
		shadowOf(aGame).receiveResult(aScreen.getIntent(), shadowOf(aScreen).getResultCode(), shadowOf(aScreen).getResultIntent());
		idle();
	}

	/** The top dialog shown on the activity, or null. */
	private static DialogFragment dialog(Activity aActivity) {
		DialogFragment top = null;
		List<Fragment> fragments = aActivity.getFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
				top = (DialogFragment) f;
			}
		}
		return top;
	}

	private static GridView grid(Activity aActivity) {
		return dialog(aActivity).getDialog().findViewById(ViewUtil.getId("gvServer"));
	}

	/** Prints the texts of the activity and its top dialog, and saves them drawn as one PNG. */
	private void screen(String aName, Activity aActivity) throws Exception {
		String file = String.format("%02d-%s.png", ++screens, aName);
		System.out.println();
		System.out.println("== " + aName + ": " + aActivity.getClass().getSimpleName() + " (" + file + ")");
		View content = aActivity.getWindow().getDecorView();
		texts(content);
		DialogFragment dialog = dialog(aActivity);
		View top = null;
		if (dialog != null) {
			System.out.println("  -- " + dialog.getClass().getSimpleName());
			top = dialog.getDialog().getWindow().getDecorView();
			texts(top);
		}
		Bitmap bitmap = Bitmap.createBitmap(laidOut(content, 0).getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(96, 125, 139));
		content.draw(canvas);
		if (top != null) {
			laidOut(top, content.getWidth());
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.translate((content.getWidth() - top.getWidth()) / 2f, Math.max(0, (content.getHeight() - top.getHeight()) / 2f));
			top.draw(canvas);
		}
		try (FileOutputStream png = new FileOutputStream(new File(out, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/** Lays out a window's view that has no size yet, at most aWidth wide (0: its own width). */
	private static View laidOut(View aView, int aWidth) {
		if (aView.getWidth() == 0 || aView.getHeight() == 0) {
			int width = aWidth > 0 ? aWidth : aView.getResources().getDisplayMetrics().widthPixels;
			aView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(aView.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
			aView.layout(0, 0, aView.getMeasuredWidth(), aView.getMeasuredHeight());
		}
		return aView;
	}

	/** Prints each shown text (buttons in brackets, fields as name: value, passwords hidden). */
	private static void texts(View aView) {
		if (aView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (aView instanceof TextView) {
			TextView t = (TextView) aView;
			String text = t.getText().toString();
			if (t instanceof EditText) {
				boolean password = (t.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
				System.out.println("  field " + (t.getHint() != null ? t.getHint() : "") + ": " + (password ? text.replaceAll(".", "*") : text));
			} else if (text.length() > 0) {
				System.out.println(t.isClickable() ? "  [" + text + "]" : "  " + text);
			}
		}
		if (aView instanceof ViewGroup && !(aView instanceof android.webkit.WebView)) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}

	private static void toast() {
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
			System.out.print("  toast:");
			texts(ShadowToast.getLatestToast().getView());
		} else if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void notifications() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
			System.out.println("  notification: " + (title != null ? title + " - " : "") + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		manager.cancelAll();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the replies the condition waits for have arrived. */
	private static void await(BooleanSupplier aDone) {
		for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++) {
			((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
			idle();
		}
		if (!aDone.getAsBoolean()) {
			throw new AssertionError("the screen did not come");
		}
	}
}
