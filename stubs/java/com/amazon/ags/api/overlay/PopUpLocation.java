// Stand-in for Amazon GameCircle (com.amazon.ags.api): where the client shows its pop-ups.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
	TOP_CENTER
}
