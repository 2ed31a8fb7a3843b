/*
 * Builds HttpURLConnection objects set up for a GET or POST, with timeouts, caching off and caller
 * headers. Also finds the device's first non-loopback IP address. The two prepare methods share
 * OpenConnectionL and AddHeaderFields and return a connection that is configured but not yet
 * connected, so the caller sends the body or reads the response. Errors from URL parsing, opening
 * and setting the method are rethrown unchanged.
 */
package id.co.raltatec.android.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class NNetUtils
{
	public NNetUtils()
	{
		super();
	}
	
	
	private static URLConnection OpenConnectionL(String aUrl) throws MalformedURLException, IOException
	{
	    URLConnection httpCon = null;
	    
	    URL url = null;
	    try
	    {
	        url = new URL(aUrl);
	    }
	    catch(MalformedURLException e)
	    {
	        throw e;
	    }
	    
	    try
	    {
	        // openConnection only creates the connection object; no network traffic happens until
	        // the caller connects or reads.
	        httpCon = url.openConnection();
	    }
	    catch(IOException e)
	    {
	        throw e;
	    }
	    return(httpCon);
	}
	
	
	private static URLConnection AddHeaderFields(URLConnection aConnection, Map<String, String> aHeaderFields)
	{
	    // A null map adds no headers. setRequestProperty replaces an earlier value for the same
	    // name, so each key sets one header.
	    if(aHeaderFields != null)
	    {
	        Iterator<Entry<String, String>> iter = aHeaderFields.entrySet().iterator();
	        while(iter.hasNext())
	        {
	            Entry<String, String> entry = iter.next();
	            aConnection.setRequestProperty(entry.getKey(), entry.getValue());
	        }
	    }
	    return(aConnection);
	}
	
	
	public static HttpURLConnection PrepareHttpGetL(String aUrl, int aConnectTimeout, int aReadTimeout, Map<String, String> aHeaderFields) 
			throws MalformedURLException, IOException, ProtocolException
	{
	    HttpURLConnection httpCon = null;
	    
	    NLog.d( "NNetUtils", "opening connection" );
	    
	    try
	    {
	        // The cast needs an http or https URL. Another scheme yields a different connection
	        // type and a ClassCastException, which is not among the declared exceptions.
	        httpCon = (HttpURLConnection) OpenConnectionL( aUrl );
	    }
	    catch(MalformedURLException e)
	    {
	        throw e;
	    }
	    catch(IOException e)
	    {
	        throw e;
	    }
	    
	    
	    // Timeouts are in milliseconds; 0 means wait without limit.
	    httpCon.setConnectTimeout( aConnectTimeout );
	    httpCon.setReadTimeout( aReadTimeout );
	    // setDefaultUseCaches changes the default for URLConnections created later, not just this
	    // one. This request's own cache flag is left as it was.
	    httpCon.setDefaultUseCaches( false );
	    try
	    {
	        httpCon.setRequestMethod("GET");
	    }
	    catch(ProtocolException e)
	    {
	        throw e;
	    }
	    httpCon.setDoInput(true);
	    // A GET sends no body, so output is off.
	    httpCon.setDoOutput(false);
	    
	    httpCon = (HttpURLConnection) AddHeaderFields(httpCon, aHeaderFields);
	    
	    return(httpCon);
	}
	
	
	public static HttpURLConnection PrepareHttpPostL(String aUrl, int aConnectTimeout, int aReadTimeout,	Map<String, String> aHeaderFields) 
			throws MalformedURLException, IOException, ProtocolException
	{
	    HttpURLConnection httpCon = null;
	    
	    try
	    {
	        httpCon = (HttpURLConnection) OpenConnectionL(aUrl);
	    }
	    catch(MalformedURLException e)
	    {
	        throw e;
	    }
	    catch(IOException e)
	    {
	        throw e;
	    }
	    
	    httpCon.setConnectTimeout(aConnectTimeout);
	    httpCon.setReadTimeout(aReadTimeout);
	    httpCon.setDefaultUseCaches(false);
	    try
	    {
	        httpCon.setRequestMethod("POST");
	    }
	    catch(ProtocolException e)
	    {
	    	throw e;
	    }
	    httpCon.setDoInput(true);
	    // Output is on so the caller can write the POST body through getOutputStream before
	    // reading the response.
	    httpCon.setDoOutput(true);
	    
	    httpCon = (HttpURLConnection) AddHeaderFields(httpCon, aHeaderFields);
	    
	    return(httpCon);
	}
	
	
	public static String GetIpAddress()
	{
		String theRetVal = "";
		
		try
	    {
			for (Enumeration<NetworkInterface> enumNetworkInterface = NetworkInterface.getNetworkInterfaces(); enumNetworkInterface.hasMoreElements();)
			{
		        NetworkInterface networkInterface = enumNetworkInterface.nextElement();
		
		        for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress.hasMoreElements();)
		        {
		            InetAddress inetAddress = enumInetAddress.nextElement();
		
		            // Returns the first non-loopback address in enumeration order, which may be
		            // IPv4 or IPv6. An empty string means none was found or the interfaces could
		            // not be listed.
		            if (!inetAddress.isLoopbackAddress())
		            {
		                return inetAddress.getHostAddress().toString();
		            }
		        }
		    }
	    } 
	    catch (SocketException ex)
	    {
	        theRetVal = "";
	    }
	    
	    return(theRetVal);
	}
}
