/*
 * Third step of building a linkage: the user names it, picks a start and end time or the all-day
 * option, and ticks the weekdays it applies to. On save, onClick checks these inputs and writes
 * them into the pending LinkageModel held by FamilyManager's current family. It then opens
 * TimerDevActivity with the extra linkage set to 2. startTime and endTime are filled by the two
 * time-picker callbacks and start as "--", which onClick treats as not yet set.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AddLinkageTimeContract;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.AddLinkageTimePresenter;
import com.SmartHome.zhongnan.util.Tools;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;

import java.util.Calendar;

public class AddLinkageTimeActivity extends BaseActivity implements AddLinkageTimeContract.View,View.OnClickListener
{
	private CheckBox cbSun, cbMon, cbTus, cbWed, cbThu, cbFri, cbSat,all_day;
	private TextView time_linkage_tv,end_time_linkage_tv;
	/**
	 * Kept apart from the labels so that unticking all-day can restore the last picked times; once
	 * set, the values are "HH:mm" strings.
	 */
	private String startTime="--";
	private String endTime="--";
	private Button linkage_edit,end_linkage_edit;
	private EditText name_linkage_edt;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPresenter(new AddLinkageTimePresenter());
		setContentView(R.layout.activity_add_linkage);
		addLinkageActivity(this);
		initUI();
		//获取传递过来的参数
		getPresenter().getIntent();

	}

	@Override
	public AddLinkageTimePresenter getPresenter()
	{
		return (AddLinkageTimePresenter)super.getPresenter();
	}
	
	private void initUI(){
		cbSun = (CheckBox) this.findViewById(R.id.cbSun);
		cbMon = (CheckBox) this.findViewById(R.id.cbMon);
		cbTus = (CheckBox) this.findViewById(R.id.cbTus);
		cbWed = (CheckBox) this.findViewById(R.id.cbWed);
		cbThu = (CheckBox) this.findViewById(R.id.cbThu);
		cbFri = (CheckBox) this.findViewById(R.id.cbFri);
		cbSat = (CheckBox) this.findViewById(R.id.cbSat);
		all_day= (CheckBox) this.findViewById(R.id.all_day);
		name_linkage_edt = (EditText) findViewById(R.id.name_linkage_edt);
		Tools t = new Tools();
    	t.setEditTextInhibitInputSpeChat(this, name_linkage_edt);
    	time_linkage_tv = (TextView) this.findViewById(R.id.time_linkage_tv);
    	linkage_edit = (Button) this.findViewById(R.id.linkage_edit);
    	end_time_linkage_tv = (TextView) this.findViewById(R.id.end_time_linkage_tv);
    	end_linkage_edit = (Button) this.findViewById(R.id.end_linkage_edit);
    	all_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While all-day is ticked, both edit buttons are disabled and the labels read
				// all-day, but startTime and endTime keep their values.
				if(isChecked){
					linkage_edit.setEnabled(false);
					end_linkage_edit.setEnabled(false);
					time_linkage_tv.setText("开始时间：全天");
					end_time_linkage_tv.setText("结束时间：全天");
				}else{
					linkage_edit.setEnabled(true);
					end_linkage_edit.setEnabled(true);
					time_linkage_tv.setText("开始时间："+ startTime);
					end_time_linkage_tv.setText("结束时间："+ endTime);
				}
				
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch(id)
		{
			case R.id.linkage_edit:
				showDailogStarTime();
				break;
			case R.id.end_linkage_edit:
				showDailogEndTime();
				break;
			case R.id.btnSave:
				//创建联动还是编辑联动之前的判断：时间要小于结束时间且选择了联动日期
				if(all_day.isChecked()){
					
				}else
				if(startTime==null || "--".equals(startTime))
				{
					// Reached only when all-day is off; with all-day on, the empty first branch
					// skips all three time checks.
					showToast("请设置开始时间");
					return;
				}else
				if(endTime==null || "--".equals(endTime))
				{
					showToast("请设置结束时间");
					return;
				}else
				if(startTime.compareTo(endTime)>=0)
				{
					// The times are compared as strings, which orders them correctly because both
					// are zero-padded "HH:mm". For example, "09:30" against "18:05" gives a
					// negative result and passes, while equal times or "18:05" against "09:30" are
					// rejected.
					showToast("开始时间需小于结束时间");
					return;
				}
				String editnamestring = name_linkage_edt.getText().toString();
				// TextUtils.isEmpty does not trim, so a name made only of spaces is accepted.
				if(TextUtils.isEmpty(editnamestring)){
					showToast("名称不能为空");
					return;
				}
				/**
				 * 联动名称和联动日期都保存到FamilyManager中
				 */
				String tempRepeat = getRepeat();
				// getRepeat yields one character per weekday, so a string without any "1", such as
				// "0000000", means no day was ticked.
				if(!tempRepeat.contains("1"))
				{
					showToast("请选择生效日期");
					return;
				}
				LinkageModel linkageModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage();
				//保存联动时间信息
				if(all_day.isChecked()){
					// All-day is stored as the fixed range 00:00 to 23:59 with is_allday set to 1,
					// regardless of any times picked earlier.
					linkageModel.setStart_time("00:00");
					linkageModel.setEnd_time("23:59");
					linkageModel.setIs_allday(1);
				}else{
					linkageModel.setStart_time(startTime);
					linkageModel.setEnd_time(endTime);
					linkageModel.setIs_allday(0);
				}
				linkageModel.setLinkage_name(editnamestring);
				linkageModel.setLinkage_day(tempRepeat);
				// The model fetched above is modified in place and then set back on the current
				// family.
				FamilyManager.getFamilyManager().getCurrentFamily().setToaddLinkage(linkageModel);
				//跳转到添加网关设备界面
				Intent i = new Intent(this,TimerDevActivity.class);
				i.putExtra("linkage",2);
				startActivity(i);
				break;
			case R.id.ivBack:
				finish();
				break;
		}
	}
	private String constractDays(String string, boolean checked)
	{
		// Appends "1" for a ticked box and "0" otherwise, e.g. "10" with true gives "101".
		string += (checked ? "1" : "0");
		return string;
	}
	
	public void showDailogStarTime() {

		Calendar now = Calendar.getInstance();
		TimePickerDialog tpd = TimePickerDialog.newInstance(
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout,
							int hourOfDay, int minute, int second, int millis) {
						// Hours and minutes are padded to two digits, e.g. 9 and 5 become "09:05",
						// which keeps the string comparison in onClick correct.
						String hour = hourOfDay < 10 ? "0" + hourOfDay : ""
								+ hourOfDay;
						String min = minute < 10 ? "0" + minute : "" + minute;
						startTime = hour + ":" + min;
						time_linkage_tv.setText("开始时间：" + hour + ":" + min);
						// The caption changes from 设置 to 修改 only on the first pick; later picks
						// leave it as it is.
						if("设置".equals(linkage_edit.getText().toString()))
						{
							linkage_edit.setText("修改");
						}
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				false);
		tpd.setTitle("设置联动开始时间");
		tpd.vibrate(false);
		// Each call builds a fresh dialog with its own listener, opened at the current hour and
		// minute; both pickers use the same tag.
		tpd.show(getFragmentManager(), "Timepickerdialog");

	}
	public void showDailogEndTime() {

		Calendar now = Calendar.getInstance();
		TimePickerDialog tpd = TimePickerDialog.newInstance(
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout,
							int hourOfDay, int minute, int second, int millis) {
						String hour = hourOfDay < 10 ? "0" + hourOfDay : ""
								+ hourOfDay;
						String min = minute < 10 ? "0" + minute : "" + minute;
						endTime = hour + ":" + min;
						end_time_linkage_tv.setText("结束时间：" + hour + ":" + min);
						if("设置".equals(end_linkage_edit.getText().toString()))
						{
							end_linkage_edit.setText("修改");
						}
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				false);
		tpd.setTitle("设置联动结束时间");
		tpd.vibrate(false);
		tpd.show(getFragmentManager(), "Timepickerdialog");

	}

	/**
	 * 拿到设置的生效日历
	 * 
	 * @return
	 */
	@Override
	public String getRepeat()
	{
		
		// Characters go from Sunday through Saturday, e.g. Sunday and Wednesday ticked gives
		// "1001000". The first line uses += on an empty string, which gives the same one-character
		// result as plain assignment.
		String repeatString = "";
		repeatString += constractDays(repeatString, cbSun.isChecked());
		repeatString = constractDays(repeatString, cbMon.isChecked());
		repeatString = constractDays(repeatString, cbTus.isChecked());
		repeatString = constractDays(repeatString, cbWed.isChecked());
		repeatString = constractDays(repeatString, cbThu.isChecked());
		repeatString = constractDays(repeatString, cbFri.isChecked());
		repeatString = constractDays(repeatString, cbSat.isChecked());
		return repeatString;
	}
}
