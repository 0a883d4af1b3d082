/*
 * Pushes locally stored achievement progress to Google Play Games once the player's achievement
 * list has loaded. For each achievement the server returns, it unlocks any that ProgressStore has
 * flagged but the server reports as locked. For incremental achievements it also adds the missing
 * steps when the local count is higher. When the server returns an empty list, it replays all
 * progress from a fixed set of achievement ids read from string resources instead. The activity
 * supplies those resource strings and is the context for every GameHelper call.
 */
package com.alvenor.hexchest;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.alvenor.hexchest.data.ProgressStore;

/**
 * Compares the achievement list loaded from Google Play Games with local progress in
 * ProgressStore. It calls GameHelper wherever the local copy is ahead of what the server reports. The
 * activity is used for resource lookups and as the context passed to GameHelper.
 */
class AchievementsLoadListener implements OnSuccessListener {

    /**
     * Held only to read achievement ids from resources and to hand to GameHelper as its context;
     * the listener does no UI work with it.
     */
    final SettingsActivity activity;

    AchievementsLoadListener(SettingsActivity activityToSet){
        activity = activityToSet;
    }

    /**
     * Receives the result of an achievements load task. Each achievement's id is used both as the
     * server id and as the ProgressStore key, so local progress must be stored under the same id
     * strings Play Games uses.
     */
    @Override
    public void onSuccess(Object o) {

        // The result is cast without checks, so the listener must only be registered on a task
        // that yields AnnotatedData holding an AchievementBuffer; any other type throws
        // ClassCastException here.
        AnnotatedData achievements = (AnnotatedData) o;
        boolean noAchievements = true;

        // With no data nothing is sent and there is no buffer to release, so a failed or empty
        // payload leaves the server untouched.
        if(achievements.get() != null) {

            AchievementBuffer list = (AchievementBuffer) achievements.get();
            int count = list.getCount();

            for (int i = 0; i < count; i++) {

                //retrieve the achievement
                Achievement achievement = list.get(i);
                // This id is also the ProgressStore key for both the unlock flag and the step
                // count below.
                String id = achievement.getAchievementId();

                //see if it's unlocked
                boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;

                //unlock it if needed
                if (ProgressStore.getInstance().isFlagSet(id) && !unlocked)
                    GameHelper.unlockAchievement(activity, id);

                //see if it's incremental
                boolean incremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;

                //incremental achievement need to be updated if the status comes different
                if (incremental) {

                    // Server steps are compared with the local count, and only the difference is
                    // sent so steps are not counted twice. For example, with 3 steps on the server
                    // and 10 locally, the call increments by 7. If the server is equal or ahead,
                    // nothing is sent, so the server value never goes down.
                    int steps = achievement.getCurrentSteps();
                    int localCount = ProgressStore.getInstance().getCount(id);

                    if (steps < localCount)
                        GameHelper.incrementAchievement(activity, id, localCount - steps);

                }

                // This is cleared on every loop pass, so it stays true only when the buffer held
                // zero achievements.
                noAchievements = false;

            }

            // Achievement objects taken from a DataBuffer are only valid until it is released, so
            // this must come after every read in the loop.
            list.release();

            // With no server list to compare against, the unlocks below cannot check server state.
            // They go by local flags alone, and each flagged id gets an unlock call.
            if (noAchievements) {

                //the game has never sync'ed with google play in the past

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_your_first_upgrade)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_your_first_upgrade));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_thats_pretty_good)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_thats_pretty_good));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_smooth)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_smooth));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_perfection_i_got_that)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_perfection_i_got_that));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_shurimas_light)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_shurimas_light));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_gotta_catch_em_all)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_gotta_catch_em_all));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_champions_check)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_champions_check));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_skins_check)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_skins_check));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_how_does_this_works)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_how_does_this_works));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_woah)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_woah));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_mom_bring_the_camera)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_mom_bring_the_camera));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_forging_101)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_forging_101));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_forging_experiments)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_forging_experiments));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_u_crazy)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_u_crazy));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_elo_hell)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_elo_hell));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_silver_lining)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_silver_lining));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_shining_gold)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_shining_gold));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_platinum_hype)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_platinum_hype));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_hardest_journey)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_hardest_journey));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_definitely_pro)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_definitely_pro));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_i_am_a_god)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_i_am_a_god));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_cardmaster)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_cardmaster));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_do_not_distract_me)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_do_not_distract_me));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_red_red_blue_yellow_red)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_red_red_blue_yellow_red));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_everything_under_control)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_everything_under_control));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_hexplosive_master)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_hexplosive_master));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_kabooom)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_kabooom));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_illuminate_the_way)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_illuminate_the_way));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_wards_check)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_wards_check));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_iconify)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_iconify));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_icons_check)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_icons_check));

                if (ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_secret_icon)))
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_secret_icon));

                // These tapping achievements unlock from a count threshold rather than a flag. The
                // comparison is strict, so a count of exactly 100 does not unlock this one and 101
                // does; the same applies to each threshold below.
                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_rookie_tapper)) > 100)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_rookie_tapper));

                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_getting_somewhere)) > 1000)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_getting_somewhere));

                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_i_can_do_this)) > 5000)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_i_can_do_this));

                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_behold_my_finger)) > 10000)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_behold_my_finger));

                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_ithurts)) > 50000)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_ithurts));

                if (ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_is_not_over_yet)) > 100000)
                    GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_is_not_over_yet));

                // The server is treated as having zero steps here, so each incremental achievement
                // is incremented by the full local count rather than by a difference.
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_not_enough), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_not_enough)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_glorious_evolution), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_glorious_evolution)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_work_in_progress), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_work_in_progress)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_whats_inside), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_whats_inside)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_cmon_gimme_a_good_one), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_cmon_gimme_a_good_one)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_impatient_im_not_impatient), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_impatient_im_not_impatient)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_lookin_good), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_lookin_good)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_is_there_a_discount), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_is_there_a_discount)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_dude_calm_down), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_dude_calm_down)));
                GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_you_have_a_problem), ProgressStore.getInstance().getCount(activity.getString(R.string.achievement_you_have_a_problem)));

            }

        }

    }

}
