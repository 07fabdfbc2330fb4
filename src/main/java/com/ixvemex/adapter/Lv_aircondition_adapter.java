/*
 * Shows one row of an air-conditioner panel built from four int fields: mode, fan speed, airflow
 * direction and temperature. The constructor sets the starting values, the setters replace them,
 * and getView turns the current values into selected or normal icons plus a temperature label. The
 * setters only store a value, so the row shows it the next time the list asks for the view, such
 * as after notifyDataSetChanged.
 */
package com.ixvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvemex.R;

public class Lv_aircondition_adapter extends BaseAdapter {
	private Context context;
	 private int mode=1;// 1-制冷;2-除湿;3-自然风;4-制热
	 /**
	  * getView has an icon for speed values 1 to 4.
	  */
	 private int speed=1;   
	 /**
	  * getView maps direction values 1 to 4 to the direction1 to direction4 icons.
	  */
	 private int direction=1;  
	 /**
	  * Shown as-is followed by "°C", so 26 displays as "26°C".
	  */
	 private int degree=1;

	
	
	public Lv_aircondition_adapter(Context context, int mode, int speed,
			int direction ,int degree) {
		this.context = context;
		this.mode=mode;
		this.speed=speed;
		this.direction=direction;
		this.degree=degree;
	}
	public void setMode(int mode){
		this.mode=mode;
	}
	public void setSpeed(int speed){
		this.speed=speed;
	}
	public void setDirection(int direction){
		this.direction=direction;
	}
	public void setDegree(int degree){
		this.degree=degree;
	}
	@Override
	public int getCount() {
		// There is always a single row, so getView ignores position and getItem/getItemId return
		// fixed placeholders.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A new row view is inflated on every call and convertView is never reused, so every icon
		// is set from scratch below.
		v = LayoutInflater.from(context).inflate(R.layout.lv_aircondition, null);
		ImageView iv_cool = (ImageView) v.findViewById(R.id.Im_cool);
		ImageView iv_dehumidification = (ImageView) v
				.findViewById(R.id.Im_dehumidification);
		ImageView iv_nature = (ImageView) v.findViewById(R.id.Im_nature);
		ImageView iv_hot = (ImageView) v.findViewById(R.id.Im_hot);
		ImageView iv_speed = (ImageView) v.findViewById(R.id.iv_speed);
		ImageView iv_direction = (ImageView) v.findViewById(R.id.iv_direction);
		TextView tv_degre = (TextView)v.findViewById(R.id.tv_degree);

		// Exactly one of the four mode icons gets its select drawable. Any mode outside 1 to 4,
		// such as 0, falls to the last branch and shows all four as normal.
		if (mode == 1) {
			iv_cool.setImageResource(R.drawable.btn_cool_select);
			iv_dehumidification
					.setImageResource(R.drawable.btn_dehumidification_normal);
			iv_nature.setImageResource(R.drawable.btn_nature_normal);
			iv_hot.setImageResource(R.drawable.btn_hot_normal);
		} else if (mode == 2) {
			iv_cool.setImageResource(R.drawable.btn_cool_normal);
			iv_dehumidification
					.setImageResource(R.drawable.btn_dehumidification_select);
			iv_nature.setImageResource(R.drawable.btn_nature_normal);
			iv_hot.setImageResource(R.drawable.btn_hot_normal);
		} else if (mode == 3) {
			iv_cool.setImageResource(R.drawable.btn_cool_normal);
			iv_dehumidification
					.setImageResource(R.drawable.btn_dehumidification_normal);
			iv_nature.setImageResource(R.drawable.btn_nature_select);
			iv_hot.setImageResource(R.drawable.btn_hot_normal);
		} else if (mode == 4) {
			iv_cool.setImageResource(R.drawable.btn_cool_normal);
			iv_dehumidification
					.setImageResource(R.drawable.btn_dehumidification_normal);
			iv_nature.setImageResource(R.drawable.btn_nature_normal);
			iv_hot.setImageResource(R.drawable.btn_hot_select);
		} else {
			iv_cool.setImageResource(R.drawable.btn_cool_normal);
			iv_dehumidification
					.setImageResource(R.drawable.btn_dehumidification_normal);
			iv_nature.setImageResource(R.drawable.btn_nature_normal);
			iv_hot.setImageResource(R.drawable.btn_hot_normal);
		}

		// Values outside 1 to 4 set no image, leaving whatever the lv_aircondition layout gives
		// iv_speed. The direction block below behaves the same way.
		if (speed == 1) {
			iv_speed.setImageResource(R.drawable.windspeed_1);
		} else if (speed == 2) {
			iv_speed.setImageResource(R.drawable.windspeed2);
		} else if (speed == 3) {
			iv_speed.setImageResource(R.drawable.windspeed3);
		} else if (speed == 4) {
			iv_speed.setImageResource(R.drawable.windspeed4);
		}
		
		if (direction == 1) {
			iv_direction.setImageResource(R.drawable.direction1);
		} else if (direction == 2) {
			iv_direction.setImageResource(R.drawable.direction2);
		} else if (direction == 3) {
			iv_direction.setImageResource(R.drawable.direction3);
		} else if (direction == 4) {
			iv_direction.setImageResource(R.drawable.direction4);
		}
		tv_degre.setText(degree+"°C");
		
		return v;
	}
	 
	



}
