/*
 * Mutable record for one speed-dial row; fields start as empty strings.
 */
package com.zendelor;

class SpeedDialData{
    public  String m_url="";
    public  String m_imagePath="";
    public  String m_title="";
}
