// Stand-in for a USB host connection to the TagReader, for tests on a machine with no USB host:
// requestWait() blocks until a queued request completes and returns it, or null once the reader
// is unplugged.
package usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayDeque;

@Implements(UsbDeviceConnection.class)
public class UsbDeviceConnectionShadow {

    private final ArrayDeque<UsbRequest> completed = new ArrayDeque<UsbRequest>();
    private boolean gone;

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected synchronized UsbRequest requestWait() {
        while (completed.isEmpty() && !gone) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        UsbRequest request = completed.poll();
        if (request != null) {
            ((UsbRequestShadow) Shadow.extract(request)).fillBuffer();
        }
        return request;
    }

    synchronized void complete(UsbRequest request) {
        completed.add(request);
        notifyAll();
    }

    synchronized void deviceGone() {
        gone = true;
        notifyAll();
    }
}
