/*
 * Fills the binding from the inflated view tree and writes the receipt's merchant name and state
 * into two text views. A static table gives each view id a slot in the bindings array. The
 * constructor maps 27 slots, passes them to the superclass in its parameter order, clears the tags
 * of the root and the two expression-bound views, and schedules a first bind. Setters and
 * invalidateAll set bits in mDirtyFlags under the instance lock, and executeBindings consumes
 * them: bit 0x1 means the receipt changed, and 0x2 means rebind everything.
 */
package com.zalnetor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalnetor.BR;
import com.zalnetor.R;

public class ActivityPrepaidReceiptBindingImpl extends ActivityPrepaidReceiptBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 2 have no entry here; they are the root, tvMerchantName and tvState, the
        // views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.Ivxyz, 3);
        sViewsWithIds.put(R.id.guideline, 4);
        sViewsWithIds.put(R.id.leftTenDpGuideLine, 5);
        sViewsWithIds.put(R.id.rightTenDpGuideLine, 6);
        sViewsWithIds.put(R.id.tvCity, 7);
        sViewsWithIds.put(R.id.tvTransaction, 8);
        sViewsWithIds.put(R.id.tvDate, 9);
        sViewsWithIds.put(R.id.tvTID, 10);
        sViewsWithIds.put(R.id.tvInvoiceNo, 11);
        sViewsWithIds.put(R.id.tvCardType, 12);
        sViewsWithIds.put(R.id.tvTime, 13);
        sViewsWithIds.put(R.id.tvMID, 14);
        sViewsWithIds.put(R.id.tvAuthCode, 15);
        sViewsWithIds.put(R.id.tvRRN, 16);
        sViewsWithIds.put(R.id.tvSwipeOrChip, 17);
        sViewsWithIds.put(R.id.tvCardNo, 18);
        sViewsWithIds.put(R.id.mainLayout, 19);
        sViewsWithIds.put(R.id.TvTotal, 20);
        sViewsWithIds.put(R.id.Ivrupee, 21);
        sViewsWithIds.put(R.id.tvTotalValue, 22);
        sViewsWithIds.put(R.id.TvAgreement1, 23);
        sViewsWithIds.put(R.id.tvWhichCopy, 24);
        sViewsWithIds.put(R.id.tvAppVer, 25);
        sViewsWithIds.put(R.id.tv_poweredBy, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPrepaidReceiptBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots cover indices 0 through 26, the highest index used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityPrepaidReceiptBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches onFieldChange always returning false: no observable
        // fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[21]
            , (android.view.View) bindings[3]
            , (com.belrivio.functions.MyTextView) bindings[23]
            , (com.belrivio.functions.MyTextView) bindings[20]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.RelativeLayout) bindings[19]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (com.belrivio.functions.MyTextView) bindings[25]
            , (com.belrivio.functions.MyTextView) bindings[15]
            , (com.belrivio.functions.MyTextView) bindings[18]
            , (com.belrivio.functions.MyTextView) bindings[12]
            , (com.belrivio.functions.MyTextView) bindings[7]
            , (com.belrivio.functions.MyTextView) bindings[9]
            , (com.belrivio.functions.MyTextView) bindings[11]
            , (com.belrivio.functions.MyTextView) bindings[14]
            , (com.belrivio.functions.MyTextView) bindings[1]
            , (com.belrivio.functions.MyTextView) bindings[26]
            , (com.belrivio.functions.MyTextView) bindings[16]
            , (com.belrivio.functions.MyTextView) bindings[2]
            , (com.belrivio.functions.MyTextView) bindings[17]
            , (com.belrivio.functions.MyTextView) bindings[10]
            , (com.belrivio.functions.MyTextView) bindings[13]
            , (com.belrivio.functions.MyTextView) bindings[22]
            , (com.belrivio.functions.MyTextView) bindings[8]
            , (com.belrivio.functions.MyTextView) bindings[24]
            );
        // Slot 0 is the layout's root ConstraintLayout.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvMerchantName.setTag(null);
        this.tvState.setTag(null);
        // Records this binding on the root view, so a later bind call on that view can find it.
        setRootTag(root);
        // Runs a first pass even before a receipt is set, which writes null into both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough because executeBindings treats 0x1 and
                // 0x2 alike under the 0x3 mask. For example, a pending 0x1 becomes 0x2 and still
                // triggers both writes.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter or from invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the prepaidReceipt variable is accepted; any other id returns false and changes
        // nothing.
        if (BR.prepaidReceipt == variableId) {
            setPrepaidReceipt((com.evdania.ModelPrepaidReceipt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPrepaidReceipt(@Nullable com.evdania.ModelPrepaidReceipt PrepaidReceipt) {
        this.mPrepaidReceipt = PrepaidReceipt;
        synchronized(this) {
            // OR keeps a pending 0x2 bit, so 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the prepaidReceipt property before the rebind is requested.
        notifyPropertyChanged(BR.prepaidReceipt);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a setter running during this pass sets fresh
        // bits, which are left for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String prepaidReceiptMerchantName = null;
        java.lang.String prepaidReceiptState = null;
        // The field is read once, so every text in this pass comes from the same receipt even if
        // the field changes meanwhile.
        com.evdania.ModelPrepaidReceipt prepaidReceipt = mPrepaidReceipt;

        // 0x3 tests both bits, so flags of 0x2 from invalidateAll or 0x1 from the setter both
        // reread the model.
        if ((dirtyFlags & 0x3L) != 0) {



                if (prepaidReceipt != null) {
                    // read prepaidReceipt.merchantName
                    prepaidReceiptMerchantName = prepaidReceipt.getMerchantName();
                    // read prepaidReceipt.state
                    prepaidReceiptState = prepaidReceipt.getState();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null receipt leaves both strings null, which clears the two views.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMerchantName, prepaidReceiptMerchantName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvState, prepaidReceiptState);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): prepaidReceipt
        flag 1 (0x2L): null
    flag mapping end*/
}
