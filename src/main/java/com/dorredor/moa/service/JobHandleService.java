package com.dorredor.moa.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorredor.moa.keeplive.RepeatingAlarm;

/**
 * Keep-alive on API 21 and above (nMainsActivity starts it; older levels use the RepeatingAlarm
 * alarm instead): schedules a repeating job, and on each run of the job restarts LocalService and
 * RemoteService when they are not running (RepeatingAlarm.tick). The system may stretch the period
 * (at least 15 minutes from API 24).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobHandleService extends JobService {

	private static final int JOB_ID = 1;
	private static final long PERIOD = 10 * 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobHandleService.class))
				.setPeriodic(PERIOD).build();
		JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(job);
		RepeatingAlarm.tick(this);
		return START_STICKY;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		RepeatingAlarm.tick(this);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
