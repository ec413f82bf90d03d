/*
 * Provides workout search with delayed autocomplete and a list of popular terms. When the view is
 * created it requests popular search suggestions, shown as a title above a list of terms; tapping
 * a term searches for it. The options menu opens a SearchView. Typing more than two characters
 * schedules an autocomplete request through `handler` after `AUTO_COMPLETE_DELAY`. Submitting a
 * query or picking a suggestion posts a search request at once. Every request goes through
 * `makeApiCall`, whose receiver branches on the "WS_Type" value to fill the suggestion cursor, the
 * routine results or the popular list. Tapping a routine result pops this fragment and opens its
 * description.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.parsers.RoutineGroupParser;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment {
    /**
     * This is in milliseconds. Each keystroke within this delay replaces the pending request, so
     * only the last text is sent.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    private RecyclerView workoutListView;
    /**
     * `_ID` is required by the cursor adapter. The text column is what SimpleCursorAdapter
     * displays and what `doSearchFor(int)` reads back.
     */
    private static final String []sAutocompleteColNames = new String[] {
            BaseColumns._ID,                            // necessary for adapter
            SearchManager.SUGGEST_COLUMN_TEXT_1         // the full search term
    };
    /**
     * Autocomplete and search messages share this `what`, so `removeMessages` cancels a pending
     * message of either kind.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100121;
    private SimpleCursorAdapter simpleCursorAdapter;
    private SearchView searchView;
    private MainActivity activity;
    private ProgressBar progressBar;
    private TextView titleTextView;
    /**
     * `arg1` carries a service type ordinal and `obj` the term. For example, arg1 =
     * WS_SEARCH_TERM.ordinal() maps back to WS_SEARCH_TERM through `values()`. Terms that are not
     * strings, or are empty, are dropped. The Handler uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (msg.obj instanceof String) {
                    String term = (String)msg.obj;
                    if (!TextUtils.isEmpty(term)) {
                        UltralitefootAPIService.WEB_SERVICE_TYPES serviceType =
                                UltralitefootAPIService.WEB_SERVICE_TYPES.values()[msg.arg1];
                        makeApiCall(serviceType, term);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Reads the text column of the chosen suggestion row. It does nothing if there is no adapter
     * or cursor, or if the position is out of range.
     */
    private void doSearchFor(int position) {
        if (simpleCursorAdapter != null && simpleCursorAdapter.getCount() > position) {
            Cursor cursor = simpleCursorAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                String term = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                // `instanceof` is false for null, so a row with null text starts no search.
                if (term instanceof String) {
                    doSearchFor(term);
                }
            }
        }
    }

    private void doSearchFor(String term) {
        progressBar.setVisibility(View.VISIBLE);
        searchView.clearFocus();
        workoutListView.setAdapter(null);
        if (!TextUtils.isEmpty(term)) {
            // Any pending autocomplete request is cancelled first, so a late suggestion call
            // cannot fire after the search. The search message is sent with no delay.
            handler.removeMessages(TRIGGER_AUTO_COMPLETE);
            Message message = handler.obtainMessage(TRIGGER_AUTO_COMPLETE,
                    UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SEARCH_TERM.ordinal(), 0, term);
            handler.sendMessage(message);
        }
    }

    /**
     * Turns a JSON array of terms into a two-column cursor. For example, ["abs","arms"] gives the
     * rows (0,"abs") and (1,"arms"). It returns null for an empty string, an empty array or
     * invalid JSON, and `changeCursor(null)` then clears the suggestions.
     */
    private Cursor getCursor(String autocompleteString) {
        MatrixCursor cursor = null;
        if (!TextUtils.isEmpty(autocompleteString)) {
            try {
               JSONArray jsonArray = new JSONArray(autocompleteString);
               if (jsonArray.length() > 0) {
                   cursor = new MatrixCursor(sAutocompleteColNames);
                   for (int i = 0; i < jsonArray.length(); i++) {
                       Object[] rowObj = new Object[] {i, jsonArray.get(i)};
                       cursor.addRow(rowObj);
                   }
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }


    /**
     * Each call makes its own ResultReceiver on the current thread, so replies update views there.
     * For the popular-suggestions call the term is null.
     */
    private void makeApiCall(UltralitefootAPIService.WEB_SERVICE_TYPES serviceType, String term) {
        if (activity != null) {
            Intent intent = activity.getIntentForService(serviceType,
                    false, false, new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            // The spinner is hidden for every result. The context check then stops
                            // UI work once the fragment is detached, since the Toasts below need a
                            // context.
                            progressBar.setVisibility(View.GONE);
                            if (getContext() == null) {
                                return;
                            }
                            // 3 marks a finished API call
                            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                                WebApiResponse webApiResponse =
                                        resultData.getParcelable("web_api_response");
                                if (webApiResponse != null) {
                                    if (webApiResponse.getException() == null && webApiResponse.getHttpStatusCode() == 200) {
                                        ArrayList<Parcelable> parcelableArrayList = (ArrayList) webApiResponse.getInfoBeanList();
                                        String requestResponseString = webApiResponse.getJsonResponseString();
                                        webApiResponse.getHttpStatusResponseMessage();
                                        // A 200 reply counts as a success only if it has a
                                        // non-empty parsed list or a non-empty JSON string.
                                        // Otherwise the HTTP error message is shown.
                                        if ((parcelableArrayList != null &&  parcelableArrayList.size() > 0) ||
                                                (!TextUtils.isEmpty(requestResponseString))) {
                                            // "WS_Type" is compared against enum ordinals, so the
                                            // service must store the ordinal in the same enum
                                            // order.
                                            int webServiceType = resultData.getInt("WS_Type");
                                            // Autocomplete replies are dropped if the menu has not
                                            // yet created `searchView`.
                                            if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SEARCH_AUTOCOMPLETE.ordinal() &&
                                                    searchView != null) {
                                                searchView.getSuggestionsAdapter().changeCursor(getCursor(requestResponseString));
                                            } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SEARCH_TERM.ordinal()){
                                                List<RoutineGroup> workoutList = null;
                                                try {
                                                    // A search reply is a JSON array of routine groups.
                                                    // An empty array or a parse failure leaves
                                                    // `workoutList` null, which leads to the "No results
                                                    // found." toast.
                                                    JSONArray jsonArray = new JSONArray(requestResponseString);
                                                    if (jsonArray.length() > 0) {
                                                        RoutineGroupParser parser = new RoutineGroupParser();
                                                        workoutList = parser.parseRoutineGroup(jsonArray);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (workoutList != null && workoutList.size() > 0) {
                                                    // The popular-terms title is hidden so that only
                                                    // search results show under the search field.
                                                    titleTextView.setVisibility(View.GONE);
                                                    workoutListView.setAdapter(new WorkoutSearchResultListAdapter(workoutList,
                                                            onClickListener));
                                                } else {
                                                    Toast.makeText(getContext().getApplicationContext(),
                                                            "No results found.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_POPULAR_SEARCH_SUGGESTION.ordinal()) {
                                                JSONArray jsonArray = null;
                                                try {
                                                    // A popular-suggestions reply is an object with
                                                    // "title" and "terms". The list shows only when the
                                                    // title is non-empty. If "terms" is missing, the
                                                    // array is null and the adapter shows zero rows.
                                                    JSONObject jsonObject = new JSONObject(requestResponseString);
                                                    String messageStr = jsonObject.optString("title");
                                                    jsonArray = jsonObject.optJSONArray("terms");
                                                    if (!TextUtils.isEmpty(messageStr)) {
                                                        titleTextView.setText(messageStr);
                                                        titleTextView.setVisibility(View.VISIBLE);
                                                        workoutListView.setAdapter(new WorkoutSearchResultListAdapter(jsonArray,
                                                                onClickListener));

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } else {
                                            String errorMessage = UtilityMethods.parseErrorMessage(
                                                    webApiResponse.getHttpErrorMessage());
                                            Toast.makeText(getContext().getApplicationContext(),
                                                    errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    } else {

                                        // The parsed HTTP error is shown first. If it is empty and
                                        // an exception exists, the exception's message is used
                                        // instead, and host-resolution failures are replaced with
                                        // a connectivity notice.
                                        String errorMessage = UtilityMethods.parseErrorMessage(
                                                webApiResponse.getHttpErrorMessage());
                                        if (TextUtils.isEmpty(errorMessage) && webApiResponse.getException() != null) {
                                            errorMessage = webApiResponse.getException().getMessage();
                                            if (!TextUtils.isEmpty(errorMessage) &&
                                                    errorMessage.contains("Unable to resolve host")) {
                                                errorMessage = "Sorry, no internet connectivity. Switch your network.";
                                            }
                                        }
                                        Toast.makeText(getContext().getApplicationContext(),
                                                errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });
            // The term travels as the "term" extra; it is null for the popular-suggestions
            // request.
            intent.putExtra("term", term);
            activity.startService(intent);
        }
    }

    /**
     * Pops the top entry of the activity's back stack. This runs when the search view collapses
     * and before a routine description opens.
     */
    private void popImmediateSearchFragment() {
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_workout_search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.search);
        // The menu item is expanded at once, so the search field is open as soon as the menu
        // appears.
        searchMenuItem.expandActionView();
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                 return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view leaves this screen. Returning true lets the collapse
                // go ahead.
                popImmediateSearchFragment();
                return true;
            }
        });

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Search Workouts");
        // The adapter is kept across menu recreations. It starts with no cursor and is fed by
        // `getCursor`.
        if (simpleCursorAdapter == null) {
            simpleCursorAdapter = new SimpleCursorAdapter(
                    getContext(),
                    android.R.layout.simple_list_item_1,
                    null,
                    new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                    new int[]{android.R.id.text1},
                    0);
        }
        searchView.setSuggestionsAdapter(simpleCursorAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearchFor(query);
                // Returning true tells SearchView the query was handled, so it does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change cancels the pending message. For example, typing "abs" and then
                // "absx" within 300 ms sends only "absx". Text of two characters or fewer clears
                // the suggestions and sends nothing.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                if (newText.length() > 2) {
                    Message message = handler.obtainMessage(TRIGGER_AUTO_COMPLETE,
                            UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SEARCH_AUTOCOMPLETE.ordinal(), 0, newText);
                    handler.sendMessageDelayed(message, AUTO_COMPLETE_DELAY);
                } else {
                    searchView.getSuggestionsAdapter().changeCursor(null);
                }
                return true;
            }
        });

        // Selecting and clicking a suggestion both search at once. Returning true overrides
        // SearchView's default handling of the suggestion.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                doSearchFor(position);
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                doSearchFor(position);
                return true;
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_search_workout_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asking for the options menu here means `searchView` exists only after view creation.
        // That is why the reply handling checks it for null.
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            // `activity` stays null if the host is not a MainActivity. Then `makeApiCall` and row
            // clicks do nothing.
            activity = (MainActivity) getActivity();
        }
        workoutListView = view.findViewById(R.id.workout_list);
        progressBar = view.findViewById(com.facebook.share.R.id.progress_bar);
        titleTextView = view.findViewById(R.id.title);
        // Popular suggestions are requested each time the view is created, with no term.
        makeApiCall(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_POPULAR_SEARCH_SUGGESTION, null);
    }

    /**
     * The adapter has two modes, chosen by the constructor: a routine-group list or a JSON array
     * of terms. The list mode takes priority in both binding and count.
     */
    private static class WorkoutSearchResultListAdapter extends
            RecyclerView.Adapter<WorkoutSearchResultListAdapter.ResultViewHolder> {
        private List<RoutineGroup> routineGroupList;
        private JSONArray popularSearchTermArray;
        private View.OnClickListener onClickListener;

        public WorkoutSearchResultListAdapter(List<RoutineGroup> routineGroupList,
                                              View.OnClickListener onClickListener) {
            super();
            this.routineGroupList = routineGroupList;
            this.onClickListener = onClickListener;
        }

        public WorkoutSearchResultListAdapter(JSONArray popularSearchTermArray,
                                              View.OnClickListener onClickListener) {
            super();
            this.popularSearchTermArray = popularSearchTermArray;
            this.onClickListener = onClickListener;
        }

        @Override
        @NonNull
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(),
                    R.layout.adapter_workout_search_result_row_item, null);
            return new ResultViewHolder(view, onClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            if (routineGroupList != null) {
                RoutineGroup routineGroup = routineGroupList.get(position);
                if (routineGroup != null) {
                    holder.routineTextView.setText(routineGroup.getName());
                    String imgUrl = routineGroup.getThumbnailImage();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        holder.imgHolderCardView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imgUrl, holder.thumbnailImageView);
                    } else {
                        holder.imgHolderCardView.setVisibility(View.GONE);
                    }
                    // The tag is how `onClickListener` tells a routine row from a term row.
                    holder.itemView.setTag(routineGroup);
                }
            } else if (popularSearchTermArray != null) {
                try {
                    String term = popularSearchTermArray.getString(position);
                    holder.routineTextView.setText(term);
                    holder.imgHolderCardView.setVisibility(View.GONE);
                    holder.itemView.setTag(term);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getItemCount() {
            // The routine list takes priority over the term array. The count is zero when both are
            // null.
            int itemCount = 0;
            if (routineGroupList != null) {
                itemCount = routineGroupList.size();
            } else if (popularSearchTermArray != null) {
                itemCount = popularSearchTermArray.length();
            }
            return itemCount;
        }


        private static class ResultViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImageView;
            private TextView routineTextView;
            private CardView imgHolderCardView;
            private View itemView;
            public ResultViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
                super(itemView);
                imgHolderCardView = itemView.findViewById(R.id.img_card);
                thumbnailImageView = itemView.findViewById(R.id.thumbnail_image_view);
                routineTextView = itemView.findViewById(R.id.routine_name_text_view);
                this.itemView = itemView;
                // All rows share one listener and are told apart only by their tag.
                this.itemView.setOnClickListener(onClickListener);
            }

        }
    }

    /**
     * A RoutineGroup tag pops the search screen and then shows the routine's description. A String
     * tag runs a search for that term. Nothing happens without a host activity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (activity != null) {
                if (object instanceof RoutineGroup) {
                    popImmediateSearchFragment();
                    activity.showRoutineDescription(((RoutineGroup)object));
                } else if (object instanceof String) {
                    String term = (String) object;
                    doSearchFor(term);
                }
            }
        }
    };
}
