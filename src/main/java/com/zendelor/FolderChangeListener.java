/*
 * Callback that receives the path of a newly chosen folder.
 */
package com.zendelor;

interface FolderChangeListener {
	public void onChange(String dir);
}
