/*
 * Receives callbacks from the P2P camera library and passes the few it uses on to the rest of the
 * app. Connection ready, accept, reject and playback position are posted on EventBus as
 * EventMessage objects. The reject reason and the monitor count are kept in static fields of
 * BroadcastManager, and the video size goes to the shared Decoder. Motion alarms are handled on
 * the current activity's UI thread, where the alarm image is fetched and sound and a toast alert
 * the user. The other callbacks have empty bodies.
 */
package com.SmartHome.zhongnan.presenter;

import android.util.Log;
import android.widget.Toast;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.SoundManager;
import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.pano.Decoder;

import org.greenrobot.eventbus.EventBus;

public class P2PListener implements IP2P {

	@Override
	public void vConnectReady() {
		// 连接成功
		Log.e("fragmenttest", "vConnectReady");
		EventMessage eventMessage=new EventMessage(BroadcastManager.P2P_READY);
		EventBus.getDefault().post(eventMessage);
	}

	@Override
	public void vAccept(int type, int state) {
		// 连接被接收
		Log.e("fragmenttest", "type:" + type + "-state:" + state);
		EventMessage eventMessage=new EventMessage(BroadcastManager.P2P_ACCEPT);
		EventBus.getDefault().post(eventMessage);
	}

	@Override
	public void vReject(String deviceId, int reasonCode, int exCode1, int exCode2) {
		// 连接被拒绝
		Log.e("fragmenttest", "deviceId:"+deviceId+"-reason_code:" + reasonCode + "exCode1:" + Integer.toHexString(exCode1)
				+ "exCode2:" + Integer.toHexString(exCode2));
		EventMessage eventMessage=new EventMessage(BroadcastManager.P2P_REJECT);
		EventBus.getDefault().post(eventMessage);
		// The reason code goes into a static BroadcastManager field after the reject event has
		// been posted.
		BroadcastManager.Reject_Reson=reasonCode;
	}
	
	@Override
	public void vRecvAudioVideoData(byte[] audioData, int audioLength, int audioFrames, long audioPts,
			byte[] videoData, int videoLength, long videoPts) {
	}

	@Override
	public void vAllarming(String srcId, int type, boolean isSupport, int group,
			int item, boolean isSupportDelete) {
		// 报警监听
	}
	
	
	@Override
	public void vRetNewSystemMessage(int type, int value) {
	}

	@Override
	public void vRetUserData(byte type, byte flag, int[] data) {
	}

	@Override
	public void vRetPlayBackPos(int length, int currentPos) {
		EventMessage eventMessage=new EventMessage(BroadcastManager.PLAY_BACK);
		// The event carries the total length and the current position as extras under these keys.
		eventMessage.put("length", length);
		eventMessage.put("currentPos", currentPos);
		EventBus.getDefault().post(eventMessage);
	}

	@Override
	public void vRetPlayNumber(int number, int[] data) {
		// Only the count is kept, in a static field of BroadcastManager.
		BroadcastManager.Monitor_Counter = number;
	}

	@Override
	public void vRetPlaySize(int width, int height) {
		// Tells the shared decoder the frame size the device reports.
		Decoder.getInstance().setWidthHeight(width, height);

	}

	@Override
	public void vRetPostFromeNative(int what, int value1, int value2, int value3,
			String message) {

	}

	@Override
	public void vRetRTSPNotify(int type, String message) {
	}

	@Override
	public void vCalling(boolean isOutgoing, String contactId, int type) {
		// 呼叫监听
	}

	@Override
	public void vChangeVideoMask(int state) {
	}

	@Override
	public void vRetPlayBackStatus(int state) {
	}

	@Override
	public void vGXNotifyFlag(int flag) {

	}

	@Override
	public void vAllarmingWitghTime(final String srcId, final int alarmType,
									final int option, final int group, final int item, final int imageCount,
									final String alarmThumPic,
									final String alarmImageUrlBase, final String sensorName,
									final String deviceName, final int extra) {
		// 摄像头移动侦测
		
		ActivityManager.getActivityManager().getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The first alarm image is addressed by appending "01.jpg" to the base that the
				// library supplies.
				String path=alarmImageUrlBase+"01.jpg";
				// srcId is parsed as an integer here, so a non-numeric id throws on the UI thread.
				// Nothing is stored or announced unless getAlarmImage returns true.
				if (CameraManager.getCameraManager().getAlarmImage(Integer.valueOf(srcId), path, alarmThumPic)){
					// Kept under the downloaded file's path: the gallery looks the camera up by the file it lists.
					SPManager.getSPManager().setCameraImage(MyApp.app,srcId,CameraManager.getCameraManager().getDownloadDir()+"/"+alarmThumPic+".jpg");
					// The alert sound plays only once SoundManager has been initialised, and the
					// toast appears only while the app is in the foreground.
					if (SoundManager.getSoundManager().haveInit())
						SoundManager.getSoundManager().playAlert(1);
					if (MyApp.app.isForeground())
						Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), "摄像头检测到移动物体", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
