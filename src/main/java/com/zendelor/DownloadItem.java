/*
 * A mutable record of one download that ExsoulDownloadHelper fills in and ExsoulDownloadManager
 * reads and updates while the file is fetched, saved and logged to history.
 */
package com.zendelor;

/**
 * Every field starts as the value given to the constructor and changes only through its setter, so
 * all readers see whatever was last set.
 */
class DownloadItem {
  private String m_url;
  private String m_fileName;
  private String m_filePath;
  /**
   * Holds one of the ExsoulDownloadManager STATUS_ codes: 0 downloading, 100 complete, 5 canceled
   * or -1 error.
   */
  private int m_status;
  private String m_mimeType;
  /**
   * Passed to URLUtil.guessFileName as the content disposition and stored in the history row;
   * start turns null into "".
   */
  private String m_cd;
  private boolean m_isImage;
  private String m_date;
  /**
   * Zero until updateHistory sets it to the saved file's length in bytes.
   */
  private int m_fileSize;
  /**
   * History row number from addHistory; zero until doStart sets it, and the cancel receiver
   * matches broadcasts against it.
   */
  private int m_no;
  private String m_userAgent;

  public DownloadItem(int status, String url, String fileName, String filePath,
                      String mimeType, String cd, boolean isImage, String date, int fileSize,
                      int no, String userAgent) {
    m_status = status;
    m_url = url;
    m_fileName = fileName;
    m_filePath = filePath;
    m_mimeType = mimeType;
    m_cd = cd;
    m_isImage = isImage;
    m_date = date;
    m_fileSize = fileSize;
    m_no = no;
    m_userAgent = userAgent;
  }

  public String getCd() {
    return m_cd;
  }

  public String getDate() {
    return m_date;
  }

  public String getFileName() {
    return m_fileName;
  }

  public String getFilePath() {
    return m_filePath;
  }

  public int getFileSize() {
    return m_fileSize;
  }

  public boolean getIsImage() {
    return m_isImage;
  }

  public String getMimeType() {
    return m_mimeType;
  }

  public int getNo() {
    return m_no;
  }

  public int getStatus() {
    return m_status;
  }

  public String getUrl() {
    return m_url;
  }

  public String getUserAgent() {
    return m_userAgent;
  }

  public void setCd(String str) {
    m_cd = str;
  }

  public void setDate(String str) {
    m_date = str;
  }

  public void setFileName(String str) {
    m_fileName = str;
  }

  public void setFilePath(String str) {
    m_filePath = str;
  }

  public void setFileSize(int i) {
    m_fileSize = i;
  }

  public void setIsImage(boolean isImage) {
    m_isImage = isImage;
  }

  public void setMimeType(String str) {
    m_mimeType = str;
  }

  public void setNo(int no) {
    m_no = no;
  }

  public void setStatus(int status) {
    m_status = status;
  }

  public void setUrl(String str) {
    m_url = str;
  }

  public void setUserAgent(String str) {
    m_userAgent = str;
  }
}
