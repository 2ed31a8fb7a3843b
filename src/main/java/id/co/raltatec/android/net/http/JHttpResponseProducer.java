package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.zip.GZIPInputStream;

/**
* Produce a single HTTP response from an HTTP request.
* 
*/
public final class JHttpResponseProducer
{

/**
* The HTTP request.
*/
protected final JHttpRequest iHttpRequest;

/**
* The listener to retrieve the information about the HTTP request
* completion events.
*/
protected MAsyncHttpTaskListener iListener;

/**
 * Connect timeout in milliseconds.
 */
protected int iConnectTimeout;

/**
 * Read timeout in milliseconds.
 */
protected int iReadTimeout;

/**
* Construct JHttpResponseProducer object with a specific HTTP request object.
*
* @param aHttpRequest The HTTP request.
* @param aListener The callback listener.
*/
public JHttpResponseProducer( JHttpRequest aHttpRequest, MAsyncHttpTaskListener aListener)
{
    iHttpRequest     = aHttpRequest;
    iListener        = aListener;
    // 0 means no timeout for HttpURLConnection, so with the defaults a stalled server can block
    // the calling thread indefinitely.
    iConnectTimeout = 0;
    iReadTimeout    = 0;
}

/**
* Generate the HTTP response from underlying HTTP GET request.
*
* @param aIsCancelled status check for cancellation.
* @return The HTTP response.
*/
public final JHttpResponse generateGetResponse(boolean aIsCancelled)
{
    return generateResponse(aIsCancelled, false);
}

/**
* Generate the HTTP response from underlying HTTP POST request, whose content is sent as the body.
*
* @param aIsCancelled status check for cancellation.
* @return The HTTP response.
*/
public final JHttpResponse generatePostResponse(boolean aIsCancelled)
{
    return generateResponse(aIsCancelled, true);
}

private JHttpResponse generateResponse(boolean aIsCancelled, boolean aIsPost)
{	
    JHttpResponse result;
    if (aIsCancelled)
    {
	    NLog.d("JHttpResponseProducer", "is cancelled is true - cancelling");
        result = CreateCancelResponse();
    }
    else
    {	    		
	    int buffSize=256;
	    byte[] miniBuf = new byte[buffSize];
		HttpURLConnection con = null;
		try
		{
			 // Each setup failure maps to its own error code: a bad URL gives KErrBadName, a
			 // protocol problem gives KErrNotSupported, and any other I/O failure gives
			 // KErrCouldNotConnect.
			 if (aIsPost)
			 {
			     con = NNetUtils.PrepareHttpPostL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout,iHttpRequest.AdditionalHeaders());
			     byte[] content = ((JHttpPostRequest) iHttpRequest).Content();
			     if (content != null)
			     {
			         // Writing connects, so a refused connection also gives KErrCouldNotConnect.
			         con.getOutputStream().write(content);
			     }
			 }
			 else
			 {
			     con = NNetUtils.PrepareHttpGetL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout,iHttpRequest.AdditionalHeaders());
			 }
		}
		catch (MalformedURLException e)
		{
		    NLog.d("JHttpResponseProducer", "MalformedURLException raised");
		    return new JHttpResponse(TError.KErrBadName.Number(),new byte[]{0},"");
		}
		catch (ProtocolException e)
		{
		    NLog.d("JHttpResponseProducer", "ProtocolException raised");
		    return new JHttpResponse(TError.KErrNotSupported.Number(),new byte[]{0},"");
		}
		catch (IOException e)
		{
			NLog.d("JHttpResponseProducer", "IOException raised");
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(),new byte[]{0},"");
		}		
		// Redirects are followed automatically, so a 3xx status normally reaches the code below
		// only when the platform does not follow it, for example across protocols.
		con.setInstanceFollowRedirects(true);

	    NLog.d("JHttpResponseProducer", "checking cancellation before determining the content type");
	    if (aIsCancelled) 
	    {
		     NLog.d("JHttpResponseProducer", "is cancelled is true - cancelling");
		     result = CreateCancelResponse();
		}
		else
		{	
		     boolean lGzipEnabled = false;
		     // getContentEncoding() may return null when the header is absent; any encoding other
		     // than gzip, case-insensitively, is read as plain bytes.
		     if (con.getContentEncoding() == null)
		     {
		      	 lGzipEnabled = false;
		      }
		      else
		      {
		       	 if (con.getContentEncoding().equalsIgnoreCase("gzip"))
		       	 {
		       	    lGzipEnabled = true;
		       	 }
		      }
		      
			  NLog.d("JHttpResponseProducer", "checking cancellation before getting the content");
			  if (aIsCancelled) 
			  {
				 NLog.d("JHttpResponseProducer", "is cancelled is true - cancelling");
				 result = CreateCancelResponse();
			  }
			  else
			  {			      	 
				 InputStream in=null;				 
				 int responseCode= 0;
				 try
				 {
     				 // getResponseCode() is the first call that needs the server's reply, so
     				 // connect and read timeouts usually surface here as IOException.
     				 responseCode = con.getResponseCode();
				 } 
				 catch (IOException e)
				 {
					 NLog.d("JHttpResponseProducer", "exception occurs when obtaining response code: "+e.getMessage());
					 return new JHttpResponse(TError.KErrCouldNotConnect.Number(),new byte[]{0},"");
				 }
				     
				     // Allow Valid Redirects
				     if (200 <= responseCode && responseCode <= 399 ) 
				     {
					   // Every 3xx status is treated as a redirect here; only 2xx responses have
					   // their body read.
					   if (responseCode >= 300 && responseCode <= 399)
					   {
					        // A redirect response carries a one-byte placeholder body; when no
					        // location header is present, the redirection URL is set to "" rather
					        // than left unset.
					        result = new JHttpResponse(responseCode,new byte[]{0},"");
					   
						    if(con.getHeaderField("location") != null)
						    {				    
						       result.setRedirectionUrl(con.getHeaderField("location"));
						    }
						    else {
						       result.setRedirectionUrl("");
						    }	

					   }
					   else
					   {
						   if (lGzipEnabled)
						   {
						       NLog.d("JHttpResponseProducer", "ready to receive gzip");
						   try
						   {
								in = new GZIPInputStream(con.getInputStream());
						   }
						   catch (IOException e)
						   {
						       NLog.d("JHttpResponseProducer", "gzip IOException raised: "+e.getMessage());
							   return new JHttpResponse(TError.KErrBadDescriptor.Number(),new byte[]{0},"");
						   }
						   }
						   else
						   {
						       NLog.d("JHttpResponseProducer", "ready to receive plain text");
						   try
						   {
							    in = con.getInputStream();
						   }
						   catch (IOException e)
						   {
						       NLog.d("JHttpResponseProducer", "IOException raised: "+e.getMessage());
							   return new JHttpResponse(TError.KErrBadDescriptor.Number(),new byte[]{0},"");
						   }
						   }

						    NLog.d("JHttpResponseProducer", "checking cancellation before getting the content length");
						    if (aIsCancelled) 
						    {
								 NLog.d("JHttpResponseProducer", "is cancelled is true - cancelling");
								 result = CreateCancelResponse();
							}
							else
							{
								boolean lContentLengthAvailable;
								// getContentLength() returns -1 when the length is unknown and is
								// only logged; the body is read to end of stream either way and is
								// not checked against this value.
								int lContentLength = con.getContentLength(); 
								if (lContentLength > 0) 
								{
									lContentLengthAvailable = true;
								}
								else
								{
									lContentLengthAvailable = false;
								}
								NLog.d("JHttpResponseProducer", "content-length: "+lContentLength);
								NLog.d("JHttpResponseProducer", "content-length is available: "+lContentLengthAvailable );
								
								ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								
								int nRead;
								NLog.d("JHttpResponseProducer", "checking cancellation before reading");
								 if (aIsCancelled)
								 {
								    NLog.d("JHttpResponseProducer", "is cancelled is true - cancelling");
									result = CreateCancelResponse();
					             }
								 else
								 {
									while (true) 
									{
										// aIsCancelled is a parameter passed by value, so it never
										// changes during this call; every cancellation check after
										// the first sees the value that was already false at
										// entry.
										if (aIsCancelled)
										{	
											result = CreateCancelResponse();
											break;										
										}
										try
										{
											// The buffer is cleared before each read, but only the
											// first nRead bytes are copied out, so stale bytes
											// past nRead are never written.
											stdc.memset(miniBuf,miniBuf.length);
										    nRead = in.read(miniBuf);
										    
										    // A return of 0 is not end of stream; the loop ends
										    // only on -1, so reading continues until the stream is
										    // exhausted.
										    if (nRead == -1) 
										    {
										    	//eof
										    	break;
										    }
										    else
										    {												  
										    	buffer.write(miniBuf, 0, nRead);
										    }										   
										}
										catch (IOException e)
										{
											// A read failure returns right away without closing
											// the input stream or disconnecting the connection.
											return new JHttpResponse(TError.KErrCommsBreak.Number(),new byte[]{0},"");
										}
									}
									
			                        try
			                        {
			                            in.close();			                            
			                        }
			                        catch (IOException e){
			                        }
									
									if(aIsCancelled)
									{
									   result = CreateCancelResponse();
									   NLog.d("JHttpResponseProducer", "break from loop because of cancel is called");
									}
									else
									{
									    NLog.d("JHttpResponseProducer", "break from loop because of download completion");
									    
									    try
									    {
										    // buffer.toByteArray() copies the whole body at once,
										    // so a large download can run out of memory here; that
										    // case returns KSqlErrNoMem instead of throwing.
										    result = new JHttpResponse(responseCode, buffer.toByteArray(),con.getContentType());	
										}
									    catch(OutOfMemoryError e)
									    {
									        // All failure responses use a one-byte {0} body and an
									        // empty content type, so callers must check the status
									        // number rather than the body length.
									        return new JHttpResponse(TError.KSqlErrNoMem.Number(),new byte[]{0},"");
									    }
									    catch(Exception e)
									    {
									        return new JHttpResponse(TError.KErrGeneral.Number(),new byte[]{0},"");
									    }
									}									
								 }//end checking for cancellation					
							}//end of checking cancellation before getting the content length
				      }//end checking for status code for redirection			      				 				   
		          }
				 else
				 {
					result = new JHttpResponse(responseCode,new byte[]{0},"");
				 }		 
			 }//end of checking cancellation before getting the content
	    }//end of checking cancellation before determining the content type

	}//end of checking cancellation before connection is made
		
	return result;
}//end of generateResponse()

/**
 * Returns an instance of JHttpResponse that represents request has been cancelled.
 *  
 * @return A new instance of JHttpResponse that represents request has been cancelled.
 */
private static JHttpResponse CreateCancelResponse()
{
    return new JHttpResponse(TError.KErrCancel.Number(),new byte[]{0},""); 
}

}// JHttpResponseProducer
