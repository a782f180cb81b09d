/*
 * Default RainConfig whose constructor sets the inherited redSize, greenSize and blueSize fields
 * to 5, 6 and 5 after the base constructor has run.
 */
package com.evtatro.engine;

final class DefaultRainConfig extends RainConfig {
    public DefaultRainConfig() {
        super();
        redSize = 5;
        greenSize = 6;
        blueSize = 5;
    }
}
