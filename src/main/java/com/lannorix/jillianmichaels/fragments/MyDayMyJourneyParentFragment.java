/*
 * Base screen for the My Day and My Journey tabs: it asks UltralitefootAPIService for data through
 * an Intent carrying a ResultReceiver, and turns each successful reply into card fragments placed
 * in a container. Subclasses supply the JSON-to-cards mapping and the refresh call. This class
 * sorts the cards by their position value, swaps out the old child fragments, adds a data-task
 * alert, and handles the loader and error toasts. Every request Intent is built by
 * getIntentForService, which shows the global loader, records the optional response listener and
 * attaches the shared receiver. The service answers that receiver with the web-service type
 * ordinal, so one receiver serves every request type.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayDataTaskAlertFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MyDayMyJourneyParentFragment extends TabBaseFragment {
    private static final String TAG = MyDayMyJourneyParentFragment.class.getSimpleName();
    private static final String NOW = "now";

    private LinearLayout cardContainer;
    protected OnServerResponseReceiver onServerResponseReceiver;

    /**
     * Read by inflateDataTaskAlertView after every My Day or My Journey reply; when it is empty
     * the alert container is only cleared.
     */
    protected List<CardInfoBean> dataTaskCardInfoBeanList = new ArrayList<>();
    private LinearLayout preloadNoInternetErrorUIContainer;
    private Button resetMyDayData, timeMasheen;

    /**
     * Maps the raw JSON body of a My Day or My Journey reply to unsorted card fragments; the
     * receiver then sorts and shows them, and an empty list leaves the card container empty.
     */
    protected abstract List<CardBaseFragment> getAllCardsToInflate(String jsonResponse);
    public abstract void refreshData();

    /**
     * Single receiver handed to every service request. Its Handler is built along with the
     * fragment, so results are posted to the looper of the thread that created the fragment rather
     * than to the service's thread.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                // These keys must match the extras the service puts in its result Bundle; WS_Type
                // comes back as the enum ordinal set in getIntentForService.
                WebApiResponse response = resultData.getParcelable("web_api_response");
                int WS_Type = resultData.getInt("WS_Type");

                if (response.getException() == null) {
                    if (response.getHttpStatusCode() == 200) {
                        ArrayList userInfoBeanList = (ArrayList) response.getInfoBeanList();

                        String jsonResponseString = response.getJsonResponseString();
                        // A reply counts as data when it has parsed beans or a non-empty JSON
                        // string; otherwise the cards stay as they are and the listener is not
                        // called, though the loader may still be hidden below.
                        if ((userInfoBeanList != null && userInfoBeanList.size() > 0) || !TextUtils.isEmpty(jsonResponseString)) {
                            if (WS_Type == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_DAY.ordinal()
                                    || WS_Type == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY.ordinal()) {
                                // A good reply clears any earlier no-internet state before the new
                                // cards are built.
                                setNoInternetContainerVisibility(View.GONE);
                                List<CardBaseFragment> cardBaseFragmentList = getAllCardsToInflate(jsonResponseString);
                                cardSorting(cardBaseFragmentList);
                                inflateCards(cardBaseFragmentList);
                                inflateDataTaskAlertView();
                            } else if (WS_Type == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_RESET_MY_DAY_DATA.ordinal()) {
                                // After a reset succeeds, My Day is fetched again with a null
                                // date, so the service picks the day itself.
                                hitMyDayApi(null);
                            }

                            if (onServerResponseReceiver != null) {
                                onServerResponseReceiver.onServerResponseReceived(WS_Type,
                                        response);
                            }
                        }

                        // When a request set this flag to false, the loader shown in
                        // getIntentForService stays up after a successful reply; hitMyDayApi and
                        // hitMyJourneyApi both pass true.
                        boolean canHideVisibleProgressBar = resultData.getBoolean("can_hide_visible_progress_bar");
                        if (canHideVisibleProgressBar) {
                            activity.hideGlobalLoadView();
                        }
                    } else {
                        // Non-200 status: the loader always goes down and the server's parsed
                        // error text is toasted, while the cards already shown are kept.
                        activity.hideGlobalLoadView();
                        String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Exceptions end up here, for example with no network. The parsed HTTP message
                    // wins, then the exception's own message, and a host-resolution failure is
                    // swapped for a readable connectivity text.
                    activity.hideGlobalLoadView();
                    String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = response.getException().getMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            if (errorMessage.contains("Unable to resolve host"))
                                errorMessage = "Sorry, no internet connectivity. Switch your network.";
                        }
                    }
                    // showNoInternetPreloadMsg shows the text as a toast and, unless a subclass
                    // overrides it, does not change the error container.
                    showNoInternetPreloadMsg(errorMessage);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has inflated fragment_my_day_my_journey_parent, so getView
        // returns that layout and these ids are looked up in it.
        super.onActivityCreated(savedInstanceState);

        View parentView = getView();
        this.cardContainer = (LinearLayout) parentView.findViewById(R.id.card_container);
        this.timeMasheen = (Button) parentView.findViewById(R.id.btn_time_masheen);
        this.resetMyDayData = (Button) parentView.findViewById(R.id.btn_reset_my_day_data);
        this.preloadNoInternetErrorUIContainer = (LinearLayout) parentView.findViewById(R.id.internet_error_msg_container);
    }

    protected void setNoInternetContainerVisibility(final int visibilityState) {
        // Null-checked so it can be called before onActivityCreated has looked up the container.
        if (preloadNoInternetErrorUIContainer != null) {
            preloadNoInternetErrorUIContainer.setVisibility(visibilityState);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the date-picker button is handled; clicks from any other id are ignored.
            if (view.getId() == R.id.btn_time_masheen) {
                timeMasheenDate();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_day_my_journey_parent,
                container, false);
        return view;
    }

    /**
     * Removes the child fragments of every MyDayMyJourneyParentFragment in the activity's fragment
     * manager, not only this one's. The data-task alert fragment is a child too, so it goes as
     * well.
     */
    protected void removeCardFragments() {
        FragmentActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof MyDayMyJourneyParentFragment) {
                    fragmentManager = fragment.getChildFragmentManager();
                    fragmentList = fragmentManager.getFragments();
                    for (Fragment fragInFragment : fragmentList) {
                        // Each removal is its own queued commitAllowingStateLoss transaction.
                        // Because commits run later, the list being iterated is not changed
                        // mid-loop, and the adds queued afterwards in inflateCards run after these
                        // removals.
                        fragmentManager.beginTransaction().remove(fragInFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Sorts in place, ascending by getCardPositionInTheList: positions 3 and 1 give compare 3 - 1
     * = 2, so the card at 1 comes first. Collections.sort is stable, so equal positions keep the
     * order the subclass built them in.
     */
    protected void cardSorting(List<CardBaseFragment> cardBaseFragmentList) {
        Collections.sort(cardBaseFragmentList, new Comparator<CardBaseFragment>() {
            @Override
            public int compare(CardBaseFragment bf1, CardBaseFragment bf2) {
                return (int) (bf1.getCardPositionInTheList() - bf2.getCardPositionInTheList());
            }
        });
    }

    private void addCardFragment(CardBaseFragment cardBaseFragment) {
        // Skipped when this fragment is not added, since its child manager can't be used then, or
        // when the card is already added, so one instance is never added twice.
        if (!isAdded() || cardBaseFragment.isAdded()) return;
        FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss lets a reply that arrives after state was saved still update the
        // screen, but then the change is not restored if the state is rebuilt.
        fm.beginTransaction()
                .add(R.id.card_container, cardBaseFragment)
                .commitAllowingStateLoss();
    }

    private void inflateCards(List<CardBaseFragment> cardBaseFragmentList) {
        // A null list keeps the current cards; an empty list removes them all and adds nothing.
        if (cardBaseFragmentList == null) return;
        removeCardFragments();
        for (CardBaseFragment cardBaseFragment : cardBaseFragmentList) {
            addCardFragment(cardBaseFragment);
        }
    }

    private void inflateDataTaskAlertView() {
        View view = getView();
        if (view == null) return;
        LinearLayout dataTaskAlertViewContainer = (LinearLayout) view.findViewById(R.id.my_day_data_task_alert_view_container);
        // Cleared on every reply so repeated replies don't stack alert views; the old alert
        // fragment itself was already removed by removeCardFragments in inflateCards.
        dataTaskAlertViewContainer.removeAllViews();
        if (!dataTaskCardInfoBeanList.isEmpty()) {
            MyDayDataTaskAlertFragment myDayDataTaskAlertFragment = new MyDayDataTaskAlertFragment(dataTaskCardInfoBeanList);
            FragmentManager fm = getChildFragmentManager();
            fm.beginTransaction()
                    .add(R.id.my_day_data_task_alert_view_container, myDayDataTaskAlertFragment)
                    .commitAllowingStateLoss();
        }
    }

    protected void showNoInternetPreloadMsg(String errorMsg) {
        // activity comes from TabBaseFragment and can be null while the fragment is detached; in
        // that case the message is dropped.
        if (activity != null) {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * selectedDate is the formatted date from the picker, or null to let the service choose the
     * day; passing a null listener also clears any earlier onServerResponseReceiver.
     */
    protected void hitMyDayApi(String selectedDate) {
        Intent serviceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_DAY,
                null, true,
                true);
        serviceIntent.putExtra("date", selectedDate);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.startService(serviceIntent);
        }
    }

    protected void hitMyJourneyApi() {
        Intent serviceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY,
                null, true,
                true);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.startService(serviceIntent);
        }
    }

    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES WS_TYPE, OnServerResponseReceiver onServerResponseReceiver,
                                         boolean canShowProgressBar, boolean canHideVisibleProgressBar) {
        // Overwritten on each call, so only the latest request's listener hears replies, and a
        // null here stops callbacks for all replies after it.
        this.onServerResponseReceiver = onServerResponseReceiver;
        if (canShowProgressBar) {
            // activity may not be set yet when a request starts early in the lifecycle, so it is
            // taken from the host here.
            if (activity == null) {
                activity = (MainActivity) getActivity();
            }
            if (activity != null) {
                activity.showGlobalLoadView(true, null, null, null, 0);
            }
        }
        // Explicit service Intent; the extra keys below are the ones the service reads and echoes
        // back to the receiver.
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), UltralitefootAPIService.class);
        serviceIntent.putExtra("can_hide_visible_progress_bar", canHideVisibleProgressBar);
        serviceIntent.putExtra("status_reciever", receiver);
        // Sent as an ordinal and compared back against WEB_SERVICE_TYPES ordinals in the receiver.
        serviceIntent.putExtra("WS_Type", WS_TYPE.ordinal());
        return serviceIntent;
    }

    private void timeMasheenDate() {
        // The dialog opens on today's date; Calendar and DatePicker both count months from 0, so
        // the values pass through unchanged.
        final Calendar calendar = Calendar.getInstance();
        int YEAR = calendar.get(Calendar.YEAR);
        int MONTH = calendar.get(Calendar.MONTH);
        int DATE = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // set changes only the date fields and keeps the current time of day, so picking
                // the 5th at 14:30 sends the 5th at 14:30.
                calendar.set(year, monthOfYear, dayOfMonth);
                String selectedDate = UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(calendar);
                hitMyDayApi(selectedDate);
            }
        }, YEAR, MONTH, DATE);
        datePickerDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flat toolbar (no shadow) on this screen
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Optional listener, registered through getIntentForService, that is told of every reply
     * carrying data after the base class has handled it.
     */
    protected interface OnServerResponseReceiver {
        void onServerResponseReceived(int WS_Type, WebApiResponse response);
    }
}
