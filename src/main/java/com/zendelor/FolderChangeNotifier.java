/*
 * Process-wide singleton that holds one FolderChangeListener and forwards folder changes to it; a
 * new registration replaces the old one, and changes with none registered are dropped.
 */
package com.zendelor;

class FolderChangeNotifier {
	FolderChangeListener mListener;
	private FolderChangeNotifier(){}
	
	private static FolderChangeNotifier instance = new FolderChangeNotifier();
	
	public static FolderChangeNotifier getInstance() {
		return instance;
	}
	
	public void onChange(String dir){
		if (mListener != null)
			mListener.onChange(dir);
	}
	
	public void registerListener(FolderChangeListener listener){
		mListener = listener;
	}
}
