-- Bundled workout database (asset workout.db.zip, built by build-db.sh from this file).
-- Tables: those of the ORMLite model classes (com.lannorix.jillianmichaels.model/**), column names as the
-- annotations give them, plus the columns the raw SQL of the tree reads (routine_group_item.routine_id /
-- composite_routine_id, UserPreferences).
PRAGMA foreign_keys = OFF;
BEGIN;

-- AssignedMeme
CREATE TABLE `assigned_memes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `meme_id` INTEGER, `meme_object_id` INTEGER, `meme_object_table_type` VARCHAR);
-- BPM
CREATE TABLE `bpm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `exercise_category_id` INTEGER, `intensity` BIGINT, `bpm` DOUBLE PRECISION, `speed` DOUBLE PRECISION);
-- Cadence
CREATE TABLE `cadence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `length` INTEGER, `count_type` INTEGER, `time1` INTEGER, `time2` INTEGER, `time3` INTEGER);
-- CalorieData
CREATE TABLE `caloriedata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `snapshot_id` INTEGER, `resting` BOOLEAN, `calsPerSecond` DOUBLE PRECISION);
-- CardioRatio
CREATE TABLE `cardio_ratio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `exercise_interval` INTEGER, `level` INTEGER, `rest_interval` INTEGER);
-- CompletedActivity
CREATE TABLE `completedactivity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `startDate` VARCHAR, `endDate` VARCHAR, `actualWallClockTime` DOUBLE PRECISION, `exerciseTime` DOUBLE PRECISION, `engineObjectId` INTEGER, `completedWorkout_id` INTEGER, `exerciseKey` INTEGER, `executionKey` INTEGER, `exerciseName` VARCHAR);
-- CompletedSet
CREATE TABLE `completedset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `startDate` VARCHAR, `endDate` VARCHAR, `actualWallClockTime` DOUBLE PRECISION, `exerciseTime` DOUBLE PRECISION, `engineObjectId` INTEGER, `calories` DOUBLE PRECISION, `completedActivity_id` INTEGER, `distanceInMeters` DOUBLE PRECISION, `elevationInMeters` DOUBLE PRECISION, `_executionSetID` INTEGER, `reps` BIGINT);
-- CompletedWorkout
CREATE TABLE `completedworkout` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `startDate` VARCHAR, `endDate` VARCHAR, `actualWallClockTime` DOUBLE PRECISION, `exerciseTime` DOUBLE PRECISION, `engineObjectId` INTEGER, `dayNumber` BIGINT, `uploaded` BOOLEAN, `pendingDeletion` BOOLEAN, `uuid` VARCHAR, `cardioRatioString` VARCHAR, `workoutRating` INTEGER, `location` VARCHAR, `weatherJson` VARCHAR, `userComments` VARCHAR, `binaryDataPath` VARCHAR, `routine_id` INTEGER);
-- CompositeRoutine
CREATE TABLE `composite_routine` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `fitness_level_id` INTEGER);
-- CompositeRoutineItem
CREATE TABLE `composite_routine_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `routine_id` INTEGER, `sort_order` INTEGER, `composite_routine_id` INTEGER);
-- Count
CREATE TABLE `count` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `count_type` VARCHAR, `value` BIGINT);
-- Duration
CREATE TABLE `duration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `duration_type` VARCHAR, `value` DOUBLE PRECISION);
-- Encouragement
CREATE TABLE `encouragement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `intensity` INTEGER, `exercise_id` INTEGER);
-- Equipment
CREATE TABLE `equipment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `uses_weight` BOOLEAN, `name` VARCHAR, `show_on_fitness_profile` BOOLEAN, `machine` BOOLEAN, `equipment_category_id` INTEGER, `description` VARCHAR);
-- EquipmentCategory
CREATE TABLE `equipment_category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `viewable` BOOLEAN);
-- EquipmentComponent
CREATE TABLE `equipment_component` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `composite_id` INTEGER, `component_id` INTEGER);
-- Execution
CREATE TABLE `execution` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `execution_style_id` INTEGER, `workout_activity_id` INTEGER, `intensity` BIGINT DEFAULT 5);
-- ExecutionSet
CREATE TABLE `execution_set` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `units` VARCHAR, `rest` INTEGER, `multiplier` INTEGER, `position` INTEGER, `magnitude` DOUBLE PRECISION, `cadence_id` INTEGER, `execution_id` INTEGER);
-- ExecutionStyle
CREATE TABLE `execution_style` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- Exercise
CREATE TABLE `exercise` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `compound` BOOLEAN, `alternating` BOOLEAN, `unilateral` BOOLEAN, `equipment_id` INTEGER, `name` VARCHAR, `exercise_category_id` INTEGER, `cadence_id` INTEGER, `intensity_style_id` INTEGER, `experience_level_id` INTEGER);
-- ExerciseCategory
CREATE TABLE `exercise_category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `exercise_mode_id` INTEGER);
-- ExerciseMode
CREATE TABLE `exercise_mode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- ExercisePool
CREATE TABLE `exercise_pool` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `trainer_id` INTEGER, `exercise_category_id` INTEGER);
-- ExercisePoolItem
CREATE TABLE `exercise_pool_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `weighting` INTEGER, `exercise_id` INTEGER, `exercise_pool_id` INTEGER);
-- ExercisePoolOrdering
CREATE TABLE `exercise_pool_ordering` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `position` INTEGER, `exercise_pool_id` INTEGER, `workout_activity_id` INTEGER);
-- ExperienceLevel
CREATE TABLE `experience_level` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `rank` INTEGER);
-- FitnessLevel
CREATE TABLE `fitness_level` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `rank` INTEGER);
-- GPSData
CREATE TABLE `gpsdata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `snapshot_id` INTEGER, `resting` BOOLEAN, `latitude` DOUBLE PRECISION, `longitude` DOUBLE PRECISION, `speedInMPS` DOUBLE PRECISION, `elevationInMeters` DOUBLE PRECISION);
-- Hold
CREATE TABLE `hold` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `value` INTEGER);
-- HRData
CREATE TABLE `hrdata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `snapshot_id` INTEGER, `resting` BOOLEAN, `heartRate` DOUBLE PRECISION, `calsPerMin` DOUBLE PRECISION, `totalCals` DOUBLE PRECISION, `vo2` DOUBLE PRECISION);
-- Intensity
CREATE TABLE `intensity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `exercise_id` INTEGER, `title` VARCHAR, `value` BIGINT, `beats_per_minute` DOUBLE PRECISION, `set_magnitude_percent` DOUBLE PRECISION, `count_cadence_percent` DOUBLE PRECISION, `tempo_percent` DOUBLE PRECISION, `rest_length_percent` DOUBLE PRECISION, `incline_percent` DOUBLE PRECISION, `resistance_percent` DOUBLE PRECISION, `revs_per_minute` DOUBLE PRECISION, `miles_per_hour` DOUBLE PRECISION, `miles_per_minute` DOUBLE PRECISION, `met_value` DOUBLE PRECISION, `hr_bpm_ratio` DOUBLE PRECISION);
-- IntensityStyle
CREATE TABLE `intensity_style` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- IntensityData
CREATE TABLE `intensitydata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `snapshot_id` INTEGER, `resting` BOOLEAN, `intensityID` INTEGER, `gpsOn` BOOLEAN);
-- Media
CREATE TABLE `media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `file_type` VARCHAR, `androidDownloadId` BIGINT DEFAULT -1, `downloaded` INTEGER DEFAULT -1, `width` INTEGER, `height` INTEGER, `duration` DOUBLE PRECISION, `is_2x` BOOLEAN, `media_voice_id` BIGINT, `script_id` INTEGER, `media_language_id` INTEGER, `verbosity` INTEGER, `meme_id` INTEGER);
-- MediaLanguage
CREATE TABLE `media_language` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- Meme
CREATE TABLE `meme` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `status` VARCHAR, `trainer_id` INTEGER, `meme_type_id` INTEGER);
-- MemeType
CREATE TABLE `meme_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- MemeObject
CREATE TABLE `memeobject` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '');
-- Met
CREATE TABLE `met` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `decimet` INTEGER, `intensity` INTEGER, `exercise_category_id` INTEGER);
-- NavigationDuration
CREATE TABLE `navigation_duration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `value` BIGINT);
-- Rep
CREATE TABLE `rep` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `value` BIGINT);
-- RestInterval
CREATE TABLE `rest_interval` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `value` BIGINT);
-- Routine
CREATE TABLE `routine` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `is_streaming` INTEGER, `name` VARCHAR, `desc` VARCHAR, `fitness_level_id` INTEGER, `is_supplemental` INTEGER, `paid_only` INTEGER, `trainer_id` INTEGER, `average_length` INTEGER);
-- RoutineGroup
CREATE TABLE `routine_group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `description` VARCHAR, `banner_ref` VARCHAR, `thumbnail_ref` VARCHAR, `male_description` VARCHAR, `male_banner_ref` VARCHAR, `male_thumbnail_ref` VARCHAR, `is_active` BOOLEAN, `is_streaming` BOOLEAN, `uses_gps` BOOLEAN, `sort_order` INTEGER, `should_rollover` BOOLEAN, `paid_only` BOOLEAN, `enumerate_templates` INTEGER, `routine_group_type_id` INTEGER, `restrict_to_male_female` VARCHAR);
-- RoutineGroupItem
CREATE TABLE `routine_group_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `routine_group_id` INTEGER, `item_type` VARCHAR, `item_id` INTEGER, `routine_id` INTEGER, `composite_routine_id` INTEGER);
-- RoutineGroupType
CREATE TABLE `routine_group_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `sort_order` INTEGER, `name` VARCHAR, `is_active` BOOLEAN, `trainer_id` INTEGER);
-- Script
CREATE TABLE `script` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `script` VARCHAR, `meme_id` INTEGER, `trainer_id` INTEGER);
-- SegmentType
CREATE TABLE `segment_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- SetType
CREATE TABLE `set_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- Snapshot
CREATE TABLE `snapshot` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `set_id` INTEGER, `timeStamp` VARCHAR, `createdOn` VARCHAR, `calorieData_id` INTEGER, `gpsData_id` INTEGER, `hrSensorData_id` INTEGER, `hrCardioTestData_id` INTEGER, `intensityData_id` INTEGER);
-- Style
CREATE TABLE `style` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR, `graphable` BOOLEAN, `rateable` BOOLEAN);
-- Trainer
CREATE TABLE `trainer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `name` VARCHAR);
-- UserExecution
CREATE TABLE `userexecution` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `execution_style_key` BIGINT, `workout_activity_id` INTEGER, `intensity` INTEGER);
-- UserExecutionSet
CREATE TABLE `userexecutionset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `magnitude` INTEGER, `units` VARCHAR, `multiplier` INTEGER, `position` INTEGER, `rest` INTEGER, `cadence_key` BIGINT, `execution_id` INTEGER);
-- UserRoutine
CREATE TABLE `userroutine` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `fitness_level_key` BIGINT, `name` VARCHAR, `average_length` BIGINT);
-- UserWorkoutActivity
CREATE TABLE `userworkoutactivity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `primary_exercise_key` BIGINT, `style_key` BIGINT, `workout_sequence` INTEGER, `execution_id` INTEGER, `workout_segment_id` INTEGER);
-- UserWorkoutSegment
CREATE TABLE `userworkoutsegment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `segment_type_key` BIGINT, `sequence` INTEGER, `workout_template_id` INTEGER);
-- UserWorkoutTemplate
CREATE TABLE `userworkouttemplate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `routine_id` INTEGER, `sequence_number` BIGINT, `suggested_day` BIGINT, `approximate_length` BIGINT);
-- Volume
CREATE TABLE `volume` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `value` BIGINT);
-- WorkoutActivity
CREATE TABLE `workout_activity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `style_id` INTEGER, `workout_sequence` INTEGER, `streaming_timestamp` DOUBLE PRECISION, `workout_segment_id` INTEGER, `primary_exercise_id` INTEGER, `version` INTEGER);
-- WorkoutSegment
CREATE TABLE `workout_segment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `workout_template_id` INTEGER, `segment_type_id` INTEGER, `sequence` INTEGER);
-- WorkoutTemplate
CREATE TABLE `workout_template` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created_at` VARCHAR DEFAULT '', `updated_at` VARCHAR DEFAULT '', `streaming_duration` DOUBLE PRECISION, `sequence_number` INTEGER, `suggested_day` INTEGER, `desc` VARCHAR, `streaming_url` VARCHAR, `detail_desc` VARCHAR, `download_url` VARCHAR, `approximate_length` INTEGER, `style_id` INTEGER, `routine_id` INTEGER, `concrete_length` INTEGER, `pre_workout_meme_id` INTEGER, `post_workout_meme_id` INTEGER, `overview_workout_meme_id` INTEGER);

-- ---------------------------------------------------------------- reference rows
INSERT INTO trainer (id, name) VALUES (100070, 'Coach');
-- ids as FitnessLevelSelectionFragment maps its buttons: easy 3, medium 1, hard 2
INSERT INTO fitness_level (id, name, rank) VALUES (3, 'Beginner', 1), (1, 'Intermediate', 2), (2, 'Advanced', 3);
INSERT INTO experience_level (id, name, rank) VALUES (1, 'Beginner', 1);
INSERT INTO exercise_mode (id, name) VALUES (1, 'Cardio');
-- run and walk category names: the run/walk image GW_CardioCountdownFragment shows for the current category
INSERT INTO exercise_category (id, name, exercise_mode_id) VALUES
  (1, 'Galloway - Run', 1), (2, 'Rebounding', 1), (3, 'Galloway - Walk', 1);
INSERT INTO equipment_category (id, name, viewable) VALUES (1, 'None', 0);
INSERT INTO equipment (id, name, uses_weight, show_on_fitness_profile, machine, equipment_category_id, description)
  VALUES (1, 'No equipment', 0, 0, 0, 1, ''), (2, 'Rebounder', 0, 1, 0, 1, 'Mini trampoline with a jump sensor'),
  -- treadmill: GenericParentActivity's GPS dialog adds 19000, the workout mode card (GW_ModeCardFrag) adds 258015
  (19000, 'Treadmill', 0, 0, 1, 1, 'Running indoors on a treadmill'),
  (258015, 'Treadmill', 0, 0, 1, 1, 'Running indoors on a treadmill'),
  -- the default equipment (UserPreferences.defaultEquipment)
  (37000, 'Running shoes', 0, 1, 0, 1, ''), (38000, 'Water bottle', 0, 1, 0, 1, ''),
  (209000, 'Heart rate monitor', 0, 1, 0, 1, ''), (258082, 'Stopwatch', 0, 1, 0, 1, '');
INSERT INTO intensity_style (id, name) VALUES (1, 'cardio');
INSERT INTO execution_style (id, name) VALUES (1, 'timed');
-- 3212: the magic mile segment CompletedWorkout.hasMagicMile looks for (template 2271)
INSERT INTO segment_type (id, name) VALUES (1, 'Main'), (3212, 'Magic Mile');
INSERT INTO set_type (id, name) VALUES (1, 'Straight');
INSERT INTO media_language (id, name) VALUES (1, 'English');
-- length = seconds per unit of an execution set (ExecutionSet.totalExerciseTime)
INSERT INTO cadence (id, length, count_type, time1, time2, time3) VALUES (1, 60, 0, 60, 0, 0), (2, 1, 0, 1, 0, 0);
-- activity styles; ids 22/23 are the audio-only styles WorkoutTemplate.isAudioOnlyWorkout* test for
INSERT INTO style (id, name, graphable, rateable) VALUES
  (1, 'cardio', 1, 1), (2, 'rebounder', 1, 1), (21, 'streaming', 0, 1), (22, 'streaming_audio', 0, 1),
  (23, 'streaming_audio_no_music', 0, 1);
-- run/walk ratios (seconds) by level
INSERT INTO cardio_ratio (id, level, exercise_interval, rest_interval) VALUES
  (1, 1, 30, 30), (2, 2, 60, 30), (3, 3, 120, 30), (4, 4, 240, 30), (5, 5, 300, 30),
  -- the fallback CardioRatio.defaultRatio() loads by id
  (159, 1, 30, 30);

-- ---------------------------------------------------------------- exercises
INSERT INTO exercise (id, name, compound, alternating, unilateral, equipment_id, exercise_category_id, cadence_id,
                      intensity_style_id, experience_level_id) VALUES
  (100842, 'Walk', 0, 0, 0, 1, 3, 1, 1, 1),
  (100850, 'Rebounder Jumps', 0, 0, 0, 2, 2, 1, 1, 1),
  (100860, 'Audio Run', 0, 0, 0, 1, 1, 1, 1, 1),
  -- the run and walk paces GallowayPreferences.gallowayRun/gallowayWalk/gallowayShuffleWalk look up by name;
  -- WorkoutTemplate.getAveragePace takes the run by its id
  (100841, 'Galloway - Run', 0, 0, 0, 1, 1, 1, 1, 1),
  (100844, 'Galloway - Walk', 0, 0, 0, 1, 3, 1, 1, 1),
  (100845, 'Galloway - Shuffle Walk', 0, 0, 0, 1, 3, 1, 1, 1);
-- intensity levels 1..10 per exercise (Execution.chosenIntensity picks the one equal to the adjusted level); no
-- titles, so WorkoutActivity.exerciseTitle shows the exercise's name
WITH RECURSIVE lvl(v) AS (SELECT 1 UNION ALL SELECT v + 1 FROM lvl WHERE v < 10)
INSERT INTO intensity (exercise_id, title, value, beats_per_minute, set_magnitude_percent, count_cadence_percent,
                       tempo_percent, rest_length_percent, incline_percent, resistance_percent, revs_per_minute,
                       miles_per_hour, miles_per_minute, met_value, hr_bpm_ratio)
  SELECT e.id, NULL, v, 60, 100, 100, 100, 100, 0, 100, 0,
         CASE WHEN e.id IN (100842, 100844, 100845) THEN 2.5 + v * 0.2 ELSE 4 + v * 0.5 END,
         (CASE WHEN e.id IN (100842, 100844, 100845) THEN 2.5 + v * 0.2 ELSE 4 + v * 0.5 END) / 60.0,
         CASE WHEN e.id IN (100842, 100844, 100845) THEN 3.0 + v * 0.2 ELSE 6 + v * 0.6 END, 1
  FROM exercise e, lvl WHERE e.id <> 100841;
-- 'Galloway - Run' holds the pace ladder GallowayPreferences.runPaceString indexes around its middle (32)
WITH RECURSIVE lvl(v) AS (SELECT 1 UNION ALL SELECT v + 1 FROM lvl WHERE v < 64)
INSERT INTO intensity (exercise_id, title, value, beats_per_minute, set_magnitude_percent, count_cadence_percent,
                       tempo_percent, rest_length_percent, incline_percent, resistance_percent, revs_per_minute,
                       miles_per_hour, miles_per_minute, met_value, hr_bpm_ratio)
  SELECT 100841, NULL, v, 60, 100, 100, 100, 100, 0, 100, 0, 3.5 + v * 0.125, (3.5 + v * 0.125) / 60.0,
         4 + v * 0.15, 1
  FROM lvl;
INSERT INTO encouragement (id, intensity, exercise_id) VALUES (1, 5, 100841), (2, 5, 100842), (3, 5, 100850);
-- one pool (run or walk) so the run activities can be swapped
INSERT INTO exercise_pool (id, name, trainer_id, exercise_category_id) VALUES (1, 'Run or walk', 100070, 1);
INSERT INTO exercise_pool_item (id, weighting, exercise_id, exercise_pool_id) VALUES (1, 1, 100841, 1), (2, 1, 100842, 1);

-- ---------------------------------------------------------------- memes and media
-- meme types of MemeType.MemeTypeKind
INSERT INTO meme_type (id, name) VALUES
  (1000, 'Coaching'), (2000, 'Counting_Time'), (2500, 'Counting_General'), (3000, 'Encouragement'),
  (4000, 'Execution_Pre'), (4010, 'Execution_Manual_Pre'), (5000, 'Exercise_Description'), (5500, 'Set_Type'),
  (6000, 'Exercise_Introduction'), (7000, 'Intensity_Cardio'), (8001, 'Navigation_Pre'), (9000, 'Workout_Pre'),
  (9500, 'Workout_Post'), (10000, 'Cadence_Description'), (13001, 'Segment_Post'), (13500, 'Segment_Pre'),
  (15000, 'Transition_Exercise'), (15500, 'Transition_Set'), (17000, 'Volume'), (17500, 'Duration'),
  (17750, 'Hold'), (18000, 'Repetition'), (19000, 'Rest_Interval'), (20000, 'Anticipation'),
  (22000, 'First_Time_Pre'), (22003, 'Personal_Pre'), (22005, 'Personal_Post'), (22006, 'Workout_Overview'),
  (22014, 'Navigation_Duration'), (22408, 'Switch_Activity_backward'), (22409, 'Switch_Activity_Forward'),
  (22410, 'Intensity_Transition_Increase'), (22411, 'Intensity_Transition_Decrease'),
  (22425, 'Quick_Exercise_Introduction'), (22429, 'Exercise_Execution'), (22431, 'Smart_Rest_Begin'),
  (22432, 'Smart_Rest_On_Pace'), (23001, 'Intro_Exercise_Execution');
-- each exercise: an execution meme with a thumbnail image (assets media/<id>.jpg) and an introduction
-- meme and an encouragement with a short clip (assets media/<id>.m4a, media/encouragements/<id>.m4a); voice 1
INSERT INTO meme (id, name, status, trainer_id, meme_type_id) VALUES
  (1, 'Run execution', 'active', 100070, 22429), (2, 'Walk execution', 'active', 100070, 22429),
  (3, 'Rebounder execution', 'active', 100070, 22429), (4, 'Audio run execution', 'active', 100070, 22429),
  (11, 'Run introduction', 'active', 100070, 6000), (12, 'Walk introduction', 'active', 100070, 6000),
  (13, 'Rebounder introduction', 'active', 100070, 6000), (14, 'Audio run introduction', 'active', 100070, 6000),
  (21, 'Keep going', 'active', 100070, 3000);
INSERT INTO script (id, script, meme_id, trainer_id) VALUES
  (11, 'Time to run.', 11, 100070), (12, 'Time to walk.', 12, 100070), (13, 'Start jumping.', 13, 100070),
  (14, 'Let''s run.', 14, 100070), (21, 'Keep going, you are doing great.', 21, 100070);
INSERT INTO media (id, file_type, downloaded, width, height, duration, is_2x, media_voice_id, script_id,
                   media_language_id, verbosity, meme_id) VALUES
  (1001, 'jpg', -1, 320, 180, 0, 0, 1, NULL, 1, 1, 1),
  (1002, 'jpg', -1, 320, 180, 0, 0, 1, NULL, 1, 1, 2),
  (1003, 'jpg', -1, 320, 180, 0, 0, 1, NULL, 1, 1, 3),
  (1004, 'jpg', -1, 320, 180, 0, 0, 1, NULL, 1, 1, 4),
  (1011, 'm4a', -1, 0, 0, 1, 0, 1, 11, 1, 1, 11),
  (1012, 'm4a', -1, 0, 0, 1, 0, 1, 12, 1, 1, 12),
  (1013, 'm4a', -1, 0, 0, 1, 0, 1, 13, 1, 1, 13),
  (1014, 'm4a', -1, 0, 0, 1, 0, 1, 14, 1, 1, 14),
  (1021, 'm4a', -1, 0, 0, 1, 0, 1, 21, 1, 1, 21);
-- meme_object_table_type is the simple class name of the object (MemeObject.getAllAssignedMemeInfo)
INSERT INTO assigned_memes (meme_id, meme_object_id, meme_object_table_type) VALUES
  (1, 100841, 'Exercise'), (2, 100842, 'Exercise'), (3, 100850, 'Exercise'), (4, 100860, 'Exercise'),
  (11, 100841, 'Exercise'), (12, 100842, 'Exercise'), (13, 100850, 'Exercise'), (14, 100860, 'Exercise'),
  (21, 1, 'Encouragement'), (21, 2, 'Encouragement'), (21, 3, 'Encouragement'),
  -- the walk 5K day 1 plays uses the walk memes
  (2, 100844, 'Exercise'), (12, 100844, 'Exercise');

-- ---------------------------------------------------------------- routine groups
-- routine_group_type names: the workout tab holders; "Free Runs" is what Routine.isFreeRun matches and
-- "Rebounder" is what BleManager.workoutNameToSensorType maps to the rebounder sensor
INSERT INTO routine_group_type (id, sort_order, name, is_active, trainer_id) VALUES
  (1, 1, 'Free Runs', 1, 100070), (2, 2, 'Training Programs', 1, 100070), (3, 3, 'Audio Workouts', 1, 100070),
  (4, 4, 'Rebounder', 1, 100070);
INSERT INTO routine_group (id, name, description, banner_ref, thumbnail_ref, is_active, is_streaming, uses_gps,
                           sort_order, should_rollover, paid_only, enumerate_templates, routine_group_type_id) VALUES
  (10, 'Magic Mile', 'Run one mile as fast as you can to set your training pace.', '', '', 1, 0, 1, 1, 0, 0, 0, 1),
  (11, 'Quick Start', 'A run/walk session at your own pace.', '', '', 1, 0, 1, 2, 0, 0, 0, 1),
  (12, 'Drills', 'Interval drills for form, speed and hills.', '', '', 1, 0, 1, 3, 0, 0, 0, 1),
  (20, '5K Program', 'Three weeks of run/walk sessions towards a 5K.', '', '', 1, 0, 1, 1, 0, 0, 1, 2),
  (43, 'Boston Marathon Qualifier', 'Pick your qualifying time.', '', '', 1, 0, 1, 2, 0, 0, 0, 2),
  (50, 'Half Marathon Program', 'Eight sessions towards a half marathon.', '', '', 1, 0, 1, 3, 0, 1, 1, 2),
  -- 17: the group RoutineDescriptionFragment shows the Charity Miles link for
  (17, 'Charity 5K', 'Run a 5K and let every mile count for a charity.', '', '', 1, 0, 1, 4, 0, 0, 0, 2),
  (60, 'Return to Running', 'A gentle run/walk return after pregnancy.', '', '', 1, 0, 1, 5, 0, 0, 0, 2),
  (30, 'Audio Runs', 'Coached runs with audio only.', '', '', 1, 0, 1, 1, 0, 0, 0, 3),
  (40, 'Rebounder', 'Jump sessions counted by the rebounder sensor.', '', '', 1, 0, 0, 1, 0, 0, 0, 4);

-- ---------------------------------------------------------------- routines and their templates
-- one row per template: template id, routine id, day, exercise, activity style, set units/magnitude/multiplier;
-- the runs play 'Galloway - Run', the exercise whose pace ladder the workout settings edit
CREATE TEMP TABLE plan (tid INTEGER, rid INTEGER, day INTEGER, ex INTEGER, style INTEGER, units TEXT, mag REAL,
                        mult INTEGER, tstyle INTEGER);
INSERT INTO plan VALUES
  (2271, 2271, 1, 100841, 1, 'miles', 4, 1, NULL),          -- magic mile (magnitude 4 = 1 mile, ExecutionSet)
  (2275, 2275, 1, 100841, 1, 'minutes', 30, 1, NULL),       -- quick start
  (23011, 2301, 1, 100860, 22, 'minutes', 20, 1, 22),       -- audio-only workout
  (24011, 2401, 1, 100850, 2, 'minutes', 5, 1, NULL);       -- rebounder (BLE)
-- drills (DrillsFragment): routine id, interval count
CREATE TEMP TABLE drill (rid INTEGER, n INTEGER);
INSERT INTO drill VALUES
  (2151, 4), (2153, 5), (2152, 6),
  (2146, 4), (2147, 5), (2148, 6), (2149, 7), (2150, 8),
  (2165, 3), (2166, 4), (2167, 5), (2168, 6),
  (2164, 3), (2163, 4), (2162, 5), (2161, 6),
  (2159, 3), (2158, 4), (2157, 5), (2156, 6),
  (2145, 4), (2144, 6), (2143, 8), (2142, 10), (2141, 12), (2140, 14), (2139, 16), (2138, 18), (2137, 20),
  (2136, 4), (2135, 6), (2134, 8), (2133, 10), (2132, 12), (2131, 14),
  (2130, 4), (2129, 6), (2128, 8), (2127, 10), (2126, 12), (2125, 14);
INSERT INTO plan SELECT rid, rid, 1, 100841, 1, 'minutes', 2, n, NULL FROM drill;
-- 5K program: 3 weeks, days 1/3/5 of each week
INSERT INTO plan VALUES
  (20011, 2001, 1, 100841, 1, 'minutes', 5, 1, NULL), (20012, 2001, 3, 100841, 1, 'minutes', 22, 1, NULL),
  (20013, 2001, 5, 100841, 1, 'minutes', 24, 1, NULL), (20014, 2001, 8, 100841, 1, 'minutes', 26, 1, NULL),
  (20015, 2001, 10, 100841, 1, 'minutes', 28, 1, NULL), (20016, 2001, 12, 100841, 1, 'minutes', 30, 1, NULL),
  (20017, 2001, 15, 100841, 1, 'minutes', 32, 1, NULL), (20018, 2001, 17, 100841, 1, 'minutes', 34, 1, NULL),
  (20019, 2001, 19, 100841, 1, 'minutes', 36, 1, NULL);
-- half marathon program (paid only): days 1..8
WITH RECURSIVE d(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM d WHERE n < 8)
INSERT INTO plan SELECT 25010 + n, 2501, n, 100841, 1, 'minutes', 30 + 5 * n, 1, NULL FROM d;
-- Boston qualifier (GW_RoutineDescriptionFragment qualifying-time routines)
WITH q(rid) AS (VALUES (2170), (2171), (2172), (2263), (2175), (2176), (2177), (2178), (2179), (2180), (2181),
                       (2182), (2183), (2184), (2185), (2187))
INSERT INTO plan SELECT rid * 10 + 1, rid, 1, 100841, 1, 'minutes', 45, 1, NULL FROM q;
-- charity 5K; the routine after pregnancy (2192-2200 start with RoutineDescriptionFragment's disclaimer)
INSERT INTO plan VALUES
  (20021, 2002, 1, 100841, 1, 'minutes', 35, 1, NULL), (21921, 2192, 1, 100841, 1, 'minutes', 20, 1, NULL);
-- further activities of a template (the plan row is its first): template id, sequence, exercise, minutes;
-- 5K day 1 runs 5 minutes, rests, runs 5 more (a second set, below), walks 5 minutes and runs 5 more
CREATE TEMP TABLE step (tid INTEGER, seq INTEGER, ex INTEGER, mag REAL);
INSERT INTO step VALUES (20011, 2, 100844, 5), (20011, 3, 100841, 5);

INSERT INTO routine (id, name, "desc", is_streaming, fitness_level_id, is_supplemental, paid_only, trainer_id,
                     average_length) VALUES
  (2271, 'Magic Mile', 'Run one mile as fast as you can.', 0, 1, 0, 0, 100070, 15),
  (2275, 'Quick Start', 'Start running right away.', 0, 1, 0, 0, 100070, 30),
  (2001, '5K Program', 'Three weeks towards a 5K.', 0, 1, 0, 0, 100070, 28),
  (2501, 'Half Marathon Program', 'Eight sessions towards a half marathon.', 0, 1, 0, 1, 100070, 50),
  (2002, 'Charity 5K', 'Run 5K for a charity.', 0, 1, 0, 0, 100070, 35),
  (2192, 'Return to Running', 'Run/walk again after pregnancy.', 0, 1, 0, 0, 100070, 20),
  (2301, 'Audio Run', 'A coached run with audio only.', 0, 1, 0, 0, 100070, 20),
  (2401, 'Rebounder Jumps', 'Jump on the rebounder; the sensor counts the jumps.', 0, 1, 0, 0, 100070, 5);
INSERT INTO routine (id, name, "desc", is_streaming, fitness_level_id, is_supplemental, paid_only, trainer_id,
                     average_length)
  SELECT rid, 'Drill ' || n || ' intervals', 'Interval drill.', 0, 1, 0, 0, 100070, 2 * n FROM drill;
INSERT INTO routine (id, name, "desc", is_streaming, fitness_level_id, is_supplemental, paid_only, trainer_id,
                     average_length)
  SELECT DISTINCT rid, 'Boston Marathon Qualifier ' || rid, 'Marathon plan for a qualifying time.', 0, 1, 0, 0,
         100070, 45 FROM plan WHERE rid BETWEEN 2170 AND 2263 AND rid NOT IN (SELECT rid FROM drill) AND rid <> 2192;

INSERT INTO routine_group_item (routine_group_id, item_type, item_id, routine_id)
  SELECT CASE WHEN rid = 2271 THEN 10 WHEN rid = 2275 THEN 11 WHEN rid IN (SELECT rid FROM drill) THEN 12
              WHEN rid = 2001 THEN 20 WHEN rid = 2501 THEN 50 WHEN rid = 2301 THEN 30 WHEN rid = 2401 THEN 40
              WHEN rid = 2002 THEN 17 WHEN rid = 2192 THEN 60
              ELSE 43 END, 'Routine', rid, rid
  FROM (SELECT DISTINCT rid FROM plan ORDER BY rid);

-- template -> one segment -> its activities -> one execution each -> one execution set each (the first with the
-- template's id)
INSERT INTO workout_template (id, routine_id, sequence_number, suggested_day, "desc", detail_desc,
                              approximate_length, style_id, streaming_duration)
  SELECT tid, rid, day, day, 'Day ' || day, '', CAST(CASE WHEN units = 'minutes' THEN mag * mult ELSE 15 END AS INTEGER),
         COALESCE(tstyle, style), 0 FROM plan;  -- WorkoutTemplate.getStyleName loads the template's style by id
INSERT INTO workout_segment (id, workout_template_id, segment_type_id, sequence)
  SELECT tid, tid, CASE WHEN tid = 2271 THEN 3212 ELSE 1 END, 1 FROM plan;
INSERT INTO workout_activity (id, style_id, workout_sequence, streaming_timestamp, workout_segment_id,
                              primary_exercise_id, version)
  SELECT tid, style, 1, 0, tid, ex, 1 FROM plan;
INSERT INTO exercise_pool_ordering (position, exercise_pool_id, workout_activity_id)
  SELECT 1, 1, tid FROM plan WHERE ex IN (100841, 100842);
-- intensity 33 is the middle of the 'Galloway - Run' ladder, where GallowayPreferences.runPaceString starts
INSERT INTO execution (id, execution_style_id, workout_activity_id, intensity)
  SELECT tid, 1, tid, CASE WHEN ex = 100841 THEN 33 ELSE 5 END FROM plan;
INSERT INTO execution_set (id, units, rest, multiplier, position, magnitude, cadence_id, execution_id)
  SELECT tid, units, 0, mult, 1, mag, 1, tid FROM plan;
-- the further activities (ids template id * 10 + sequence); 5K day 1's first run set, its rest and second set
INSERT INTO workout_activity (id, style_id, workout_sequence, streaming_timestamp, workout_segment_id,
                              primary_exercise_id, version)
  SELECT tid * 10 + seq, 1, seq, 0, tid, ex, 1 FROM step;
INSERT INTO execution (id, execution_style_id, workout_activity_id, intensity)
  SELECT tid * 10 + seq, 1, tid * 10 + seq, CASE WHEN ex = 100841 THEN 33 ELSE 5 END FROM step;
INSERT INTO execution_set (id, units, rest, multiplier, position, magnitude, cadence_id, execution_id)
  SELECT tid * 10 + seq, 'minutes', 0, 1, 1, mag, 1, tid * 10 + seq FROM step;
UPDATE execution_set SET rest = 60 WHERE id = 20011;
INSERT INTO execution_set (id, units, rest, multiplier, position, magnitude, cadence_id, execution_id)
  VALUES (200111, 'minutes', 0, 1, 2, 5, 1, 20011);
UPDATE workout_template SET approximate_length = 20 WHERE id = 20011;
-- the audio-only workout plays one 20-minute stream (WorkoutActivity.setupForStreamingAudio), its one activity from
-- 0 s; the stream is the stand-in server's media at its default address (exec@server)
UPDATE workout_template SET streaming_url = 'http://127.0.0.1:8089/media/streams/1200.wav', streaming_duration = 1200
  WHERE id = 23011;

-- a training program ends on race day (ProgressInfoFrag, GW_RoutineDescriptionFragment and the week preview look for it)
UPDATE workout_template SET "desc" = 'RACE DAY!'
  WHERE id IN (SELECT MAX(id) FROM workout_template
               WHERE routine_id IN (SELECT item_id FROM routine_group_item WHERE routine_group_id IN (20, 43, 50, 17, 60))
               GROUP BY routine_id);

-- WorkoutDatabaseHelper.createAndValidateDB accepts the file only with at least DB_NUM_EXECUTIONS (66420)
-- execution rows; the rest are rows without an activity.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 66420)
INSERT INTO execution (id, execution_style_id, workout_activity_id, intensity) SELECT 1000000 + i, 1, NULL, 5 FROM n;

COMMIT;
