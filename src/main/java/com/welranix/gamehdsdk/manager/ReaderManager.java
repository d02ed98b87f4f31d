/*
 * Owns the one active UsbReader as static state and routes everything it reports to the
 * interceptor that initPlatform picks from Platform. Reader attach and detach markers, tag on and
 * off frames, and other responses parsed by Parser all go there. read and write build frames with
 * Parser and transmit them, and their results return later through the same callback. start must
 * run before read, write or stop, and registerPlatform must run before start.
 */
package com.welranix.gamehdsdk.manager;

import android.content.Context;

import com.welranix.gamehdsdk.interceptor.HippoInterceptor;
import com.welranix.gamehdsdk.interceptor.Interceptor;
import com.welranix.gamehdsdk.interceptor.Platform;
import com.welranix.gamehdsdk.interceptor.UnityInterceptor;
import com.welranix.gamehdsdk.reader.CallbackListener;
import com.welranix.gamehdsdk.reader.UsbReader;
import com.welranix.gamehdsdk.utils.Utils;

public class ReaderManager {
    /**
     * The codes 0 to 3 are the strings that SdkManager's receiver decodes after the Hippo
     * broadcast.
     */
    public static final int TAG_ATTACHED = 1;
    public static final int TAG_DETACHED = 0;
    public static final int READER_ATTACHED = 2;
    public static final int READER_DETACHED = 3;

    private static UsbReader mReader;

    private static Interceptor interceptor;

    private static Context mContext;

    /**
     * Set false by start and true by stop; read and write refuse to transmit while it is true.
     */
    private static boolean isStoped;

    public static boolean start(Context context) {
        Utils.Log("Java ReaderManager start");

        mContext = context;
        mReader = new UsbReader(mContext);
        // The callback compares against this captured reader, so its markers are still checked
        // after mReader is cleared.
        final UsbReader reader = mReader;

        mReader.setCallbackListener(new CallbackListener() {
            @Override
            public void onRecvData(byte[] data) {

                // This is an identity comparison, so only the marker array objects from the reader
                // match, not arrays with equal contents. Markers are tested before any parsing.
                if (data == reader.DEVICE_ATTACHED) {
                    // device attached
                    interceptor.onReaderStateChange(READER_ATTACHED);
                } else if (data == reader.DEVICE_DETACHED) {
                    // device detached
                    interceptor.onReaderStateChange(READER_DETACHED);
                } else if (Parser.isTagOn(data)) {
                    // tag on device
                    interceptor.onTagStateChange(TAG_ATTACHED);
                } else if (Parser.isTagOff(data)) {
                    // tag leave device
                    interceptor.onTagStateChange(TAG_DETACHED);
                } else {
                    Utils.Log("ReaderManager data = " + Utils.toHexString(data));
                    // received data
                    byte[] parsedData = Parser.parseData(data);
                    // parsedData is either decrypted page bytes or one of Parser's two-byte status
                    // arrays.
                    Utils.Log("ReaderManager parsed data = " + Utils.toHexString(parsedData));

                    interceptor.onRecvData(parsedData);
                }
            }
        });


        // The interceptor field is read each time the callback runs, so assigning it after
        // setCallbackListener still reaches later events.
        initPlatform();

        isStoped = false;
        return true;
    }

    public static boolean write(byte[] data, int startPage, int endPage) {

        if(isStoped) {
            return false;
        }
        Utils.Log("===ReaderManager write data = " + Utils.toHexString(data));
        byte[] cmd = Parser.getWriteCmd(startPage, endPage, data);
        Utils.Log("ReaderManager write cmd = " + Utils.toHexString(cmd));
        return mReader.transmit(cmd);

    }

    public static boolean read(int startPage, int endPage) {

        if(isStoped) {
            return false;
        }
        byte[] cmd = Parser.getReadCmd(startPage, endPage);
        Utils.Log("ReaderManager read cmd = " + Utils.toHexString(cmd));
        return mReader.transmit(cmd);
    }

    public static void stop() {
        // Guarded so that repeated calls close the reader only once.
        if (!isStoped) {
            if (mReader != null) {
                mReader.close();
                mReader = null;
            }
            isStoped = true;
        }
    }


    public static void registerPlatform(String platform) {
        Platform.setPlatform(platform);
    }

    private static void initPlatform() {
        // Only Hippo and Unity install an interceptor; other platforms leave the field as it was.
        switch (Platform.platform()) {
            case HIPPO:
                Utils.Log("Platform is Hippo");
                interceptor = new HippoInterceptor();
                HippoInterceptor.mContext = mContext;
                break;
            case UNITY:
                Utils.Log("Platform is Unity");
                interceptor = new UnityInterceptor();
                break;
            default:
                break;
        }
    }
}
