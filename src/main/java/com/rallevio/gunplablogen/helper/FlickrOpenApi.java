/*
 * Searches a photo service for one page of up to 15 photos matching a text, parses the XML reply
 * and turns each photo element into a FlickrVo that carries a ready-made small-image address.
 * getImageList does the request and parsing, calls getImageUrl for each photo, and returns null
 * instead of a partial list on any failure. getImage separately downloads one image address and
 * decodes it into a Bitmap. The shared timeout field is read only by getImageList.
 */
package com.rallevio.gunplablogen.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallevio.gunplablogen.bean.FlickrVo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlickrOpenApi {

    /**
     * Timeout in seconds, multiplied by 1000 because the client parameters take milliseconds, so
     * 10 gives 10000 ms.
     */
    static int mTimeOut = 10;

    /**
     * The search service's address, and the photo host's with its farm part.
     */
    public static String API_URL = "https://api.flickr.com/services/rest/";
    /**
     * The literal token $$FARM$$ is swapped for the photo's farm number by getImageUrl; the rest
     * of the address is appended after the trailing slash.
     */
    public static String IMAGE_URL = "https://farm$$FARM$$.staticflickr.com/";

	/**
	 * 이미지 리스트 가져오기
	 */
	public static ArrayList<FlickrVo> getImageList(int currentPage, String searchStr) {

		ArrayList<FlickrVo> list = new ArrayList<FlickrVo>();		
		HttpClient httpClient = null;
				
		try { 					
			// 요청 url
			String strUrl = API_URL + "?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&page=$$PAGE$$&per_page=15&text=";
			// The page number is substituted as plain decimal text, so page 2 yields "page=2".
			strUrl = strUrl.replace("$$PAGE$$", String.valueOf(currentPage));
			// A null search text leaves the text parameter empty; otherwise it is UTF-8
			// URL-encoded, so "zaku ii" becomes "zaku+ii".
			strUrl = strUrl + (searchStr == null ? "" : URLEncoder.encode(searchStr, "utf-8"));			

			 httpClient = new DefaultHttpClient();
			 // The same 10-second value bounds both connecting and waiting for data on the socket.
			 httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeOut * 1000); // 10sec
			 httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeOut * 1000); // 10sec	
			  
			 HttpGet httpRequest = new HttpGet(strUrl);			 	
			 HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();					 
			 
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 // 외부 엔티티 차단 (지원하지 않는 파서는 무시)
			 try {
				 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (Exception ignored) {}
			 DocumentBuilder db = factory.newDocumentBuilder();
			 Document doc = db.parse(httpEntity.getContent());			 
				   						
			 // Collects every element named photo anywhere in the reply, in document order,
			 // regardless of nesting.
			 NodeList photoNodeList = doc.getElementsByTagName("photo");
			 
			 
			for(int i = 0 ; i < photoNodeList.getLength() ; i++) {						
				 NamedNodeMap attrNodeMap = photoNodeList.item(i).getAttributes();				
				 Node farmNode = attrNodeMap.getNamedItem("farm");				 
				 Node serverNode = attrNodeMap.getNamedItem("server");				 
				 Node idNode = attrNodeMap.getNamedItem("id");				 
				 Node secretNode = attrNodeMap.getNamedItem("secret");
				 
				 // If any of the four attributes is absent, getNamedItem gives null and this call
				 // throws, which the outer catch turns into a null result for the whole search.
				 String farmStr = farmNode.getTextContent();
				 String serverStr = serverNode.getTextContent();
				 String idStr = idNode.getTextContent();
				 String secretStr = secretNode.getTextContent();
				 				
				 String nImageUrl = getImageUrl(farmStr, serverStr, idStr, secretStr, "s");
								
				 list.add(new FlickrVo(farmStr, serverStr, idStr, secretStr, nImageUrl));				 
			}				
			  						
		} catch (Exception e) { 						
			// Any network, parse or attribute failure discards the photos already collected, so
			// callers must treat null as failure rather than as an empty result.
			list = null; 
		} finally {
			// Closes the connection, and the response stream with it.
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
		return list;		
	}

	/**
	 * 이미지 링크 얻기
	 */
	public static String getImageUrl(String farmStr, String serverStr, String idStr, String secretStr, String szStr) throws Exception {
		// https://farm$farmStr.staticflickr.com/$serverStr/$idStr_$secretStr_$+$szStr.jpg                                     
		return IMAGE_URL.replace("$$FARM$$", farmStr) + serverStr + "/" + idStr + "_" + secretStr + "_" + szStr + ".jpg";
	}	
	   
    /**
     * Get Bitmap
     */
    public static Bitmap getImage(String imageUrlStr) throws Exception{
        URL imageUrl = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
          // A malformed address throws here and is rethrown to the caller unchanged.
          imageUrl = new URL(imageUrlStr);
          HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
          conn.setDoInput(true);
          conn.connect();
      
          is = conn.getInputStream();
          bis = new BufferedInputStream(is);
      
          // BitmapFactory returns null rather than throwing when the bytes cannot be decoded, so a
          // successful call can still yield null.
          return BitmapFactory.decodeStream(bis);
          
        } catch (Exception e){
          throw e;
        } finally {
          // Closing runs after both the return and a rethrow; close errors are swallowed so they
          // never replace the decoded bitmap or the original exception.
          try {
            if(is != null){
              is.close();
            }
            if(bis != null){
              bis.close();
            } 
          } catch (Exception ignored){}
        }
      }    
}
