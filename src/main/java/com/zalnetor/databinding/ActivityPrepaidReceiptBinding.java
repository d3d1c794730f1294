/*
 * Abstract data-binding class for the activity_prepaid_receipt layout. It holds final references
 * to the layout's views and the receipt model bound to them. Its static factories either inflate
 * the layout or attach to an already inflated view, and each delegates to ViewDataBinding with
 * DataBindingUtil's default component. A subclass supplies the views and implements
 * setPrepaidReceipt, which decides when the merchant name and state texts are refreshed.
 */
package com.zalnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evdania.ModelPrepaidReceipt;
import com.belrivio.functions.MyTextView;
import com.zalnetor.R;

public abstract class ActivityPrepaidReceiptBinding extends ViewDataBinding {
  /**
   * Declared as a plain TextView, unlike most receipt fields, which use MyTextView.
   */
  @NonNull
  public final TextView Ivrupee;

  /**
   * Typed as View, so only generic View operations apply to it.
   */
  @NonNull
  public final View Ivxyz;

  @NonNull
  public final MyTextView TvAgreement1;

  @NonNull
  public final MyTextView TvTotal;

  /**
   * The three Guideline fields only position other views and carry no data.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline leftTenDpGuideLine;

  /**
   * A RelativeLayout inside the receipt; the root view itself is held by the subclass.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Guideline rightTenDpGuideLine;

  @NonNull
  public final MyTextView tvAppVer;

  @NonNull
  public final MyTextView tvAuthCode;

  @NonNull
  public final MyTextView tvCardNo;

  @NonNull
  public final MyTextView tvCardType;

  @NonNull
  public final MyTextView tvCity;

  @NonNull
  public final MyTextView tvDate;

  @NonNull
  public final MyTextView tvInvoiceNo;

  @NonNull
  public final MyTextView tvMID;

  @NonNull
  public final MyTextView tvMerchantName;

  /**
   * Filled from the layout id tv_poweredBy, whose spelling differs from this field name.
   */
  @NonNull
  public final MyTextView tvPoweredBy;

  @NonNull
  public final MyTextView tvRRN;

  @NonNull
  public final MyTextView tvState;

  @NonNull
  public final MyTextView tvSwipeOrChip;

  @NonNull
  public final MyTextView tvTID;

  @NonNull
  public final MyTextView tvTime;

  @NonNull
  public final MyTextView tvTotalValue;

  @NonNull
  public final MyTextView tvTransaction;

  @NonNull
  public final MyTextView tvWhichCopy;

  /**
   * Read by the subclass's executeBindings. It is null until setPrepaidReceipt is called, and
   * while null the bound texts are cleared.
   */
  @Bindable
  protected ModelPrepaidReceipt mPrepaidReceipt;

  /**
   * Parameters are positional: the subclass passes views from its bindings array in exactly this
   * order, so adding or reordering a view must change both.
   */
  protected ActivityPrepaidReceiptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView Ivrupee, View Ivxyz, MyTextView TvAgreement1, MyTextView TvTotal,
      Guideline guideline, Guideline leftTenDpGuideLine, RelativeLayout mainLayout,
      Guideline rightTenDpGuideLine, MyTextView tvAppVer, MyTextView tvAuthCode,
      MyTextView tvCardNo, MyTextView tvCardType, MyTextView tvCity, MyTextView tvDate,
      MyTextView tvInvoiceNo, MyTextView tvMID, MyTextView tvMerchantName, MyTextView tvPoweredBy,
      MyTextView tvRRN, MyTextView tvState, MyTextView tvSwipeOrChip, MyTextView tvTID,
      MyTextView tvTime, MyTextView tvTotalValue, MyTextView tvTransaction, MyTextView tvWhichCopy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Ivrupee = Ivrupee;
    this.Ivxyz = Ivxyz;
    this.TvAgreement1 = TvAgreement1;
    this.TvTotal = TvTotal;
    this.guideline = guideline;
    this.leftTenDpGuideLine = leftTenDpGuideLine;
    this.mainLayout = mainLayout;
    this.rightTenDpGuideLine = rightTenDpGuideLine;
    this.tvAppVer = tvAppVer;
    this.tvAuthCode = tvAuthCode;
    this.tvCardNo = tvCardNo;
    this.tvCardType = tvCardType;
    this.tvCity = tvCity;
    this.tvDate = tvDate;
    this.tvInvoiceNo = tvInvoiceNo;
    this.tvMID = tvMID;
    this.tvMerchantName = tvMerchantName;
    this.tvPoweredBy = tvPoweredBy;
    this.tvRRN = tvRRN;
    this.tvState = tvState;
    this.tvSwipeOrChip = tvSwipeOrChip;
    this.tvTID = tvTID;
    this.tvTime = tvTime;
    this.tvTotalValue = tvTotalValue;
    this.tvTransaction = tvTransaction;
    this.tvWhichCopy = tvWhichCopy;
  }

  /**
   * The implementation stores the model, marks it dirty and requests a rebind rather than writing
   * the views directly.
   */
  public abstract void setPrepaidReceipt(@Nullable ModelPrepaidReceipt prepaidReceipt);

  @Nullable
  public ModelPrepaidReceipt getPrepaidReceipt() {
    return mPrepaidReceipt;
  }

  /**
   * attachToRoot follows LayoutInflater: when it is true and root is given, the inflated view is
   * added to root.
   */
  @NonNull
  public static ActivityPrepaidReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPrepaidReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPrepaidReceiptBinding>inflateInternal(inflater, R.layout.activity_prepaid_receipt, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the resulting view is not attached anywhere.
   */
  @NonNull
  public static ActivityPrepaidReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPrepaidReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPrepaidReceiptBinding>inflateInternal(inflater, R.layout.activity_prepaid_receipt, null, false, component);
  }

  /**
   * The view must come from activity_prepaid_receipt, because the result of the generic bind is
   * cast to this type.
   */
  public static ActivityPrepaidReceiptBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPrepaidReceiptBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPrepaidReceiptBinding)bind(component, view, R.layout.activity_prepaid_receipt);
  }
}
