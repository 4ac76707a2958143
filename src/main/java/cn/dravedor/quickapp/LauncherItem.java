/*
 * Holds one launchable app: its icon, its shown name and the component to start, with fields that
 * callers in the package read directly.
 */
package cn.dravedor.quickapp;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * 一个可启动的应用：图标、名称和要启动的组件。
 */
public class LauncherItem {
	Drawable icon;
	String name;
	ComponentName component;

	public LauncherItem(Drawable icon, String name, ComponentName component) {
		this.icon = icon;
		this.name = name;
		this.component = component;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
