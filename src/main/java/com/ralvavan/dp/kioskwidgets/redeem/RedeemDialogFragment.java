/*
 * Shows a themed dialog where the user types a voucher code and submits it through
 * KioskKitController, either by tapping the validate view or by the keyboard's Done action. A
 * progress overlay is shown while the request runs. The fragment passes itself as the voucher
 * listener, so the controller's result comes back here. On success it hides the overlay and
 * dismisses with a toast; on failure it shows the error message and shakes the code field. Each
 * result is also forwarded to an optional outer listener, and the background drawables only take
 * effect if their setters run before the dialog view is built.
 */
package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.ViewUtils;

public class RedeemDialogFragment extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener, KioskKitVoucherListener {

    protected EditText _codeEditTextView;
    protected TextView _validationTextView;
    protected TextView _errorTextView;
    protected FrameLayout _progressLayout;

    /**
     * Optional outer listener; null means results are handled only inside this dialog.
     */
    protected KioskKitVoucherListener _voucherListener;
    /**
     * Null drawables leave the layout's own backgrounds in place.
     */
    protected Drawable _popupBackground;
    protected Drawable _spinnerBackground;
    protected Drawable _validationButtonBackground;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));
        // buildView also fills the view fields that submitVoucher and the result callbacks use, so
        // they are null until the dialog is created.
        builder.setView(buildView());
        return builder.create();
    }

    private View buildView() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.redeem_layout, null);
        TextView emailTextView = (TextView) layout.findViewById(R.id.redeemEmailTextView);
        String linkedLogin = KioskKitController.getInstance(getActivity()).getLinkedLogin();
        // The email view keeps its layout text when no login is linked, whether that is null or an
        // empty string.
        if (!TextUtils.isEmpty(linkedLogin)) {
            emailTextView.setText(KioskKitController.getInstance(getActivity()).getLinkedLogin());
        }
        _codeEditTextView = (EditText) layout.findViewById(R.id.redeemCodeEditText);
        _codeEditTextView.setOnEditorActionListener(this);
        // Text changes drive afterTextChanged, which is the only place the validate view's enabled
        // state is set; before the first edit it keeps the state from the layout.
        _codeEditTextView.addTextChangedListener(this);
        _validationTextView = (TextView) layout.findViewById(R.id.redeemValidateTextView);
        _validationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVoucher();
            }
        });
        _progressLayout = (FrameLayout) layout.findViewById(R.id.redeemProgressLayout);
        _errorTextView = (TextView) layout.findViewById(R.id.redeemErrorTextView);

        // Runs after every view is found, so each optional drawable lands on an existing view.
        setLayoutBackground(layout, _validationTextView, _progressLayout);
        return layout;
    }

    /**
     * @param v root layout
     * @param validateTextView validation button view
     * @param progressLayout progress spinner view
     */
    public void setLayoutBackground(View v, View validateTextView, View progressLayout) {
        // Each drawable is applied only when non-null, so any one can be customised alone.
        if (_popupBackground != null) {
            ViewUtils.setBackgroundDrawable(v, _popupBackground);
        }
        if (_validationButtonBackground != null) {
            ViewUtils.setBackgroundDrawable(validateTextView, _validationButtonBackground);
        }
        if (_spinnerBackground != null) {
            ViewUtils.setBackgroundDrawable(progressLayout, _spinnerBackground);
        }
    }

    private void submitVoucher() {
        // The Done key can reach here even while the validate view is disabled, so an empty code
        // is checked again and sends nothing.
        if (!TextUtils.isEmpty(_codeEditTextView.getText())) {
            // The overlay stays visible until one of the two result callbacks hides it.
            _progressLayout.setVisibility(View.VISIBLE);
            // Passing this routes the result to onUseVoucherCompleted or onUseVoucherFailed.
            KioskKitController.getInstance(getActivity()).requestUseVoucher(_codeEditTextView.getText().toString(), this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Done is consumed; any other action returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before submitting so it does not cover the progress overlay.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            submitVoucher();
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The validate view is enabled exactly when the field holds at least one character.
        _validationTextView.setEnabled(!TextUtils.isEmpty(_codeEditTextView.getText().toString()));
        _validationTextView.requestLayout();
    }

    private void animateCodeEditText() {
        // The shake animation is loaded from resources on each failure and played on the code
        // field.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.redeem_edittext_translate);
        _codeEditTextView.startAnimation(shake);
    }

    @Override
    public void onUseVoucherCompleted(String voucherCode) {
        // The outer listener is told before dismiss(); a dialog closed, or a screen left, while
        // the request ran has nothing left to dismiss and no activity for the toast.
        _progressLayout.setVisibility(View.GONE);
        if (_voucherListener != null) {
            _voucherListener.onUseVoucherCompleted(voucherCode);
        }
        if (isAdded()) {
            dismiss();
            Toast.makeText(getActivity(), "Voucher Activated:  " + voucherCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
        // The message comes from the ConnectionError and stays shown, since nothing here hides the
        // error view again.
        _progressLayout.setVisibility(View.GONE);
        _errorTextView.setText(error.getMessage());
        _errorTextView.setVisibility(View.VISIBLE);
        // Loading the animation needs the activity, so it is skipped once the fragment is
        // detached.
        if (isAdded()) animateCodeEditText();
        // The outer listener hears of the failure after the local error display is in place.
        if (_voucherListener != null) {
            _voucherListener.onUseVoucherFailed(voucherCode, error);
        }
    }

    public void setKioskKitVoucherListener(KioskKitVoucherListener listener) {
        _voucherListener = listener;
    }

    /**
     * Like the other background setters, this must be called before the dialog is shown, because
     * backgrounds are applied only when the view is built.
     */
    public void setValidateButtonBackground(Drawable validateButtonBackground) {
        _validationButtonBackground = validateButtonBackground;
    }

    public void setPopupBackground(Drawable popupBackground) {
        _popupBackground = popupBackground;
    }

    public void setSpinnerBackground(Drawable spinnerBackground) {
        _spinnerBackground = spinnerBackground;
    }

}
