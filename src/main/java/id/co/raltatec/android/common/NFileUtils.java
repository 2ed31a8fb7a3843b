/*
 * Saves and loads text or bytes in the app's private files directory, and text in a folder under
 * external storage. Text is always written and read as UTF-8. The save and load methods catch
 * every exception and close any stream they opened. Save methods then return KErrGeneral, text
 * loads return an empty string and the byte load returns null.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class NFileUtils
{
	public NFileUtils()
	{
		super();
	}
	
	
	public static TError SaveToInternalStorage(Context aContext, String aFilename,  String aText)
	{
		TError ret = TError.KErrNone;
		FileOutputStream theOutputStream = null;
		try
		{
			// MODE_PRIVATE replaces any existing file with this name. A null text throws inside
			// the try and is reported as KErrGeneral.
			theOutputStream = aContext.openFileOutput(aFilename, Context.MODE_PRIVATE);
			theOutputStream.write(aText.getBytes("UTF-8"));
			theOutputStream.close();
		}
		catch(Exception e)
		{
			// Close errors are swallowed so the failure result is still returned.
			try
			{
				if(theOutputStream != null)
				{
					theOutputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			
			ret = TError.KErrGeneral;
		}
		return(ret);
	}
	
	
	public static String LoadFromInternalStorage(Context aContext, String aFilename)
	{
		FileInputStream theInputStream = null;
		// A missing file gives the same empty string as an empty file, so an empty result can mean
		// either.
		String theOut = "";
		try
		{
			theInputStream = aContext.openFileInput(aFilename);
		    byte[] byteBuf = new byte[256];
		    ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		    int result = 0;
		    while (true) 
		    {
		    	stdc.memset(byteBuf, 0, byteBuf.length);
		    	// Reads at most 255 bytes per call, one less than the buffer, and only the first
		    	// result bytes are copied on; -1 marks end of file.
		    	result = theInputStream.read(byteBuf, 0, byteBuf.length-1);
		    	if ( result == -1 ) 
		    	{
		    		break;
		    	}
		        
		    	// The chunks are gathered and decoded once as UTF-8, as the text was saved, so a
		    	// multi-byte character split across two chunks stays whole.
		    	theBytes.write(byteBuf, 0, result);
		    }
		    theInputStream.close();
		    theOut = theBytes.toString("UTF-8");
		}
		catch(Exception e)
		{
			try
			{
				if(theInputStream != null)
				{
					theInputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			
			theOut = "";
		}
		return(theOut);
	}
	
	
	public static boolean IsExist(Context aContext, String aFilename)
	{
		// Checks only the files directory used by the internal save and load methods, not external
		// storage.
		String theFullPath = aContext.getFilesDir() + "/" + aFilename;
		File checkFile = new File(theFullPath);
		
		return( checkFile.exists() );
	}
	
	
	public static TError SaveByteArrayToInternal(Context aContext, byte[] aContent, String aFilename)
	{
		TError ret = TError.KErrNone;
		FileOutputStream theOutputStream = null;
		try
		{
			theOutputStream = aContext.openFileOutput(aFilename, Context.MODE_PRIVATE);
			theOutputStream.write(aContent);
			theOutputStream.close();
		}
		catch(Exception e)
		{
			try
			{
				if(theOutputStream != null)
				{
					theOutputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			
			ret = TError.KErrGeneral;
		}
		return(ret);
	}
	
	
	public static byte[] LoadByteArrayFromInternal(Context aContext, String aFilename)
	{
		FileInputStream theInputStream = null;
		byte[] theOut = null;
		try
		{
			theInputStream = aContext.openFileInput(aFilename);
			// The array is sized to the file length at open time and filled by one read call.
			int size = (int)theInputStream.getChannel().size();
			theOut = new byte[size];
			theInputStream.read(theOut);
			theInputStream.close();
		}
		catch(Exception e)
		{
			try
			{
				if(theInputStream != null)
				{
					theInputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			
			theOut = null;
		}
		return(theOut);
	}
	
	
	public static TError SaveToExternalStorage(String aFolderPath, String aFilename, String aText)
	{
		TError ret = TError.KErrNone;
		FileOutputStream theOutputStream = null;
		
		try
		{
			// For folder "a/b" and file "x.txt", the file goes to the external storage root
			// followed by a/b/x.txt. mkdirs creates any missing folders. Its result is not
			// checked, so a folder that cannot be made shows up as a failure when the stream
			// opens.
			File theFile = new File(String.format("%s/%s", Environment.getExternalStorageDirectory(), aFolderPath));
			theFile.mkdirs();
			File theFullPathFile = new File(theFile, aFilename);
			// false means the file is truncated and overwritten, not appended to.
			theOutputStream = new FileOutputStream(theFullPathFile, false);
			theOutputStream.write(aText.getBytes("UTF-8"));
			theOutputStream.close();
		}
		catch (Exception e) {
			NLog.d("NFileUtils", String.format("SaveToExternalStorage - Exception Raised: %s", e.toString()));
			try
			{
				if(theOutputStream != null)
				{
					theOutputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			ret = TError.KErrGeneral;
		}
		return(ret);
	}
	
	
	public static String LoadFromExternalStorage(String aFolderPath, String aFilename)
	{
		FileInputStream theInputStream = null;
		ArrayList<String> theOutContainer = new ArrayList<String>();
		String theOutString = "";
		
		try
		{
			String theFullPath = String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), aFolderPath);
			File theFile = new File(theFullPath, aFilename);
			theInputStream = new FileInputStream(theFile);
		    byte[] byteBuf = new byte[256];
		    ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		    int result = 0;
		    while (true) 
		    {
		    	stdc.memset(byteBuf, 0, byteBuf.length);
		    	// Same chunked read as the internal loader: up to 255 bytes per call, collected
		    	// and decoded once as UTF-8.
		    	result = theInputStream.read(byteBuf, 0, byteBuf.length-1);
		    	if ( result == -1 ) 
		    	{
		    		break;
		    	}
		    	
		    	theBytes.write(byteBuf, 0, result);
		    }
		    theInputStream.close();
		    theOutString = theBytes.toString("UTF-8");
		}
		catch(Exception e)
		{
		    // Unlike the internal loaders, failures here are logged before the empty string is
		    // returned.
		    NLog.d("NFileUtils", String.format("LoadFromExternalStorage - Exception Raised: %s", e.toString()));
			try
			{
				if(theInputStream != null)
				{
					theInputStream.close();
				}
			}
			catch(Exception e1)
			{
			}
			
			theOutString = "";
		}
		
		return(theOutString);
	}
}
