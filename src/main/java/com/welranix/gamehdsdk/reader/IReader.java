package com.welranix.gamehdsdk.reader;

import android.hardware.usb.UsbDevice;

/**
 * IReader class include function description of different type device
 */
public interface IReader {

	boolean open(UsbDevice device);

	boolean isOpened();

	boolean close();

	boolean isSupported(UsbDevice device);

	int getState();

	UsbDevice getDevice();

	void setCallbackListener(CallbackListener callbackListener);

	/**
	 * In UsbReader, true only means the write was queued, not that it was delivered.
	 */
	boolean transmit(byte[] out);
}
