/*
 * Plain holder for three strings describing a chosen app. The setters store whatever is passed,
 * null included, and nothing checks the names against the installed packages.
 */
package com.AlnoRo.WaveControlLibrary;

/**
 * An app the user picked: its title, package and, for a target media app, the receiver that
 * takes its MEDIA_BUTTON broadcasts. A cleared App is titled "Default", which the media commands
 * read as "no target app", and has empty names.
 */
public class App {
	private String title;
	private String packageName;
	private String receiverName;

	public App() {
		clear();
	}

	/**
	 * Called by the constructor and by ClearTargetListener. Afterwards getTitle returns "Default"
	 * and both names are empty strings.
	 */
	public void clear() {
		title = "Default";
		packageName = "";
		receiverName = "";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
