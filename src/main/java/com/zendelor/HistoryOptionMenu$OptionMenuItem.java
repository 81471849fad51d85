package com.zendelor;

/**
 * One menu row: a fixed id, icon and title resource ids, and the check state. getHasCheck decides
 * whether the check image appears at all.
 */
class HistoryOptionMenu$OptionMenuItem
{

	public HistoryOptionMenu$OptionMenuItem(HistoryOptionMenu menu, int id, int icon, int title, boolean hasCheck, boolean checkOn)
	{
		m_menu = menu;
		__id = id;
		__icon = icon;
		__title = title;
		__hasCheck = hasCheck;
		__checkOn = checkOn;
	}

	public boolean getCheckOn()
	{
		return __checkOn;
	}

	public boolean getHasCheck()
	{
		return __hasCheck;
	}

	public int getIcon()
	{
		return __icon;
	}

	public int getId()
	{
		return __id;
	}

	public int getTitle()
	{
		return __title;
	}

	public void setCheckOn(boolean checkOn)
	{
		__checkOn = checkOn;
	}

	public void setHasCheck(boolean hasCheck)
	{
		__hasCheck = hasCheck;
	}

	public void setIcon(int icon)
	{
		__icon = icon;
	}

	public void setTitle(int title)
	{
		__title = title;
	}

	private int __id;
	private int __icon;
	private int __title;
	private boolean __hasCheck;
	private boolean __checkOn;
	
	final HistoryOptionMenu m_menu;
}
