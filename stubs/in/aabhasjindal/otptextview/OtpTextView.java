package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brirotro.sdk.buildinfo.OtpListener;

/**
 * Stands for OtpTextView of in.aabhasjindal:otptextview (not served by any registry here): an entry
 * field for a one-time code of a fixed length (6 digits). Every edit is reported to the listener
 * (onInputCleared), and a complete code through onOtpComplete. The listener type is the library's
 * OTPListener as this tree holds it (com.brirotro.sdk.buildinfo.OtpListener).
 */
public class OtpTextView extends FrameLayout {

    private static final int LENGTH = 6;

    private final EditText input;
    private OtpListener otpListener;

    public OtpTextView(Context context) {
        this(context, null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setGravity(Gravity.CENTER);
        input.setEms(LENGTH);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (otpListener == null) return;
                otpListener.onInputCleared();
                if (s.length() == LENGTH) otpListener.onOtpComplete(s.toString());
            }
        });
        addView(input);
    }

    public OtpListener getOtpListener() {
        return otpListener;
    }

    public void setOtpListener(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    /** Fills in the code (for example one read from the SMS); a complete code reaches the listener. */
    public void setOTP(String otp) {
        input.setText(otp);
    }

    public String getOTP() {
        return input.getText().toString();
    }
}
