// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (the zbar camera scanner). The served zbar
// AARs load native libraries that can't load on this JVM host, and there is no camera here. The view
// shows a plain dark placeholder; scan() delivers a code to its ResultHandler as the camera would.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(Color.DKGRAY);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /**
     * A code read by the camera: the preview stops and the handler gets it. Nothing is read while
     * the camera is stopped.
     */
    public void scan(Result result) {
        if (cameraStarted && resultHandler != null) {
            stopCamera();
            resultHandler.handleResult(result);
        }
    }
}
