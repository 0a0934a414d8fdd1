package com.selnolin.lensuncustomizpro.qrcode.camera;

/**
 * Single callback that receives a byte array and the screen resolution.
 */
public interface PreviewFrameShotListener {
	void onPreviewFrame(byte[] b, Size screenResolution);
}
