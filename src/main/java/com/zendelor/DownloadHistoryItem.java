/*
 * Plain holder for one download history row, filled from the database by getDownloadHistoryItem.
 */
package com.zendelor;

class DownloadHistoryItem {

	/**
	 * The table's No key; getDownloadHistoryItem sets it from the requested index, not from the
	 * row it reads.
	 */
	private int m_no;
	
	private String m_fullPath;
	private String m_mimeType;
	private String m_cd;
	private int m_fileSize;
	private int m_status;
	private String m_url;
	private String m_date;
	/**
	 * This value has no database column. It stays at the constructor's -1 until setProgress is
	 * called.
	 */
	private int m_progress;
	
	
	public DownloadHistoryItem()
	{
		// Defaults are 0 and empty strings, so a freshly built item has no null fields.
		m_no = 0;
		m_fullPath = "";
		m_mimeType = "";
		m_cd = "";
		m_fileSize = 0;
		m_status = 0;
		m_url = "";
		m_date = "";
		m_progress = -1;
	}

	public int getNo() {
		return m_no;
	}
	public void setNo(int no) {
		m_no = no;
	}

	public String getFilePath() {
		return m_fullPath;
	}
	public void setFilePath(String filePath) {
		m_fullPath = filePath;
	}

	public String getMimeType() {
		return m_mimeType;
	}
	public void setMimeType(String mimeType) {
		m_mimeType = mimeType;
	}
	
	public String getCd() {
		return m_cd;
	}

	public void setCD(String cd) {
		m_cd = cd;
	}

	public int getFileSize() {
		return m_fileSize;
	}

	public void setFileSize(int fileSize) {
		m_fileSize = fileSize;
	}
	
	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}
	public String getUrl() {
		return m_url;
	}

	public void setUrl(String url) {
		m_url = url;
	}

	public String getDate() {
		return m_date;
	}
	
	public void setDate(String date) {
		m_date = date;
	}
	
	public int getProgress() {
		return m_progress;
	}

	public void setProgress(int progress) {
		m_progress = progress;
	}
}
