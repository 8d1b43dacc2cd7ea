package com.fenvotec.ssmanga;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's own shadow builds no zoom controls, so the setters the viewer calls would fail on
 * them; here they keep only what the tests read.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {
	/** The controls the viewer made last. */
	static ZoomButtonsShadow last;
	boolean visible;
	boolean zoomInEnabled;
	boolean zoomOutEnabled;

	@Override
	@Implementation
	protected void __constructor__(View ownerView) {
		last = this;
	}

	@Implementation
	protected void setZoomSpeed(long speed) {
	}

	@Implementation
	protected void setAutoDismissed(boolean autoDismiss) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
		zoomInEnabled = enabled;
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
		zoomOutEnabled = enabled;
	}
}
