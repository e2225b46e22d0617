/*
 * Builds a multipart/form-data POST over an HttpURLConnection and sends it. The constructor opens
 * the connection and its body stream, addBitmapPart writes one JPEG file part per call, and
 * readResponse closes the body, sends the request and collects the reply. Calls must come in that
 * order, because readResponse closes the writer that addBitmapPart uses. The writer and the raw
 * output stream write to the same stream, so each is flushed before the other one writes.
 */
package com.syrodex.sdk.adissue;

import android.graphics.Bitmap;

import com.syrodex.core.RfmLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultipartUtility 
{
	private final String logTag = "MultipartUtility";
	private final String boundary;
	private HttpURLConnection connection;
	private String charset;
	private OutputStream outputStream;
	private PrintWriter writer;
	
    public MultipartUtility(String requestURL, String inputCharset, String userAgent) throws IOException 
    {
    	this.charset = inputCharset;	
    	// The boundary comes from the clock; this string opens each part, and the same string
    	// followed by -- closes the body.
    	boundary = "---" + System.currentTimeMillis() + "---";
    	URL url = new URL(requestURL);
    	connection = (HttpURLConnection) url.openConnection();
    	connection.setUseCaches(false);
    	connection.setDoOutput(true); 
    	connection.setDoInput(true);
    	connection.setRequestMethod("POST");
    	connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    	if (userAgent != null)
    	{
    		
    		connection.setRequestProperty("User-Agent",userAgent);
    	}    
    	
    	// All headers must be set before this point, because getOutputStream connects and request
    	// properties cannot be changed afterwards.
    	outputStream = connection.getOutputStream();
    	// Header text is encoded in the caller's charset. Autoflush only fires on println, printf
    	// or format, so the explicit flush calls below are what push appended text out.
    	writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }
    
    public void addBitmapPart(String fieldName,Bitmap uploadBitmap, String fileName,float density) throws IOException 
    {
    	writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // Flushing here puts the part headers on the wire before the raw JPEG bytes go straight to
        // outputStream.
        writer.flush();
        
        // Denser screens get stronger compression: density 3.0 gives 60, 2.5 gives 80, and 1.5
        // keeps 100.
        int quality = 100;
        if(density >= 3)
        {
        	quality = 60;
        }
        else if(density >= 2)
        {
        	quality = 80;
        }
        
        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        outputStream.flush();
        // This CRLF ends the part body so the next boundary starts on its own line.
        writer.append("\r\n");
        writer.flush();
                
    }    
        
    public List<String> readResponse() throws IOException 
    {
		List<String> response = new ArrayList<String>();
		writer.append("\r\n").flush();
		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();
		
		// getResponseCode sends the request. Only a 200 reply is read, line by line in the
		// platform default charset; any other code yields an empty list.
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) 
		{
			if( RfmLogger.isVerboseEnabled() )
			{
				RfmLogger.logVerbose(logTag, "serverresponse", "Success");
			}
		    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    String line = null;
		    while ((line = reader.readLine()) != null) 
		    {
		        response.add(line);
		    }
		    reader.close();
		    connection.disconnect();
		} 
		else 
		{
			if( RfmLogger.isVerboseEnabled() )
			{
				RfmLogger.logVerbose(logTag, "serverresponse", "Server returned non-OK status: " + responseCode);
			}
			connection.disconnect();
		}
		return response;
	}
    
	/**
	 * Puts separator only between tokens, so [a, b, c] joined with ", " gives "a, b, c", and an
	 * empty collection yields no characters.
	 */
	public static String join(Iterable<String> collection, String separator) 
	{
	    Iterator<String> iterator = collection.iterator();
	    StringBuilder result = new StringBuilder();
	    String curSeparator = "";
	    while (iterator.hasNext()) 
	    {
	        String token = iterator.next();
	        result.append(curSeparator).append(token);
	        curSeparator = separator;
	    }
	    return result.toString();
	}

}
