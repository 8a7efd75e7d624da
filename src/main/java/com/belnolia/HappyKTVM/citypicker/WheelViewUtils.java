/*
 * Builds a province wheel and a city wheel and reads the chosen pair back. createDialog inflates
 * both wheels and fills the city wheel for province 0; turning the province wheel refills the
 * cities from the entry at the same index. The cities field holds the list currently shown, so
 * getCity works only after createDialog, and the two string arrays must line up index for index.
 */
package com.belnolia.HappyKTVM.citypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.belnolia.HappyKTVM.R;

/**
 * 省、市两级滚轮。省份来自 user_provinces，对应城市来自 user_cities 的同一项（以逗号分隔）
 */
public class WheelViewUtils {
	private Context context;
	private String[] provinces;
	private String[] cities;
	private NumberPicker wheel_province, wheel_city;

	public WheelViewUtils(Context context) {
		this.context = context;
		provinces = context.getResources().getStringArray(R.array.user_provinces);
	}

	public View createDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_city_wheel, null);
		wheel_province = (NumberPicker) view.findViewById(R.id.wheel_province);
		wheel_city = (NumberPicker) view.findViewById(R.id.wheel_city);
		wheel_province.setMinValue(0);
		wheel_province.setMaxValue(provinces.length - 1);
		wheel_province.setDisplayedValues(provinces);
		wheel_province.setWrapSelectorWheel(false);
		wheel_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities(newVal);
			}
		});
		updateCities(0);
		return view;
	}

	/** 换省份后重新填城市 */
	private void updateCities(int province) {
		cities = context.getResources().getStringArray(R.array.user_cities)[province].split(",");
		// Clearing the displayed values first lets the range grow beyond the old array's length
		// without the picker reading past that shorter array.
		wheel_city.setDisplayedValues(null);
		wheel_city.setMinValue(0);
		wheel_city.setMaxValue(cities.length - 1);
		wheel_city.setDisplayedValues(cities);
		wheel_city.setValue(0);
		wheel_city.setWrapSelectorWheel(false);
	}

	/** 选中的城市，如 "广东 深圳"；直辖市只返回城市名 */
	public String getCity() {
		String province = provinces[wheel_province.getValue()];
		// Wheel values index straight into the arrays because both wheels count from 0.
		String city = cities[wheel_city.getValue()];
		return province.equals(city) ? city : province + " " + city;
	}
}
