/*
 * Persists one performed run of a workout template, which is its engine object, together with the
 * completed activities done in it, and derives totals, JSON and an upload file from them.
 * Activities are read through orderedCompletedActivities, which copies the eagerly loaded foreign
 * collection into an in-memory cache that add, remove and cull then change. finished closes each
 * activity, sums its wall clock time and then keeps or deletes the row. generateJSONObject builds
 * the upload payload, which exportBinaryData Base64-encodes into a file under pending_uploads.
 * Static queries filter on the uploaded, pendingDeletion and binaryDataPath columns, and
 * UploadMissingWorkouts exports records that have no file yet before handing the ids of exported,
 * unuploaded records to the upload service.
 */
package com.lannorix.jillianmichaels.model.history;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dd.plist.Base64;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.DBObject;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutSegment;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.services.WorkoutUploadService;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.evsatec.galloway.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CompletedWorkout extends WorkoutHistoryObject {

    /**
     * Segment type id that marks an activity's segment as the magic mile; magicMileActivity
     * compares against it.
     */
    private static final long kMagicMileSegmentTypeKey = 3212;

	/**
	 * In-memory copy of completedActivities; additions and removals go only here, so it can differ
	 * from the database collection until hardReloadCompletedActivities rebuilds it.
	 */
	private List<CompletedActivity> _cachedCompletedActivities;
	
	private static String TAG = "CompletedWorkout";

    @DatabaseField
    public long dayNumber;

    @DatabaseField
    public boolean uploaded;

    @DatabaseField
    public boolean pendingDeletion;

    @DatabaseField
    private String uuid; //sent as "object_id" in the uploaded JSON

    @DatabaseField
    private String cardioRatioString;

    @DatabaseField
    private int workoutRating;

    @DatabaseField
    private String location;

    @DatabaseField
    private String weatherJson;

    @DatabaseField
    private String userComments;

    /**
     * Stays null until exportBinaryData writes the file; pendingUpload and the stillExported
     * filter depend on whether it is set.
     */
    @DatabaseField
    private String binaryDataPath;

    /*ID LINKS*/
    @DatabaseField(foreign = true, index = true, indexName  = "completedWorkout_for_routine")
    private Routine routine;

	/**
	 * Loaded eagerly with the row, two levels deep; it is read only to seed or rebuild the cache.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 2)
	private ForeignCollection<CompletedActivity> completedActivities;

	
	CompletedWorkout(){
		
	}
	
	/**
	 * Inserts the row at once, so the caller gets an object that already has an id.
	 */
	CompletedWorkout(ActiveRecordObject engineObject) {
		super(engineObject);
		ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).create(this);
	}

	public static CompletedWorkout createCompletedWorkoutForTemplate(WorkoutTemplate template)
	{
		CompletedWorkout completedWorkout = new CompletedWorkout(template);
		try
		{
			// The constructor has already inserted the row; a failure of this second create is
			// only logged, so the method keeps going.
			ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).create(completedWorkout);
		}
		catch (RuntimeException e)
		{
			Log.w(TAG, "SQL Exception creating  " + e.getMessage());
		}

		long suggestedDay = template.suggested_day.intValue();
		// A negative suggested day is stored as 0, so -1 becomes day 0 while 3 stays 3.
		completedWorkout.dayNumber = suggestedDay < 0 ? 0 : suggestedDay;
		completedWorkout.routine = template.getRoutine();

		try
		{
			// An id of 0 means no insert took hold, so the record is created now; otherwise the
			// day number and routine are written over the existing row.
			if (completedWorkout.id != 0)
			{
				ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(completedWorkout);
			}
			else
			{
				ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).create(completedWorkout);
			}
		}
		catch (RuntimeException e)
		{
			Log.e("CompletedActivity", "SQL Exception creating completed activity. " + e.getMessage());
		}

		try
		{
			// Refreshing fills completedActivities from the database before the cache is seeded;
			// on failure the cache stays null for orderedCompletedActivities to fill later.
			ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(completedWorkout);
			completedWorkout._cachedCompletedActivities = new ArrayList<CompletedActivity>(completedWorkout.completedActivities);
		}
		catch (RuntimeException e)
		{
			Log.e("CompletedActivity", "SQL Exception refreshing completed activity " + e.getMessage());
		}
		return completedWorkout;
	}

	public double totalCalories()
	{
		// Calories come from this record's snapshots, not from its sets.
		return Snapshot.aggregateCaloriesForSnapShots(getSnapShotsForWorkoutHistoryObject());
	}

    public double totalDistanceInMeters()
    {
        double distance = 0;
        // Sums over every set of every activity, so an empty workout gives 0.
        for (CompletedSet completedSet : getAllCompletedSets())
        {
            distance += completedSet.getDistanceInMeters();
        }
        return distance;
    }

    long totalReps()
    {
        long reps = 0;
        for (CompletedSet completedSet : getAllCompletedSets())
        {
            reps += completedSet.getReps();
        }
        return reps;
    }

    public static CompletedWorkout getCompletedWorkoutForTemplateId(int workoutId)
    {
        List<DBSearchUtils.DBSearchItem> searchItems = new ArrayList<>();
        // Matches records by their template id; with several matches the last one in the search
        // result is returned, and null when there is none.
        searchItems.add(new DBSearchUtils.DBSearchItem("engineObjectId", workoutId));
        List<CompletedWorkout> workouts = DBSearchUtils.GetAllObjectsForTerms(CompletedWorkout.class, searchItems);
        if (workouts != null && workouts.size() > 0)
        {
            return workouts.get(workouts.size()-1);
        }
        else
        {
            return null;
        }
    }

    public static CompletedWorkout getLastCompletedWorkout()
    {
        // The list is sorted with sortByCreationDate and holds only records with an end date, so
        // this returns the final one in that order.
        List<CompletedWorkout> workouts = completedWorkouts();
        if (workouts != null && workouts.size() > 0)
        {
            return workouts.get(workouts.size()-1);
        }
        else
        {
            return null;
        }
    }

	WorkoutTemplate realWorkout()
	{
		return (WorkoutTemplate) getEngineObject();
	}
	
	void wrapUpActivities()
	{
		// Finishes each activity that is still open; the workout's own state is left for finished.
		for (CompletedActivity activity : orderedCompletedActivities())
		{
			if (!activity.isFinished())
			{
			    activity.finished();
			}
		}

		// An unfinished workout gets a paused snapshot with no set attached.
		if (!isFinished())
        {
            Snapshot.createWorkoutPausedSnapShotForSet(null);
        }
	}
	
	@Override
	Class<? extends ActiveRecordObject> managedObjectClass()
	{
		return WorkoutTemplate.class;
	}

	List<CompletedActivity> mainActivities()
	{
		// Works on a copy, so removing warm-up and cool-down activities leaves the cache
		// untouched; the segment type names must match exactly.
		List<CompletedActivity> allActivities = new ArrayList<CompletedActivity>(orderedCompletedActivities());
		Iterator<CompletedActivity> it = allActivities.iterator();
		while (it.hasNext())
		{
			CompletedActivity nextActivity = it.next();
			WorkoutSegment segment = nextActivity.getRealWorkoutActivity().workout_segment;
			if (segment.segment_type.name.equals("Warm up") || 
		    	segment.segment_type.name.equals("Cool down"))
			{
				it.remove();
			}
		}
		return allActivities;
	}
	

	public List<CompletedSet> getAllCompletedSets()
	{
		// Sets are concatenated in activity order, with each activity's sets in their own order.
		List<CompletedActivity> allActivities = orderedCompletedActivities();
		List<CompletedSet> sets = new ArrayList<CompletedSet>();
		for (CompletedActivity activity : allActivities)
		{
			List<CompletedSet> orderedSets = activity.orderedCompletedSets();
			sets.addAll(orderedSets);
		}
		return sets;
	}
	
	public final List<CompletedActivity> orderedCompletedActivities()
	{
		// A null foreign collection means it was not loaded, so the row is refreshed first.
		if (completedActivities == null)
		{
			ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(this); //gets around the lazy loading
		}

		// The cache is built once; an empty list stands in when the collection is still null, so
		// callers never get null.
		if (_cachedCompletedActivities == null)
		{
			if (completedActivities != null)
			{
				_cachedCompletedActivities = new ArrayList<CompletedActivity>(completedActivities);
			}
			else
			{
				_cachedCompletedActivities = new ArrayList<CompletedActivity>();
			}
		}
		return _cachedCompletedActivities;
	}

	public void addCompletedActivity(CompletedActivity activity)
	{
		// Makes sure the cache exists before adding; the database collection is not changed here.
		orderedCompletedActivities();
		_cachedCompletedActivities.add(activity);
	}

    public void removeCompletedActivity(CompletedActivity activity)
    {
        // Does nothing when the cache was never built or does not hold the activity.
        if (_cachedCompletedActivities != null)
        {
            if (_cachedCompletedActivities.contains(activity))
            {
                _cachedCompletedActivities.remove(activity);
            }
        }
    }

    public boolean checkCacheSize()
    {
		// Refreshes the database collection and compares only its count with the cache.
		ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(this); //gets around the lazy loading
        if (_cachedCompletedActivities.size() != completedActivities.size())
        {
            Log.e(TAG, "Why don't cached/completed activities match?");
            return false;
        }
        return true;
    }

    public void hardReloadCompletedActivities()
    {
        // Nulling the cache makes orderedCompletedActivities copy the collection afresh; that copy
        // is then emptied and refilled with each activity refreshed from its own row.
        _cachedCompletedActivities = null;
        List<CompletedActivity> activities = orderedCompletedActivities();
        activities.clear();
        for (CompletedActivity activity : completedActivities)
        {
            ActiveRecordParentObject.getStaticDao(CompletedActivity.class).refresh(activity);
            activities.add(activity);
        }
        _cachedCompletedActivities = activities;
    }

	public String debugSummaryString()
	{
		String output = new String();
		List<CompletedActivity> activities = orderedCompletedActivities();
		for (CompletedActivity activity : activities)
		{
			output += activity.debugSummaryString();
		}
		return output;
	}
	
	void cullBadActivities()
	{
		// Iterates over a copy because removeCompletedActivity changes the cache during the loop.
		List<CompletedActivity> activities = new ArrayList<CompletedActivity>(orderedCompletedActivities());
		for (CompletedActivity activity : activities)
		{
			WorkoutActivity realActivity = activity.getRealWorkoutActivity();
			WorkoutActivity currentActivity = realWorkout().currentActivity();
			// Finished activities and the one the template is currently on are kept, with their
			// sets culled; any other is unlinked from its template activity, deleted and dropped
			// from the cache.
			if (activity.isFinished() || realActivity == currentActivity)
			{
				activity.cullSets();
			}
			else
			{
				if (realActivity.getCompletedActivity() == activity)
				{
					realActivity.setCompletedActivity(null);
				}
				ActiveRecordParentObject.getStaticDao(CompletedActivity.class).delete(activity);
				removeCompletedActivity(activity);
			}
		}
	}

   @Override public void finished() {
	   // A second call returns at once, so wall clock time is not added twice.
	   if (isFinished())
	   {
		   return;
	   }

       for (CompletedActivity completedActivity : orderedCompletedActivities())
       {
           ActiveRecordParentObject.getStaticDao(CompletedActivity.class).refresh(completedActivity); //gets around the lazy loading
           if (!completedActivity.isFinished())
           {
               completedActivity.finished();
           }
           // Adds each activity's wall clock time onto the value already held; for example,
           // activities of 300 and 420 seconds on a starting 0 give 720.
           this.actualWallClockTime += completedActivity.getActualWallClockTime();
       }

       super.finished();
       List<CompletedActivity> completedActivities = orderedCompletedActivities();
       // A workout that has no activities is deleted rather than kept.
       if (completedActivities.size() > 0)
       {
           ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(this);
       }
       else
       {
           ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).delete(this);
       }
   }

    public boolean hasMagicMile()
    {
        return magicMileActivity() != null;
    }

    public CompletedActivity magicMileActivity()
    {
        for (CompletedActivity completedActivity : orderedCompletedActivities())
        {
            WorkoutSegment workoutSegment = completedActivity.getRealWorkoutActivity().workout_segment;
            // Returns the first activity whose segment type id equals the magic mile key, or null.
            if (workoutSegment.segment_type.id == kMagicMileSegmentTypeKey)
            {
                return completedActivity;
            }
        }
        return null;
    }

    public double getMagicMileTime()
    {
        CompletedActivity magicMilActivity = magicMileActivity();
        // Gives that activity's wall clock time, or 0.0 when there is no magic mile.
        return magicMilActivity != null ? magicMilActivity.actualWallClockTime : 0.0;
    }
    
    @Override
    public JSONObject generateJSONObject()
    {
    	try
        {
    		JSONObject object = super.generateJSONObject();

            // These two keys are set before the checks, so a deletion record still carries them.
            object.put("pending_deletion", pendingDeletion);
            object.put("object_id", uuid);

            // Uploaded records and records without an end date yield null instead of a payload.
            if (uploaded)
            {
                Log.e(TAG, "trying to generate JSON for already uploaded record??");
                return null;
            }

            if (pendingDeletion)
            {
                return object; //only the UUID and the deletion flag are sent for deleted records
            }

            if (getEndDate() == null)
            {
                Log.e(TAG, "Trying to generate JSON for non-complete workout??");
                return null;
            }

            WorkoutTemplate realWorkout = realWorkout();
            object.put("routine_name", realWorkout.getRoutine().name);
            object.put("routine_id", String.valueOf(realWorkout.getRoutine().id));
            object.put("workout_template_id", String.valueOf(realWorkout.id));
            object.put("sequence_number", String.valueOf(realWorkout.sequence_number));
            object.put("day_number", String.valueOf(dayNumber));
            // Overwrites the earlier object_id with the String.valueOf form of the uuid, which is
            // the text "null" while no uuid has been made.
            object.put("object_id", String.valueOf(uuid));
            object.put("magic_mile_seconds", getMagicMileTime());
            object.put("cardio_ratio", cardioRatioString);
            object.put("location", location);
            object.put("weather_json", weatherJson);
            JSONObject note = new JSONObject();
            note.put("content",userComments);
            note.put("rating",workoutRating);
            object.put("note", note);

            List<CompletedActivity> activities = this.orderedCompletedActivities();
            JSONArray jArray = new JSONArray();
            for (CompletedActivity completedActivity : activities)
            {
                jArray.put(completedActivity.generateJSONObject());
            }
            object.put("completed_activities", jArray);
    		List<Snapshot> endOfWorkoutSnapshots = getSnapShotsForWorkoutHistoryObject();
    		JSONArray jSnapsArray = new JSONArray();
    		boolean addedSnaps = false;

    		//Add snapshots without a set taken at or after the end of the workout
    		for (Snapshot shot : endOfWorkoutSnapshots)
    		{
    			if (shot.set == null)
    			{
    				// Snapshots without a creation time are skipped.
    				if (shot.createdAt() != null && 
    			    	shot.createdAt().getTime() >= getEndDate().getTime())
    				{
    					jSnapsArray.put(shot.generateJSON());
    					addedSnaps = true;
    				}
    			}
    		}
    		// The additional_snapshots key is left out when no snapshot qualified.
    		if (addedSnaps)
    		{
                object.put("additional_snapshots", jSnapsArray);	
    		}

            return object;

        }
        catch (JSONException e)
        {
        	Log.e(TAG, "JSON Exception:" + e.getMessage());
        }
        // A JSONException is logged, and the method returns null.
        return null;
    }

    public boolean exportBinaryData()
    {
        // An uploaded record counts as exported, and nothing is written.
        if (uploaded)
        {
            return true;
        }

        boolean exported = false;

        String pendingUploadFolder = DBObject.sContext.getApplicationInfo().dataDir +
                "/" +
                "pending_uploads";

        File pendingUploadDir = new File(pendingUploadFolder);
        // Creates the pending_uploads folder under the app's data directory on first use.
        if (!pendingUploadDir.exists())
        {
            pendingUploadDir.mkdirs();
        }

        //uuid is derived from the record id, the template id and the start date
        this.uuid = new UUID(this.id + this.realWorkout().id * 10000, getStartDate().getTime()).toString();
        // With record id 5 and template id 12, the UUID's high bits are 5 + 12 × 10000 = 120005
        // and its low bits are the start time in milliseconds; the file name is that UUID plus
        // .bin, so exporting the same record again reuses the same path.
        this.binaryDataPath = pendingUploadFolder + "/" + this.uuid + ".bin";

        JSONObject object = generateJSONObject();
        String jsonString = object.toString();
        // The single object is wrapped in a JSON array before encoding.
        String arrayJSONString = "[" + object.toString() + "]";

        byte[] encodedBinData = Base64.encodeBytesToBytes(arrayJSONString.getBytes());

        try
        {
            //sanity check that the encoding round-trips
            String sanityCheckConverted = new String(Base64.decode(encodedBinData), "UTF-8");
            // A mismatch is only logged; the file is written either way.
            if (!sanityCheckConverted.equals(arrayJSONString))
            {
                Log.e(TAG, "Bad encode/decoding" );
            }
        }
        catch (IOException exc)
        {
            Log.e(TAG, "Bad encoding");
        }

        InputStream jsonObjectStream = new ByteArrayInputStream(encodedBinData);
        try
        {
            OutputStream streamToDisk = new FileOutputStream(this.binaryDataPath);
            UtillFunctions.writeExtractedFileToDisk(jsonObjectStream, streamToDisk);
            // The update stores the new uuid and path; exported turns true only after both the
            // write and the update succeed.
            ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(this);
            exported = true;
        }
        catch (Exception exc)
        {
            // On failure the partly written file is deleted and the in-memory path cleared, so
            // pendingUpload reports false.
            if (this.binaryDataPath != null)
            {
                //on any kind of exception, do not leave bad references lying around
                File file = new File(this.binaryDataPath);
                if (file.exists())
                {
                    file.delete();
                }
                this.binaryDataPath = null;
            }
            String exceptionMessage = exc.getMessage();
            Log.e(TAG, exceptionMessage);
        }

        return exported;
    }
    
    
    public String getCompletedWorkoutUUID() {
		return uuid;
	}

	public String getBinaryDataPath() {
		return binaryDataPath;
	}

	public void setCardioRatioString(String cardioRatioString)
    {
        this.cardioRatioString = cardioRatioString;
    }

    public void setWorkoutRating(int workoutRating)
    {
        this.workoutRating = workoutRating;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setWeatherJson(String weatherJson)
    {
        this.weatherJson = weatherJson;
    }

    public void setUserComments(String userComments)
    {
        this.userComments = userComments;
    }

	/* EVALUATED AT RUNTIME VALUES */

    @Override
    public double getExerciseTime() {
		double actualTime = 0;
		
		List<CompletedActivity> activities = orderedCompletedActivities();
		for (CompletedActivity activity : activities)
		{
			actualTime += activity.getExerciseTime();
		}
		return actualTime;
	}
    
    public Routine getRoutine()
    {
        // A routine with no name has only its id loaded, so the row is refreshed; if there is
        // still no routine, the template's routine is taken and saved.
        if (this.routine == null || this.routine.name == null)
        {
        	ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(this);

            if (this.routine == null)
            {
                this.routine = realWorkout().getRoutine();
                ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(this);
            }
        }
        return this.routine;
    }

    public void setUploaded(boolean uploaded)
    {
        // Unlike the other setters, this one writes to the database at once.
        this.uploaded = uploaded;
        ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(this);
    }

    public boolean pendingUpload()
    {
        // True for a record that was exported but is not yet marked uploaded.
        return uploaded == false && this.binaryDataPath != null;
    }

    public static List<CompletedWorkout> completedWorkouts()
    {
        // No filters: every record with an end date, sorted.
        return completedWorkoutsUploaded(null,null,null);
    }

    public static List<CompletedWorkout> completedWorkoutsNotExported()
    {
        // Not uploaded, not pending deletion, and no export file yet.
        return completedWorkoutsUploaded(false, false, false);
    }

    public static List<CompletedWorkout> completedWorkoutsNotUploaded()
    {
        // Not uploaded, not pending deletion, and already exported.
        return completedWorkoutsUploaded(false, false, true);
    }

    /**
     * Both queries need an end date. The first matches uploaded false, the second uploaded true
     * with pendingDeletion true; the results are combined and sorted by creation date.
     */
    public static List<CompletedWorkout> completedWorkoutsPendingUploadPlusPendingDeletion()
    {
        List<DBSearchUtils.DBSearchItem> searchArgs = new ArrayList<>(2);
        searchArgs.add(new DBSearchUtils.DBSearchItem("endDate", null, DBSearchUtils.Comparisons.NE));
        searchArgs.add(new DBSearchUtils.DBSearchItem("uploaded", false));
        // This first query has no pendingDeletion term, so unuploaded records are included whether
        // they are flagged or not.
        List<CompletedWorkout> pendingUpload = DBSearchUtils.GetAllObjectsForTerms(CompletedWorkout.class, searchArgs);
        // Swaps the uploaded term for uploaded true and keeps the endDate term.
        searchArgs.set(1, new DBSearchUtils.DBSearchItem("uploaded", true));
        searchArgs.add(new DBSearchUtils.DBSearchItem("pendingDeletion", true));
        List<CompletedWorkout> pendingDeletion = DBSearchUtils.GetAllObjectsForTerms(CompletedWorkout.class, searchArgs);
        // The two results cannot overlap, since one requires uploaded false and the other uploaded
        // true.
        pendingUpload.addAll(pendingDeletion);
        Collections.sort(pendingUpload, sortByCreationDate);
        return pendingUpload;
    }

    //null means don't filter on that value
    public static List<CompletedWorkout> completedWorkoutsUploaded(Boolean uploaded, Boolean pendingDeletion, Boolean stillExported)
    {
        List<DBSearchUtils.DBSearchItem> searchArgs = new ArrayList<>();
        if (uploaded != null)
        {
            searchArgs.add(new DBSearchUtils.DBSearchItem("uploaded", uploaded));
        }
        if (pendingDeletion != null)
        {
            searchArgs.add(new DBSearchUtils.DBSearchItem("pendingDeletion", pendingDeletion));
        }
        if (stillExported != null)
        {
            if (stillExported)
            {
                searchArgs.add(new DBSearchUtils.DBSearchItem("binaryDataPath", null, DBSearchUtils.Comparisons.NOT_NULL));
            }
            else
            {
                searchArgs.add(new DBSearchUtils.DBSearchItem("binaryDataPath", null, DBSearchUtils.Comparisons.NULL));
            }
        }

        // Counts first and returns an immutable empty list when nothing matches.
        long count = DBSearchUtils.GetObjectCountForTerms(CompletedWorkout.class, searchArgs);
        if (count > 0)
        {
            List<CompletedWorkout> completedWorkouts = DBSearchUtils.GetAllObjectsForTerms(CompletedWorkout.class, searchArgs);
            Collections.sort(completedWorkouts, sortByCreationDate);
            //workouts without an end date are left out
            Iterator<CompletedWorkout> workoutIterator = completedWorkouts.iterator();
            while (workoutIterator.hasNext()) {
                CompletedWorkout workout = workoutIterator.next();
                if (workout.getEndDate() == null)
                {
                    workoutIterator.remove();
                }
            }
            return completedWorkouts;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    public static void UploadMissingWorkouts(Context ctx)
    {
        // Exports run first so that the next query also picks up records exported just now.
        List<CompletedWorkout> missingBinaryDataWorkouts = CompletedWorkout.completedWorkoutsNotExported();
        for (CompletedWorkout workout : missingBinaryDataWorkouts)
        {
            workout.exportBinaryData();
        }

        List<CompletedWorkout> workouts = CompletedWorkout.completedWorkoutsNotUploaded();
        if (workouts != null && workouts.size() > 0)
        {
            // Only ids are passed to the service, in the sorted order of the query.
            int[] workoutIDs = new int[workouts.size()];
            for (int i = 0; i<workouts.size();i++)
            {
                CompletedWorkout workout =  workouts.get(i);
                workoutIDs[i] = workout.id;
            }

            //Upload exported workouts that haven't been uploaded yet
            Intent uploadWorkout = new Intent(ctx, WorkoutUploadService.class);
            uploadWorkout.putExtra(WorkoutUploadService.BACKGROUND_MEDIA_ID_ARRAY_EXTRA, workoutIDs);
            ctx.startService(uploadWorkout);

            // The event is logged only when a batch was sent.
            UtillFunctions.logKumulosEvent(ctx.getApplicationContext(), ctx.getString(R.string.kumulos_workout_completed_event), null);
        }
    }


}
