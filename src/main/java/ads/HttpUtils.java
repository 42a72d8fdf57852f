/*
 * Reads the whole body of a URL into a String, optionally reporting the URL the connection ended
 * at after redirects. Read errors are swallowed: the caller gets the bytes read so far, or null if
 * nothing was buffered.
 */
package ads;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class HttpUtils {
	
	public static String readUrl(URL url) {
		return HttpUtils.readUrlFollowingRedirect(url, null);
	}
	
	/**
	 * followedUrlBuffer, when non-null and non-empty, receives the connection's final URL in slot
	 * 0; resp stays null if the connection cannot be opened.
	 */
	public static String readUrlFollowingRedirect(URL url, String[] followedUrlBuffer) {
		
		BufferedInputStream readBis = null;
		ByteArrayOutputStream readBaos = null;
		String resp = null;
		
		try
		{

			// Get the connection
			URLConnection connection = url.openConnection();
			InputStream readIs = connection.getInputStream();
		
			if (followedUrlBuffer != null && followedUrlBuffer.length > 0) {
				// connection.getURL() reflects any redirect the connection followed, so slot 0 may
				// differ from the requested url.
				followedUrlBuffer[0] = connection.getURL().toString();
			}
			
            // initiate Buffered Reader
            readBis = new BufferedInputStream(readIs, 4096);
            byte[] bytes = new byte[4096];
            int numRead = 0;
            readBaos = new ByteArrayOutputStream(bytes.length);
        
            // numRead starts at 0, so the first write adds nothing; the loop ends when read
            // returns -1 at end of stream.
            while( numRead != -1 ) {
                readBaos.write(bytes, 0, numRead);
                numRead = readBis.read(bytes);
            }
        
            // toString decodes the bytes with the platform default charset.
            resp = readBaos.toString();
        
        } catch(IOException e) {
        	// return whatever was read before the failure
        	if (readBaos != null) {
        		// readBaos is only non-null once reading has begun, so an error during connect
        		// still returns null.
        		resp = readBaos.toString();
        	}
        } finally {
        	
        	try {
        		if (readBaos != null) {
	        		readBaos.toString();
	        		readBaos.close();
        		}
        		if (readBis != null) readBis.close();
        	} catch (IOException e) {}
        	
        }

        return resp;
	}
}
