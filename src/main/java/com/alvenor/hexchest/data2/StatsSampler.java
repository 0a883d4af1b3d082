/*
 * Runs a once-per-second timer task while its target activity is resumed. Each tick claims and
 * counts every upgrade, records the gold gained since the last tick, and asks the activity to
 * refresh its currency display. The sample state is static and shared by all instances, and
 * start() reschedules only when sampling is stopped or stale. When the target is null or not
 * resumed, the task cancels itself and clears running, so the next start() schedules a fresh task.
 */
package com.alvenor.hexchest.data2;

import com.alvenor.hexchest.BaseActivity;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.tasks.Upgrade;

import java.util.Timer;
import java.util.TimerTask;

public class StatsSampler extends Timer {
    private static int sampleIndex = 1;
    private static double[] samples;
    private static double lastTime;
    private static long lastSampleMillis;
    private TimerTask task;
    public static boolean running;
    
    private BaseActivity target;
    
    public StatsSampler(){
    
    }
    
    // Restarts sampling when it is not running or the last sample is older than five seconds
    public StatsSampler start(BaseActivity target){
        // Set before the first tick, which runs at once and stops the sampler when it finds no target.
        if(this.target != target)
            this.target = target;
        // Example: last sample at 10000 ms and now 15200 ms; 10000 is at most 10200, so a new task
        // is scheduled even if running is still true.
        if(!running || task == null || lastSampleMillis <= System.currentTimeMillis()-5000){
            running = true;
            lastTime = GameState.getInstance().getGold();
            purge();
            this.task = new SampleTask();
            samples = new double[2];
            scheduleAtFixedRate(task, 0, 1000L);
        }
        return this;
    }
    
    public void setTarget(BaseActivity target){
        this.target = target;
    }
    
    private class SampleTask extends TimerTask {
        @Override
        public void run(){
            if(target != null && target.isScreenResumed()) {
                for(Upgrade upgrade : GameState.getInstance().getUpgrades()){
                    upgrade.claim();
                    upgrade.incrementCompletions();
                }
                
                // The slot is sampleIndex mod 2, so ticks alternate between the two entries; a
                // drop in gold stores 0 instead of a negative gain.
                samples[sampleIndex % samples.length] = GameState.getInstance().getGold() - lastTime >= 0 ? GameState.getInstance().getGold() - lastTime : 0;
                GameStats.getInstance().recordScores(target, samples);
                target.refreshCurrencies();
                sampleIndex++;
                lastTime = GameState.getInstance().getGold();
                lastSampleMillis = System.currentTimeMillis();
            }
            else {
                cancel();
                running = false;
            }
        }
    }
}
