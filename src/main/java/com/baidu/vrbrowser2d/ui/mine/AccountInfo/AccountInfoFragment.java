/*
 * Shows and edits a user's sex and age as the view half of the account info contract. The
 * presenter, attached through setPresenter, runs start on every resume and pushes values back
 * through showSex and showAge. The host calls saveAccountInfoAndFinish to hand over the chosen sex
 * code and the raw age text. Sex is picked from a fading panel with two icons, and mSexState keeps
 * the chosen code between clicks. Taps on the sex label, the age field and the background open or
 * close that panel and the soft keyboard.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.VRApplication;

public class AccountInfoFragment extends Fragment implements AccountInfoContract.View {

    private AccountInfoContract.Presenter mPresenter;

    private  TextView mSex;
    private  EditText mAge;
    private View mSexSelectView;
    private ImageView mMaleImageView;
    private ImageView mFemaleImageView;
    /**
     * Last chosen sex code, one of the SEX_ constants; it starts at SEX_UNKNOWN (0) and is the
     * value saveAccountInfoAndFinish sends.
     */
    private int mSexState;

    /**
     * Codes shared with the presenter: 0 clears the label, while 1 and 2 select the male or female
     * string.
     */
    private static final int SEX_UNKNOWN = 0;
    private static final int SEX_MALE = 1;
    private static final int SEX_FEMALE = 2;

    /**
     * Both are loaded once per view creation; fadeOut also carries the listener that hides the
     * icons when it ends.
     */
    private Animation fadeIn;
    private Animation fadeOut;

    public static AccountInfoFragment newInstance() {
        AccountInfoFragment accountInfoFragment = new AccountInfoFragment();
        return accountInfoFragment;
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.mine_account_info_frag, container, false);
        mSex = (TextView) root.findViewById(R.id.sex);
        mAge = (EditText) root.findViewById(R.id.age);

        mSexSelectView = root.findViewById(R.id.sex_select_layout);
        mMaleImageView = (ImageView) root.findViewById(R.id.maleImageView);
        mFemaleImageView = (ImageView) root.findViewById(R.id.femaleImageView);

        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        mSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus first fires the age field's focus listener, so any editing ends
                // before the panel fades in.
                mAge.clearFocus();
                hideIMEKeyboard();
                showSexDialog(true);
            }
        });

        mMaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSex(SEX_MALE);
            }
        });

        mFemaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSex(SEX_FEMALE);
            }
        });


        // Focusing the age field closes the sex panel, and losing focus hides the keyboard.
        mAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    showSexDialog(false);
                } else {
                    hideIMEKeyboard();
                }
            }
        });

        mAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String age = s.toString();
                if (s.toString().length() == 1 && age.equals("0")) {
                    s.clear();
                }
            }
        });

        // Tapping outside the inputs dismisses both the keyboard and the sex panel.
        View backGround = root.findViewById(R.id.account_root_view);
        backGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideIMEKeyboard();
                showSexDialog(false);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because this runs on every resume, values are reloaded each time the screen returns, and
        // mPresenter must already be set by then.
        mPresenter.start();
    }

    @Override
    public void setPresenter(AccountInfoContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The age text is sent unparsed, and the presenter turns empty or non-numeric text into 0;
     * closing the activity is left to the presenter's callbacks.
     */
    public void saveAccountInfoAndFinish() {
        mPresenter.saveAccountInfo(mSexState, mAge.getText().toString());
    }

    @Override
    public void showSex(int sex) {
        updateSex(sex);
    }

    @Override
    public void showAge(String age) {
        mAge.setText(age);
    }

    @Override
    public void toastMessage(int stringId, boolean longPeriod) {
        int duration = longPeriod ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        // The application context is used rather than the fragment's, so showing the toast does
        // not depend on the fragment still being attached.
        Context context = VRApplication.getContext();
        Toast.makeText(context, context.getString(stringId), duration).show();
    }

    @Override
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * When show is true, both icons become visible at once and the panel fades in. When it is
     * false, the panel fades out and the icons are only hidden when that animation ends. The
     * listener is set again on each call, replacing the previous one on the shared fadeOut
     * animation.
     */
    private void showSexDialog(boolean show) {
        if (show) {
            mMaleImageView.setVisibility(View.VISIBLE);
            mFemaleImageView.setVisibility(View.VISIBLE);
            mSexSelectView.startAnimation(fadeIn);
        } else {
            mSexSelectView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMaleImageView.setVisibility(View.INVISIBLE);
                    mFemaleImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


        }
    }

    /**
     * Only codes 0, 1 and 2 change the state and the label; any other value, such as 7, keeps the
     * previous choice but still closes the panel.
     */
    private void updateSex(int sex) {
        if (sex == SEX_MALE) {
           mSexState = SEX_MALE;
           mSex.setText(R.string.account_info_sex_male);
        } else if (sex == SEX_FEMALE) {
            mSexState = SEX_FEMALE;
            mSex.setText(R.string.account_info_sex_female);
        } else if (sex == SEX_UNKNOWN) {
            mSexState = SEX_UNKNOWN;
            mSex.setText("");
        }
        showSexDialog(false);
    }

    private void hideIMEKeyboard() {
        // Uses the activity's input method service with the fragment root's window token, so it
        // needs the fragment to be attached and its view created.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
