/*
 * Searches two video services for "GUNPLA" plus an optional search text and returns lists of
 * YouTubeVo, or null when the request or parsing fails. getYouTubeListEx reads a JSON search reply
 * of up to 50 newest items and skips items missing required fields. getYouTubeList reads an XML
 * feed, walks the direct children of each entry element and uses getAttributeValue to pull
 * attribute values such as link, thumbnail and duration. The two methods share only the prefix
 * constant.
 */
package com.rallevio.gunplablogen.helper;

import com.rallevio.gunplablogen.bean.YouTubeVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class YouTubeApiHelper {

	/**
	 * Prefix added to every query, joined to the user's text with "+".
	 */
	public static String GUNPLA = "GUNPLA";
	/**
	 * The addresses of the search service and of the older video feed.
	 */
	public static String SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";
	public static String FEED_URL = "http://gdata.youtube.com/feeds/api/videos";

	public static ArrayList<YouTubeVo> getYouTubeListEx(String searchStr) {
		// URLEncoding
		String gurl = SEARCH_URL + "?part=snippet&maxResults=50&order=date&key=YOUR_YOUTUBE_API_KEY&q=" + URLEncoder.encode(GUNPLA);  			
		// Null or empty search text leaves the query as just GUNPLA; "rx 78" gives q=GUNPLA+rx+78.
		if(searchStr != null && !"".equals(searchStr)) {				
			gurl = gurl + "+" + URLEncoder.encode(searchStr);
		}				
		
		 ArrayList<YouTubeVo> list = new ArrayList<YouTubeVo>();
		 InputStreamReader is = null;
		 try
		 {
			 URL url = new URL(gurl);
			 is = new InputStreamReader(url.openStream());
			 BufferedReader br = new BufferedReader(is);
			 // parse
			 String str;
			 String youtubeData = "";
			 // readLine strips line terminators, so a newline is appended back after each line;
			 // the whole reply is held in memory before parsing.
			 while((str = br.readLine()) != null)
			 {
				 youtubeData += str + "\n";
			 }	
			 // json parse..
			 String videoId, title, description, thumbnailUrl;
			 // An invalid JSON reply throws here, and the outer catch returns null.
			 JSONObject youtubeDataJson = new JSONObject(youtubeData); //get data
			 	
			 // items
			 JSONArray itemsArray = youtubeDataJson.getJSONArray("items");
			 
             for(int i = 0 ; i < itemsArray.length() ; i++)
             {
	             // The per-item try means an item missing id.videoId, title, description or the
	             // default thumbnail is printed and skipped while the other items are kept.
	             try {             
		             // The search reply is not read for a duration, so every item gets 0.
		             int duration = 0;
		             JSONObject item = itemsArray.getJSONObject(i);	 
		             JSONObject ids = item.getJSONObject("id");
		             JSONObject snippet = item.getJSONObject("snippet");
		             JSONObject thumbnails = snippet.getJSONObject("thumbnails");
		             JSONObject def = thumbnails.getJSONObject("default");
		             
		              
					videoId = ids.getString("videoId");
					title = snippet.getString("title");
					description = snippet.getString("description");
					thumbnailUrl = def.getString("url");
	
		             // 클립 주소
		             String link = "http://www.youtube.com/watch?v=" + videoId;
		             
		             // Author is passed as null because this reply is not read for a name.
		             list.add(new YouTubeVo(videoId, title, description, link, null, thumbnailUrl, duration));
	             } catch (JSONException e) {
						e.printStackTrace();
                 }
             }
			 System.out.println("---");				   
		 }
	     catch(Exception e)
	     {
	    	 // A network or parse failure discards any items already added.
	    	 list = null;
	     }
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e){}
			}
		}
		return list;
	}	
	
	/**
	 * YouTube LIST
	 */
	public static ArrayList<YouTubeVo> getYouTubeList(String searchStr) {
           
		// URLEncoding
		String gurl = FEED_URL + "?max-results=50&order=date&q=" + URLEncoder.encode(GUNPLA);  			
		// Encoding turns spaces into "+". If UTF-8 is unsupported, the platform default encoding is
		// used instead.
		if(searchStr != null && !"".equals(searchStr)) {				
			try {
				gurl = gurl + "+" + URLEncoder.encode(searchStr, "utf-8");					
			} catch (UnsupportedEncodingException e) {
				gurl = gurl + "+" + URLEncoder.encode(searchStr);
			}
		}				
				
		 ArrayList<YouTubeVo> list = new ArrayList<YouTubeVo>();
		 
		 InputStreamReader is = null;
		 try
		 {
			 URL url = new URL(gurl);
			 is = new InputStreamReader(url.openStream());
			        
			 // parse
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 // 외부 엔티티 차단 (지원하지 않는 파서는 무시)
			 try {
				 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (Exception ignored) {}
			 DocumentBuilder db = factory.newDocumentBuilder();
			 // The reader is wrapped in an InputSource so the parser reads the character stream
			 // opened above.
			 Document doc = db.parse(new InputSource(is));
						 
			 // get entry
			 XPath xpath = XPathFactory.newInstance().newXPath();
			 // Matches elements named entry at any depth. Child names are later compared with
			 // getNodeName, which includes the prefix as written (such as "media:group"), because
			 // the factory is not set to be namespace-aware.
			 XPathExpression expr = xpath.compile("//entry");
			 NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			 
			 Node node;
			 String id, title, content, link;
			 String name, thumbnailUrl;
			 int duration;			 
			 
			 for(int i = 0 ; i < nl.getLength() ; i++)
			 {
				 // All fields are reset for each entry so values from the previous entry never
				 // carry over.
				 id = null;
				 title = null;
				 content = null;
				 link = null;
				 name = null;
				 thumbnailUrl = null;
				 duration = 0;
				 
				 node = nl.item(i);				 
				 // Only direct children are checked; text and whitespace nodes match no name and
				 // are ignored.
				 for(int j = 0 ; j < node.getChildNodes().getLength(); j++)
				 {
					Node cnode = node.getChildNodes().item(j);		
					if("id".equals(cnode.getNodeName()))
					{
						id = cnode.getTextContent();
					}
					else if("title".equals(cnode.getNodeName()))
					{
						title = cnode.getTextContent();
					}
					else if("author".equals(cnode.getNodeName()))
					{
						 for(int k = 0 ; k < cnode.getChildNodes().getLength() ; k++)
						 {
							Node anode = cnode.getChildNodes().item(k);
							// If an author holds several name children, the last one wins.
							if("name".equals(anode.getNodeName()))
							{
								name = anode.getTextContent();
							}
						 }
					}
					else if("content".equals(cnode.getNodeName()))
					{
						 content = cnode.getTextContent();
					}
					else if("link".equals(cnode.getNodeName()))
					{
						if(link == null) // 첫 번째 link의 href만 사용
						 {
							 link = getAttributeValue(cnode.getAttributes(), "href");
						 }
					}		
					else if("media:group".equals(cnode.getNodeName()))// media
					{					
						 for(int k = 0 ; k < cnode.getChildNodes().getLength() ; k++)
						 {
							Node mnode = cnode.getChildNodes().item(k);		
							if("media:thumbnail".equals(mnode.getNodeName()))
							{						
								// With several thumbnails in one media group, the last one's url
								// is kept.
								thumbnailUrl = getAttributeValue(mnode.getAttributes(), "url");
							}	
							else if("yt:duration".equals(mnode.getNodeName()))
							{
								try
								{
									// A missing seconds attribute gives null, which makes parseInt
									// throw, so duration falls back to 0; seconds="215" gives 215.
									duration = Integer.parseInt(getAttributeValue(mnode.getAttributes(), "seconds"));
								}
								catch(Exception e)
								{
									duration = 0;
								}
							}
						 }						 			
					}
				 }
				 
				 // Every entry is added even when some fields were not found; those stay null and
				 // duration stays 0.
				 list.add(new YouTubeVo(id, title, content, link, name, thumbnailUrl, duration));
			 }	         
				 
		 }
	     catch(Exception e)
	     {
	    	 // Any failure discards entries already collected and returns null.
	    	 list = null;
	     }
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e){}
			}
		}
		
		return list;
	}
		
	// Get Attribute
	public static String getAttributeValue(NamedNodeMap attrMap, String attrName)
	{
		// Scans the attributes in map order and returns the value of the first whose name equals
		// attrName exactly, or null if none does; for example, "href" on a link element gives its
		// address.
		String value = null;
		for(int i = 0 ; i < attrMap.getLength() ; i ++)
		{	
			Attr attr = (Attr)attrMap.item(i);
			if(attrName.equals(attr.getName()))
			{
				value = attr.getValue();
				break;
			}			
		}
		
		return value;
		
	}

}
