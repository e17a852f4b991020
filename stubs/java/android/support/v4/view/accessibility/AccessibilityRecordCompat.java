// Stand-in for the support library's AccessibilityRecordCompat: wraps a platform AccessibilityRecord.
package android.support.v4.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord mRecord;

    public AccessibilityRecordCompat(Object record) {
        mRecord = (AccessibilityRecord) record;
    }

    public void setSource(View source) {
        mRecord.setSource(source);
    }
}
