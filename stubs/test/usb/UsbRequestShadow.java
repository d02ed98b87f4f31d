// Stand-in for a USB request to the TagReader, for tests on a machine with no USB host: an OUT
// request hands its frame to the reader and completes at once; an IN request completes with the
// reader's next report, which fills the buffer when requestWait() hands the request back; a
// cancelled one comes back with none.
package usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class UsbRequestShadow {

    @RealObject
    private UsbRequest realRequest;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpoint;
    private ByteBuffer buffer;
    private int length;
    private byte[] report;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = connection;
        this.endpoint = endpoint;
        return true;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        TagReader reader = TagReader.of(device);
        if (reader == null) {
            return false;
        }
        UsbDeviceConnectionShadow connectionShadow = Shadow.extract(connection);
        this.buffer = buffer;
        this.length = length;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] frame = new byte[length];
            buffer.duplicate().get(frame);
            complete(null);
            reader.receive(connectionShadow, frame);
        } else {
            reader.waitForReport(connectionShadow, this);
        }
        return true;
    }

    /** A waiting IN request waits no more and comes back from requestWait() with no report. */
    @Implementation
    protected boolean cancel() {
        TagReader reader = TagReader.of(ReflectionHelpers.getField(connection, "mDevice"));
        if (reader == null || !reader.cancel(this)) {
            return false;
        }
        complete(null);
        return true;
    }

    void complete(byte[] report) {
        this.report = report;
        ((UsbDeviceConnectionShadow) Shadow.extract(connection)).complete(realRequest);
    }

    void fillBuffer() {
        if (report != null) {
            buffer.clear();
            buffer.put(report, 0, Math.min(report.length, length));
        }
    }
}
