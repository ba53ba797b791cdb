package com.miterix.selfopencard.databinding;
import com.miterix.selfopencard.R;
import com.miterix.selfopencard.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
@SuppressWarnings("unchecked")
public class FragmentChargeCustomNumBindingImpl extends FragmentChargeCustomNumBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.miterix.selfopencard.R.id.charge_num, 1);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.one, 2);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.two, 3);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.three, 4);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.four, 5);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.five, 6);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.six, 7);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.seven, 8);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.eight, 9);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.nine, 10);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.zero, 11);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.point, 12);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.delete, 13);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.pay, 14);
        sViewsWithIds.put(com.miterix.selfopencard.R.id.cancel, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentChargeCustomNumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentChargeCustomNumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
