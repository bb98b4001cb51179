/*
 * Provides typed access to the views of the activity_t2basecard layout, whose top element must be
 * a LinearLayout. The inflate overloads create that tree and pass its root to bind. bind looks up
 * eight child views in a fixed order, including three EditTexts and two Spinners. On success it
 * builds a binding with final fields; otherwise it throws with the name of the first missing id.
 * Callers then reach views through the public fields and the top view through getRoot.
 */
package com.example.mutiltab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mutiltab.R;

public final class ActivityT2basecardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton t2BcBack;

  @NonNull
  public final EditText t2BcId;

  @NonNull
  public final TextView t2BcKhbh;

  @NonNull
  public final Spinner t2BcNum;

  @NonNull
  public final Button t2BcOk;

  @NonNull
  public final EditText t2BcPwd;

  @NonNull
  public final EditText t2BcPwd2;

  @NonNull
  public final Spinner t2BcType;

  /**
   * Stores the references as given. The null checks have already been done in bind before this is
   * reached.
   */
  private ActivityT2basecardBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton t2BcBack, @NonNull EditText t2BcId, @NonNull TextView t2BcKhbh,
      @NonNull Spinner t2BcNum, @NonNull Button t2BcOk, @NonNull EditText t2BcPwd,
      @NonNull EditText t2BcPwd2, @NonNull Spinner t2BcType) {
    this.rootView = rootView;
    this.t2BcBack = t2BcBack;
    this.t2BcId = t2BcId;
    this.t2BcKhbh = t2BcKhbh;
    this.t2BcNum = t2BcNum;
    this.t2BcOk = t2BcOk;
    this.t2BcPwd = t2BcPwd;
    this.t2BcPwd2 = t2BcPwd2;
    this.t2BcType = t2BcType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityT2basecardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityT2basecardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_t2basecard, parent, false);
    // With attachToParent false, the caller receives a root that is in no hierarchy and must add
    // it somewhere itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityT2basecardBinding bind(@NonNull View rootView) {
    int id;
    // Each step follows the same pattern: record the id, look it up, and leave the block on null.
    // If t2_bc_pwd2 is absent, for instance, the first six lookups succeed, the seventh breaks
    // out, and the message names t2_bc_pwd2.
    missingId: {
      id = R.id.t2_bc_back;
      ImageButton t2BcBack = ViewBindings.findChildViewById(rootView, id);
      if (t2BcBack == null) {
        break missingId;
      }

      id = R.id.t2_bc_id;
      EditText t2BcId = ViewBindings.findChildViewById(rootView, id);
      if (t2BcId == null) {
        break missingId;
      }

      id = R.id.t2_bc_khbh;
      TextView t2BcKhbh = ViewBindings.findChildViewById(rootView, id);
      if (t2BcKhbh == null) {
        break missingId;
      }

      id = R.id.t2_bc_num;
      Spinner t2BcNum = ViewBindings.findChildViewById(rootView, id);
      if (t2BcNum == null) {
        break missingId;
      }

      id = R.id.t2_bc_ok;
      Button t2BcOk = ViewBindings.findChildViewById(rootView, id);
      if (t2BcOk == null) {
        break missingId;
      }

      id = R.id.t2_bc_pwd;
      EditText t2BcPwd = ViewBindings.findChildViewById(rootView, id);
      if (t2BcPwd == null) {
        break missingId;
      }

      id = R.id.t2_bc_pwd2;
      EditText t2BcPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (t2BcPwd2 == null) {
        break missingId;
      }

      id = R.id.t2_bc_type;
      Spinner t2BcType = ViewBindings.findChildViewById(rootView, id);
      if (t2BcType == null) {
        break missingId;
      }

      return new ActivityT2basecardBinding((LinearLayout) rootView, t2BcBack, t2BcId, t2BcKhbh,
          t2BcNum, t2BcOk, t2BcPwd, t2BcPwd2, t2BcType);
    }
    // Reached only through a break, so id is always the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
