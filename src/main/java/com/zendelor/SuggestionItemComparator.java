/*
 * Orders suggestions by address length, shortest first, so items with empty addresses come first.
 */
package com.zendelor;

import java.util.Comparator;

class SuggestionItemComparator implements Comparator{

	public int compare(Object o1, Object o2){
		SuggestionItem item1 = (SuggestionItem)o1;
		SuggestionItem item2 = (SuggestionItem)o2;
		
		int len1 = item1.getUrl().length();
		int len2 = item2.getUrl().length();
		
		return len1-len2;
	}
}
