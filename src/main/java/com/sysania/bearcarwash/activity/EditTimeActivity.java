/*
 * Lets the user pick a service month, day, hour and minute on four PickerView wheels, starting at
 * the current time, and returns a "year/MM/dd HH:mm:00" string. The day wheels and the time wheels
 * share the screen: tapping the day or time header shows one frame and hides the other. Each
 * wheel's listener updates its matching two-digit string and refreshes serve_day or serve_time.
 * The month wheel also sets year and rebuilds the day wheel for that month's length. On Done, year
 * is joined with the text of the two labels.
 */
package com.sysania.bearcarwash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.util.Utils;
import com.sysania.bearcarwash.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑服务预约时间
 */
public class EditTimeActivity extends BaseActivity implements View.OnClickListener{
    private TextView serve_day , serve_time;
    private PickerView month_pv , day_pv , hour_pv, minute_pv ;
    private FrameLayout day_framelayout , time_framelayout ;
    /**
     * Numeric values of the current date and time. month is 1-based, and the month listener
     * compares against it to choose the year.
     */
    private int day , year , month ,hour ,minute;
    /**
     * Two-digit strings that are shown in the labels and sent back.
     */
    private String dayS , yearS , monthS ,hourS ,minuteS;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("预约时间");
        getBack().setOnClickListener(this);
        getRight().setText("完成");
        getRightView().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_edittime);
        day_framelayout = (FrameLayout) findViewById(R.id.day_framelayout);
        time_framelayout = (FrameLayout) findViewById(R.id.time_framelayout);
        serve_day = (TextView) findViewById(R.id.serve_day);
        serve_time = (TextView) findViewById(R.id.serve_time);
        month_pv = (PickerView) findViewById(R.id.month_pv);
        day_pv = (PickerView) findViewById(R.id.day_pv);
        minute_pv = (PickerView) findViewById(R.id.minute_pv);
        hour_pv = (PickerView) findViewById(R.id.hour_pv);

        findViewById(R.id.day_ll).setOnClickListener(this);
        findViewById(R.id.time_ll).setOnClickListener(this);

        initData();
    }

    private void initData(){
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. January becomes 1.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Values are zero-padded to two digits; for example, 7 becomes "07".
        monthS = month<10?"0"+month:""+month;
        dayS = day<10?"0"+day:""+day;
        hourS = hour<10?"0"+hour:""+hour;
        minuteS = minute <10 ? "0"+minute:""+minute;



        List<String> monthList = new ArrayList<String>();
        List<String> hourList = new ArrayList<String>();
        List<String> minuteList = new ArrayList<String>();

        int i;
        for(i = 1;i<13;i++){
            monthList.add(i<10?"0"+i:""+i);
        }
        month_pv.setData(monthList);
        // The month wheel starts at "01", so the wheel index is month minus 1.
        month_pv.setSelected(month-1);
        // updataDay needs year set above and dayS set, because it parses dayS.
        updataDay(month);
        // The day wheel starts at "01", so the index is day minus 1.
        day_pv.setSelected(day-1);
        for(i = 0 ; i < 24  ;i++){
            hourList.add(i<10?"0"+i:""+i);
        }

        for(i = 0 ; i < 60 ; i++){
            minuteList.add(i<10?"0"+i:""+i);
        }
        minute_pv.setData(minuteList);
        // The minute and hour wheels start at "00", so each index equals the value.
        minute_pv.setSelected(minute);
        hour_pv.setData(hourList);
        hour_pv.setSelected(hour);

        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minuteS = text;
                setTime();
            }
        });

        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hourS = text;
                setTime();
            }
        });
        month_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                monthS = text;
                // A month before the current one is next year's.
                year = Calendar.getInstance().get(Calendar.YEAR) + (Integer.valueOf(text) < month ? 1 : 0);
                // The day wheel is rebuilt for the chosen month's length in the year just
                // computed.
                updataDay(Integer.valueOf(text));
                setDay();
            }
        });
        day_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                dayS = text;
                setDay();
            }
        });
        setTime();
        setDay();

    }

    private void setDay(){
        serve_day.setText(monthS+"/"+dayS);
    }

    private void setTime(){
        serve_time.setText(hourS+":"+minuteS);
    }

    private void updataDay(int month){
        List<String> dayList = new ArrayList<String>();
        // Utils.getDayNumber gives the month's day count, and the wheel is filled with "01" up to
        // that count.
        int day = Utils.getDayNumber(year , month);
        for(int i = 1;i<day+1;i++){
            dayList.add(i<10?"0"+i:""+i);
        }
        day_pv.setData(dayList);
        // A day past the new month's end becomes its last day, as on the wheel.
        if (Integer.valueOf(dayS) > day) {
            dayS = "" + day;
        }
    }
    @Override
    public void onClick(View v) {
        // The day and time header taps toggle which frame of wheels is visible.
        switch (v.getId()){
            case R.id.day_ll:
                day_framelayout.setVisibility(View.VISIBLE);
                time_framelayout.setVisibility(View.GONE);
                break;
            case R.id.time_ll:
                day_framelayout.setVisibility(View.GONE);
                time_framelayout.setVisibility(View.VISIBLE);
                break;
            case R.id.title_left_view:
                finish();
                break;
            case R.id.title_rigth_view:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // With month 03, day 05 and time 09:07, this sends "<year>/03/05 09:07:00". The
                // caller receives result code TIME.
                bundle.putString("servetime",year+"/"+serve_day.getText().toString()+" "+serve_time.getText().toString()+":00");
                intent.putExtras(bundle);
                setResult(WashCarActivity.TIME,intent);
                finish();
                break;
        }
    }
}
