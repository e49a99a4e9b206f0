/*
 * Samples the microphone on a background thread and turns its loudness into light changes for the
 * group held by LightManager. onResume sets isRun and calls initView, which binds the views, sets
 * up the sensitivity slider, builds the AudioRecord and starts the worker; initLinstern then wires
 * the controls. The worker turns each buffer into a decibel value and posts a code (0, 1 or 2) to
 * mhandler. mhandler then calls IotApplication.setColor on the looper thread with a new random
 * color, a brightness variant of startcolor, or black. isRun is the shared stop flag, and the
 * worker releases the recorder itself once the flag is cleared.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.SmartHome.zhongnan.view.Activity.MICActivity;
import com.antheroiot.mesh.IotApplication;

import java.util.Random;

public class DailyMICFragment extends Fragment {

    private View v;

    private CheckBox mic_open_cb;
    private SeekBar sensitivity_sb;
    private ImageView light_mic_iv;

    private Thread MICThread;
    private int bs;
    /**
     * Used both to size the buffer and to open the recorder, so the two always agree on 8000 Hz.
     */
    private static int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Written on the UI thread and read in the worker's loop; volatile makes a cleared flag
     * visible to the worker so it leaves the loop.
     */
    private volatile boolean isRun;
    private AudioRecord ar;

    /**
     * Holds the last color returned by randomColor; code 1 derives its brightness change from this
     * color.
     */
    private int startcolor = 0xffcce7e0;
    /**
     * The margin in dB above 42 that a buffer must reach is onelevel times one entry of this
     * table. The default currentlevel of 8 equals onelevel*level[4], which is what the starting
     * slider value 45 maps to (45/10 = 4).
     */
    private int[] level = {8,7,6,5,4,3,2,1};
    private int onelevel = 2;
    private int currentlevel = 8;
    /**
     * Decibel value of the previous buffer; the worker compares against it to choose between a
     * color change and a brightness change.
     */
    private double oldvolume = 0;
    private int currentcolor = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mic,container,false);
        return v;
    }

    /**
     * Needs v from onCreateView. The slider covers 0..90 and starts at 45, which matches the
     * default currentlevel.
     */
    public void initView() {

        mic_open_cb = (CheckBox) v.findViewById(R.id.mic_open_cb);
        sensitivity_sb = (SeekBar) v.findViewById(R.id.sensitivity_sb);
        light_mic_iv = (ImageView) v.findViewById(R.id.light_mic_iv);

        sensitivity_sb.setMax(90);
        sensitivity_sb.setProgress(45);

        initAudio();
        startgetaudio();
    }

    public void initAudio() {

        // The running worker reads and finally releases the ar field. Replacing ar while that
        // worker is alive would let it read from and release the new recorder, so it must finish
        // first.
        waitForOldThread();
        // bs is the minimum buffer size reported for 8 kHz 16-bit PCM; it sizes both the recorder
        // and the short array the worker reads into.
        bs = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT);
        ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, bs);
    }
    /**
     * Clears isRun so the old loop exits, then joins the thread. It then restores the caller's
     * earlier value, so an isRun = true set just before initAudio survives. If interrupted, it
     * re-sets the interrupt status and goes on without waiting further.
     */
    private void waitForOldThread() {
        if (MICThread != null && MICThread.isAlive()) {
            boolean run = isRun;
            isRun = false;
            try {
                MICThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            isRun = run;
        }
    }

    public void initLinstern() {
        mic_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    // Set before initAudio so that waitForOldThread restores true and the new
                    // worker loops; unchecking only clears the flag and leaves recorder teardown
                    // to the worker.
                    isRun = true;
                    initAudio();
                    startgetaudio();
                }else {
                    isRun = false;
                }

            }
        });

        light_mic_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MICActivity.class);
                getActivity().startActivity(intent);
            }
        });

        sensitivity_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Maps slider position to currentlevel. For example, progress 0..10 gives 2*8 = 16,
            // and 25 gives level[2] = 6, so 12. Progress 80..90 gives 2*1 = 2. A higher slider
            // therefore means a smaller margin and more sensitivity.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (seekBar.getProgress()<=10) {
                    currentlevel = onelevel*level[0];
                }else if(seekBar.getProgress()/10 ==9 || seekBar.getProgress()/10 ==8){
                    currentlevel = onelevel*level[7];
                }else {
                    currentlevel = onelevel*level[seekBar.getProgress()/10];
                }
            }
        });
    }

    public int randomColor() {
        Random random = new Random();
        // nextInt(0xffffff) yields 0..0xfffffe for the RGB part, and adding 0xff000000 makes it
        // fully opaque.
        startcolor = random.nextInt(0xffffff)+0xff000000;
        return startcolor;
    }

    public void startgetaudio() {

        MICThread = new Thread(runnable);
        MICThread.start();
    }

    public Runnable runnable = new Runnable() {


        @Override
        public void run() {

            // If the recorder failed to initialize, it is released and the worker ends without
            // reading.
            if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
                ar.release();
                ar = null;
                return;
            }
            ar.startRecording();

            short[] ss = new short[bs];
            while (isRun && ar != null){
                int res = ar.read(ss, 0, bs);
                long total = 0;
                for (int i = 0; i < ss.length; i++){
                    // Each square is at most 32768² and fits in an int; the running sum is kept in
                    // a long.
                    total += ss[i]*ss[i];
                }
                // mean power of the buffer, in decibels
                double fs = (double)total/(double)res;
                double re = 10*Math.log10(fs);
                Message message = new Message();
                // Below 42 dB the light goes black (code 2). With currentlevel 8 a buffer needs at
                // least 50 dB. Then a change of 1 dB or more from the last buffer picks a new
                // color (0), and anything smaller adjusts brightness (1). Between 42 and 50
                // nothing is sent.
                if(re>=42) {
                    if((re-42)>=currentlevel){
                        if(Math.abs(re-oldvolume)>=1) {
                            message.what = 0;
                            mhandler.sendMessage(message);
                        }else {
                            message.what = 1;
                            mhandler.sendMessage(message);
                        }
                    }
                }else {
                    message.what = 2;
                    mhandler.sendMessage(message);
                }
                // Updated for every buffer, quiet ones included.
                oldvolume = re;
            }
            // The worker releases the recorder after its loop ends, so a join in waitForOldThread
            // means the old recorder is already freed.
            if(ar != null) {
                ar.stop();
                ar.release();
                ar = null;
            }
        }
    };

    /**
     * Created with the no-argument constructor during fragment construction, so it runs on that
     * thread's looper; the worker only posts codes here.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    Log.d("spl","变化颜色");
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), randomColor(), null);
                    break;
                case 1:
                    Log.d("spl","变化亮度");
                    // Passes startcolor together with a random value 0..99 to
                    // LightManager.getColor.
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(),LightManager.getLightManager().getColor(startcolor,(int)(Math.random()*100)), null);
                    break;
                case 2:
                    Log.d("spl","设成黑色");
                    currentcolor = 1;
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(),0xff000000, null);
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Stops the worker, which then stops and releases the recorder. The group is set to the
        // same color startcolor begins with.
        isRun = false;
        IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), 0xffcce7e0, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before initView so the restore inside waitForOldThread keeps the new worker running.
        isRun = true;
        initView();
        initLinstern();

    }
}
