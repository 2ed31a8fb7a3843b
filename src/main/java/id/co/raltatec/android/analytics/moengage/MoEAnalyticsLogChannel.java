/*
 * Forwards analytics calls to a MoEHelper instance. Lifecycle callbacks first run the base class
 * version and then pass the Activity or state Bundle to the helper. Each log overload builds a
 * PayloadBuilder with the event name, an optional value and optional Bundle values, then calls
 * trackEvent. User attributes are copied from a Bundle into a map keyed by the helper's attribute
 * names. After tracking, the Bundle overloads also store level and server as user attributes on
 * the level event, and log the user out on the logout event.
 */
package id.co.raltatec.android.analytics.moengage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class MoEAnalyticsLogChannel extends BaseChannel {

	private static final String TAG = "MoEAnalyticsLogChannel";
	/**
	 * Held to read the package name for the debug logs; the log methods use it rather than their
	 * context argument.
	 */
	private Context mContext = null;
	/**
	 * Created once in the constructor and shared by every callback; it is never reassigned.
	 */
	private MoEHelper helper = null;
	
	// Constructor
	public MoEAnalyticsLogChannel( Context context ) {
		mContext = context;
		helper = new MoEHelper(context);
		// The flag is the inverse of isFirstInstall, so a first install tells the helper the user
		// is new.
		helper.setExistingUser(!SharedPreferenceManager.getInstance(context).isFirstInstall());
	}
	
	@Override
	public final void setUserAttribute(Context context, Bundle userAttributesBundle) {
		super.setUserAttribute(context, userAttributesBundle);
		
		NLog.d( TAG, "setUserAttribute(context, userAttributesBundle) called");
		
		NLog.d(TAG, String.format(
				"setUserAttribute: id: %s, "
				+ " user_name: %s"
				+ ", email: %s",
				
				userAttributesBundle.getString(UserAttributes.USER_ID.toString()),
				userAttributesBundle.getString(UserAttributes.USER_NAME.toString()),
				userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString())
					));
		
		// A key missing from the bundle puts a null value into the map. The bundle itself must not
		// be null, since the debug log above already reads from it.
		Map<String, Object> map = new HashMap<String,Object>();
		
		map.put("USER_ATTRIBUTE_UNIQUE_ID" , userAttributesBundle.getString(UserAttributes.USER_ID.toString()));
		map.put("USER_ATTRIBUTE_USER_NAME" , userAttributesBundle.getString(UserAttributes.USER_NAME.toString()));
		map.put("USER_ATTRIBUTE_USER_EMAIL" , userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString()));
		this.helper.setUserAttribute(map);
	}

	@Override
	public final void onNewIntent(Context context, Intent intent) {
		super.onNewIntent(context, intent);
		
		NLog.d( TAG, "onNewIntent(context, intent)");
		// Each lifecycle forward that takes a context casts it to Activity, so callers must pass
		// an Activity or a ClassCastException is thrown. The save and restore callbacks pass only
		// the Bundle and need no cast.
		helper.onNewIntent((Activity)context, intent);
	}

	@Override
	public final void onPause(Context context) {
		super.onPause(context);
		
		NLog.d( TAG, "onPause(context)");
		helper.onPause((Activity)context);
	}


	@Override
	public final void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
		super.onRestoreInstanceState(context, savedInstanceState);
		
		NLog.d( TAG, "onRestoreInstanceState(context, savedInstanceState)");
		helper.onRestoreInstanceState(savedInstanceState);
	}
	

	@Override
	public final void onResume(Context context) {
		super.onResume(context);
		
		NLog.d( TAG, "onResume(context)");
		helper.onResume((Activity)context);
	}
	

	@Override
	public final void onSaveInstanceState(Context context, Bundle outState) {
		super.onSaveInstanceState(context, outState);
		
		NLog.d( TAG, "onSaveInstanceState(context, outState)");
		helper.onSaveInstanceState(outState);
	}
	

	@Override
	public final void onStart(Context context) {
		super.onStart(context);
		
		NLog.d( TAG, "onStart(context)");
		helper.onStart((Activity)context);
	}

	@Override
	public final void onStop(Context context) {
		super.onStop(context);
		
		NLog.d( TAG, "onStop(context)");
		helper.onStop((Activity)context);
	}
	

	@Override
	public final void log( Context context, String event) {
		// print debug log
		NLog.d( TAG, String.format("log - event: %s  package: %s", 
				event, mContext.getPackageName() ) );
		
		// Build Event Parameter List
		PayloadBuilder builder = new PayloadBuilder();
		
		// The event name is sent both as the tracked event key and as an "event" attribute inside
		// the payload.
		builder.putAttrString( "event" , event );
		
	
		this.helper.trackEvent( event, builder.build() );
	}

	@Override
	public final void log(Context context, String event, Bundle params) {
		// print debug log
		NLog.d( TAG, String.format("log - event: %s  package: %s", 
				event, mContext.getPackageName() ) );
		
		// Build Event Parameter List
		PayloadBuilder builder = new PayloadBuilder();
		
		// --------- Put values from Bundle first ---------
		if( params != null )
		{
			putValuesFromBundle(builder, params);
		}
		
		// Added after the Bundle values, so this "event" entry is written last, after any Bundle
		// key that maps to the same name.
		builder.putAttrString( "event" , event );
		
		
		this.helper.trackEvent( event, builder.build() );

		
		
		// Runs after trackEvent, so a logout event is tracked before logoutUser is called. Only
		// the two Bundle overloads run these checks, and their return values are ignored.
		isCustomizedEvent(TEvent.fromString(event), params);
		isLogoutEvent(event);
	}
	
	@Override
	public final void log( Context context, String event, double value ) {
		// print debug log
		NLog.d( TAG, String.format("log - event: %s  value: %f package: %s", 
				event, value, mContext.getPackageName() ) );		
		
		// Build Event Parameter List
		PayloadBuilder builder = new PayloadBuilder();
		
		// For event "buy" and value 2.5, the payload holds event="buy" and value=2.5.
		builder.putAttrString( "event" , event ).putAttrDouble( "value" , value );
		
		this.helper.trackEvent( event, builder.build() );

	}
	

	@Override
	public final void log( Context context, String event, double value, Bundle params ) {
		// print debug log
		NLog.d( TAG, String.format("log - event: %s  value: %f package: %s", 
				event, value, mContext.getPackageName() ) );		
		
		// Build Event Parameter List
		PayloadBuilder builder = new PayloadBuilder();
		
		// --------- Put values from Bundle first ---------
		if( params != null )
		{
			putValuesFromBundle(builder, params);
		}
		
		// As with the event name, the value is written after the Bundle entries.
		builder.putAttrString( "event" , event ).putAttrDouble( "value" , value );

		this.helper.trackEvent( event, builder.build() );
		
		isCustomizedEvent(TEvent.fromString(event), params);
		isLogoutEvent(event);
	}
	
	
	private boolean isLogoutEvent(String event)
	{
		boolean isLogoutEvent = false;
		// Compares the raw event string, so only an exact match with the logout event's string
		// form logs the user out.
		if(TEvent.KLogout.toString().equals(event))
		{
			helper.logoutUser();
			isLogoutEvent = true;
		}
		
		return isLogoutEvent;		
	}

	/**
	 * On the level event the level and server are stored as user attributes. A level that is not
	 * an integer is logged, and neither attribute is set; without params neither is set either.
	 */
	private boolean isCustomizedEvent(TEvent event, Bundle params)
	{
		boolean isCustomizedEvent = false;
		
		if(event == TEvent.KAchieveLevel && params != null)
		{
			// A missing level defaults to "0", so the level attribute is stored as 0; a missing
			// server id stays null.
			String level = params.getString(TEventParam.KLevel.toString(), "0");
			String gameServer = params.getString(TEventParam.KServerId.toString());
			
			try {
				 
				Map<String, Object> map = new HashMap<String,Object>();
			 	 map.put(UserAttributes.LEVEL.toString(), Integer.valueOf(level));
			 	 map.put(UserAttributes.GAME_SERVER.toString(), gameServer);
			 	
			 	 this.helper.setUserAttribute(map);
			} catch (NumberFormatException e) {
				NLog.e(TAG, e.getMessage());
			}
			
			NLog.d(TAG, "Achieve Level:" + level + ", Game Server: " + gameServer);
			
			// Set for every level event with params, even when the level failed to parse.
			isCustomizedEvent = true;
		}
		
		return isCustomizedEvent;		
	}
	
	private PayloadBuilder putValuesFromBundle(PayloadBuilder builder, Bundle params)
	{
		for (String key : params.keySet())
        {
        	// Each key is renamed by mapEventParam and each value is turned into a string, so
        	// numbers and arrays all arrive as string attributes.
        	String mappedKey   = mapEventParam(key);
        	// A null value in the bundle is sent as an empty string.
        	String mappedValue = mapEventParamValue(params.get(key));
        	
        	builder.putAttrString(mappedKey, mappedValue);
        }
        
        return builder;
	}

	


	/**
	 * Called for each Bundle value by putValuesFromBundle.
	 */
	@Override
	protected final String mapEventParamValue( Object src )
	{
		String logValue = null;
		
		// Booleans become "1" and "0", and Object arrays become their element list, such as "[a,
		// b]". Primitive arrays fall through to toString, and null becomes an empty string.
		if( src instanceof Boolean )
		{
			boolean bval = ((Boolean)src).booleanValue();
			
			logValue = ( bval == true ) ? "1" : "0";
			
		} else if( src instanceof Object[] ) {
			logValue = Arrays.toString( (Object[])src );
			
		} else {
			logValue = super.mapEventParamValue( src );
		}
		
		return logValue;
	}
}
