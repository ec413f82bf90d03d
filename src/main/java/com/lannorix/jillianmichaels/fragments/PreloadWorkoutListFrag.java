/*
 * Lists preloaded workouts in a RecyclerView and lets the user select and delete them from an edit
 * toolbar. onViewCreated looks up the views and wires the listeners. onStart builds a fresh
 * adapter and registers this fragment as the PreDownloadManager progress listener, and onStop
 * clears that registration. Progress, error and completion callbacks each refresh only the row for
 * the reported item. Row selection lives in the adapter, which reports changes through the
 * callback handed to it in getAdapter so the selected-count label stays current.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.adapters.PreloadWorkoutListAdapter;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ProfileSettingsActivity;
import com.evsatec.galloway.R;

public class PreloadWorkoutListFrag extends Fragment
    implements PreDownloadManager.OnPreloadProgressListener {

  protected GenericParentActivity activity;
  private RecyclerView preloadRecyclerView;
  private PreloadWorkoutListAdapter adapter;
  private RelativeLayout toolbar;
  private RelativeLayout editToolbarContainer;
  private LinearLayout noDownloadsContainer;
  private CheckBox selectAllCheckBox;
  private TextView numberOfWorkoutSelected;
  /**
   * One listener serves the close, delete and edit buttons and picks the action by view id.
   * Unchecking select-all fires its checked-change listener, which clears every row's checkbox
   * before the adapter state is reset.
   */
  private final View.OnClickListener onClickListener = v -> {
    int id = v.getId();
    if (id == R.id.close_btn) {
      closeEditToolBar();

      selectAllCheckBox.setChecked(false);
      adapter.resetAdapterState();
    } else if (id == R.id.delete_btn) {
      showAlertDialog();
    } else if (id == R.id.edit_btn) {
      showEditToolBar();
    }
  };

  private void closeEditToolBar() {
    if (toolbar != null) {
      toolbar.setVisibility(View.VISIBLE);
    }
    editToolbarContainer.setVisibility(View.GONE);
    selectAllCheckBox.setChecked(false);
    updateSelectedText();
  }

  /**
   * Uses the same threshold as onStart: an adapter count of one or fewer counts as having no
   * downloads, so the empty-state view is shown.
   */
  private void deleteSelectedPreloads() {
    adapter.deleteSelectedPreloads();
    if (adapter != null && adapter.getItemCount() <= 1) {
      noDownloadsContainer.setVisibility(View.VISIBLE);
    }
  }

  public static PreloadWorkoutListFrag getInstance() {
    return new PreloadWorkoutListFrag();
  }

  @Override
  public void onPreloadProgress(final PreDownloadManager.PreloadInfo preloadInfo) {

    // The manager's position is shifted by one to get the adapter row, so manager item 0 refreshes
    // row 1. Passing preloadInfo as the payload lets the adapter rebind that row partially instead
    // of fully.
    int position = PreDownloadManager.getInstance(
        activity.getApplicationContext())
        .getPositionForItem(preloadInfo);
    adapter.notifyItemChanged(position + 1, preloadInfo);
  }

  @Override
  public void onPreloadError(PreDownloadManager.PreloadInfo preloadInfo) {
    int position = PreDownloadManager.getInstance(
        activity.getApplicationContext())
        .getPositionForItem(preloadInfo);
    adapter.notifyItemChanged(position + 1, preloadInfo);
  }

  @Override
  public void onPreloadComplete(PreDownloadManager.PreloadInfo preloadInfo) {
    int position = PreDownloadManager.getInstance(
        activity.getApplicationContext())
        .getPositionForItem(preloadInfo);
    adapter.notifyItemChanged(position + 1, preloadInfo);
  }

  @Override
  public void onPreloadCancel() {

  }

  private String getScreenTitleName() {
    return getString(R.string.preloaded_workouts);
  }

  private void goBack() {
    getParentFragmentManager().popBackStack();
  }

  private void initRecyclerView() {
    adapter = getAdapter();
    preloadRecyclerView.setAdapter(adapter);
    preloadRecyclerView.setLayoutManager(
        new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
    // rows without change animations.
    preloadRecyclerView.setItemAnimator(null);
  }

  /**
   * Used when the host is ProfileSettingsActivity, which supplies the options menu. On this path
   * the toolbar field is never looked up, so the null check skips hiding it.
   */
  private void initToolBar() {
    setHasOptionsMenu(true);
    if (toolbar != null) {
      toolbar.setVisibility(View.GONE);
    }
  }

  /**
   * Used for every other host: the fragment shows its own in-layout toolbar with edit and back
   * buttons.
   */
  private void initToolBar(View view) {
    toolbar = view.findViewById(R.id.toolbar);
    toolbar.setVisibility(View.VISIBLE);

    ImageView edit = view.findViewById(R.id.edit_btn);
    ImageView back = view.findViewById(R.id.back_btn);

    edit.setOnClickListener(onClickListener);
    back.setOnClickListener(v -> goBack());
  }

  private void showAlertDialog() {
    final AlertDialog.Builder b = new AlertDialog.Builder(activity);
    b.setTitle("Delete Preload Workouts")
        .setMessage("Are you sure you want to delete selected workouts?")
        .setPositiveButton("Yes", (dialog, which) -> {
          deleteSelectedPreloads();
          closeEditToolBar();
          adapter.resetAdapterState();
        })
        .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
        .show();
  }

  /**
   * Entering edit mode swaps the normal toolbar for the edit bar and redraws every row so its
   * checkbox appears.
   */
  private void showEditToolBar() {
    if (toolbar != null) {
      toolbar.setVisibility(View.GONE);
    }
    editToolbarContainer.setVisibility(View.VISIBLE);
    adapter.setShouldShowCheckBox(true);
    adapter.notifyAllItemsChanged();
  }

  /**
   * Protected so a subclass can supply its own adapter. updateSelectedText is passed in so the
   * count label follows selection changes.
   */
  protected PreloadWorkoutListAdapter getAdapter() {
    return new PreloadWorkoutListAdapter(activity, this::updateSelectedText);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host must be a GenericParentActivity; any other activity makes this cast throw a
    // ClassCastException.
    activity = (GenericParentActivity) context;
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.edit, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_preloaded_workouts_list, container, false);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.edit_menu) {
      showEditToolBar();
      return true;
    } else if (item.getItemId() == android.R.id.home) {
      goBack();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();

      // Under ProfileSettingsActivity the action bar stays visible and shows the screen title.
      // Under MainActivity it is hidden because the fragment's own toolbar takes its place.
      if (activity instanceof ProfileSettingsActivity) {
        if (actionBar != null) {
          actionBar.setTitle(getScreenTitleName());
        }
      } else if (activity instanceof MainActivity) {
        if (actionBar != null) {
          activity.getSupportActionBar().hide();
        }
      }
    }
    super.onResume();
  }

  @Override
  public void onStart() {
    // A new adapter is built on every start, so any selection made before onStop is lost. This
    // needs the views found in onViewCreated, which runs before onStart.
    initRecyclerView();
    noDownloadsContainer.setVisibility(adapter.getItemCount() > 1 ?
        View.GONE : View.VISIBLE);
    PreDownloadManager.getInstance(activity.getApplicationContext()).setOnProgressListener(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    // Unregistering while stopped keeps download callbacks from notifying the adapter while the
    // fragment is off screen.
    PreDownloadManager.getInstance(activity.getApplicationContext()).clearOnProgressListener();
    super.onStop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    preloadRecyclerView = view.findViewById(R.id.preloaded_workouts_recyclerview);
    editToolbarContainer = view.findViewById(R.id.edit_list_container);
    ImageView delete = view.findViewById(R.id.delete_btn);
    selectAllCheckBox = view.findViewById(R.id.select_all_check_box);
    ImageView close = view.findViewById(R.id.close_btn);

    //Init toolbar differently when hosted in ProfileSettingsActivity
    if (getActivity() instanceof ProfileSettingsActivity) {
      initToolBar();
    } else {
      initToolBar(view);
    }

    numberOfWorkoutSelected = view.findViewById(R.id.selected_workout_count);
    noDownloadsContainer = view.findViewById(R.id.no_downloads_container);

    // Toggling select-all marks or clears every row's checkbox through the adapter.
    selectAllCheckBox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> adapter.markAllCheckboxes(isChecked));

    close.setOnClickListener(onClickListener);
    delete.setOnClickListener(onClickListener);
  }

  protected void updateSelectedText() {
    // The adapter is null until onStart, but closeEditToolBar, and with it this method, can still
    // run; the guard skips the update in that case.
    if (adapter != null) {
      numberOfWorkoutSelected
          .setText(getString(R.string.number_of_workouts_selected, adapter.getSelectedWorkoutCount()));
    }
  }
}
