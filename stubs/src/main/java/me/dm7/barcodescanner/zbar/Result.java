// Stand-in for me.dm7.barcodescanner.zbar.Result (a scanned barcode). The served zbar AARs load native
// libraries that can't load on this JVM host, and there is no camera here.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String mContents;
    private BarcodeFormat mBarcodeFormat;

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        mBarcodeFormat = format;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public String getContents() {
        return mContents;
    }
}
