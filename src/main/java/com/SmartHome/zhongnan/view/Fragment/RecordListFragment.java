/*
 * Shows the recordings stored on a camera's card in a pull-to-refresh list and opens
 * PlayBackActivity for a tapped entry. onCreateView reads the camera id, password and sub_type
 * from the arguments, builds the views, asks P2PHandler for the file list and registers mReceiver.
 * mReceiver then gets the results as broadcasts and turns them into list contents or toasts.
 * Pulling down repeats the full request. Pulling up asks for files up to the time taken from the
 * last listed name and appends them, and isLoadMore tells the receiver which of the two requests
 * it is answering.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.view.Activity.PlayBackActivity;
import com.SmartHome.zhongnan.widget.MProgressDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;
import com.p2p.core.P2PHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 录像视频的播放列表
 */
public class RecordListFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private View view;
	public PullableListView vedioList;
	private TextView tvEmpty;
	private Toast toast;
	private ListAdapter listAdapter;
	private String camera_id;
	private String camera_pass;
	private MProgressDialog progressDialog;
	private PullToRefreshLayout layoutRefresh;
	/**
	 * The only category placed in VedioList. Load-more adds names to this same object, so
	 * notifyDataSetChanged is enough to show them.
	 */
	private Category<String> camera_vedio;
	/**
	 * Data list handed to ListAdapter; emptied and refilled on every non-load-more reply.
	 */
	private ArrayList<Category> VedioList = new ArrayList<>();
	/**
	 * Last file name of the current list. It stays null until a reply with more than one name
	 * arrives, and while it is null a pull-up finishes at once.
	 */
	private String loadMoreTime;
	/**
	 * Written by the refresh listener before each request and read by mReceiver to choose between
	 * replacing and appending.
	 */
	private boolean isLoadMore = false;
	private String sub_type;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_recordfile_list, container,
				false);
		// RecordVedioFragment supplies these three values as string arguments.
		camera_id = getArguments().getString("Camera_id");
		camera_pass = getArguments().getString("Camera_pass");
        sub_type=getArguments().getString("sub_type");
		// InitUI must come first because getVedioList shows the progressDialog it creates.
		InitUI();
		getVedioList();
		reFilter();
		return view;
	}

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public void showLong(Context context, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context, text,
					Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void getVedioList() {
		progressDialog.show();
		// Same fixed start as both refresh paths; the end is the current time.
		Date data_start = new Date(-260130L);
		Date data_end = new Date(System.currentTimeMillis());
		P2PHandler.getInstance().getRecordFiles(camera_id, camera_pass,
				data_start, data_end);
	}

	/**
	 * 初始化广播接收器
	 */
	private void reFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.SmartHome.zhongnan.ACK_RET_GET_PLAYBACK_FILES");
		filter.addAction("com.SmartHome.zhongnan.RET_GET_PLAYBACK_FILES");
		// Registered on the host activity, so onDestroy must unregister it.
		getActivity().registerReceiver(mReceiver, filter);
	}

	private void InitUI() {
		progressDialog = new MProgressDialog(getActivity());
		tvEmpty = (TextView) view.findViewById(R.id.Empty_tv);
		vedioList = (PullableListView) view.findViewById(R.id.lvPullable);
		vedioList.setPullDown(true);
		vedioList.setPullUp(true);
		layoutRefresh = (PullToRefreshLayout) view
				.findViewById(R.id.layoutRefresh);
		vedioList.setOnItemClickListener(this);
		layoutRefresh.setOnRefreshListener(mOnRefreshListener);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast ends the active pull gesture before its action is examined.
			if (isLoadMore) {
				layoutRefresh.loadmoreFinish(0);
			} else {
				layoutRefresh.refreshFinish(0);
			}
			if (action.equals(String
					.valueOf("com.SmartHome.zhongnan.ACK_RET_GET_PLAYBACK_FILES"))) {
				int state = intent.getIntExtra("result", -1);
				// Each of the three codes closes the dialog with its own message; any other value
				// leaves the dialog up until the file list arrives.
				if (state == 9999) {
					progressDialog.dismiss();
					showLong(getActivity(), "设备密码错误");
				} else if (state == 9998) {
					progressDialog.dismiss();
					showLong(getActivity(), "网络异常");
				} else if (state == 9996) {
					progressDialog.dismiss();
					showLong(getActivity(), "访客权限不足");

				}
			} else if (action.equals(String
					.valueOf("com.SmartHome.zhongnan.RET_GET_PLAYBACK_FILES"))) {

				byte option = intent.getByteExtra("option1", (byte) -1);
				if (option == 0) {
					String[] recordList = intent
							.getStringArrayExtra("recordList");

					// A one-name reply that matches a name already listed returns without touching
					// the list or the dialog.
					if (recordList.length == 1) {
						if (camera_vedio != null) {
							for (int i = 0; i < camera_vedio.mList.size(); i++) {
								if (recordList[0].replace("disc1/", "")
                                        .equals(camera_vedio.mList.get(i))) {
									return;
								}

							}
						}
					}
					// On a load-more, camera_vedio already exists, because loadMoreTime is only
					// set after a list was built.
					if (!isLoadMore) {
						camera_vedio = new Category<>("内存卡视屏");
						camera_vedio.clearItem();// 清除列表数据
						VedioList.clear();
					}
					for (int i = 0; i < recordList.length; i++) {
						recordList[i] = recordList[i].replace("disc1/", "");
						camera_vedio.addItem(recordList[i]);
					}
					if (!isLoadMore) {
						VedioList.add(camera_vedio);
					}
					// At least two names are needed to show the list. A reply with a single name
					// on refresh shows the empty text instead.
					if (camera_vedio.getCount() > 1) {
						tvEmpty.setVisibility(View.GONE);
						if (!isLoadMore) {
							// The adapter is created only on refresh; convert casts each item to a
							// String file name.
							listAdapter = new ListAdapter(getActivity(),
									VedioList, R.layout.layout_item_vedio_list) {
								@Override
								public void convert(ViewHolder holder,
										Object data) {

									((TextView) holder
											.getView(R.id.vedio_name))
											.setText((String) data);
								}
							};
							vedioList.setAdapter(listAdapter);
						} else {
							listAdapter.notifyDataSetChanged();
						}
						// The next pull-up uses this name: the text before its first "_S" must
						// match yyyy-MM-dd_HH:mm:ss.
						loadMoreTime = camera_vedio.mList.get(camera_vedio.mList
								.size() - 1);
						progressDialog.dismiss();
					} else {
						tvEmpty.setVisibility(View.VISIBLE);
						progressDialog.dismiss();
					}
				} else if (option == (byte) 0x52) {
					progressDialog.dismiss();
					showLong(getActivity(), "存储卡不存在");
				}
			}

		}

	};

	/**
	 * 刷新接口回调
	 */
	PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = false;
			Date data_start = new Date(-260130L);
			Date data_end = new Date(System.currentTimeMillis());
			P2PHandler.getInstance().getRecordFiles(camera_id, camera_pass,
					data_start, data_end);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// With no list yet there is no end time, so the gesture is closed without a request.
			if (loadMoreTime == null) {
				pullToRefreshLayout.loadmoreFinish(0);
				return;
			}
			isLoadMore = true;
			Date data_start = new Date(-260130L);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
			Date data_end = null;
			try {
				// If parsing fails, no request is sent and the trace is printed; isLoadMore stays
				// true.
				data_end = format.parse(loadMoreTime.split("_S")[0]);
				P2PHandler.getInstance().getRecordFiles(camera_id, camera_pass,
						data_start, data_end);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// The adapter item is the file name without "disc1/". Its position goes to
		// PlayBackActivity with the camera data.
		String name = (String) listAdapter.getItem(i);
		Bundle data = new Bundle();
		data.putString("filename", name);
		data.putInt("position", i);
		data.putString("Camera_id", camera_id);
		data.putString("Camera_pass", camera_pass);
		data.putString("sub_type",sub_type);
		Intent intent = new Intent(getActivity(), PlayBackActivity.class);
		intent.putExtra("playData", data);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Matches the registration in reFilter.
		getActivity().unregisterReceiver(mReceiver);
		layoutRefresh.clearHandler();
		super.onDestroy();
	}

}
