/*
 * Orders singers by their sort letter and puts the "#" group after every other group; within one
 * group it compares the strings CharacterParser.getSelling returns for the singer names.
 */
package com.belnolia.HappyKTVM.util;

import com.belnolia.HappyKTVM.domain.SingerModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"组排在最后
 */
public class PinyinComparator implements Comparator<SingerModel> {

	public int compare(SingerModel o1, SingerModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return CharacterParser.getInstance().getSelling(o1.getSingerName())
					.compareTo(CharacterParser.getInstance().getSelling(o2.getSingerName()));
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
