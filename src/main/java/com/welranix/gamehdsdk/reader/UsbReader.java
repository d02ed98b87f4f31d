package com.welranix.gamehdsdk.reader;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.welranix.gamehdsdk.utils.Utils;

import java.nio.ByteBuffer;

/**
 * UsbReader class handle connections between the data receive from device
 * 
 */
@SuppressLint("NewApi")
public class UsbReader implements IReader {

	/**
	 * Runs on the main thread. The constructor and start() both register this same receiver for
	 * permission results and attach/detach broadcasts.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Utils.Log("action: " + action);

			if (ACTION_USB_PERMISSION.equals(action)) {
				// This locks the receiver object, not the UsbReader, so it does not exclude
				// transmit() or the waiter thread.
				synchronized (this) {
					UsbDevice device = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
							false)) {
						if (device != null) {
							mUsbDevice = device;
							// The device is opened only after the user grants permission. Any
							// IllegalArgumentException from open() propagates out of onReceive.
							open(mUsbDevice);
						}
					}
				}
			}
            // if device is attached to the phone
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
                mUsbReader = new UsbReader();
                // An attach only notifies the listener. No permission is requested here, so
                // opening waits for a later start() or constructor call.
                recvData(DEVICE_ATTACHED);
            }
            // if device is detached from phone
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Clearing the flag makes the waiter loop exit at its next check.
                isOpened = false;
                // callback action to game
                recvData(DEVICE_DETACHED);
            }
		}
	};

	private static final String ACTION_USB_PERMISSION = "com.android.welranix.USB_PERMISSION";
	/**
	 * Both codes are nonzero, like the device data passed on to the listener.
	 */
	public final byte[] DEVICE_ATTACHED = {(byte)0x02};
	public final byte[] DEVICE_DETACHED = {(byte)0x03};
	/**
	 * Stored as the response at the start of each transmit until the waiter thread records a
	 * reply.
	 */
	private static final byte[] ERROR = new byte[8];
	private PendingIntent mPermissionIntent;

	private UsbManager mUsbManager;
	private CallbackListener mCallbackListener;
	private UsbDevice mUsbDevice;
	private UsbDeviceConnection mUsbDeviceConnection;
	private UsbInterface mUsbInterface;
	private UsbEndpoint epIn;
	private UsbEndpoint epOut;
	private UsbRequest request = null;
	private UsbReader mUsbReader;
	private WaiterThread thread;
	private Context mContext;
	private boolean isOpened = false;
	private UsbRequest inRequest;
	private UsbRequest outRequest;
	private byte[] response = null;

    /**
     * The activity's Context is passed to the contructor to
     * make a call to get the USB_SERVICE connection
     * @param context
     */
    public UsbReader(Context context) {
        // isOpened is always false in a new instance, so registration and the permission request
        // always run here. Results arrive in mReceiver.
        mContext = context;
        // Get the USB service connection
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Get the permission intent and set permission intent pending
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
        // Register receivers to act on asynchronous USB events
        if(!isOpened){
            IntentFilter filter = new IntentFilter();
            // add permission intent to the filter and monitor the broadcast
            filter.addAction(ACTION_USB_PERMISSION);
            // add device detached intent to the filter and monitor the broadcast
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // add device attached intent to the filter
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            // register receiver with the intent filter
            mContext.registerReceiver(mReceiver, filter);
            requestPermission();
        }
        mUsbReader = new UsbReader();
    }

    /**
     * Holds no context or USB manager.
     */
    private UsbReader() {}

    /**
     * Repeats the constructor's setup, for example after close() has unregistered the receiver.
     */
    public void start() {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
        if(!isOpened){
            IntentFilter filter = new IntentFilter();
            // add permission intent to the filter and monitor the broadcast
            filter.addAction(ACTION_USB_PERMISSION);
            // add device detached intent to the filter and monitor the broadcast
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // add device attached intent to the filter
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            // register receiver with the intent filter
            mContext.registerReceiver(mReceiver, filter);
            requestPermission();
        }
    }

    // open usb device connection and pass message to waiter thread
	public boolean open(UsbDevice device){

		Utils.Log("Open device");
		int endpointCount;
		UsbEndpoint tempEndpoint;
		// if there is no device attached, throw exception
		if (device == null) {
			throw new IllegalArgumentException("The device is null.");
		}
		if (!isSupported(device)) {
			throw new IllegalArgumentException("The device is not supported.");
		}
		// open device to get device's connection
		mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
		if (mUsbDeviceConnection == null) {
			throw new IllegalArgumentException("Cannot open device.");
		}
		// requests of an earlier connection do not work on this one
		inRequest = null;
		outRequest = null;
		// Only interface 0 is used. It is claimed with force set to true, which detaches any
		// kernel driver bound to it.
		mUsbInterface = mUsbDevice.getInterface(0);
		if (!mUsbDeviceConnection.claimInterface(mUsbInterface, true)) {
			mUsbDeviceConnection.close();
			throw new IllegalArgumentException("Cannot claim interface.");
		}
		endpointCount = mUsbInterface.getEndpointCount();
        // select interrupt endpoints
		for (int i = 0; i < endpointCount; i++) {
			tempEndpoint = mUsbInterface.getEndpoint(i);
			if (tempEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
				if (tempEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					epOut = tempEndpoint;
				} else {
					epIn = tempEndpoint;
				}
			}
		}
		if ((epOut == null) || (epIn == null)) {
			mUsbDeviceConnection.close();
			throw new IllegalArgumentException("Cannot find endpoints.");
		}
		// set before the waiter thread starts: its loop runs only while the reader is opened
		isOpened = true;
        // create an independent waiter thread
		thread = new WaiterThread();
        // start the thread for waiting hardware return data
		thread.start();
		Utils.Log("Open device success");
		return true;
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Stopping is cooperative: cancelling the read makes requestWait() return, and the thread
	 * then sees mStop. Always returns true, even when nothing was open.
	 */
	public boolean close() {
		if (isOpened) {
			isOpened = false;
            synchronized (thread) {
                thread.mStop = true;
            }
            getInRequest().cancel();
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
		}
		mContext.unregisterReceiver(mReceiver);
		return true;
	}

    // supported device product id
	public boolean isSupported(UsbDevice device) {
		// Only the product ID is compared. The vendor ID is not checked.
		return device.getProductId() == 6;
	}

	public int getState() {
		return 0;
	}
	
	public UsbDevice getDevice(){
		return mUsbDevice;
	}

	/**
	 * Created once for each connection and then reused. It needs the open connection, so call it
	 * only after open().
	 */
	public UsbRequest getOutRequest() {
		if (null == outRequest) {
			outRequest = new UsbRequest();
			outRequest.initialize(mUsbDeviceConnection, epOut);
		}
		return outRequest;
	}

	public synchronized UsbRequest getInRequest() {
		if (null == inRequest) {
			inRequest = new UsbRequest();
			inRequest.initialize(mUsbDeviceConnection, epIn);
		}
		return inRequest;
	}

	public void setCallbackListener(CallbackListener callbackListener) {
		mCallbackListener = callbackListener;
	}

	/**
	 * Null data is dropped. The listener itself is not checked, so set it before any event can
	 * arrive.
	 */
	private void recvData(byte[] data) {
		if (data != null){
			mCallbackListener.onRecvData(data);
		}
	}	

	class Command {

		ByteBuffer reqByteBuffer;

		public Command(ByteBuffer data) {
			reqByteBuffer = data;
		}
	}

	Command command;

	/**
	 * Queues the write asynchronously. Any reply reaches the listener through the waiter thread,
	 * not as a return value. Returns false if the reader is not opened; throws if out is null or
	 * empty.
	 */
	public boolean transmit(byte[] out) {
		synchronized (this) {
			response = ERROR;
		}
		if (!isOpened()) {
			return false;
		}
		if (out == null) {
			throw new IllegalArgumentException("The send buffer is null.");
		}
		if (out.length <= 0) {
			throw new IllegalArgumentException(
					"The send buffer length is less than or equal to zero.");
		}
		ByteBuffer reqByteBuffer = ByteBuffer.wrap(out);
		command = new Command(reqByteBuffer);
		UsbRequest outR = getOutRequest();
		outR.setClientData(command);
		// The completed write also comes back from requestWait() in the waiter thread, which
		// ignores it because it is not inRequest.
		return outR.queue(reqByteBuffer, out.length);
	}

    /**
     * thread for receiving usb device data
     */
	private class WaiterThread extends Thread {
		public boolean mStop;

		public void run() {
			UsbRequest inRequest = getInRequest();
			// Each interrupt read is 16 bytes, and the same buffer is reused for every read.
			final int READ_SIZE = 16;
			ByteBuffer reqByteBuffer = ByteBuffer.allocate(READ_SIZE);
			command = new Command(reqByteBuffer);
			inRequest.setClientData(command);
			// One read is always kept queued. requestWait() blocks until it or a queued write
			// completes.
			inRequest.queue(reqByteBuffer, READ_SIZE);

            // when the device is opened, data receiver thread begins work
            while (isOpened) {
				synchronized (this) {
					if (mStop) {
						Utils.Log("thread stop");
						return;
					}
				}
				try {
					request = mUsbDeviceConnection.requestWait();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// requestWait() returns null on error, and the thread then ends for good.
				if (request == null) {
					Utils.Log("request == null");
					break;
				}
				if (request == inRequest && !mStop) {
					// The next read is queued before this result is handled and shares the same
					// backing array. Listeners should copy the data before keeping it.
					inRequest.queue(reqByteBuffer, READ_SIZE);
					Command message = (Command) request.getClientData();
					if (message.reqByteBuffer != null) {
						synchronized (this) {
							response = message.reqByteBuffer.array();
							Utils.Log("UsbReader response = "
									+ Utils.toHexString(response));
							// A zero first byte means no event, so nothing is passed on.
							if (response[0] != 0) {
								// callback action info to game
								recvData(response);
							}
						}
					}
				}
			}
		}
	}

    /**
     * request permission for every supported attached device
     */
    private void requestPermission() {
        // Only devices attached right now are asked. Each grant arrives later as
        // ACTION_USB_PERMISSION.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (this.isSupported(device)) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
        }
    }
}
