/*
 * Holds one suggestion's source type, title and address. The constructor turns a null title or
 * address into "", and other classes rely on this when they compare the address with "". The
 * setters store values unchanged.
 */
package com.zendelor;

class SuggestionItem{
		
	public static final int BOOKMARK = 0;
	public static final int HISTORY = 1;
	public static final int GOOGLE = 2;
	
	private int m_type;
	private String m_title;
	private String m_url;
	
	public SuggestionItem(int type, String title, String url){
		m_type = type;
		m_title = title != null? title : "";
		m_url = url != null? url : "";
	}
	
	public String getTitle() {
		return m_title;
	}
	
	public int getType() {
		return m_type;
	} 
	
	public String getUrl() {
		return m_url;
	}
	
	public void setTitle(String title){
		m_title = title;
	}
	public void setType(int type){
		m_type = type;
	}
	public void setUrl(String url){
		m_url = url;
	}
}
