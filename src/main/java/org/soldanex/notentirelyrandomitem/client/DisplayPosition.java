/*
 * Six HUD screen anchors, each mapped to pixel coordinates by HudOverlay.
 */
package org.soldanex.notentirelyrandomitem.client;

public enum DisplayPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
