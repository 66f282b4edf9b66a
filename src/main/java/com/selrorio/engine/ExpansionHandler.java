/*
 * Lifecycle listener stub for expansion downloads: it reports no download as needed or completed,
 * starts nothing and returns no main file.
 */
package com.selrorio.engine;

import java.io.File;

public class ExpansionHandler extends LifeCycleListener
{
	public boolean IsExpansionDownloadCompleted() {return false;}
	public void CheckDownloadIsGoing() {}
	public void StartDownload() {}
	public boolean NeedDownload() {return false;}
	public File GetMainObb() {return null;}
};
