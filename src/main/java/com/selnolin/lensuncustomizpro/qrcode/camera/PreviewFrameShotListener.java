package com.selnolin.lensuncustomizpro.qrcode.camera;

/**
 * Single callback that receives a preview frame's bytes and the preview size.
 */
public interface PreviewFrameShotListener {
	void onPreviewFrame(byte[] data, Size previewSize);
}
