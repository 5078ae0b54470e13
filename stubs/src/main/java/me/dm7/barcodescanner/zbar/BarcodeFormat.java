// Stand-in for me.dm7.barcodescanner.zbar.BarcodeFormat (the symbology of a scanned barcode). The
// served zbar AARs load native libraries that can't load on this JVM host.
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");

    private final String mName;

    private BarcodeFormat(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
