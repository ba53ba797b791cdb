// Stand-in for the Alipay zoloz smile2pay SDK (com.alipay.zoloz; vendor AAR, on no public registry): records the zoloz sub codes (Z…) of face results, most recent last.
package com.alipay.zoloz.logcat;

import java.util.ArrayList;
import java.util.List;

public class Logcat {
    private static final Logcat INSTANCE = new Logcat();
    private static final int KEEP = 50;
    private final List<String> codes = new ArrayList<>();

    public static Logcat getInstance() {
        return INSTANCE;
    }

    public synchronized void handleZCode(String subCode) {
        if (subCode == null) return;
        codes.add(subCode);
        if (codes.size() > KEEP) codes.remove(0);
        android.util.Log.i("Logcat", "zcode " + subCode);
    }

    public synchronized List<String> getZCodes() {
        return new ArrayList<>(codes);
    }
}
