/*
 * Debug screen that mirrors two reactive streams from StyleSheetObject into text labels.
 * onCreateView inflates the layout, finds the labels, then subscribes to styleItemSubject and
 * currentMemeSubject, each throttled to 500 ms and delivered on the main looper of the context
 * saved in onAttach, so onAttach must run before onCreateView. Both subscriptions go into one
 * CompositeDisposable that onDestroyView clears, and each new view subscribes again.
 * onButtonPressed forwards a Uri to the listener only when one is set, and onDetach drops it.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dd.plist.NSObject;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.StyleSheetObject;
import com.lannorix.jillianmichaels.model.StylesheetEnumerator;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass that shows the current style item and meme state.
 * Use the {@link StateRepeaterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StateRepeaterFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private WorkoutTemplate currentWorkout;
    private TextView mObjectLabelView;
    private Button mStartButton;
    private TextView mItemLabelView;
    private TextView memeLabel;
    private TextView mediaLabel;

    private Context mContext;
    /**
     * Holds both label subscriptions; onDestroyView uses clear rather than dispose so the same
     * container still accepts subscriptions when the view is created again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public StateRepeaterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StateRepeaterFragment.
     */
    public static StateRepeaterFragment newInstance() {
        StateRepeaterFragment fragment = new StateRepeaterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Saved before anything else because onCreateView needs its main looper to build the
        // observeOn scheduler.
        mContext = context;
        super.onAttach(mContext);
    }

    /**
     * Does nothing when no listener is set, for example after onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.debug_state_repeater, container, false);
        mObjectLabelView = (TextView) v.findViewById(R.id.object_label);
        mStartButton = (Button) v.findViewById(R.id.start_button);
        mItemLabelView = (TextView) v.findViewById(R.id.item_label);
        memeLabel = (TextView) v.findViewById(R.id.meme_label);
        mediaLabel = (TextView) v.findViewById(R.id.media_label);

        // throttleWithTimeout emits an item only after 500 ms pass with no newer one, so a burst
        // of style items shows only its last map; the CALL key wins over MEME, e.g. a map holding
        // both shows the CALL value.
        mDisposables.add(StyleSheetObject.styleItemSubject
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.from(mContext.getMainLooper()))
                .subscribe(o -> {
                    HashMap<String, NSObject> value = o;
                    if (value.containsKey(StylesheetEnumerator.CALL)) {
                        mItemLabelView.setText(value.get(StylesheetEnumerator.CALL).toString());
                    } else if (value.containsKey(StylesheetEnumerator.MEME)) {
                        mItemLabelView.setText(value.get(StylesheetEnumerator.MEME).toString());
                    } else {
                        mItemLabelView.setText("--- Not call or Meme-- I dunno?");
                    }
                }));

        // The name is "type name:id" when info.m is present, else styleItem, else "???"; the
        // colour is green for MEME_OK, yellow for MEME_CONDITION_FAILED and red for every other
        // status, including null.
        mDisposables.add(StyleSheetObject.currentMemeSubject
                .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.from(mContext.getMainLooper()))
                .subscribe(o -> {
                    MemeObject.MemeInfo info = o;
                    String memeName;
                    if (info.m != null) {
                        memeName = info.memeType.name + ":" + info.m.id;
                    } else {
                        if (info.styleItem != null)
                            memeName = info.styleItem;
                        else
                            memeName = "???";
                    }
                    memeLabel.setText(memeName);

                    MemeObject.MemeStatus status = info.status;
                    if (status == MemeObject.MemeStatus.MEME_OK) {
                        memeLabel.setTextColor(Color.GREEN);
                    } else if (status == MemeObject.MemeStatus.MEME_CONDITION_FAILED) {
                        memeLabel.setTextColor(Color.YELLOW);
                    } else {
                        memeLabel.setTextColor(Color.RED);
                    }
                }));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Disposes both subscriptions so later emissions no longer write into labels of a
        // destroyed view.
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
