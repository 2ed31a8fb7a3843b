/*
 * Builds a POST request whose body is the form-encoded parameter map, worked out once in the
 * constructor and kept as UTF-8 bytes for Content().
 */
package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.stdc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JHttpPostRequest extends JHttpRequest {
	
	private byte[] iContent;	
	
	private Map<String, String> iMap;

	private boolean iAllowEditParam;
	

	
	/**
	 * Create HttpPostRequest with its content built from the parameters.
	 * @param aUrl the request URL.
	 * @param aParamList the request parameters sent to the host server.
	 */
	public JHttpPostRequest(String aUrl, Map<String, String> aParamList) {
		super("POST", aUrl);
		iAllowEditParam = true;
        // The LinkedHashMap keeps the order in which the caller's map iterates, so parameters
        // appear in the body in that order.
        iMap = new LinkedHashMap<String, String>();
        iMap.putAll(aParamList);
        ProcessContent(iMap);
	}
	
	private void ProcessContent(Map<String, String> aParamList) {
		if(aParamList != null) 
		{
			String Content = "";
			
			for(Map.Entry<String, String> Param : aParamList.entrySet()) {
				try
				{
					String Key = Param.getKey();
					
					if(!"".equals(Key)) {

						String Value = Param.getValue();
						
						// A null value is sent as the literal text null.
						if (Value == null)
						{
                            Value = "null";
						}
						
						// Only the value is URL-encoded; the key goes in as is. For example, {a=1,
						// b=x y} builds a=1&b=x+y& before the last character is dropped.
						Content += String.format("%s=%s&", Key, URLEncoder.encode(Value, "UTF-8"));
					}
				
				}
				catch(UnsupportedEncodingException e)
				{
					
				}
				
			}
				
			// With no usable entries the text stays empty and iContent remains null.
			if(Content.length() > 0) 
			{
				// drop the trailing '&'
				iContent = new byte[Content.length() - 1];
				
				try 
				{
					stdc.memcpy(iContent, Content.getBytes("UTF-8"), Content.length() - 1);
					
				}
				catch(UnsupportedEncodingException e) 
				{
					iContent = null;
				}
				
			}
			
		}
		
	}
	
public final byte[] Content() {
	return iContent;
}



}
