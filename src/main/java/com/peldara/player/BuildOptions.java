package com.peldara.player;

public class BuildOptions {

	// version string for the application
	private static final String sVersionString = "1.04";

	// set to true for release builds
	// set to false for debug builds to enable debug logging
	private static final boolean sIsReleaseBuild = true;

	// web site name
	private static final String sNewWebSiteName = "mainsite.example";
	
	// set to true for the Pro edition
	private static final boolean sIsProEdition = false;

	
	public static final boolean isDebugBuild()
	{
		// Debug logging throughout the player is enabled only when the release flag is false.
		return !sIsReleaseBuild;
	}
	
	
	public static final boolean isProEdition()
	{
		return sIsProEdition;
	}
	
	
	public static final boolean isLiteEdition()
	{
		// Lite is always the inverse of Pro, so exactly one edition applies.
		return !sIsProEdition;
	}

	
	public static final String getNewWebSiteName()
	{
		// Only debug builds let the starting menu mode pick the site. Mode 2 selects the
		// development site, and any other mode falls through to the main site.
		if (isDebugBuild())
		{
			switch (Preferences.startingMenuMode())
			{
			case 1:
				return sNewWebSiteName;
				
			case 2:
				return "devsite.example";

			default:
				break;
			}
		}

		// release builds always use the web site name
		return sNewWebSiteName;
	}
	
	
	public static final String getEditionString()
	{
		if (isProEdition())
		{
			return "Pro";
		}
		else
		{
			return "Lite";
		}
	}
	

	public static final String getVersionString()
	{
		return sVersionString;
	}
}
