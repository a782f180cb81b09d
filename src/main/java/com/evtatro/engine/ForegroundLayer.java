package com.evtatro.engine;

/**
 * The optional rotating foreground quad; the renderer draws it only when one is set.
 */
final class ForegroundLayer extends BackgroundLayer {
}
