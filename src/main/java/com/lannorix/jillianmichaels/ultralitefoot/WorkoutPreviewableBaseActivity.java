/*
 * Lets an activity load a routine's workout templates from the database and show them in a preview
 * fragment, or jump straight into a workout view. The open methods pick a routine id, show the
 * global loading view, cancel any unfinished request of the same kind and start a DBQueryExecutor
 * through queryToDB. Each executor does its database work in dbQueryExecution and applies the
 * result in onResultFetched, which swaps in the preview or starts the workout activity and hides
 * the loading view. Subclasses supply the container id, the preview fragment and the workout view
 * activity class.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.TemplateInfoFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutPreviewFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CompositeRoutine;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;

import java.util.HashMap;
import java.util.List;

/**
 * This activity can be extended by any one who wants to show the workoutPreview frag and thus initialize the workout anywhere from
 * within the app
 */
public abstract class WorkoutPreviewableBaseActivity extends GenericParentActivity {

  private static final String TAG = WorkoutPreviewableBaseActivity.class.getSimpleName();
  /**
   * One handle per kind of request, so starting a new request of a kind first cancels the one
   * still running.
   */
  private BaseActivity.DbCreationTestAsyncTask workoutQuery,compositeRoutineFetchQuery,audioWorkoutQuery;

  private TemplateInfoFragment getTemplateInfoFrag() {
    return (TemplateInfoFragment) getSupportFragmentManager().findFragmentByTag(TemplateInfoFragment
      .class
      .getSimpleName());
  }

  private WorkoutPreviewFragment getWorkoutPreviewFrag() {
    return (WorkoutPreviewFragment) getSupportFragmentManager().findFragmentByTag(WorkoutPreviewFragment
                           .class.getSimpleName());
  }

  protected abstract int getContainerLayoutIdForWorkoutPreview();
  
  /**
   * The preview fragment's current workout wins; the template info fragment is the fallback, and
   * null comes back when neither holds a template.
   */
  public WorkoutTemplate getCurrentWorkoutTemplate() {
	  WorkoutPreviewFragment workoutPreviewFragment = getWorkoutPreviewFrag();
		TemplateInfoFragment templateInfoFragment = getTemplateInfoFrag();
		if (workoutPreviewFragment != null
				&& workoutPreviewFragment.currentWorkout() != null)
			return workoutPreviewFragment.currentWorkout();
		else if (templateInfoFragment != null
				&& templateInfoFragment.getWorkoutTemplate() != null)
			return templateInfoFragment.getWorkoutTemplate();
		else
			return null;
  }

  protected abstract Class getWorkoutViewActivityClass();

  public abstract void initActionBarForWorkoutPreview(String customTitle);

  protected abstract WorkoutPreviewFragment instantiateWorkoutPreview(Routine routine);
  
  @Override
  protected void onResume() {
      super.onResume();
      // Ids above 0 count as a stored routine; when that routine is a free run, the cached routine
      // id is made current again and the cache is cleared.
      int currentRoutineId = UserPreferences.getCurrentRoutine();
      if (currentRoutineId > 0) {
          Routine currentRoutine = DBSearchUtils.GetObjectWithID(Routine.class, currentRoutineId);
          if (currentRoutine != null && currentRoutine.isFreeRun()) {
              UserPreferences.setCurrentRoutineById(UserPreferences.getCachedRoutineId());
              UserPreferences.clearCachedRoutine();
          }
      }
  }
  
  @Override
	public void openAudioWorkoutView(int routineId) {
	  // Opens the first template of the routine.
	  openAudioWorkoutView(routineId, 0);
	}

	@Override
	public void openAudioWorkoutView(int routineId, int currentIndexInRoutine) {
	  // A routine id of 0 or below does nothing, not even the loading view; otherwise the executor
	  // loads the templates and opens the one at currentIndexInRoutine.
	  if (routineId > 0) {
		  showGlobalLoadView(true, null, null, null, 0);
		  if (audioWorkoutQuery != null && 
				  (audioWorkoutQuery.isComplete() == false && audioWorkoutQuery.isCancelled() == false)) {
			  audioWorkoutQuery.cancel(true);
		  }
		  audioWorkoutQuery =  queryToDB(new AudioTemplateListQueryExecutor(routineId, currentIndexInRoutine));
      }
	}

  public void openTodaysWorkoutPreview(final int routineID, Integer daySpecifiedByUser) {
	  
	  // A foam roller routine from the application overrides both inputs; for example foamRoller
	  // 0, routineID 0 and stored routine 5 give 5, which is then stored as current before the
	  // overload below runs.
	  int foamRoller = ((UltraliteFootApplication)getApplication()).getFoamRollerRoutine();
	  int routine = foamRoller > 0 ? foamRoller
			  : (routineID > 0 ? routineID : UserPreferences.getCurrentRoutine());
	  if (routine != -1) {
		  UserPreferences.setCurrentRoutineById(routine);
	  }
	  openTodaysWorkoutPreview(daySpecifiedByUser);
  }
  
  public void openTodaysWorkoutPreview(final Integer daySpecifiedByUser) {
	  int foamRoller = ((UltraliteFootApplication)getApplication()).getFoamRollerRoutine();
	  final int currentRoutine = foamRoller > 0 ? foamRoller : UserPreferences.getCurrentRoutine();
	  // With no usable current routine and rollover on, the routine must first be resolved from
	  // the composite routine; with rollover off a stored 0 still passes the -1 check, and the
	  // query then returns null and hides the loader without a message.
	  final boolean needsCompRoutineCheck = currentRoutine <= 0 && UserPreferences.isRoutineRollover();
      if (needsCompRoutineCheck) {
          showGlobalLoadView(true, null, null, null, 0);
          if (compositeRoutineFetchQuery != null && 
        		  (compositeRoutineFetchQuery.isComplete() == false && compositeRoutineFetchQuery.isCancelled() == false)) {
          	compositeRoutineFetchQuery.cancel(true);
          }
          compositeRoutineFetchQuery = queryToDB(new RoutineFetchForCompositeRoutine());
      } else {
          if (currentRoutine != -1) {
              showGlobalLoadView(true, null, null, null, 0);
              if (workoutQuery != null && 
            		  (workoutQuery.isComplete() == false && workoutQuery.isCancelled() == false)) {
            	  workoutQuery.cancel(true);
              }
              // A null day leaves the executor's checked position at -1, so no day argument is
              // given to the preview.
              workoutQuery = queryToDB(daySpecifiedByUser != null ?
              						new TemplateListQueryExecutor(currentRoutine, daySpecifiedByUser.intValue()) :
              				new TemplateListQueryExecutor(currentRoutine));
          } else {
              Toast.makeText(getApplicationContext(), "Choose your workout routine", Toast.LENGTH_LONG).show();
          }
      }
  }

  public void openWorkoutView(WorkoutTemplate currentWorkout, boolean needsBleConnection) {
    // The workout view gets the template id, its chosen exercise ids and the BLE flag as extras.
    Intent intent = new Intent(this, getWorkoutViewActivityClass());
    intent.putExtra("extra_data_template_id", currentWorkout.id);
    intent.putIntegerArrayListExtra("extra_data_exercise_list", currentWorkout.getChosenExerciseList());
    intent.putExtra("extra_key_needs_ble_connection", needsBleConnection);
    
    startActivity(intent);
  }

	/**
	 * Resolves which routine to open from the stored composite routine when the stored routine id
	 * does not match any Routine.
	 */
	protected class RoutineFetchForCompositeRoutine implements DBQueryExecutor {

		private boolean cancelled;

		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public Object dbQueryExecution() {
			CompositeRoutine compositeRoutine = null;
			if (UserPreferences.isRoutineRollover()) {
				compositeRoutine = DBSearchUtils.GetObjectWithID(CompositeRoutine.class,
						UserPreferences.getCompositeRoutineId());
				if (compositeRoutine != null && compositeRoutine.name == null) {
					// A loaded composite routine with no name is refreshed from its DAO before its
					// current routine is read.
					ActiveRecordParentObject.getStaticDao(CompositeRoutine.class).refresh(compositeRoutine);
				}
			}
			// The composite's current routine id is returned only when a composite exists and the
			// stored routine is not in the database; every other case yields -1.
			boolean needManualCheck = compositeRoutine != null &&
					DBSearchUtils.GetObjectWithID(Routine.class,
							UserPreferences.getCurrentRoutine()) == null;
			
			return needManualCheck ? compositeRoutine.getCurrentRoutine().id : -1;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void onResultFetched(Object result) {
			// When the activity is destroyed it returns without hiding the loader.
			if (isDestroyed()) {
				return;
			}else if (result != null && (result instanceof Integer) && cancelled == false) {
				final int currentRoutineId = (int) result;
				// A real id chains straight into a template list query, replacing workoutQuery,
				// and the loader stays up until that query finishes; -1 hides the loader and asks
				// the user to pick a routine.
				if (currentRoutineId != -1) {
					showGlobalLoadView(true, null, null, null, 0);
					if (workoutQuery != null
							&& (workoutQuery.isComplete() == false && workoutQuery
									.isCancelled() == false)) {
						workoutQuery.cancel(true);
					}
					workoutQuery = queryToDB(new TemplateListQueryExecutor(
							currentRoutineId));
				} else {
					hideGlobalLoadView();
					Toast.makeText(getApplicationContext(),
							"Choose your workout routine", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				hideGlobalLoadView();
			}
		}
	}

  /**
   * Loads a routine's ordered templates; a checked position of -1 means no particular day was
   * asked for.
   */
  protected class TemplateListQueryExecutor implements DBQueryExecutor {


    private boolean  cancelled;
    private Routine  routine;
	private int		checkedItemPosition = -1, routineId;

    protected TemplateListQueryExecutor(int routineId) {
            super();
            this.routineId = routineId;
        }

    protected TemplateListQueryExecutor(int routineId, int checkedItemPosition) {
      super();
      this.routineId = routineId;
      this.checkedItemPosition = checkedItemPosition;
    }

    /**
     * Applies exercise overrides stored for a downloaded template: for example a mapping of {12 ->
     * 40} sets activity 12's chosen exercise to exercise 40, while missing, zero or negative
     * entries keep the default exercise, and the loop stops once cancelled.
     */
    private void setStaticTemplateIfDownloaded(WorkoutTemplate template) {
      if (template != null) {
        PreDownloadManager.PreloadInfo preloadInfo = PreDownloadManager.getInstance(getApplicationContext())
                                                    .getExistingPreloadInfoObjForTemplateId(template
                                                        .id);
        if (preloadInfo != null) {
          List<WorkoutActivity> workoutActivityList = template.workoutActivities();
          for (int i = 0; i < workoutActivityList.size() && cancelled == false; i++) {
            WorkoutActivity workoutActivity = workoutActivityList.get(i);
            ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(workoutActivity);
            HashMap<Integer, Integer> workoutAndExercisesIdMapping = preloadInfo.workoutAndExercisesIdMapping;
            if(workoutAndExercisesIdMapping!=null) {
                Integer overriddenExerciseId = workoutAndExercisesIdMapping.get(workoutActivity.id);
                if (overriddenExerciseId == null || overriddenExerciseId <= 0) {
                  continue;
                }
                Exercise overriddenExercise = DBSearchUtils.GetObjectWithID(Exercise.class,
                  overriddenExerciseId);
                workoutActivity.setChosenExercise(overriddenExercise);
              }
            }
          }
        }
      }

    @Override
    public void cancel() {
      cancelled = true;
    }

    @Override
    public Object dbQueryExecution() {
        List<WorkoutTemplate> workoutTemplateList = null;
        // Ids of 0 or below return null; a missing routine returns a message String that
        // onResultFetched shows as a toast.
        if( routineId > 0) {
            routine = DBSearchUtils.GetObjectWithID(Routine.class,
                routineId);
            if (routine == null) {
                return new String("Looks like you\u2019re using an old version. Please update the app to get the latest content and features.");
            }
            routine.refresh();
            // A paid-only routine without a valid subscription starts the purchase flow but its
            // templates are still loaded; supplemental routines are never stored as current.
            if (routine.isPaidOnly() && (SubscriptionManagerService.hasValidSubscription() == false)) {
                //The user will need to purchase a subscription
                purchaseSubscription();
            } else {
                //Free routine: set as current unless it is supplemental
                if (routine.isSupplemental() == false) {
                    UserPreferences.setCurrentRoutine(routine);
                }
            }
            if (routine != null) {
                workoutTemplateList = routine.getOrderedWorkoutTemplates();
                // Each template is refreshed and then given its overrides; a cancel stops the loop
                // early, and the partial list is then ignored because onResultFetched checks the
                // cancelled flag.
                for (int i = 0; i < workoutTemplateList.size() && cancelled == false; i++) {
                    WorkoutTemplate workoutTemplate = workoutTemplateList.get(i);
                    ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class).refresh(workoutTemplate);
                    setStaticTemplateIfDownloaded(workoutTemplate);
                }
                Log.v(TAG, "workoutTemplateList size is : "+ workoutTemplateList.size());
            }


        }
        return workoutTemplateList;
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    @Override
    public void onResultFetched(Object result) {

    	// The old preview is removed and a new one is built with the routine id and optional day,
    	// then added under the fragment's simple name as both tag and back-stack name so the tag
    	// lookups and the subclass's inclusive pop can find it; commitAllowingStateLoss lets the
    	// replace go through even after state has been saved.
    	if(isDestroyed() == false){
    		if(result instanceof List<?>  && cancelled == false){
    		
      //NOTE: Always getting rid of the old workoutPreview
      WorkoutPreviewFragment prevWorkoutPreviewFrag = getWorkoutPreviewFrag();
      if (prevWorkoutPreviewFrag != null) {
        getSupportFragmentManager().beginTransaction().remove(prevWorkoutPreviewFrag).commit();
      }
      Fragment instantiateWorkoutPreview = instantiateWorkoutPreview(routine);
      Bundle args = new Bundle();
      args.putInt("com.evsatec.galloway.extra_data_routine_id", routine.id);
      if (checkedItemPosition > -1) {
        args.putInt("current_selected_day_to_open", checkedItemPosition);
      }
      instantiateWorkoutPreview.setArguments(args);
      
      getSupportFragmentManager().beginTransaction().replace(getContainerLayoutIdForWorkoutPreview(),
        instantiateWorkoutPreview, WorkoutPreviewFragment.class.getSimpleName()).addToBackStack(
        WorkoutPreviewFragment.class.getSimpleName()).commitAllowingStateLoss();
      // Clearing the handle marks that no template query is pending.
      workoutQuery = null;
      
    } else if((result == null || result instanceof String)){
    	if(result!=null && result instanceof String){
    		String errorMssg = (String) result;
    		Toast.makeText(getApplicationContext(), errorMssg, Toast.LENGTH_LONG).show();
    	}
    }
    	}
      // The loader is hidden on every path here, including a destroyed activity or a cancelled
      // query.
      hideGlobalLoadView();
    }
  }
  
  /**To fetch audio workoutlist and to open the workout view of the selected audio workout*/
	protected class AudioTemplateListQueryExecutor extends TemplateListQueryExecutor {


		/**
		 * This field is separate from the parent's private one, which stays -1 because the
		 * constructors only pass the routine id up; it picks which template to open.
		 */
		private int					checkedItemPosition	= -1;

		protected AudioTemplateListQueryExecutor(int routineId) {
			super(routineId);
		}

		protected AudioTemplateListQueryExecutor(int routineId,
				int checkedItemPosition) {
			this(routineId);
			this.checkedItemPosition = checkedItemPosition;
		}
		
		@Override
		public void onResultFetched(Object result) {
			// Reuses the parent's query, including storing the routine and the subscription check,
			// but opens the workout directly instead of a preview. A negative index becomes 0, and
			// an index at or past the list size opens nothing: with 3 templates, index 3 does
			// nothing and -1 opens the first.
			if (isDestroyed() == false && result instanceof List<?>) {
				List<?> workoutTemplateList = (List<?>) result;
				if (checkedItemPosition < 0) {
					checkedItemPosition = 0;
				}

				if (workoutTemplateList.size() > checkedItemPosition) {
					Object workoutTemplate = workoutTemplateList
							.get(checkedItemPosition);
					if (workoutTemplate instanceof WorkoutTemplate) {
						final WorkoutTemplate currentWo = (WorkoutTemplate) workoutTemplateList
								.get(checkedItemPosition);
						if (currentWo != null) {
						    final UltraliteFootApplication ulApp = (UltraliteFootApplication) getApplication();
						    if (ulApp != null) {
						        // The chosen template is stored as the application's current
						        // workout before the workout view starts, with no BLE connection
						        // required.
						        ulApp.setCurrentWorkout(currentWo);
						    }
						}
						openWorkoutView(currentWo, false);
					}
				}
			}
			// The handle is cleared and the loader hidden whether or not a workout was opened.
			audioWorkoutQuery = null;
			hideGlobalLoadView();
		}
	}
}
