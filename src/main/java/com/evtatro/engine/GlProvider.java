package com.evtatro.engine;

import javax.microedition.khronos.opengles.GL;

/**
 * Single source of a GL instance, handed to GlThread by RainEngine.
 */
public interface GlProvider {
	
	public GL getGl();
	
	}
