/*
 * Job-scheduler entry point whose job only starts JSService when the running-service check reports
 * it stopped.
 */
package com.SmartHome.zhongnan.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.SmartHome.zhongnan.util.ServiceMangerUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        startServiceOne();
        // False tells the job scheduler the work is complete when this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to reschedule this job after it is stopped.
        return false;
    }
    private void startServiceOne() {

        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), "JSService")) {
            Intent i = new Intent(MyJobService.this, JSService.class);
            startService(i);
        }
    }

}
