/*
 * Runs a blog search whose query always starts with "GUNPLA" followed by a kit type code and the
 * user's text, and reads the JSON reply as a stream into BlogVo objects. getSearchUrl builds the
 * address, getBlogList opens the connection and walks to responseData.results, and readBlogList
 * consumes that array with the reader positioned on it. Any failure is logged and yields null.
 */
package com.rallevio.gunplablogen.helper;

import android.util.JsonReader;
import android.util.Log;

import com.rallevio.gunplablogen.bean.BlogVo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GoogleOpenApiHelper {
	public static String GUNPLA = "GUNPLA";
	/**
	 * The type codes are meant as the searchType argument of getSearchUrl, where they are placed
	 * between GUNPLA and the search text.
	 */
	public static String TYPE_PG = "PG";
	public static String TYPE_MG = "MG";
	public static String TYPE_HGUC = "HGUC";
	public static String TYPE_HG = "HG";
	public static String TYPE_RG = "RG";
	public static String TYPE_SD = "SD";
	/**
	 * The blog search service's address.
	 */
	public static String SEARCH_URL = "http://ajax.googleapis.com/ajax/services/search/blogs";
	
	/**
	 * Example: type "MG", page 8, text "zaku" gives start=8 and q=GUNPLA+MG+zaku; the page value
	 * is inserted unchanged as the start parameter. If encoding throws, the empty string is
	 * returned, and building a URL from it fails in getBlogList, which then returns null.
	 */
	public static String getSearchUrl( String searchType, int page, String searchStr) {
		String url = "";
		try {
			// With no search text the query ends in a space, which is encoded as a trailing "+".
			if(searchStr == null) searchStr = "";
			// query 앞에 GUNPLA와 타입을 붙이자. 그리고 URLEncoding 치기
			url = SEARCH_URL + "?v=1.0&start=" + page + "&q=" + URLEncoder.encode(GUNPLA + " " + searchType + " " + searchStr, "utf-8"); 
		} catch (Exception e) {
		}
				
		return url;		
	}
	
	/**
	 * 블로그 리스트
	 * @return 블로그 리스트, 오류 시 null
	 */
	public static ArrayList<BlogVo> getBlogList(String searchType, int page, String searchStr) {
		
  	  ArrayList<BlogVo> list = null;
      HttpURLConnection conn = null;
      InputStreamReader isr = null;
      JsonReader jr = null;
      try {
          // Open HTTP Connection
    	  URL url = new URL(getSearchUrl(searchType, page, searchStr));
          conn = (HttpURLConnection) url.openConnection();    
                                     
          // Read Json
          isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
          jr = new JsonReader(isr);
          // The reply must be a JSON object; any other top-level value throws and the method
          // returns null.
          jr.beginObject();
          while(jr.hasNext()) {
              String name = jr.nextName();
              // Only the responseData member is descended into; every other member, including
              // nested structures, is skipped whole with skipValue.
              if(name.equals("responseData"))
              {
            	  jr.beginObject();
                  while (jr.hasNext()) {
                      name = jr.nextName();
                      if ("results".equals(name)) {
                    	  // list stays null when responseData has no results member, so a
                    	  // well-formed reply without that member also yields null; a repeated
                    	  // results member replaces the earlier list.
                    	  list = readBlogList(jr);
                      }
                      else {
                          jr.skipValue();
                      }
                  }   
                  // Each beginObject needs a matching endObject after its members are consumed, or
                  // the reader throws.
                  jr.endObject();
              }
              else
              {
            	  jr.skipValue();
              }
          }                    
          jr.endObject();
      } catch(Exception e) {
    	  Log.e("Exception", e.toString());
    	  list = null;
      } finally {
          // Each close step has its own try so that one failing does not stop the others.
          if(conn != null) {
              try {
                  conn.disconnect();   
              } catch(Exception e) {}                    
          }
          if(isr != null) {
              try {
                  isr.close();
              } catch(Exception e) {}
          }
          if(jr != null) {
              try {
                  jr.close();
              } catch(Exception e) {}
          }
      }  
      
      return list;
	}
	
	/**
	 * Read BlogVo List
	 */
	public static ArrayList<BlogVo> readBlogList(JsonReader jr) throws IOException {
		// Expects the reader to sit exactly on the results array and leaves it just past the
		// array's end.
		ArrayList<BlogVo> blogList = new ArrayList<BlogVo>();
         jr.beginArray();
         while (jr.hasNext()) {
             // isAdd becomes true only if the object has at least one member, so an empty {} entry
             // is not added.
             boolean isAdd = false;
             String title = null;
             String link = null;
             String description = null;
             String author = null;
             String comment = null;
             String pubDate = null;
             
             jr.beginObject();             
             while (jr.hasNext()) {
            	 isAdd = true;
                 String name = jr.nextName();
                 if ("title".equals(name)) {
                     title = jr.nextString();
                 }
                 else if ("postUrl".equals(name)) {
                     link = jr.nextString();
                 }
                 else if ("content".equals(name)) {
                     description = jr.nextString();
                 }
                 else if ("author".equals(name)) {
                     author = jr.nextString();
                 }
                 else if ("blogUrl".equals(name)) {
                     // The blogUrl value is kept in the variable named comment and is passed in
                     // the comment position of BlogVo.
                     comment = jr.nextString();
                 }
                 else if ("publishedDate".equals(name)) {
                     pubDate = jr.nextString();
                 }
                 else {
                     jr.skipValue();
                 }                         
             }   
             if(isAdd)
             {
            	 // Arguments go in the order title, description, link, comment, author, date; any
            	 // field absent from the entry stays null. A JSON null value makes nextString
            	 // throw, which ends the whole search with null in getBlogList.
            	 blogList.add(new BlogVo(title, description, link, comment, author, pubDate));
             }
             jr.endObject();
         }
         jr.endArray();
	     return blogList;
	}	
	
}
