package com.evtatro.engine;

/**
 * The optional overlay quad; the renderer initialises it only when one is set.
 */
final class OverlayLayer extends BackgroundLayer {
}
