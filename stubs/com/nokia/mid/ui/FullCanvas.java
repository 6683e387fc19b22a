/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a MIDP Canvas that
 * takes the whole screen, as the game expects of Nokia's FullCanvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, defines no soft-key constants and keeps Canvas's addCommand, which
 * Nokia's class makes throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
