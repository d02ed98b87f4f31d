package com.welranix.gamehdsdk.reader;

/**
 * UsbReader only delivers arrays whose first byte, the event code, is nonzero.
 */
public interface CallbackListener {
	/**
	 * device callback data
	 * 
	 * @param data
     *			   eventCode=data[0]
	 */
	public void onRecvData(byte[] data);
}
