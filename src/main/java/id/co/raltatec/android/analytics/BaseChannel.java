package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of analytics. It generate default mapping implementation.
 */
public abstract class BaseChannel implements IChannel {

    /**
     * Internal map event name
     *
     * @param eventName original event name
     */
    protected final String mapEventName(String eventName) {
            // Names that match a known TEvent go through the overridable mapping; any other name
            // is passed on unchanged.
            TEvent event = TEvent.fromString(eventName);
            if (event != null)
                    return mapEventName(event);
            else
                    return eventName;
    }

    /**
     * To map event name
     */
    protected String mapEventName(TEvent event) {
            // The default keeps the enum's own text; a subclass overrides this to rename events
            // for its provider.
            return event.toString();
    }

    /**
     * Internal map event param
     *
     * @param paramName Original event param
     */
    protected final String mapEventParam(String paramName) {
            // Same pattern as mapEventName: unknown parameter names pass through unchanged.
            TEventParam param = TEventParam.fromString(paramName);
            if (param != null)
                    return mapEventParam(param);
            else
                    return paramName;
    }

    /**
     * To map event param
     *
     * @param param event param
     */
    protected String mapEventParam(TEventParam param) {
            return param.toString();
    }

    /**
     * Map event param value
     *
     * @param value original event param value
     */
    protected String mapEventParamValue(Object value) {
            // A null value becomes an empty string, so every mapped value is non-null.
            if (value == null)
                    return "";

            // Object arrays are shown element by element, since an array's own toString only gives
            // its type and hash.
            if (value instanceof Object[])
                    return Arrays.toString((Object[]) value);

            return value.toString();
    }

    /**
     * Perform internal event param mapping and its value
     *
     * @param params original bundle
     */
    protected final Bundle mapBundle(Bundle params) {
            // Every value is turned into a String, so the mapped bundle loses the original types.
            Bundle bundle = new Bundle();
            for (String key : params.keySet()) {
                    String mappedKey = mapEventParam(key);
                    String mappedValue = mapEventParamValue(params.get(key));

                    // If two source keys map to the same name, the later one in keySet order
                    // overwrites the earlier.
                    bundle.putString(mappedKey, mappedValue);
            }
            return bundle;
    }

    /**
     * Perform internal event param mapping and its value
     *
     * @param params original bundle to map
     */
    protected final Map<String, Object> mapBundleToMap(Bundle params) {
            // Same mapping as mapBundle, but into a map; the values are always Strings even though
            // the type is declared as Object.
            Map<String, Object> map = new HashMap<String, Object>();
            for (String key : params.keySet()) {
                    String mappedKey = mapEventParam(key);
                    String mappedValue = mapEventParamValue(params.get(key));

                    map.put(mappedKey, mappedValue);
            }
            return map;
    }

    /**
     * To activate analytics. It did nothing if overrides implementation did
     * nothing
     */
    @Override
    public void activate(Context context) {
            //no-op
    }

    /**
     * To deactivate analytics. It did nothing if overrides implementation did
     * nothing
     */
    @Override
    public void deactivate(Context context) {
            //no-op
    }

    /**
     * Track custom logic event. It did nothing if overrides implementation did
     * nothing
     */
    @Override
    public void log(Context context, String eventName) {
            //no-op
    }

    /**
     * Track custom logic event with its parameters. It did nothing if overrides
     * implementation did nothing
     */
    @Override
    public void log(Context context, String eventName, Bundle params) {
            //no-op
    }

    /**
     * Track custom logic event with its value parameter. It did nothing if
     * overrides implementation did nothing
     */
    @Override
    public void log(Context context, String eventName, double valueToSum) {
            //no-op
    }

    /**
     * Track custom logic event with its value parameter. It did nothing if
     * overrides implementation did nothing
     */
    @Override
    public void log(Context context, String eventName, double valueToSum,
                    Bundle params) {
            //no-op
    }

    /**
     * Set user's attribute. It did nothing if overrides implementation did
     * nothing
     */
    public void setUserAttribute(Context context, Bundle params) {
            //no-op
    }

    /**
     * Notify analytic provider that activity has been started
     */
    @Override
    public void onStart(Context context) {
            //no-op
    }

    /**
     * Notify analytic provider that activity has been stopped
     */
    @Override
    public void onStop(Context context) {
            //no-op
    }

    /**
     * The lifecycle hooks below do nothing by default, so subclasses override only the ones they
     * need.
     */
    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Context context, Intent data) {
    }
}
