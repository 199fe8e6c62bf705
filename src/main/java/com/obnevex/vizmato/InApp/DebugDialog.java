/*
 * A debug dialog that shows the ad reward session info, the device id and the business model name.
 * Its buttons call consumeAll on the store gatekeeper, reset the ad sessions, or write the
 * messaging token to a file on external storage. A mask view covers the controls until the unlock
 * text is typed. onCreateView binds the views, onClick dispatches on the clicked view's id, and
 * onResume fills the labels, so the view fields are null until onCreateView has run.
 */
package com.obnevex.vizmato.InApp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnevex.multimedia.utils.TextEncryptHelper;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.capabilitytest.DeviceTest;
import com.obnevex.vizmato.vizmato_ads.DZAdStoreHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class DebugDialog extends DialogFragment implements  View.OnClickListener{

    /**
     * The mask is registered as a click target, so taps land on it rather than the controls
     * beneath; onClick has no branch for its id.
     */
    private RelativeLayout mMask;
    private TextView mSessionCount;
    private TextView mDeviceIdText;
    private TextView mModelInfo;

    /**
     * Rereads the session text from the ad reward strategy, so mSessionCount must already be bound
     * by onCreateView.
     */
    private void updateSessions(){
        mSessionCount.setText(DZAdStoreHelper.getInstance(getContext()).getAdRewardStrategy().getSessionInfo());
    }

    private void addSession(int count){
        DZAdStoreHelper.getInstance(getContext()).getAdRewardStrategy().addSessions(1,count);
        updateSessions();
    }

    /**
     * Unlike addSession, this does not refresh the label; onClick dismisses the dialog right
     * after, so the old text is never seen.
     */
    private void clearSession(){
        DZAdStoreHelper.getInstance(getContext()).getAdRewardStrategy().resetSessions();
    }

    private void consumeAll(){
        GateKeepClass.getInstance(getActivity()).consumeAll();
    }

    @Override
    public void onClick(View view) {
        // Each handled id dismisses the dialog afterwards. Ids without a branch fall through with
        // no effect.
        int id = view.getId();
        if (id == R.id.consumeAllButton) {
            consumeAll();
            dismiss();
        } else if (id == R.id.clearSessionButton) {
            clearSession();
            dismiss();
        } else if (id == R.id.firebaseIdButton) {
            dumpFirebaseId();
            dismiss();
        } else if (id == R.id.closeButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the no-title style and the
        // custom theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    private void dumpFirebaseId(){
        // The token fetch is asynchronous. onClick dismisses the dialog immediately, so the
        // listener runs later and touches no views.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure, a fixed message is written to the same file in place of the
                        // token.
                        if (!task.isSuccessful()) {
                            TextEncryptHelper.dumpFile("/sdcard/vfid.txt","couldn't fetch");
                            return;
                        }
                        String token = task.getResult();
                        TextEncryptHelper.dumpFile("/sdcard/vfid.txt",token);
                    }
                });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.debug_dialog,null);
        v.findViewById(R.id.consumeAllButton).setOnClickListener(this);
        v.findViewById(R.id.clearSessionButton).setOnClickListener(this);
        v.findViewById(R.id.firebaseIdButton).setOnClickListener(this);
        v.findViewById(R.id.closeButton).setOnClickListener(this);
        v.findViewById(R.id.decrementButton).setOnClickListener(this);
        v.findViewById(R.id.inc1).setOnClickListener(this);
        v.findViewById(R.id.inc2).setOnClickListener(this);
        v.findViewById(R.id.inc3).setOnClickListener(this);

        mSessionCount=v.findViewById(R.id.sessionCount);
        mDeviceIdText=v.findViewById(R.id.deviceIdText);
        mModelInfo=v.findViewById(R.id.modelTextView);

        EditText mEditText=v.findViewById(R.id.inputView);
        mMask=v.findViewById(R.id.maskView);
        mMask.setOnClickListener(this);
        // Typing the unlock code hides the mask over the debug controls
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole text is compared after every edit, so the mask lifts only when the
                // field holds exactly the code. Later typing does not bring the mask back.
                if (editable.toString().equals("gdtpl")){
                 enable();
                }
            }
        });
        return v;
    }

    private void enable(){
        mMask.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three lookups share one try, so an exception from any of them skips the rest and
        // leaves those labels with their layout text.
        try{
            mSessionCount.setText(DZAdStoreHelper.getInstance(getContext()).getAdRewardStrategy().getSessionInfo());
            mDeviceIdText.setText("DeviceId : " + DeviceTest.getDeviceId(getContext()));
            mModelInfo.setText(BusinessModel2.getInstance().getModelName());
        }catch (Exception ignore){}
    }
}
