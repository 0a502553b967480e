/*
 * Describes one meeting file; MainActivity looks items up by strGuidFile and copies the parent
 * guid and display name into its doc list.
 */
package com.garralio.fastmeeting;

public class FileListItem {
	public String strFileName;
	public String strFileDispalyName;
	public String strGuidFile;
	public String strGuidParent;
}
