package com.zendelor;

public final class Manifest$permission
{

	/**
	 * The permission name is the package name followed by ".permission.C2D_MESSAGE".
	 */
	public static final String C2D_MESSAGE = "com.zendelor.permission.C2D_MESSAGE";

	public Manifest$permission()
	{
	}
}
