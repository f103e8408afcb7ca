package app.guide;

import device.DeviceInfo;

/**
 * Returns a UI scale of 0.35 on phones and 0.525 (0.35 × 1.5) on tablets.
 */
public class UiScale {

	private static final float phoneScale = 0.35f;

	public static float getScale(){
		float tabScale = 1f;
		if(DeviceInfo.instance.isTablet()){
			tabScale = 1.5f;
		}
		return phoneScale * tabScale;
	}

}
